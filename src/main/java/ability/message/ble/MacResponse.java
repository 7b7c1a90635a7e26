package ability.message.ble;

import ability.message.RemoteMessages.Response;

/** Wi-Fi Direct info exchange done (0x11E2): the camera's MAC address. */
public class MacResponse extends Response {
    private final String mac;

    public MacResponse(int result, String mac) {
        super(0x11E2, result);
        this.mac = mac;
    }

    public String getMac() { return mac; }
}
