/*
 * Runs a batch of gallery files through stitching one at a time. Photos go through PhotoEditor and
 * then an EXIF copy; videos go through a bin file made by SisFunc and then a VideoStitcher. start
 * flattens the groups into one list, and executeNext picks the next file. Each finished file is
 * saved, posted on the event bus as a new VideoRecord and reported through the Callback, and only
 * then is executeNext called again, so files never overlap. cancel sets a flag that is read when
 * the current file ends; the output is then deleted and onFinished fires, while errors end the
 * batch through onFileError.
 */
package ui_Controller.UI_Gallery.UI_PhoneGallery.callbacks;

import GeneralFunction.ExifWriter;
import GeneralFunction.GreenDAO.DatabaseAPI;
import GeneralFunction.GreenDAO.Group;
import GeneralFunction.GreenDAO.MediaFile;
import GeneralFunction.Logger;
import GeneralFunction.events.EventBusHelper;
import GeneralFunction.events.EventMessage;
import GeneralFunction.file.FileUtils;
import GeneralFunction.storage.VideoRecord;
import GeneralFunction.photostitch.PhotoEditor;
import GeneralFunction.photostitch.VideoStitcher;

import ThirdParty.OpenCV.SisFunc;

import android.app.Activity;
import android.media.MediaMetadataRetriever;
import android.os.CountDownTimer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import ui_Controller.config.PathConfig;

class SisHandler {
    /**
     * For three files in a normal run the order is onTotalCounted(3), then for each file
     * onFileStarted(i, 3), progress updates and onFileDone(path, i + 1, 3); onFinished comes only
     * from the paths where processing ended cancelled.
     */
    interface Callback {
        /** A file is going to be processed    @param iCount: zero base  @param totalCount: total count of files to process*/
        void onFileStarted(int iCount, int totalCount);

        /** A file is processed and saved to local path */
        void onFileDone(String outputPath, int iCount, int totalCount);

        /** A file is processed but finishing it failed */
        void onFileError(String errorMessage);

        /** All files are processed and saved to local path */
        void onFinished();

        /** Total Count of files to process   @param totalCount: total count of files to process*/
        void onTotalCounted(int totalCount);

        /** An update of process percent  */
        void onProgress(int percent);
    }

    private Activity activity;
    /**
     * Files of all groups, in group order; doneCount indexes the next one to process.
     */
    private ArrayList<MediaFile> fileList;
    private Callback callback;

    /**
     * Incremented before a file's processing starts, so it is both the index of the next file and
     * the 1-based number passed to onFileDone.
     */
    private int doneCount = 0;
    /**
     * Sum of the file counts added by start; executeNext stops when doneCount reaches it.
     */
    private int totalCount = 0;
    /**
     * Set by cancel and read at the end of each file and in executeNext; nothing here stops a
     * photo edit early, so a running photo finishes first.
     */
    private boolean cancelled = false;

    private VideoStitcher videoProcessor;
    private PhotoEditor photoProcessor;

    /**
     * Simulated photo progress: it is created on the UI thread, started 500 ms after the edit
     * begins and cancelled once the real result arrives.
     */
    private CountDownTimer progressTimer;

    /**
     * Start time of the current photo edit; read on EXIF success to size the next photo's
     * simulated progress.
     */
    private long startTime;
    /**
     * Static, so the estimate carries over between handlers: after each photo it becomes 0.75 of
     * that photo's edit-plus-EXIF time, e.g. 2000 ms measured gives a 1500 ms timer for the next
     * one.
     */
    private static double progressDuration = 1500;

    SisHandler(Activity ma, Callback cb)
    {
        activity = ma;
        callback = cb;
        fileList = new ArrayList<>();
    }

    private void log(String log, int logLevel)
    {
        Logger.print("SISHandler", log, logLevel);
    }

    private void reset()
    {
        fileList.clear();
        cancelled = false;
    }

