package ability.message.status;

import ability.message.RemoteMessages.CommandMessage;

/** Connects Wi-Fi to the camera's access point (0x72, done 0x172). */
public class WifiConnectWithTimeout extends CommandMessage {
    public final String ssid;
    public final String password;
    public final int timeout;

    public WifiConnectWithTimeout(String ssid, String password, int timeout) {
        super(0x72);
        this.ssid = ssid;
        this.password = password;
        this.timeout = timeout;
    }
}
