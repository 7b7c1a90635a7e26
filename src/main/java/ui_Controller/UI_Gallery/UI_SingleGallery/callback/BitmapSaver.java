/*
 * Writes one bitmap as a timestamp-named JPEG into the configured image folder on a single
 * background thread. It then registers the file with the media scanner, builds a VideoRecord from
 * the saved file's dimensions and size, and reports through SaveCallback. The callback fires at
 * least 500 ms after the save began, on the worker thread rather than the main thread. Each
 * instance serves one save: the constructor starts the executor and the task shuts it down.
 */
package ui_Controller.UI_Gallery.UI_SingleGallery.callback;

import GeneralFunction.ExifUtils;
import GeneralFunction.file.FileUtils;
import GeneralFunction.storage.VideoRecord;
import ui_Controller.config.PathConfig;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class BitmapSaver {

    /**
     * A one-thread pool created in the constructor and discarded after its single task.
     */
    private ExecutorService executor = null;

    private Context context;
    private Bitmap bitmap;
    private String filePath;
    private SaveCallback callback;

    interface SaveCallback {
        void onSaved(boolean success, VideoRecord record);
    }

    BitmapSaver(Context context, Bitmap bitmap, SaveCallback callback) {
        this.context = context;
        this.bitmap = bitmap;
        this.callback = callback;

        startExecutor();
    }

    private void startExecutor() {
        executor = Executors.newFixedThreadPool(1);
    }

    private void shutdownExecutor() {
        // Runs inside the submitted task after saving and the callback are done, then clears the
        // field, so saveAsync works only once per instance.
        executor.shutdown();
        executor.shutdownNow();
        executor = null;
    }

    public void saveAsync() {

        executor.submit(new Runnable() {
            @Override
            public void run() {

                saveBitmap();
                shutdownExecutor();
            }
        });
    }

    private void saveBitmap() {

        boolean success;

        VideoRecord itemInfo;

        long startTime = System.currentTimeMillis();


        // (1) 儲存
        String fileName = FileUtils.createFileName(startTime, "jpg"); // 時間
        filePath = FileUtils.joinPath(PathConfig.imageFolder, fileName); // 路徑
        success = FileUtils.saveBitmap(bitmap, filePath); // 儲存
        if (success) {
            // Scanning happens only on success; a failed save reaches the callback with a null
            // record.
            FileUtils.scanMediaFile(context, filePath);
            final File file = new File(filePath);
            itemInfo = new VideoRecord(
                    2L, 0, startTime, startTime,
                    0, ExifUtils.getImageLength(filePath), ExifUtils.getImageWidth(filePath), (short) 0,
                    filePath, file.length(), 0);
        } else {
            itemInfo = null;
        }

        long processedTime = System.currentTimeMillis() - startTime;
        long delay = 500L;

        // The callback is held back until at least 500 ms after startTime: a save taking 120 ms
        // sleeps 380 ms, while one taking 700 ms reports at once.
        if (processedTime > delay) {
            callback.onSaved(success, itemInfo);
        } else {
            long sleepTime = delay - processedTime;
            try {
                Thread.sleep(sleepTime);
            } catch (InterruptedException e) {
                // An interrupted sleep is only logged, and the callback still fires.
                e.printStackTrace();
            }
            callback.onSaved(success, itemInfo);
        }

    }
}