    void start(ArrayList<Group> groups)
    {
        /** Copy all files to an integrated ArrayList */
        for(Group mGroup : groups)
        {
            fileList.addAll(mGroup.getFileList());
            // With empty groups on a fresh handler totalCount stays 0, executeNext returns at
            // once, and only onTotalCounted(0) is reported.
            totalCount += mGroup.getFileList().size();
        }
        log("totalFileCount:" + totalCount, 2);
        callback.onTotalCounted(totalCount);

        executeNext();
    }

    private void executeNext()
    {
        log("executeFiles:" + doneCount + "," + totalCount, 2);

        // Reaching the total just returns, because reportFileDone has already reset the list; only
        // a cancel sends onFinished from here.
        if(doneCount == totalCount || cancelled)
        {
            if(cancelled) finish();
            return;
        }

        callback.onFileStarted(doneCount, totalCount);
        // Read at doneCount before it is incremented, so the first file is index 0.
        MediaFile file = fileList.get(doneCount);

        /** Photo types and video types are processed differently */
        switch (file.getBelongToGroup().getFileType())
        {
            // Types 0, 2 and 3 are written as jpg and types 1 and 5 as mp4; the output name is
            // built from the type and the source base name and placed under OUTPUT_DIR.
            case 0:
            case 2:
            case 3:
            {
                String newPath = FileUtils.buildFileName(file.getBelongToGroup().getFileType()
                        , FileUtils.getBaseName(file.getPath())
                        , "jpg");
                String toPath = FileUtils.joinPath(PathConfig.OUTPUT_DIR, newPath);

                // Counted before processing starts, so the count is already 1-based when
                // onFileDone reads it.
                doneCount += 1;
                executePhoto(file, toPath);
            }
                break;
            case 1:
            case 5:
            {
                String newPath = FileUtils.buildFileName(file.getBelongToGroup().getFileType()
                        , FileUtils.getBaseName(file.getPath())
                        , "mp4");
                String toPath = FileUtils.joinPath(PathConfig.OUTPUT_DIR, newPath);

                doneCount += 1;
                executeVideo(file, toPath);
            }
                break;
            default:
                log("Not support type:" + file.getBelongToGroup().getFileType(), 1);
                // An unsupported type ends the whole batch: onError resets the list and
                // executeNext is not called again.
                onError("Not support type:" + file.getBelongToGroup().getFileType());
                break;
        }
    }

    /** Process a photo */
    private void executePhoto(final MediaFile srcFile, String toPath)
    {
        final String fromPath = srcFile.getPath();
        log("executePhotoSIS:" + fromPath + "," + toPath, 2);

        /** Create timer */
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With the 1500 ms default, the tick interval is 15 ms, or one hundredth of the
                // duration. It is at least 1 ms, so a duration under 100 ms still counts down.
                progressTimer = new CountDownTimer((long)progressDuration, Math.max(1, (long)(progressDuration / 100))) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        /** Calculate percentage value */
                        double percent = (progressDuration - (double) millisUntilFinished) / progressDuration * 100;

                        callback.onProgress((int) Math.round(percent));
                    }

