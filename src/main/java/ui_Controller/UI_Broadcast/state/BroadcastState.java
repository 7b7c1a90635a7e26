/*
 * Process-wide singleton that holds the broadcast platform, the mode, a failure flag and an
 * enabled flag, which screens read and write through getInstance. The fields are plain and
 * unsynchronized.
 */
package ui_Controller.UI_Broadcast.state;

/**
 * Holds the broadcast part's state.
 */
public class BroadcastState {
    private static volatile BroadcastState instance;

    /**
     * Defaults are platform 0, mode 0, not failed and enabled.
     */
    private int platform = 0;
    private int mode = 0;
    private boolean failed = false;
    private boolean enabled = true;

    private BroadcastState() {
    }

    /**
     * Double-checked locking: the volatile instance field makes sure other threads see a fully
     * constructed object once it is assigned.
     */
    public static BroadcastState getInstance() {
        if (instance == null) {
            synchronized (BroadcastState.class) {
                if (instance == null)
                    instance = new BroadcastState();
            }
        }
        return instance;
    }

    public void setPlatform(int value) {
        platform = value;
    }

    public int getPlatform() {
        return platform;
    }

    public void setMode(int value) {
        mode = value;
    }

    public int getMode() {
        return mode;
    }

    public void markFailed() {
        failed = true;
    }

    public boolean isFailed() {
        return failed;
    }

    public void clearFailed() {
        failed = false;
    }

    public void setEnabled(boolean value) {
        enabled = value;
    }

    public boolean isEnabled() {
        return enabled;
    }

}
