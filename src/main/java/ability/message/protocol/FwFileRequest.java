package ability.message.protocol;

import ability.message.RemoteMessages.CommandMessage;

/** Sends the firmware file (0x2060); progress comes as 0x2160, the end as 0x2161. */
public class FwFileRequest extends CommandMessage {
    public final String path;

    public FwFileRequest(String path) {
        super(0x2060);
        this.path = path;
    }
}