                    @Override
                    public void onFinish() {
                        log("onFinish:", 2);
                        // Holds at 99, so the timer alone never shows the file as complete.
                        callback.onProgress(99);
                        progressTimer.cancel();
                        progressTimer = null;
                    }
                };
            }
        });

        /** Set listener */
        photoProcessor = new PhotoEditor(activity, new PhotoEditor.EditListener() {
            @Override
            public void onProgress(int progress) {
                log("photo process:" + progress + "%", 2);
                callback.onProgress(progress);
            }

            @Override
            public void onFinish(boolean failed, String path) {
                log("onCompleted:" + failed + "," + path, 2);
                photoProcessor = null;

                /** Stop timer */
                if(progressTimer != null)
                {
                    progressTimer.cancel();
                    progressTimer = null;
                }

                // cancelled is checked before failed, so a cancel discards the output even when
                // the edit succeeded.
                if(cancelled)
                {
                    /** If cancelled, delete file */
                    File file = new File(path);
                    if (file.exists()) {
                        boolean isDeleted = file.delete();
                        log("cancel, delete file:" + isDeleted, 2);
                    }

                    finish();
                }
                else if(failed)
                {
                    SisHandler.this.onError("Photo processing failed:" + path);
                }
                else {
                    int type = Integer.valueOf("0110");
                    long startTime, finishTime;
                    startTime = finishTime = System.currentTimeMillis();

                    long parentId = 0;

                    // A source with parent index 0 keeps parent id 0; any other source takes the
                    // last group index from the database as its parent.
                    if (srcFile.getIndexOfParent() == 0) parentId = 0;
                    else parentId = DatabaseAPI.getInstance().getLastGroupIndex();

                    FileUtils.scanFile(activity, path);

                    File mFile = new File(path);

                    int originalType = srcFile.getBelongToGroup().getFileType();
                    // Photos are recorded with duration 0 and the source's height, width and
                    // orientation; unlike the video record below, this one also carries the
                    // original type and the parent id.
                    VideoRecord videoRecord = new VideoRecord(
                            1L
                            , type
                            , startTime
                            , finishTime
                            , 0
                            , srcFile.getHeight()
                            , srcFile.getWidth()
                            , srcFile.getOrientation()
                            , path
                            , mFile.length()
                            , originalType
                            , parentId);

                    videoRecord.getMediaFile().setIsSISed(true);

                    /** Post the new file as an event */
                    EventMessage message = new EventMessage(13057);
                    message.setPayload(videoRecord);
                    // Posted before EXIF is written, so listeners receive the file while its
                    // metadata is still being copied.
                    EventBusHelper.post(message);

                    /** Write EXIF */
                    new ExifWriter(fromPath
                            , path
                            , new ExifWriter.Callback() {
                        @Override
                        public void onSuccess() {
                            long endTime = System.currentTimeMillis();
                            // SisHandler.this.startTime is the field set before editFile, since
                            // the local startTime above shadows it; e.g. 4000 ms total gives 3000
                            // ms.
                            progressDuration = (double)(endTime - SisHandler.this.startTime) * 0.75;
                            log("PHOTO_PROGRESS_TIME:" + progressDuration, 2);

                            // Done is reported only after EXIF succeeds, and only then does the
                            // next file start.
                            reportFileDone(path);
                            executeNext();
                        }

                        @Override
                        public void onError(String errorMessage) {
                            // An EXIF failure ends the batch in the same way as a failed edit.
                            SisHandler.this.onError(errorMessage);
                        }
                    }).process();
                }
            }
        });

        /** Record start time */
        startTime = System.currentTimeMillis();

        /** Start processing */
        photoProcessor.editFile(fromPath, toPath);

        // Starts the timer 500 ms later on the UI thread; if the edit has already finished, the
        // timer is null by then and nothing starts.
        activity.getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(progressTimer != null) progressTimer.start();
            }
        }, 500);
    }

    /** Process Video */
    private void executeVideo(final MediaFile srcFile, final String toPath)
    {
        final String fromPath = srcFile.getPath();
        log("executeVideoSIS:" + fromPath + "," + toPath, 2);

        /** Make Bin File */
        // Next to the source, with the lowercased name and "mp4" replaced by "bin", as PhotoEditor does.
        File source = new File(fromPath);
        // e.g. /x/Clip.MP4 gives /x/clip.bin; every "mp4" in the lowercased name is replaced, and
        // the bin file is made before the stitcher receives its path.
        String binFile = source.getParent() + "/" + source.getName().toLowerCase().replace("mp4", "bin");
        SisFunc sisFunc = new SisFunc();
        sisFunc.makeSisFile(new String[]{fromPath}, binFile);

        /** Set listener */
        videoProcessor = new VideoStitcher(activity, new VideoStitcher.ProgressListener() {

            @Override
            public void onProgress(int progress) {
                log("video process:" + progress + "%", 2);

                // The flag is also polled here, so a cancel reaches the stitcher on its next
                // progress update.
                if(cancelled) cancel();
                else callback.onProgress(progress);
            }

            @Override
            public void onFinished(boolean stitchCancelled, String path) {
                log("onCompleted:" + stitchCancelled + "," + path, 2);

                // Deletion follows the stitcher's own cancelled result, not the handler's flag.
                if(stitchCancelled)
                {
                    /** If cancelled, delete file */
                    File file = new File(path);
                    if (file.exists()) {
                        boolean isDeleted = file.delete();
                        log("cancel, delete file:" + isDeleted, 2);
                    }

                    finish();
                }
                else
                {
                    int type = Integer.valueOf("0110");
                    long startTime, finishTime;
                    startTime = finishTime = System.currentTimeMillis();

                    FileUtils.scanFile(activity, path);

                    File mFile = new File(path);

                    VideoRecord videoRecord = new VideoRecord(
                            1L
                            , type
                            , startTime
                            , finishTime
                            , srcFile.getDuration()
                            , srcFile.getHeight()
                            , srcFile.getWidth()
                            , srcFile.getOrientation()
                            , path
                            , mFile.length()
                            , srcFile.getBelongToGroup().getFileType());
                    videoRecord.getMediaFile().setIsSISed(true);

                    /** Post the new file as an event */
                    EventMessage message = new EventMessage(13057);
                    message.setPayload(videoRecord);
                    EventBusHelper.post(message);

                    // Writes Logger's info for the output path before the file is reported done.
                    FileUtils.writeInfo(path, Logger.getInfo(activity));

                    videoProcessor = null;
                    reportFileDone(path);
                    executeNext();
                }

            }
        });

        /** Start processing */
        videoProcessor.start(getVideoFormat(fromPath), fromPath, binFile, toPath);

        // Catches a cancel that arrived while the stitcher was being set up, when cancel had no
        // processor to stop.
        if(cancelled) cancel();
    }

    public void cancel()
    {
        cancelled = true;

        // For photos there is no processor to stop; the flag alone is read when the edit ends.
        if(videoProcessor == null) return;
        videoProcessor.cancel();
    }

    private VideoStitcher.Config getVideoFormat(String path)
    {
        log("getVideoFormat:" + path, 2);
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();

        int width = 0, height = 0, bitrate = 0;
        try {
            mediaMetadataRetriever.setDataSource(path);

            // A missing key makes extractMetadata return null and parseInt throw
            // NumberFormatException, a RuntimeException, so every value from the failing key
            // onward stays 0.
            bitrate = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));
            width = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            height = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        } catch (RuntimeException e) {
            log("getVideoFormat failed:" + e.getMessage(), 1);
        } finally {
            // release() declares IOException on newer platforms.
            try {
                mediaMetadataRetriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        VideoStitcher.Config config = new VideoStitcher.Config();

        // Matched on pixel count: 3840 by 1920 is 7372800 and 1920 by 960 is 1843200, so each size
        // with width and height swapped also matches; a failed read gives 0, and any unmatched
        // product leaves width, height and bitrate at the Config defaults.
        switch (width * height)
        {
            case 7372800:
                log("video size: 4K", 2);
                config.width = 3840;
                config.height = 1920;
                config.bitrate = bitrate;
                break;
            case 1843200:
                log("video size: FHD", 2);
                config.width = 1920;
                config.height = 960;
                config.bitrate = bitrate;
                break;
            default:
                log("Not supported video size", 2);
                break;
        }

        // Frame rate and keyframe interval are set for every size, matched or not.
        config.frameRate = 30;
        config.iFrameInterval = 1;

        return config;
    }

    private void reportFileDone(String path)
    {
        callback.onFileDone(path, doneCount, totalCount);

        // After the last file the list is cleared and the flag reset, so the executeNext that
        // follows finds doneCount equal to totalCount and stops.
        if(doneCount == totalCount) reset();
    }

    private void finish()
    {
        callback.onFinished();
        reset();
    }

    private void onError(String errorMessage)
    {
        callback.onFileError(errorMessage);
        // No further file is started once an error is reported, because the error paths never call
        // executeNext.
        reset();
    }
}
