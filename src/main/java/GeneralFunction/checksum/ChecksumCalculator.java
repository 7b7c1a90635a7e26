package GeneralFunction.checksum;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The firmware package: its CRC-32 checksum, and its unpacking (a zip) into a folder.
 */
public class ChecksumCalculator {

    /** CRC-32 of everything the stream holds; the stream is closed. */
    public long calculate(InputStream stream) {
        CRC32 crc = new CRC32();
        byte[] buffer = new byte[65536];
        try (InputStream in = stream) {
            int count;
            while ((count = in.read(buffer)) > 0) {
                crc.update(buffer, 0, count);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return crc.getValue();
    }

    /**
     * Unpacks the zip stream into folder (ending with "/"); the stream is closed. False when a
     * read or write fails, which can leave part of the files written.
     */
    public boolean extract(InputStream stream, String folder) {
        byte[] buffer = new byte[65536];
        try (ZipInputStream zip = new ZipInputStream(stream)) {
            String base = new File(folder).getCanonicalPath();
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File target = new File(folder, entry.getName());
                String path = target.getCanonicalPath();
                if (!path.equals(base) && !path.startsWith(base + File.separator)) {
                    throw new IOException("Zip entry outside folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                target.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(target)) {
                    int count;
                    while ((count = zip.read(buffer)) > 0) {
                        out.write(buffer, 0, count);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
