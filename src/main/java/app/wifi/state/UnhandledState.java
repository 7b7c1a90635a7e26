/*
 * Rejects everything except disconnect-done at checkMessage. processMessage logs every message,
 * calls handleUnhandled and returns false. Unlike the other states here, it does not override
 * onEnter.
 */
package app.wifi.state;

import android.os.Message;
import android.support.annotation.NonNull;
import app.log.Logger;
import app.wifi.WifiStateMachine;

public class UnhandledState extends BaseState {

    public UnhandledState(@NonNull WifiStateMachine sm) {
        super(sm);
    }

    @Override
    public boolean checkMessage(Message msg) {
        if(super.isDisconnectDone(msg)) return true;

        switch (msg.what) {
            default:
                log("[Warning] Message 0x" + Integer.toHexString(msg.what) + " does not be handled (false", Logger.WARN);
                return false;
        }
    }

    @Override
    public boolean processMessage(Message msg) {
        // Even message 371, which checkMessage accepts, ends in the default branch here.
        switch (msg.what) {
            default:
                log(" [WARNING] " + "Message 0x" + Integer.toHexString(msg.what) + ") does not be handled", Logger.WARN);
                handleUnhandled(msg.what);
                return false;
        }
    }

    @Override
    public String getName() {
        return this.getClass().getSimpleName();
    }
}
