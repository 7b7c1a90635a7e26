package ability.message.ble;

import ability.message.RemoteMessages.CommandMessage;

/** Info exchange (0x10E0): the app's protocol version and the camera's host and port; done 0x11E0. */
public class DeviceInfoRequest extends CommandMessage {
    public final String version;
    public final String host;
    public final int port;
    public byte flagA;
    public byte flagB;
    public byte flagC;

    public DeviceInfoRequest(String version, String host, int port) {
        super(0x10E0);
        this.version = version;
        this.host = host;
        this.port = port;
    }

    public DeviceInfoRequest setFlagA(byte flag) { flagA = flag; return this; }

    public DeviceInfoRequest setFlagB(byte flag) { flagB = flag; return this; }

    public DeviceInfoRequest setFlagC(byte flag) { flagC = flag; return this; }
}
