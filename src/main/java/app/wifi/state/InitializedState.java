/*
 * Waits for the connect command. Only disconnect-done and message 114 are accepted. Message 114
 * moves the machine to state 3 and sends the copied command to the handler with connectCallback in
 * its obj field. Other messages are logged and given to handleUnhandled.
 */
package app.wifi.state;

import android.os.Message;
import android.support.annotation.NonNull;
import app.log.Logger;
import ability.message.RemoteMessages.Response;
import ability.events.ResponseCallbacks;
import app.wifi.WifiStateMachine;

public class InitializedState extends BaseState {
        public InitializedState(@NonNull  WifiStateMachine sm) {
            super(sm);
        }

        @Override
        public void onEnter() {
            log("enter WiFiConnectionInitializedState *****************************************************", Logger.INFO);
        }

        @Override
        public String getName() {
            return this.getClass().getSimpleName();
        }

        @Override
        public boolean checkMessage(Message msg) {
            if(super.isDisconnectDone(msg)) return true;

            switch (msg.what) {
                case 114: // COMMAND_WIFI_CONNECT
                    return true;
                default:
                    log("[Warning] Message 0x" + Integer.toHexString(msg.what) + " does not be handled (false", Logger.WARN);
                    return false;
            }
        }

        @Override
        public boolean processMessage(Message msg) {
            switch (msg.what) {
                case 114: { // COMMAND_WIFI_CONNECT
                    // forward a copy of the command to the handler
                    Message copy = copyMessage(msg);

                    log(" --  AbilityCoreMsg.COMMAND_WIFI_CONNECT -- ", Logger.DEBUG);
                    // move to connecting state
                    stateMachine.setState(3);
                    // Whatever obj the copy held is replaced by the callback, so the handler
                    // receives connectCallback in place of any caller-supplied object.
                    copy.obj = connectCallback;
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
         * Only logs the response. Unlike initCallback in NotInitState, it builds no event and
         * dispatches nothing back into the state machine.
         */
        ResponseCallbacks.Callback connectCallback = new ResponseCallbacks.Callback() {
            @Override
            public void onResponse(Response response) {
                log(" --  callback of AbilityCoreMsg.COMMAND_WIFI_CONNECT -- ", Logger.DEBUG);
            }
        };
}
