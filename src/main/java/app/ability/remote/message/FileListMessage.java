/*
 * Holds one file-list reply from the camera: a list of file entries plus an optional quick-view
 * entry, under message id 0x2131 or a subclass's own id.
 */
package app.ability.remote.message;

import java.util.ArrayList;
import java.util.List;

import ability.message.RemoteMessages.Response;
import app.ability.remote.core.FileEntry;

/** The camera's new files (0x2131) and the quick view of the latest one. */
public class FileListMessage extends Response {
    /**
     * Returned as is by getEntries, so whoever builds the message fills it in place; empty until
     * then.
     */
    private final List<FileEntry> entries = new ArrayList<>();
    /**
     * Stays null until setQuickViewEntry is called.
     */
    private FileEntry quickViewEntry;

    public FileListMessage(int id, int result) {
        super(id, result);
    }

    /**
     * Uses the new-files id 0x2131; FileListUpdateMessage calls the two-argument constructor
     * instead to pass 0x2138.
     */
    public FileListMessage(int result) {
        this(0x2131, result);
    }

    public List<FileEntry> getEntries() { return entries; }

    public FileEntry getQuickViewEntry() { return quickViewEntry; }

    public void setQuickViewEntry(FileEntry entry) { quickViewEntry = entry; }
}
