package ui_Controller.UI_Gallery.UI_PhoneGallery.callbacks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.BitmapFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import GeneralFunction.GreenDAO.DatabaseAPI;
import GeneralFunction.GreenDAO.Group;
import GeneralFunction.storage.VideoRecord;
import ThirdParty.OpenCV.OpenCVFunc;
import ui_Controller.config.PathConfig;
import ui_Controller.connection.FileJobs;

/** SIS of a phone photo: PhotoEditor levels it, ExifWriter gives it the source's Exif and XMP. */
@RunWith(RobolectricTestRunner.class)
public class SisHandlerTest {
    private static final byte[] XMP = ("http://ns.adobe.com/xap/1.0/\0<x:xmpmeta><GPano:ProjectionType>"
            + "equirectangular</GPano:ProjectionType></x:xmpmeta>").getBytes(StandardCharsets.US_ASCII);

    /** A camera photo: libjpeg's image with its JFIF segment replaced by Exif, XMP and an APP2. */
    private static byte[] cameraPhoto(File file) throws Exception {
        assertTrue(new OpenCVFunc().saveImageBufferToJPG(file.getPath(), ByteBuffer.allocateDirect(128 * 64 * 4), 128, 64, 90));
        byte[] jpeg = Files.readAllBytes(file.toPath());
        int afterApp0 = 4 + ((jpeg[4] & 0xFF) << 8 | (jpeg[5] & 0xFF));
        // Exif: TIFF header, IFD0 with one entry, the 134-byte block, an Exif IFD with one entry
        // and the 108-byte block (the camera's layout ExifWriter reads).
        ByteBuffer exif = ByteBuffer.allocate(294).order(ByteOrder.LITTLE_ENDIAN);
        exif.put(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE1, 0x01, 0x22});
        exif.put("Exif\0\0".getBytes(StandardCharsets.US_ASCII)).put(new byte[]{0x49, 0x49, 0x2A, 0, 8, 0, 0, 0});
        exif.putShort((short) 1).putShort((short) 0x0110).putShort((short) 2).putInt(4).putInt(0x304D4143);
        exif.putInt(0).put(new byte[134]).putShort((short) 1);
        exif.putShort((short) 0x9000).putShort((short) 7).putInt(4).putInt(0x30333230).put(new byte[108]);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(exif.array());
        out.write(new byte[]{(byte) 0xFF, (byte) 0xE1, 0, (byte) (XMP.length + 2)});
        out.write(XMP);
        out.write(new byte[]{(byte) 0xFF, (byte) 0xE2, 0, 2});
        out.write(jpeg, afterApp0, jpeg.length - afterApp0);
        Files.write(file.toPath(), out.toByteArray());
        return exif.array();
    }

    @Test
    public void sisOfAPhotoWritesALevelledJpegWithTheSourcesExifAndXmp() throws Exception {
        FileJobs.awaitIdle();
        DatabaseAPI db = DatabaseAPI.getInstance();
        db.initialDB(RuntimeEnvironment.getApplication());
        db.deleteByGallery(1);
        File source = new File(PathConfig.downloadPath, "IMG_0001.JPG");
        source.getParentFile().mkdirs();
        byte[] exif = cameraPhoto(source);
        VideoRecord record = new VideoRecord(1, 6, 1699963200000L, 1699963200000L, 0, 64, 128, (short) 0,
                source.getPath(), source.length(), 0);
        db.add(record.getFileDate(), record.getMediaFile(), record.getGroup());
        ArrayList<Group> groups = new ArrayList<>();
        groups.add(db.getGroup(db.getLastGroupIndex()));

        final String[] done = {null};
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new SisHandler(activity, new SisHandler.Callback() {
            public void onFileStarted(int iCount, int totalCount) {}
            public void onFileDone(String outputPath, int iCount, int totalCount) { done[0] = outputPath; }
            public void onFileError(String errorMessage) { done[0] = "error " + errorMessage; }
            public void onFinished() {}
            public void onTotalCounted(int totalCount) {}
            public void onProgress(int percent) {}
        }).start(groups);
        long end = System.currentTimeMillis() + 10000;
        while (done[0] == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }

        assertNotNull(done[0]);
        byte[] levelled = Files.readAllBytes(new File(done[0]).toPath());
        // The source's Exif segment up to the end of the Exif IFD block, then its XMP segment.
        assertArrayEquals(Arrays.copyOfRange(exif, 0, 294), Arrays.copyOfRange(levelled, 0, 294));
        byte[] xmp = Arrays.copyOfRange(levelled, 294 + 4, 294 + 4 + XMP.length);
        assertArrayEquals(XMP, xmp);
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(done[0], size);
        assertEquals(128, size.outWidth);
        assertEquals(64, size.outHeight);
    }
}
