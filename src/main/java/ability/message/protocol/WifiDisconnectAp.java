package ability.message.protocol;

import ability.message.RemoteMessages.CommandMessage;

/** Lets the camera leave its access point (0x20AD, done 0x21AD). */
public class WifiDisconnectAp extends CommandMessage {
    public WifiDisconnectAp() { super(0x20AD); }
}
