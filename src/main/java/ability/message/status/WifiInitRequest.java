package ability.message.status;

import ability.message.RemoteMessages.CommandMessage;

/** Initializes Wi-Fi (0x70, done 0x70 | 0x100). */
public class WifiInitRequest extends CommandMessage {
    public WifiInitRequest() { super(0x70); }
}
