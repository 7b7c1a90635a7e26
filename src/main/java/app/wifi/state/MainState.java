/*
 * Accepts every message at checkMessage, but processMessage acts only on disconnect-done (371).
 * That message sets state 7 and sends the converted message to the responder; everything else is
 * logged and passed to handleUnhandled.
 */
package app.wifi.state;

import android.os.Message;
import android.support.annotation.NonNull;
import app.ability.MessageConverter;
import app.log.Logger;
import app.wifi.WifiStateMachine;

public class MainState extends BaseState {
    public MainState(@NonNull WifiStateMachine sm) {
        super(sm);
    }

    @Override
    public void onEnter() {
        log("enter connection state *****************************************************", Logger.INFO);
    }

    @Override
    public String getName() {
        return this.getClass().getSimpleName();
    }

    @Override
    public boolean checkMessage(Message msg) {
        // Both branches return true, so this state never rejects a message here, and the
        // isDisconnectDone result does not change the outcome.
        if(super.isDisconnectDone(msg)) {
            return true;
        } else {
            return true;
        }
    }

    @Override
    public boolean processMessage(Message msg) {
        logVerbose(this.getClass().getName() + " handled 0x" + Integer.toHexString(msg.what));
        switch(msg.what) {
            // disconnected: set to INITIALIZED state and pass the result on
            case 371: // EVENT_WIFI_DISCONNECT_DONE
                logVerbose("received EVENT_WIFI_DISCONNECT_DONE in main state -> trans to INITIALIZED_MODE");
                stateMachine.setState(7);
                // The responder gets MessageConverter.fromMessage(msg) rather than a payload from
                // a converter instance.
                stateMachine.responder.respond(MessageConverter.fromMessage(msg));
                return true;
            default:
                log(" [WARNING] " + "Message 0x" + Integer.toHexString(msg.what) + ") does not be handled", Logger.WARN);
                handleUnhandled(msg.what);
                return false;
        }
    }
}
