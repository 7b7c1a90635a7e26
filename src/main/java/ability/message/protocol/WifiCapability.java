package ability.message.protocol;

import ability.message.RemoteMessages.CommandMessage;

/** Asks whether the camera can broadcast over the internet (0x225A). */
public class WifiCapability extends CommandMessage {
    public WifiCapability() { super(0x225A); }
}
