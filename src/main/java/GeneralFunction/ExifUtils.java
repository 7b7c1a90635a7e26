/*
 * Static helpers that read one integer tag each (width, length or orientation) from an image file
 * through the support ExifInterface. They return -1 when the tag is absent or the file cannot be
 * read.
 */
package GeneralFunction;

import android.support.media.ExifInterface;

import java.io.IOException;

/**
 * Reads various exif tags from a jpg image file.
 */

public class ExifUtils {

    public static int getImageWidth(String path) {
        return readIntAttribute(path, ExifInterface.TAG_IMAGE_WIDTH);
    }

    public static int getImageLength(String path) {
        return readIntAttribute(path, ExifInterface.TAG_IMAGE_LENGTH);
    }

    public static int getOrientation(String path) {
        return readIntAttribute(path, ExifInterface.TAG_ORIENTATION);
    }

    /**
     * Each call builds a new ExifInterface, so every getter reopens the file. An IOException is
     * printed and mapped to the same -1 that getAttributeInt returns for a missing tag.
     */
    private static int readIntAttribute(String pPath, String pAttribute) {
        ExifInterface vExifInterface = null;
        try {
            vExifInterface = new ExifInterface(pPath);
            return vExifInterface.getAttributeInt(pAttribute, -1);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return -1;
    }

}
