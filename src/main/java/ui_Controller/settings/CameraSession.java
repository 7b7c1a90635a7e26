/*
 * Holds the details and state flags of the current camera connection in one process-wide instance,
 * which callers read and update through plain getters and setters. getInstance builds it once by
 * double-checked locking on a volatile field; the fields themselves have no synchronization.
 */
package ui_Controller.settings;

import app.ble.device.model.BleDevice;
import app.ability.network.wifi.model.ApInfo;
import ui_Controller.UI_CameraConnection.model.ProgressMessage;

public class CameraSession
{

    private static volatile CameraSession instance;

    private BleDevice device = null;
    private ProgressMessage connection = null;
    private String address = null;
    private long timestamp = 0;
    /**
     * Package-private, so other classes in this package can read or set it directly as well as
     * through setConnected.
     */
    boolean connected = false;
    boolean busy = false;
    private ApInfo settings = null;
    private String label = null;
    /**
     * -1 until setMode is called.
     */
    private int mode = -1;

    public static CameraSession getInstance()
    {
        if (null == instance)
        {
            synchronized (CameraSession.class)
            {
                if (null == instance) instance = new CameraSession();
            }
        }
        return instance;
    }

    public BleDevice getDevice() {
        return device;
    }

    public void setDevice(BleDevice device) {
        this.device = device;
    }

    public ProgressMessage getConnection()
    {
        return connection;
    }

    public void setConnection(ProgressMessage connection)
    {
        this.connection = connection;
    }

    public boolean isConnected()
    {
        return connected;
    }

    public void setConnected(boolean connected)
    {
        this.connected = connected;
    }

    public void setAddress(String address)
    {
        this.address = address;
    }

    public String getAddress()
    {
        return this.address;
    }

    public void setTimestamp(long timestamp)
    {
        this.timestamp = timestamp;
    }

    public long getTimestamp()
    {
        return this.timestamp;
    }

    public void setSettings(ApInfo settings)
    {
        this.settings = settings;
    }

    public ApInfo getSettings()
    {
        return settings;
    }

    public void setSettingsLabel(String label)
    {
        // Writes the label into the stored ApInfo object itself. setSettings must first have
        // stored a non-null object, or this throws NullPointerException.
        settings.label = label;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }
}
