package ability.message.ble;

import ability.message.RemoteMessages.CommandMessage;

/** Turns the camera's Wi-Fi Direct on or off (0x10EF, done 0x11EF). */
public class WfdModeRequest extends CommandMessage {
    public final boolean enable;

    public WfdModeRequest(boolean enable) {
        super(0x10EF);
        this.enable = enable;
    }
}
