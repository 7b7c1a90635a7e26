package app.ability.protocol;

import ability.message.RemoteMessages.Response;

/** The camera's card (GET_STORAGE_INFO 0x22E0): free space in bytes. */
public class StorageInfo extends Response {
    private final long freeSpace;

    public StorageInfo(int result, long freeSpace) {
        super(0x22E0, result);
        this.freeSpace = freeSpace;
    }

    public long getFreeSpace() { return freeSpace; }
}
