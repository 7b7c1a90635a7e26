/*
 * Scans one folder, without its subfolders, and turns each file whose name ends in .jpg or .mp4
 * (case ignored) into a VideoRecord of the given category; any other file is skipped. Photos get
 * their size from a bounds-only bitmap decode and a duration of 0, while videos get duration,
 * height and width from readVideo. Each record uses the file's last-modified time as both start
 * and end time, so that time also picks the record's day.
 */
package GeneralFunction.storage;

import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Lists the photos (.jpg, type 0) and videos (.mp4, type 1) of a phone folder as records of a
 * gallery, for a refresh of the database from the disk.
 */
public class ListBuilder {

    /**
     * Returns an empty list when listFiles gives null, as it does for a path that is missing or is
     * not a directory. The records follow the order listFiles returns, and listFiles promises no
     * order.
     */
    public ArrayList<VideoRecord> build(long category, String folder) {
        ArrayList<VideoRecord> records = new ArrayList<>();
        File[] files = new File(folder).listFiles();
        if (files == null) {
            return records;
        }
        for (File file : files) {
            String name = file.getName().toLowerCase(Locale.US);
            long time = file.lastModified();
            if (name.endsWith(".jpg")) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight and
                // does not build the bitmap.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file.getPath(), options);
                // Height is passed before width, the same order that readVideo's array uses.
                records.add(new VideoRecord(category, 0, time, time, 0, options.outHeight,
                        options.outWidth, (short) 0, file.getPath(), file.length(), 0));
            } else if (name.endsWith(".mp4")) {
                int[] info = readVideo(file.getPath());
                records.add(new VideoRecord(category, 0, time, time, info[0], info[1], info[2],
                        (short) 0, file.getPath(), file.length(), 1));
            }
        }
        return records;
    }

    /** Duration (s), height and width; zeros where the file does not tell. */
    private int[] readVideo(String path) {
        int[] info = new int[3];
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            int[] keys = {MediaMetadataRetriever.METADATA_KEY_DURATION,
                    MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT,
                    MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH};
            for (int i = 0; i < keys.length; i++) {
                String value = retriever.extractMetadata(keys[i]);
                info[i] = value == null ? 0 : Integer.parseInt(value);
            }
            // The retriever reports the duration in milliseconds, and integer division cuts it to
            // whole seconds: 65432 ms becomes 65 s.
            info[0] /= 1000;
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (RuntimeException | IOException e) {
                e.printStackTrace();
            }
        }
        return info;
    }
}
