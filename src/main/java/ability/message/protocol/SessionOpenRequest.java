package ability.message.protocol;

import ability.message.RemoteMessages.CommandMessage;

/** Opens the session over Wi-Fi once BLE is released: reads all settings (0x2200). */
public class SessionOpenRequest extends CommandMessage {
    public SessionOpenRequest() { super(0x2200); }
}
