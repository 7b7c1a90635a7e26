/*
 * Turns a broadcast whose action is "ShareResultCallback" into a ShareResult, reading its code
 * from the int extra of the same name (0 when absent), and hands it to the listener registered
 * through setResultListener. Any other action is ignored, and a result arriving before a listener
 * is set is dropped.
 */
package com.cytaren.abilitysnsmanager.share;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives share results and passes them to the client(Application).
 */
public class ShareReceiver extends BroadcastReceiver {

    // 브로드캐스트 받는 곳에서 인터페이스를 얻어와서 사용한다
    public interface ResultListener{
        void onResult(ShareResult shareResult);
    }

    public interface ShareCallback{

    }

    private ResultListener resultListener = null;
    private ShareCallback callback = null;

    public void setResultListener(ResultListener listener){
        resultListener = listener;
    }

    /**
     * Public, so a result can also be delivered directly without a broadcast; a null listener
     * makes this a no-op.
     */
    public void dispatchResult(ShareResult result){
        if(resultListener != null) resultListener.onResult(result);
    }


    @Override
    public void onReceive(Context context, Intent intent) {

        ShareResult result = new ShareResult();

        String action = intent.getAction();
        // An intent without an action makes this switch throw NullPointerException, since
        // switching on a null String does.
        switch (action){
            case "ShareResultCallback":
                result.resultCode = intent.getIntExtra("ShareResultCallback",0);
                dispatchResult(result);
                break;
            default:
                break;
        }

    }
}
