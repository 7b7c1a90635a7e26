/*
 * Carries the camera's answer to DeviceInfoRequest: 0x10E0 | 0x100 gives the done id 0x11E0, and
 * getType on that id yields 0x100, an event. Each value is set once in the constructor and only
 * read afterwards.
 */
package ability.message.ble;

import java.util.List;

import ability.message.RemoteMessages.Response;

/** Info exchange done (0x11E0): firmware version, GUID, battery, state and feature ids. */
public class ExchangeResponse extends Response {
    private final String fwVersion;
    private final String guid;
    private final int batteryLevel;
    private final int state;
    /**
     * Both feature lists are kept as the references passed in, with no copy, so later changes by
     * the caller show through the getters.
     */
    private final List<Integer> bleFeatures;
    private final List<Integer> wifiFeatures;

    public ExchangeResponse(int result, String fwVersion, String guid, int batteryLevel, int state,
            List<Integer> bleFeatures, List<Integer> wifiFeatures) {
        super(0x11E0, result);
        this.fwVersion = fwVersion;
        this.guid = guid;
        this.batteryLevel = batteryLevel;
        this.state = state;
        this.bleFeatures = bleFeatures;
        this.wifiFeatures = wifiFeatures;
    }

    public String getFwVersion() { return fwVersion; }
    public String getGuid() { return guid; }
    public int getBatteryLevel() { return batteryLevel; }
    public int getState() { return state; }
    public List<Integer> getBleFeatures() { return bleFeatures; }
    public List<Integer> getWifiFeatures() { return wifiFeatures; }
}
