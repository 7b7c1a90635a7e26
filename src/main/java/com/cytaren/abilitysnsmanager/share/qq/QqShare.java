/*
 * Builds share requests for the Tencent QQ SDK from a ShareInfo and reports their outcome through
 * a registered callback. init must run first: it creates the static Tencent instance and stores
 * the activity that both share methods pass to the SDK. shareToQq sends a Qzone request and
 * shareByType a QQ request, and each replaces the listener field with a fresh QqUiListener. That
 * listener turns the SDK's complete, error and cancel events into a ShareResult with code 0, 5 or
 * 2. It hands the result to notifyResult, which forwards it only when a callback has been set.
 */
package com.cytaren.abilitysnsmanager.share.qq;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.cytaren.abilitysnsmanager.share.ShareInfo;
import com.cytaren.abilitysnsmanager.share.ShareResult;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

public class QqShare {

	private Activity activity = null;
	/**
	 * Static, so the instance created by the latest init call is shared by every QqShare object.
	 */
	public static Tencent tencent;

	public QqShare() {
		super();
	}

	public void init(Context context, Activity activity) {
		android.util.Log.i("QQAPIInit", "123");
		tencent = Tencent.createInstance("YOUR_QQ_APP_ID", context);
		this.activity = activity;
	}

	/**
	 * Reassigned on each share call, so it holds the listener of the most recent request.
	 */
	public QqUiListener listener;

	public void shareToQq(ShareInfo info) {// support multiple uri
		Bundle params = new Bundle();
		listener = new QqUiListener();
		params.putInt("req_type", 1);
		params.putString("title", info.getTitle());
		params.putString("summary", info.getDescription());
		// targetUrl comes from the info's text, not its link; the link is used only as the image
		// for type 4096.
		params.putString("targetUrl", info.getText());

		// This is network
		if (info.getShareType() == 4096) {
			// Share type 4096 sends the single link as the image; any other type copies every local
			// path, in order.
			ArrayList<String> imageUrls = new ArrayList<String>();
			imageUrls.add(info.getLink());
			params.putStringArrayList("imageUrl", imageUrls);
		} else {
			// local images
			ArrayList<String> imageUrisTemp = new ArrayList<String>();
			// An empty path list still sends the request, with an empty imageUrl list.
			for (int i = 0; i < info.getImagePaths().size(); i++) {
				imageUrisTemp.add(info.getImagePaths().get(i));
			}
			params.putStringArrayList("imageUrl",
					imageUrisTemp);
		}

		tencent.shareToQzone(activity, params, listener);
	}

	/**
	 * Use this
	 * 
	 * @param info
	 */
	public void shareByType(ShareInfo info) {
		listener = new QqUiListener();
		Bundle params = new Bundle();
		// Share types other than 4096 and 4097 leave the bundle empty, yet the request below is still
		// sent.
		if (info.getShareType() == 4096) {
			params.putInt("req_type", 1);
			params.putString("title", info.getTitle());
			params.putString("summary", info.getDescription());
			params.putString("targetUrl", info.getText());
			// Here imageUrl is a single string, unlike the string list that shareToQq puts under
			// the same key.
			params.putString("imageUrl", info.getLink());
			params.putString("appName", "Mini 360");// 选填
		} else if (info.getShareType() == 4097) {
			params.putInt("req_type", 5);
			params.putString("imageLocalUrl", info.getFilePath());
			params.putString("appName", "Mini 360");
			params.putInt("cflag", 2);
		}
		tencent.shareToQQ(activity, params, listener);
	}

	/**
	 * Only use to show OnCancalListener、OnCompleteListener、OnErrorListener
	 */
	public class QqUiListener implements IUiListener {

		@Override
		public void onComplete(Object response) {
			android.util.Log.i("ShareToQQ", "onComplete");
			ShareResult result = new ShareResult();
			result.resultCode = 0;
			notifyResult(result);
		}

		@Override
		public void onError(UiError e) {
			android.util.Log.i("ShareToQQ", "onError");
			ShareResult result = new ShareResult();
			result.resultCode = 5;
			notifyResult(result);
		}

		@Override
		public void onCancel() {
			android.util.Log.i("ShareToQQ", "onCancel");
			ShareResult result = new ShareResult();
			result.resultCode = 2;
			notifyResult(result);
		}
	}

	private ShareCallback callback = null;

	public void setCallback(ShareCallback callback) {
		this.callback = callback;
	}

	/**
	 * Drops the result while no callback is set, for example before setCallback or after
	 * setCallback(null).
	 */
	public void notifyResult(ShareResult shareResult) {

		if (callback != null) {
			callback.onResult(shareResult);
		}

	}

	public interface ShareCallback {

		void onResult(ShareResult info);

	}

}
