package app.ability.remote.message;

import ability.message.RemoteMessages.CommandMessage;

/** Reads a camera file into localDir/name (0x2065, done 0x2165), e.g. CameraDatabase.bin. */
public class ReadRequest extends CommandMessage {
    public final String localDir;
    public final String name;

    public ReadRequest(String localDir, String name) {
        super(0x2065);
        this.localDir = localDir;
        this.name = name;
    }
}
