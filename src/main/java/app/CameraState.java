package app;

import android.os.Message;

/** The camera's state as the link last set it: 0 idle, 6 recording. */
public class CameraState {
    private static final CameraState instance = new CameraState();
    private volatile int state;
    private volatile int lastCommand;

    public static CameraState getInstance() {
        return instance;
    }

    /** Notes the command that changes the camera's state. */
    public void update(Message msg) {
        lastCommand = msg.what;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    public boolean isBusy() {
        return state != 0;
    }
}
