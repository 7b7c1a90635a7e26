/*
 * Plain JUnit tests of ChecksumCalculator. calculate returns a stream's checksum as a long.
 * extract unzips a stream into a folder path ending with a separator, returning true on success
 * and false when the archive is cut short.
 */
package GeneralFunction.checksum;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ChecksumCalculatorTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void checksumIsCrc32AndThePackageUnpacksIntoTheFolder() throws IOException {
        ChecksumCalculator calculator = new ChecksumCalculator();
        byte[] data = "123456789".getBytes(StandardCharsets.US_ASCII);
        // 0xCBF43926 is the standard CRC-32 check value for the ASCII digits 1 to 9.
        assertEquals(0xCBF43926L, calculator.calculate(new ByteArrayInputStream(data)));

        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("FPUPDATE.DAT"));
            out.write(data);
        }
        assertTrue(calculator.extract(new ByteArrayInputStream(zip.toByteArray()), folder.getRoot() + "/"));
        // The extracted entry keeps its name and all 9 bytes.
        assertEquals(9, new File(folder.getRoot(), "FPUPDATE.DAT").length());
    }

    @Test
    public void aPackageCutShortReportsTheUnpackingFailed() throws IOException {
        // 200000 bytes from a fixed seed: random data hardly compresses, so halving the archive
        // cuts into the entry's data.
        byte[] data = new byte[200000];
        new java.util.Random(1).nextBytes(data);
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("FPUPDATE.DAT"));
            out.write(data);
        }
        byte[] cut = java.util.Arrays.copyOf(zip.toByteArray(), zip.size() / 2);
        assertFalse(new ChecksumCalculator().extract(new ByteArrayInputStream(cut), folder.getRoot() + "/"));
    }
}
