package ability.message.status;

import ability.message.RemoteMessages.CommandMessage;

/** Tells the link the camera's MAC address (0x6E, done 0x16E). */
public class DscMacRequest extends CommandMessage {
    public final String mac;

    public DscMacRequest(String mac) {
        super(0x6E);
        this.mac = mac;
    }
}
