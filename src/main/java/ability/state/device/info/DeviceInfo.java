package ability.state.device.info;

import ability.message.ble.ExchangeResponse;

/**
 * What the camera told in the info exchange: its GUID, battery level and state (1 recording), and
 * the features (message ids) it supports over BLE and Wi-Fi.
 */
public class DeviceInfo {
    private static final DeviceInfo instance = new DeviceInfo();
    private volatile String dscGuid;
    private volatile int batteryLevel = -1;
    private volatile int state;

    public static DeviceInfo getInstance() {
        return instance;
    }

    public void update(Object info) {
        if (info instanceof ExchangeResponse) {
            ExchangeResponse exchange = (ExchangeResponse) info;
            dscGuid = exchange.getGuid();
            batteryLevel = exchange.getBatteryLevel();
            state = exchange.getState();
            BleFeatureRegistry.getInstance().setFeatures(exchange.getBleFeatures());
            WifiFeatureRegistry.getInstance().setFeatures(exchange.getWifiFeatures());
        }
    }

    public String getDscGuid() { return dscGuid; }

    public int getBatteryLevel() { return batteryLevel; }

    public void setBatteryLevel(int level) { batteryLevel = level; }

    public int getState() { return state; }
}
