package ability.message.protocol;

import ability.message.RemoteMessages.CommandMessage;

/** Lets the camera scan for access points (0x20A8, done 0x21A8). */
public class WifiScanStart extends CommandMessage {
    public WifiScanStart() { super(0x20A8); }
}
