package app.wifi.base;

import android.os.Message;

import app.log.Logger;

/**
 * One state of a connection state machine. checkMessage says whether the state takes a message,
 * processMessage handles it on the machine's thread and says whether it was handled.
 */
public abstract class State {
    protected Object owner;

    public void onEnter() {
    }

    public abstract String getName();

    public abstract boolean checkMessage(Message msg);

    public abstract boolean processMessage(Message msg);

    protected boolean isDisconnectDone(Message msg) {
        return false;
    }

    protected void log(String msg, int level) {
        Logger.log(getName() + " " + msg, level);
    }

    protected void logVerbose(String msg) {
        Logger.logVerbose(getName() + " " + msg);
    }

    /** A copy with the same id, callback and payload. */
    protected Message copyMessage(Message msg) {
        return Message.obtain(msg);
    }

    protected void handleUnhandled(int what) {
        Logger.log(getName() + " leaves 0x" + Integer.toHexString(what) + " to the main state", Logger.DEBUG);
    }

    protected void sleep(int ms) {
        Logger.sleep(ms);
    }
}
