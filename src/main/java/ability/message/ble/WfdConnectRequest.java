package ability.message.ble;

import ability.message.RemoteMessages.CommandMessage;

/** Connects Wi-Fi Direct to the camera at the address (0x65, done 0x165). */
public class WfdConnectRequest extends CommandMessage {
    public final String address;

    public WfdConnectRequest(String address) {
        super(0x65);
        this.address = address;
    }
}
