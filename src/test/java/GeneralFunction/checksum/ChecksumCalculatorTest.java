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

public class ChecksumCalculatorTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void checksumIsCrc32AndThePackageUnpacksIntoTheFolder() throws IOException {
        ChecksumCalculator calculator = new ChecksumCalculator();
        byte[] data = "123456789".getBytes(StandardCharsets.US_ASCII);
        assertEquals(0xCBF43926L, calculator.calculate(new ByteArrayInputStream(data)));

        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("FPUPDATE.DAT"));
            out.write(data);
        }
        calculator.extract(new ByteArrayInputStream(zip.toByteArray()), folder.getRoot() + "/");
        assertEquals(9, new File(folder.getRoot(), "FPUPDATE.DAT").length());
    }
}
