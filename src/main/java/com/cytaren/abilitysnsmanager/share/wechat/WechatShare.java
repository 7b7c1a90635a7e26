/*
 * Builds WeChat SendMessageToWX requests for text, images and webpages from a ShareInfo and sends
 * them through the static IWXAPI. init must be called first, because every share method uses api,
 * which init creates and registers. Each share method writes the scene for the info's platform
 * into the shared scene field and builds a WXMediaMessage. Where the message carries a thumbnail,
 * it attaches a 100×100 copy. It tags the request with a transaction id from makeTransaction and
 * returns 0 when sendReq accepts the request or 5 when it does not.
 */
package com.cytaren.abilitysnsmanager.share.wechat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cytaren.abilitysnsmanager.share.ShareInfo;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;

public class WechatShare{

	/**
	 * Static, so the api from the latest init call is shared by all WechatShare instances and read
	 * by every share method.
	 */
	public static IWXAPI api;
    /**
     * Edge in pixels of the square thumbnail; images are scaled to it without keeping their aspect
     * ratio, so 400×200 becomes 100×100.
     */
    public int thumbSize = 100;

 	/**
 	 * Overwritten at the start of each share call and copied into that call's request.
 	 */
 	private int scene = 1;

    /** Be sure to call the init method*/
    public void init(Context context) {
		android.util.Log.i("WechatAPIInit", "123");

		api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);
		api.registerApp("YOUR_WECHAT_APP_ID");
	}

	/**
	 * Share a webpage, the thumbnail is decoded from a local image path
	 *
	 * @param info
	 */
	public int shareWebpage(ShareInfo info, Context context) {
		// Platform 8197 selects scene 0; every other platform selects scene 1.
		if (info.getPlatform() == 8197) {
			scene = 0;
		} else {
			scene = 1;
		}
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = info.getText();
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = info.getTitle();
		msg.description = info.getDescription();
        // The source is decoded at full size, scaled, then recycled at once; the scaled copy is
        // recycled inside compressBitmap after PNG encoding.
        Bitmap bmpTemp = BitmapFactory.decodeFile(info.getFilePath());
		Bitmap thumbBmp = Bitmap.createScaledBitmap(bmpTemp, thumbSize, thumbSize, true);
		bmpTemp.recycle();
		msg.thumbData = BitmapUtil.compressBitmap(thumbBmp, true);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = makeTransaction("webpage");
		req.message = msg;
		req.scene = scene;
		
		boolean isSucess=api.sendReq(req);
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
		if (info.getPlatform() == 8197) {
			scene = 0;
		} else {
			scene = 1;
		}

		// A missing file returns 5 before any bitmap work, the same code as a refused sendReq.
		if(!new File(info.getFilePath()).exists()){
			return 5;
		}
		WXImageObject imgObj = new WXImageObject();

		// The image itself is passed by path; the decoded bitmap below is used only for the
		// thumbnail.
		imgObj.setImagePath(info.getFilePath());

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgObj;

		Bitmap bmpTemp = BitmapFactory.decodeFile(info.getFilePath());
		Bitmap thumbBmp = Bitmap.createScaledBitmap(bmpTemp, thumbSize, thumbSize, true);

		bmpTemp.recycle();
		msg.thumbData = BitmapUtil.compressBitmap(thumbBmp, true);

		SendMessageToWX.Req req = new SendMessageToWX.Req();

		req.transaction = makeTransaction("img");
		req.message = msg;
		req.scene = scene;

		boolean isSucess=api.sendReq(req);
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
		if (info.getPlatform() == 8197) {
			scene = 0;
		} else {
			scene = 1;
		}
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = info.getText();
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = info.getTitle();
		msg.description = info.getDescription();

		Bitmap thumbBmp = Bitmap.createScaledBitmap(info.getThumbnail(), thumbSize, thumbSize, true);

		// Recycling happens only after createScaledBitmap has made the copy that is sent below.
		info.getThumbnail().recycle();
		msg.thumbData = BitmapUtil.compressBitmap(thumbBmp, true);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = makeTransaction("webpage");
		req.message = msg;
		req.scene = scene;
		boolean isSucess=api.sendReq(req);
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
		if (info.getPlatform() == 8197) {
			scene = 0;
		} else {
			scene = 1;
		}
		// 初始化一个文本对象
		WXTextObject textObj = new WXTextObject();
		textObj.text = info.getText();

		// 用文本对象初始化一个消息对象
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		// Only the description is set; text messages get no title and no thumbnail.
		msg.description = info.getDescription();
		// 构造一个请求
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = makeTransaction("text");
		req.message = msg;
		req.scene = scene;

		boolean isSucess=api.sendReq(req);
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
		if (info.getPlatform() == 8197) {
			scene = 0;
		} else {
			scene = 1;
		}
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = info.getText();
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = info.getTitle();
		msg.description = info.getDescription();
		// Same steps as shareWebpageBitmap, producing an identical webpage request.
		Bitmap thumbBmp = Bitmap.createScaledBitmap(info.getThumbnail(), thumbSize, thumbSize, true);

		info.getThumbnail().recycle();
		msg.thumbData = BitmapUtil.compressBitmap(thumbBmp, true);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = makeTransaction("webpage");
		req.message = msg;
		req.scene = scene;
		boolean isSucess=api.sendReq(req);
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
		// Appends the current time in milliseconds to the type, so "img" at 12345 ms gives
		// "img12345"; a null type yields the digits alone, and two calls of one type in the same
		// millisecond get the same id.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

}
