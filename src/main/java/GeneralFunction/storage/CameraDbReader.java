package GeneralFunction.storage;

import GeneralFunction.Logger;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Reads the camera's file database (CameraDatabase.bin) into records for gallery 0. The file is
 * little-endian: short device level, int record count, then per record: short path length, the
 * path in UTF-8 (camera form, "\" separators), long time (ms), int attribute, int duration (s),
 * int width, int height, short orientation, long size, int file type and short index in group
 * (1 for a group's first file). Records come group by group.
 */
public class CameraDbReader {
    private static final String TAG = "CameraDbReader";

    /**
     * Returns the device level, 0 when the file can't be read. A file cut short throws
     * IndexOutOfBoundsException after the records before the cut were kept.
     */
    public short read(ParseContext context, String path) {
        context.records.clear();
        byte[] data;
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            data = new byte[(int) file.length()];
            file.readFully(data);
        } catch (IOException e) {
            Logger.log(TAG, "read " + path + ": " + e, 0);
            return 0;
        }
        ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        short level = buffer.getShort(0);
        int count = buffer.getInt(2);
        int offset = 6;
        for (int i = 0; i < count; i++) {
            int length = buffer.getShort(offset);
            String filePath = new String(data, offset + 2, length, StandardCharsets.UTF_8).replace("\\", "/");
            offset += 2 + length;
            long time = buffer.getLong(offset);
            VideoRecord record = new VideoRecord(0L, buffer.getInt(offset + 8), time, time,
                    buffer.getInt(offset + 12), buffer.getInt(offset + 20), buffer.getInt(offset + 16),
                    buffer.getShort(offset + 24), filePath, buffer.getLong(offset + 26),
                    buffer.getInt(offset + 34));
            record.setIndexInGroup(buffer.getShort(offset + 38));
            offset += 40;
            context.records.add(record);
        }
        return level;
    }

    public ArrayList<VideoRecord> getRecords(ParseContext context) {
        return context.records;
    }
}
