package ability.events.wifi.control;

/** Whether the Wi-Fi Direct and the Wi-Fi link to the camera are up. */
public class ConnectionStatus {
    private static final ConnectionStatus instance = new ConnectionStatus();
    private volatile boolean wfdConnected;
    private volatile boolean wifiConnected;

    public static ConnectionStatus getInstance() {
        return instance;
    }

    public boolean isWfdConnected() { return wfdConnected; }

    public void setWfdConnected(boolean connected) { wfdConnected = connected; }

    public boolean isWifiConnected() { return wifiConnected; }

    public void setWifiConnected(boolean connected) { wifiConnected = connected; }
}
