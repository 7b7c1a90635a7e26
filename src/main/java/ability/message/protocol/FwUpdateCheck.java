package ability.message.protocol;

import ability.message.RemoteMessages.CommandMessage;

/** Asks whether the camera takes a firmware with this checksum (0x20E7, done 0x21E7, 0 allows). */
public class FwUpdateCheck extends CommandMessage {
    public final long checksum;

    public FwUpdateCheck(long checksum) {
        super(0x20E7);
        this.checksum = checksum;
    }
}
