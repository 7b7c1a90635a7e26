package ability.message.status;

import ability.message.RemoteMessages.CommandMessage;

/** Wi-Fi Direct info exchange, answered with the camera MAC (0x10E2, done 0x10E2 | 0x100). */
public class WfdRequest extends CommandMessage {
    public WfdRequest() { super(0x10E2); }
}
