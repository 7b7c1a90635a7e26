package com.cytaren.abilitysnsmanager.share.wechat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cytaren.abilitysnsmanager.share.ShareInfo;
import com.tencent.a.a.d.d_2;
import com.tencent.a.a.d.f;
import com.tencent.a.a.d.g;
import com.tencent.a.a.e.c_2;

import java.io.File;

public class WechatShare{

	/**
	 * Static, so the last init call decides the api every instance uses; share methods need init
	 * to have run first.
	 */
	public static com.tencent.a.a.e.a_2 api;
    public int thumbSize = 100;

 	/**
 	 * Holds the scene of the latest call; each share method sets it from the width before building
 	 * its request.
 	 */
 	private int scene = 1;

    /** Be sure to call the init method*/
    public void init(Context context) {
		android.util.Log.i("WechatAPIInit", "123");

		api = c_2.a(context, "YOUR_WECHAT_APP_ID", true);
		api.a("YOUR_WECHAT_APP_ID");
	}

	/**
	 * Share a webpage, the thumbnail is decoded from a local image path
	 *
	 * @param info
	 */
	public int shareWebpage(ShareInfo info, Context context) {
		// Width 8197 selects scene 0; every other width selects scene 1.
		if (info.getWidth() == 8197) {
			scene = 0;
		} else {
			scene = 1;
		}
		g webpage = new g();
		webpage.a = info.getText();
		d_2 msg = new d_2(webpage);
		msg.b = info.getTitle();
		msg.c = info.getDescription();
        // decodeFile returns null for a missing or unreadable path, and the scaling call below
        // then throws.
        Bitmap bmpTemp = BitmapFactory.decodeFile(info.getLink());
		Bitmap thumbBmp = Bitmap.createScaledBitmap(bmpTemp, thumbSize, thumbSize, true);
		// The full-size bitmap is recycled once scaled; the thumbnail is recycled by
		// compressBitmap because true is passed.
		bmpTemp.recycle();
		msg.d = BitmapUtil.compressBitmap(thumbBmp, true);
		com.tencent.a.a.d.a_2.a_3 req = new com.tencent.a.a.d.a_2.a_3();
		// The id is the type prefix plus the current millis, e.g. "webpage" and 12345 give
		// "webpage12345".
		req.a = makeTransaction("webpage");
		req.c = msg;
		req.d = scene;
		
		// Returns 0 when the api accepts the request and 5 otherwise.
		boolean isSucess=api.a(req);
		if(isSucess){
			return 0;
		}else{
			return 5;
		}
	}

	/**
	 * Share image by path
	 *
	 * @param info
	 */
	public int shareImage(ShareInfo info, Context context) {
		if (info.getWidth() == 8197) {
			scene = 0;
		} else {
			scene = 1;
		}

		// A missing file returns 5 before any decoding or request.
		if(!new File(info.getShareUrl()).exists()){
			return 5;
		}
		com.tencent.a.a.d.c_2 imgObj = new com.tencent.a.a.d.c_2();

		imgObj.a(info.getShareUrl());

		d_2 msg = new d_2();
		msg.e = imgObj;

		Bitmap bmpTemp = BitmapFactory.decodeFile(info.getShareUrl());
		Bitmap thumbBmp = Bitmap.createScaledBitmap(bmpTemp, thumbSize, thumbSize, true);

		bmpTemp.recycle();
		msg.d = BitmapUtil.compressBitmap(thumbBmp, true);

		com.tencent.a.a.d.a_2.a_3 req = new com.tencent.a.a.d.a_2.a_3();

		req.a = makeTransaction("img");
		req.c = msg;
		req.d = scene;

		boolean isSucess=api.a(req);
		if(isSucess){
			return 0;
		}else{
			return 5;
		}
	}

	/**
	 * @param info
	 *            info.getThumbnail() is a bitmap,no a uri
	 *
	 */
	public int shareWebpageBitmap(ShareInfo info) {
		if (info.getWidth() == 8197) {
			scene = 0;
		} else {
			scene = 1;
		}
		g webpage = new g();
		webpage.a = info.getText();
		d_2 msg = new d_2(webpage);
		msg.b = info.getTitle();
		msg.c = info.getDescription();

		Bitmap thumbBmp = Bitmap.createScaledBitmap(info.getThumbnail(), thumbSize, thumbSize, true);

		// The caller's thumbnail is recycled here, so it cannot be drawn or shared again after
		// this call.
		info.getThumbnail().recycle();
		msg.d = BitmapUtil.compressBitmap(thumbBmp, true);

		com.tencent.a.a.d.a_2.a_3 req = new com.tencent.a.a.d.a_2.a_3();
		req.a = makeTransaction("webpage");
		req.c = msg;
		req.d = scene;
		boolean isSucess=api.a(req);
		if(isSucess){
			return 0;
		}else{
			return 5;
		}
	}

	/**
	 * Share Text
	 *
	 * @param info
	 * @param context
	 * @return
	 */
	public int shareText(ShareInfo info, Context context) {
		if (info.getWidth() == 8197) {
			scene = 0;
		} else {
			scene = 1;
		}
		// 初始化一个文本对象
		f textObj = new f();
		textObj.a = info.getDescription();

		// 用文本对象初始化一个消息对象
		d_2 msg = new d_2();
		msg.e = textObj;
		msg.c = info.getDescription();
		// 构造一个请求
		com.tencent.a.a.d.a_2.a_3 req = new com.tencent.a.a.d.a_2.a_3();
		req.a = makeTransaction("text");
		req.c = msg;
		req.d = scene;

		boolean isSucess=api.a(req);
		if(isSucess){
			return 0;
		}else{
			return 5;
		}
	}

	/**
	 * Share a webpage with info.getThumbnail() as the thumbnail
	 */
	public int shareBitmap(ShareInfo info, Context context) {
		if (info.getWidth() == 8197) {
			scene = 0;
		} else {
			scene = 1;
		}
		g webpage = new g();
		webpage.a = info.getText();
		d_2 msg = new d_2(webpage);
		msg.b = info.getTitle();
		msg.c = info.getDescription();
		Bitmap thumbBmp = Bitmap.createScaledBitmap(info.getThumbnail(), thumbSize, thumbSize, true);

		info.getThumbnail().recycle();
		msg.d = BitmapUtil.compressBitmap(thumbBmp, true);

		com.tencent.a.a.d.a_2.a_3 req = new com.tencent.a.a.d.a_2.a_3();
		req.a = makeTransaction("webpage");
		req.c = msg;
		req.d = scene;
		boolean isSucess=api.a(req);
		if(isSucess){
			return 0;
		}else{
			return 5;
		}
	}



	/**
	 * 生成事务ID，标识请求请求
	 * @param type
	 * @return
	 */
	private String makeTransaction(String type){
		// A null type gives only the millis; two calls in the same millisecond with the same type
		// get the same id.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

}
