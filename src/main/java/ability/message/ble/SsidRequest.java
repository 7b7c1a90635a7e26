package ability.message.ble;

import ability.message.RemoteMessages.CommandMessage;

/** Asks the camera's access point SSID (0x1202). */
public class SsidRequest extends CommandMessage {
    public SsidRequest() { super(0x1202); }
}
