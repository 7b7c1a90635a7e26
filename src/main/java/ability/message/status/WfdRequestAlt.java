package ability.message.status;

import ability.message.RemoteMessages.CommandMessage;

/** Initializes Wi-Fi Direct, answered with the group owner address (0x60, done 0x60 | 0x100). */
public class WfdRequestAlt extends CommandMessage {
    public WfdRequestAlt() { super(0x60); }
}
