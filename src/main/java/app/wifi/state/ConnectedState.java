/*
 * Handles messages while connected. Besides disconnect-done it accepts only command 115. On 115 it
 * switches the machine to state 5 and then passes the result of copyMessage to the handler. Any
 * other message is logged and passed to handleUnhandled.
 */
package app.wifi.state;

import android.os.Message;
import android.support.annotation.NonNull;
import app.log.Logger;
import app.wifi.WifiStateMachine;

public class ConnectedState extends BaseState {

    public ConnectedState(@NonNull  WifiStateMachine sm) {
        super(sm);
    }

    @Override
    public void onEnter() {
        log("enter WiFiConnectionConnectedState *****************************************************", Logger.INFO);
    }

    @Override
    public String getName() {
        return this.getClass().getSimpleName();
    }

    @Override
    public boolean checkMessage(Message msg) {
        // Message 371 is accepted here, but processMessage has no case for it, so it ends in the
        // default branch.
        if (super.isDisconnectDone(msg)) return true;

        switch (msg.what) {
            case 115: // COMMAND_WIFI_DISCONNECT
                return true;
            default:
                // Returning false reports the message as not accepted by this state.
                log("[Warning] Message 0x" + Integer.toHexString(msg.what) + " does not be handled (false", Logger.WARN);
                return false;
        }
    }

    @Override
    public boolean processMessage(Message msg) {
        switch (msg.what) {
            case 115: { // COMMAND_WIFI_DISCONNECT
                // forward a copy of the command to the handler
                Message copy = copyMessage(msg);
                logVerbose(" AbilityCoreMsg.COMMAND_WIFI_DISCONNECT ");
                // The switch to state 5 happens before the forwarded copy is sent, not after.
                stateMachine.setState(5);
                stateMachine.handler.send(copy);
                return true;
            }
            default:
                log(" [WARNING] " + "Message 0x" + Integer.toHexString(msg.what) + ") does not be handled", Logger.WARN);
                handleUnhandled(msg.what);
                return false;
        }
    }
}
