/*
 * Translates remote response ids into callback event codes for the live view layer.
 * onRemoteMessage logs every response, maps known ids through a switch to the callback with a null
 * argument, and ignores the rest. onEvent does nothing, and setListener only stores the listener
 * in a lazily created holder.
 */
package ui_Controller.connection;

import android.util.Log;

import GeneralFunction.events.EventMessage;
import ability.message.RemoteMessages.Response;
import ui_Controller.UI_LiveView.callbacks.LiveViewModeManager;
import ui_Controller.UI_LiveView.callbacks.LiveViewState;

public class RemoteResponseHandler implements ConnectionObserver
{

    private CallbackHolder callbackHolder = null;
    private Callback callback = null;


    @Override
    public void onEvent(EventMessage event) {

    }

    @Override
    public void setListener(ConnectionObserver.ConnectionState listener) {
        getCallbackHolder().listener = listener;
    }

    @Override
    public void onRemoteMessage(Response response)
    {
        // Logged at error level for every response, whether it is mapped or not.
        Log.e("putRemoteResponse", "getMsgId: " + response.getMsgId() + ", getResult: " + response.getResult());

        // setCallback must run first, because every mapped id calls callback directly.
        switch (response.getMsgId())
        {
            // Besides reporting 13585, 8448 resets the shared live view state and mode manager
            // singletons after the callback has run.
            case 8448:
                callback.onCallback(13585, null);
                LiveViewState.getInstance().resetDefaults();
                LiveViewModeManager.getInstance().reset();
                break;
            case 8449:
                callback.onCallback(13584, null);
                break;
            case 8962:
                callback.onCallback(13588, null);
                break;
            case 8976:
                callback.onCallback(13587, null);
                break;
            // Seven ids share code 13586, so the receiver cannot tell them apart.
            case 8977:
            case 8978:
            case 8982:
            case 8986:
            case 8987:
            case 8988:
            case 8991:
                callback.onCallback(13586, null);
                break;

            default:
                break;
        }
    }



    /* ================================================= Callback ================================= */

    private static class CallbackHolder
    {
        protected ConnectionObserver.ConnectionState listener;
    }

    public interface Callback
    {
        void onCallback(int event, Object arg);
    }

    public void setCallback(Callback callback)
    {
        this.callback = callback;
    }

    private CallbackHolder getCallbackHolder()
    {
        if (null != callbackHolder) return callbackHolder;
        callbackHolder = new CallbackHolder();
        return callbackHolder;
    }

}
