/*
 * Holds one shared bag of loosely typed values (three Object slots, a label, a flag, two long
 * times and a public count) behind a lazily created instance. Callers read and write each field
 * directly through plain accessors, and nothing validates or links the values, so setting data
 * does not update timestamp or lastUpdate.
 */
package ui_Controller.settings;

public class AppState {
    private static volatile AppState instance;
    private Placeholder block = new Placeholder();
    private Object data = null;
    private Object extra = null;
    private Object tag = null;
    private long timestamp = 0;
    private String label = null;
    private boolean enabled = false;
    public int count = 0;
    private long lastUpdate = 0;

    /**
     * Double-checked locking: the volatile field lets the unlocked first check see a fully built
     * object, and the second check inside the lock stops racing threads from each creating one.
     */
    public static AppState getInstance() {
        if (instance == null) {
            synchronized (AppState.class) {
                if (instance == null) {
                    instance = new AppState();
                }
            }
        }
        return instance;
    }

    /**
     * Being public, this lets callers build separate instances whose fields are independent of the
     * one getInstance returns.
     */
    public AppState() {}

    public void setData(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }

    public Object getExtra() {
        return extra;
    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public long getLastUpdate() {
        return lastUpdate;
    }

    public class Placeholder {
    }
}
