/*
 * Checks CameraDbReader against a little-endian database built by hand: a full file is read back
 * field by field, a file cut short throws but keeps the records parsed before the cut, and a
 * missing path reads as 0 with no records. Each test writes its bytes to a TemporaryFolder file
 * and passes that path to read, then asks getRecords with the same ParseContext, so the records
 * are looked up through that context.
 */
package GeneralFunction.storage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class CameraDbReaderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A database of a two-file burst (type 3) in the layout CameraDbReader documents. */
    private static byte[] database() {
        // 200 bytes is enough room: each record is 2 + 18 path bytes + 40 fixed bytes = 60, so the
        // 6-byte header and two records fill 126, and the copy at the end drops the rest.
        ByteBuffer buffer = ByteBuffer.allocate(200).order(ByteOrder.LITTLE_ENDIAN);
        // Header: the short that read returns (2560 here), then the record count, 2.
        buffer.putShort((short) 2560).putInt(2);
        for (int i = 1; i <= 2; i++) {
            byte[] path = ("\\DCIM\\100\\B00" + i + ".JPG").getBytes(StandardCharsets.UTF_8);
            // Per record, in order: path length and path, a long time, two ints (6 and 0), width
            // 1440, height 720, orientation 90, size 1000 × i, file type 3 and the index i in its
            // group; for i = 2 these give the size 2000 and index 2 asserted below.
            buffer.putShort((short) path.length).put(path).putLong(1699963200000L).putInt(6).putInt(0)
                    .putInt(1440).putInt(720).putShort((short) 90).putLong(1000L * i).putInt(3)
                    .putShort((short) i);
        }
        // Trims the buffer to the 126 bytes written, so the file ends right after the second
        // record and cutting 10 bytes lands inside that record.
        return Arrays.copyOf(buffer.array(), buffer.position());
    }

    private String file(byte[] data) throws IOException {
        File file = folder.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file.getPath();
    }

    @Test
    public void readsTheLevelAndTheRecordsGroupByGroup() throws IOException {
        CameraDbReader reader = new CameraDbReader();
        ParseContext context = new ParseContext();
        assertEquals(2560, reader.read(context, file(database())));

        VideoRecord second = reader.getRecords(context).get(1);
        assertEquals(2, reader.getRecords(context).size());
        assertEquals(2, second.getIndexInGroup());
        // The backslashes stored in the file come back as forward slashes.
        assertEquals("/DCIM/100/B002.JPG", second.getMediaFile().getPath());
        assertEquals(2000L, second.getMediaFile().getSize());
        assertEquals(1440, second.getMediaFile().getWidth());
        assertEquals(720, second.getMediaFile().getHeight());
        assertEquals(90, second.getMediaFile().getOrientation());
        assertEquals(3, second.getGroup().getFileType());
        assertEquals(0L, second.getGroup().getCategory());
    }

    @Test
    public void aFileCutShortKeepsTheRecordsBeforeTheCut() throws IOException {
        byte[] data = database();
        CameraDbReader reader = new CameraDbReader();
        ParseContext context = new ParseContext();
        try {
            // Dropping the last 10 bytes breaks the second record inside its fixed fields, so read
            // throws, yet the first record, already parsed, stays listed.
            reader.read(context, file(Arrays.copyOf(data, data.length - 10)));
            fail();
        } catch (IndexOutOfBoundsException expected) {
            assertEquals(1, reader.getRecords(context).size());
        }
        // A path that does not exist gives 0, and the same context then holds no records, so the
        // earlier read's record is not kept.
        assertEquals(0, reader.read(context, folder.getRoot() + "/missing.bin"));
        assertEquals(0, reader.getRecords(context).size());
    }
}
