/*
 * Turns init command 112 into a request. It sets state 8 and sends the copied command to the
 * handler with initCallback in obj. When a response comes in, initCallback wraps its data in an
 * InitEvent and dispatches it back into the same state machine. Apart from disconnect-done, any
 * other message is logged and given to handleUnhandled.
 */
package app.wifi.state;

import android.os.Message;
import android.support.annotation.NonNull;
import app.log.Logger;
import ability.message.NetworkStatusMessages.InitEvent;
import ability.message.RemoteMessages.Response;
import ability.events.ResponseCallbacks;
import app.wifi.WifiStateMachine;

public class NotInitState extends BaseState {

    public NotInitState(@NonNull WifiStateMachine sm) {
        super(sm);
    }

    @Override
    public void onEnter() {
        log("enter WiFiConnectionNotInitState" , Logger.INFO);
    }

    @Override
    public String getName() {
        return this.getClass().getSimpleName();
    }

    @Override
    public boolean checkMessage(Message msg) {
        if(super.isDisconnectDone(msg)) return true;

        switch (msg.what) {
            case 112: // COMMAND_WIFI_INIT
                return true;
            default:
                log("[Warning] Message 0x" + Integer.toHexString(msg.what) + " does not be handled (false", Logger.WARN);
                return false;
        }
    }

    @Override
    public boolean processMessage(Message msg) {
        switch (msg.what) {
            case 112: { // COMMAND_WIFI_INIT
                // forward a copy of the command to the handler
                Message copy = copyMessage(msg);

                log(" --  AbilityCoreMsg.COMMAND_WIFI_INIT -- ", Logger.DEBUG);
                // move to initializing state and re-send message for initialization
                stateMachine.setState(8);
                // The callback is attached before the send so that the copy leaves with
                // initCallback in obj.
                copy.obj = initCallback;
                stateMachine.handler.send(copy);
                return true;
            }
            default:
                log(" [WARNING] " + "Message 0x" + Integer.toHexString(msg.what) + ") does not be handled", Logger.WARN);
                handleUnhandled(msg.what);
                return false;
        }
    }

    /**
     * This callback is public, unlike connectCallback. It uses the enclosing stateMachine field,
     * so it dispatches into the machine this state was built with.
     */
    public ResponseCallbacks.Callback initCallback = new ResponseCallbacks.Callback() {
        @Override
        public void onResponse(Response response) {
            // response.getCode() is only logged; the data is wrapped whatever the code is.
            log ("get response of COMMAND_WIFI_INIT 0x"
                    + Integer.toHexString(response.getCode()) + " -> send event to notify init done", Logger.DEBUG);
            InitEvent event = new InitEvent(response.getData());
            stateMachine.dispatch(event);
        }
    };
}
