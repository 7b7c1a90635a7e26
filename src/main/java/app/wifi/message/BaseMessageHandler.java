package app.wifi.message;

import android.os.Message;

import ability.message.RemoteMessages;
import app.log.Logger;
import app.wifi.AbilityHost;

/**
 * A mode handler of the system state machine. handleMessage says whether the mode takes a message;
 * dispatchMessage does its work, which for commands is sending them on through host.sender.
 */
public abstract class BaseMessageHandler {
    protected final AbilityHost host;

    public BaseMessageHandler(AbilityHost host) {
        this.host = host;
    }

    protected void log(String msg) {
        log(msg, Logger.DEBUG);
    }

    protected void log(String msg, int level) {
        Logger.log(msg, level);
    }

    public abstract void enterPreviewMode();

    public abstract boolean handleMessage(Message msg);

    public abstract boolean dispatchMessage(Message msg);

    /** Commands, queries and settings are taken in every mode; events only where a mode lists them. */
    protected boolean isCommonMessage(Message msg) {
        return RemoteMessages.getType(msg.what) != 0x100;
    }

    /** The message that goes on to the camera: a copy carrying the same payload and callback. */
    protected Message buildReply(Message msg) {
        return Message.obtain(msg);
    }

    protected String describe(String text) {
        return text;
    }
}
