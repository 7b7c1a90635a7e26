package ability.message.ble;

import ability.message.RemoteMessages.CommandMessage;

/** Asks the camera's access point password (0x1201). */
public class PasswordRequest extends CommandMessage {
    public PasswordRequest() { super(0x1201); }
}
