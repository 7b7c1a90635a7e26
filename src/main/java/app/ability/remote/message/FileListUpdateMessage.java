package app.ability.remote.message;

/** Files the camera changed (0x2138). */
public class FileListUpdateMessage extends FileListMessage {
    public FileListUpdateMessage(int result) {
        super(0x2138, result);
    }
}
