package ability.message.ble;

import ability.message.RemoteMessages.CommandMessage;

/** Turns the camera's access point on or off (0x10E1, done 0x11E1). */
public class ApModeRequest extends CommandMessage {
    public final boolean enable;

    public ApModeRequest(boolean enable) {
        super(0x10E1);
        this.enable = enable;
    }
}
