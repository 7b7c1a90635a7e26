/*
 * Waits for initialization to finish. Besides disconnect-done it accepts only 368, which sets
 * state 7 and passes the converted payload of the message to the responder. Anything else is
 * logged and handed to handleUnhandled.
 */
package app.wifi.state;

import android.os.Message;
import android.support.annotation.NonNull;
import app.ability.MessageConverter;
import app.log.Logger;
import app.wifi.WifiStateMachine;

public class InitializingState extends BaseState {
        public InitializingState(@NonNull WifiStateMachine sm) {
            super(sm);
        }

        @Override
        public void onEnter() {
            log("enter WiFiConnectionInitializingState *****************************************************", Logger.INFO);
        }

        @Override
        public String getName() {
            return this.getClass().getSimpleName();
        }

        @Override
        public boolean checkMessage(Message msg) {
            if(super.isDisconnectDone(msg)) return true;

            switch (msg.what) {
                case 368: // EVENT_WIFI_INIT_DONE
                    return true;
                default:
                    log("[Warning] Message 0x" + Integer.toHexString(msg.what) + " does not be handled (false", Logger.WARN);
                    return false;
            }
        }

        @Override
        public boolean processMessage(Message msg) {
            // The converter is created for every message, including ones that reach the default
            // branch and never use it.
            MessageConverter converter = new MessageConverter(msg);

            switch (msg.what) {
                case 368: { // EVENT_WIFI_INIT_DONE
                    // move to initialized state

                    log(" --  AbilityCoreMsg.EVENT_WIFI_INIT_DONE -- ", Logger.DEBUG);
                    // State 7 is set whatever the payload holds. No result code is checked here,
                    // unlike the 370 and 382 handling in ConnectingState.
                    stateMachine.setState(7);
                    stateMachine.responder.respond(converter.getPayload());
                    return true;
                }
                default:
                    log(" [WARNING] " + "Message 0x" + Integer.toHexString(msg.what) + ") does not be handled", Logger.WARN);
                    handleUnhandled(msg.what);
                    return false;
            }
        }
}
