package ability.message.status;

import ability.message.RemoteMessages.CommandMessage;

/** Initializes BLE (0x21, done 0x21 | 0x100). */
public class BleInitRequest extends CommandMessage {
    public BleInitRequest() { super(0x21); }
}
