package app.ability.remote.message;

import ability.message.RemoteMessages.CommandMessage;

/**
 * Downloads a camera file (0x2063): type 0 the file, 1 preview, 2 thumbnail, 3 quick view, into
 * localDir/localName, from offset for length bytes (0 for all). Progress 0x2162, done 0x2163.
 */
public class DownloadRequest extends CommandMessage {
    public final int type;
    public final String remotePath;
    public final String localDir;
    public final String localName;
    public final int offset;
    public final int length;

    public DownloadRequest(int type, String remotePath, String localDir, String localName, int offset, int length) {
        super(0x2063);
        this.type = type;
        this.remotePath = remotePath;
        this.localDir = localDir;
        this.localName = localName;
        this.offset = offset;
        this.length = length;
    }
}
