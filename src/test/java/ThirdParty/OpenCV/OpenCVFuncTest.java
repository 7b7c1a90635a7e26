package ThirdParty.OpenCV;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.ByteBuffer;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class OpenCVFuncTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void savesRgbaPixelsAsJpeg() throws Exception {
        ByteBuffer rgba = ByteBuffer.allocateDirect(32 * 16 * 4);
        for (int i = 0; i < 32 * 16; i++) {
            boolean top = i < 32 * 8;
            rgba.put((byte) (top ? 255 : 0)).put((byte) 0).put((byte) (top ? 0 : 255)).put((byte) 255);
        }
        File file = new File(tmp.getRoot(), "out.jpg");
        assertTrue(new OpenCVFunc().saveImageBufferToJPG(file.getPath(), rgba, 32, 16, 90));
        BufferedImage image = ImageIO.read(file);
        assertEquals(32, image.getWidth());
        assertEquals(16, image.getHeight());
        assertTrue((image.getRGB(10, 2) >> 16 & 255) > 200);
        assertTrue((image.getRGB(10, 13) & 255) > 200);
    }
}
