/*
 * Drives the make-video screen. It reads and writes mode codes in the shared GalleryPosition
 * singleton, loads frames into the view, plays a frame range on a background thread and encodes
 * the selected range into an mp4 with VideoCreator. Mode changes arrive as events with code 8961,
 * and handleModeChange picks the action for each mode. Encoder status and progress come in through
 * createVideoStatusListener and are moved to the UI thread with runOnUiThread. The progress button
 * either confirms a finished video or cancels encoding.
 */
package ui_Controller.UI_Gallery.UI_EditorGallery.UI_MakeVideo.presenter;

import GeneralFunction.GreenDAO.Group;
import GeneralFunction.Logger;
import GeneralFunction.ThumbnailToast;
import GeneralFunction.events.EventBusHelper;
import GeneralFunction.events.EventMessage;
import GeneralFunction.e.bundle.ActivityMessage;
import GeneralFunction.file.FileUtils;
import GeneralFunction.storage.VideoRecord;
import GeneralFunction.f.video.VideoCreator;

import android.media.MediaMetadataRetriever;
import android.os.Bundle;

import com.medion.panorama360.R;

import java.io.File;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import ui_Controller.CustomProgressLayout.CustomProgressLayout;
import ui_Controller.UI_Gallery.CustomViews.EditMakeVideoTopBar.View.EditMakeVideoTopBar;
import ui_Controller.UI_Gallery.CustomViews.EditMakeVideoTopBar.model.VideoSettings;
import ui_Controller.UI_Gallery.UI_EditorGallery.UI_MakeVideo.View.UI_MakeVideoController;
import ui_Controller.config.PathConfig;
import ui_Controller.settings.GalleryPosition;

public class MakeVideoPresenter
{
    private GalleryPosition model;
    private UI_MakeVideoController view;
    private VideoCreator videoCreator;
    private long groupIndex;

    private String szOutputPath;
    private long playbackDuration;
    private boolean isPlaying = false;
    /**
     * Each startPlayback increments this; a playback thread whose captured value no longer matches
     * stops at its next frame, so at most the newest thread keeps loading frames.
     */
    private volatile int playbackGeneration = 0;
    private int progressPercent = 0;

    public MakeVideoPresenter(UI_MakeVideoController v, long groupIndex)
    {
        this.view = v;
        this.model = GalleryPosition.getInstance();
        this.groupIndex = groupIndex;

        view.setTopBarCallback(topBarCallback);

        videoCreator = new VideoCreator();
        videoCreator.setListener(createVideoStatusListener);
    }

    private void log(String msg, int level)
    {
        Logger.log("UI_MakeVideoPresenter", msg, level);
    }

    public void handleBackPressed()
    {
        // Back behaviour depends on the current mode: 13056 posts the group index, 13058 cancels
        // encoding, and any other mode ignores the key.
        if(model.getGroupIndex() == 13056)
        {
            sendGroupIndex(model.getGroup());
        }
        else if(model.getGroupIndex() == 13058)
        {
            videoCreator.cancel();
        }
    }

    public void resume()
    {
        log("handleActivityResume", 0);
        // Reloads the group by index on every resume and rebuilds the player for its file count
        // before switching to mode 13056.
        model.setGroup(model.getGroup(groupIndex));
        view.setupPlayer(model.getFileNumber());
        model.setGroupIndex(13056);
    }

    public void release()
    {
        model.setGroupIndex(13311);
        hideProgress();
        model.setFileIndex(0);
    }

    public void loadFrame(int idx)
    {
        log("lIndex: " + idx, 3);
        // The model's file index must be set first, because getCurrentFilePath reads the path of
        // the file at that index.
        model.setFileIndex(idx);

        String imagePath = model.getCurrentFilePath();
        log("objEditModel.getCurrentFilePath(): " + imagePath, 3);
        String szPhotoThumbnailPath = FileUtils.getThumbnailPath(6, imagePath);

        // The thumbnail path is used only when it exists on disk; otherwise the original file path
        // is loaded.
        if(szPhotoThumbnailPath != null && new File(szPhotoThumbnailPath).exists())
        {
            log("TimeLapseThm exist : " + szPhotoThumbnailPath, 3);
            imagePath = szPhotoThumbnailPath;
        }

        view.loadVideo(imagePath);
    }

    private void startPlayback()
    {
        log("lStartFrame: " + view.getStartFrame(), 3);
        log("lEndFrame: " + view.getEndFrame(), 3);
        log("lFrameRate: " + VideoSettings.getInstance().getFps(), 3);
        // Per-frame budget in whole milliseconds, e.g. 30 fps gives 1000/30 = 33 ms.
        playbackDuration = 1000L / VideoSettings.getInstance().getFps();
        isPlaying = true;
        final int generation = ++playbackGeneration;

        new Thread()
        {
            @Override public void run()
            {
                // The bounds are reread from the view on every iteration.
                for (int i = view.getStartFrame(); i <= view.getEndFrame(); ++i)
                {
                    if(!isPlaying || generation != playbackGeneration)
                        return;
                    // The frame already in the model is skipped without loading or sleeping, e.g.
                    // the start frame right after mode 13056 loaded it.
                    if(i != model.getFileIndex())
                    {
                        long t = System.currentTimeMillis();
                        loadFrame(i);
                        // Busy-waits in 3 ms steps until the view's load callback marks the player
                        // ready.
                        while (!view.isPlayerReady())
                        {
                            try
                            {
                                Thread.sleep(3);
                            }
                            catch (InterruptedException e)
                            {
                                e.printStackTrace();
                            }
                        }
                        t = System.currentTimeMillis() - t;
                        try
                        {
                            // Only the unused part of the budget is slept, e.g. a 33 ms budget
                            // with a 20 ms load sleeps 13 ms; a load longer than the budget sleeps
                            // nothing.
                            if(playbackDuration > t)
                                this.sleep(playbackDuration - t);
                        }
                        catch (InterruptedException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }

                // Reached only when the loop finishes, not after an early return for a stopped or
                // superseded run.
                view.runOnUiThread(new Runnable()
                {
                    @Override public void run()
                    {
                        onPlaybackFinished();
                    }
                });
            }
        }.start();
    }

    private void onPlaybackFinished()
    {
        // Rewinds to the start frame, then toggles play off through the view.
        loadFrame(view.getStartFrame());
        view.stopPlayer();
    }

    /**
     * Called from the cut controller's play-state callback; it sets the mode and hides the
     * controls while playing, and restores both when stopped.
     */
    public void setPlaying(boolean isPlaying)
    {
        if(isPlaying)
        {
            model.setGroupIndex(13057);
            view.setPlaying(false);
            view.setPlayerEnabled(false);
            view.setTopBarVisible(false);
            this.isPlaying = true;
        }
        else
        {
            model.setGroupIndex(13056);
            view.setPlaying(true);
            view.setPlayerEnabled(true);
            view.setTopBarVisible(true);
            this.isPlaying = false;
        }
    }

    private void sendGroupIndex(Group group)
    {
        Bundle bundle = new Bundle();
        bundle.putLong("groupIndex", group.getIndex());
        // Posts an ActivityMessage with code 12544 that carries the current group's index.
        EventBusHelper.post(new ActivityMessage(view, 12544, bundle));
    }

    private void handleModeChange(int mode)
    {
        log("handleModeChange:"+mode, 1);
        switch (mode)
        {
            case 13056:
                view.setTopBarShown(true);
                loadFrame(view.getStartFrame());
                break;
            case 13057:
                view.setTopBarShown(false);
                startPlayback();
                break;
            case 13058:
            {
                // Requires 1024^3 = 1,073,741,824 bytes free in the storage path; otherwise it
                // shows a toast and returns to mode 13056 without encoding.
                if(!FileUtils.hasFreeSpace(1024*1024*1024, PathConfig.storagePath))
                {
                    new ThumbnailToast.Builder(view)
                            .setText(view.getResources().getString(R.string.message_01_06))
                            .setDuration(2000)
                            .build()
                            .show();
                    model.setGroupIndex(13056);
                    break;
                }
                int lStartIndex = view.getStartFrame();
                int lEndIndex = view.getEndFrame();
                // Capacity equals the frame count, e.g. start 10 and end 19 give 10 slots for 10
                // paths, so every add fits.
                BlockingQueue<String> queue = new ArrayBlockingQueue<>(lEndIndex - lStartIndex + 1);
                log("lStartFrame: " + lStartIndex, 3);
                log("lEndFrame: " + lEndIndex, 3);
                for (int lIndex = lStartIndex; lIndex <= lEndIndex; lIndex++)
                {
                    // Walks the model's file index over the range, leaving it at the end frame
                    // when the loop finishes.
                    model.setFileIndex(lIndex);
                    queue.add(model.getCurrentFilePath());
                }
                showProgress();
                // Stored in a field because it names the output file and later fills the record's
                // start and end times.
                startTime = System.currentTimeMillis();
                String szOutputFileName = FileUtils.buildFileName(startTime, "mp4");
                szOutputPath = FileUtils.buildPath(PathConfig.outputPath, szOutputFileName);
                log("szOutputPath: " + szOutputPath, 3);
                int fps = VideoSettings.getInstance().getFps();
                // A thread runs once, so every video gets its own creator.
                videoCreator = new VideoCreator();
                videoCreator.setListener(createVideoStatusListener);
                videoCreator.startEncoding(view, fps, queue, szOutputPath);
                break;
            }
        }
    }

    private long startTime = 0;
    public void handleEvent(EventMessage msg)
    {
        log("onEventMainThread:"+msg.getCode(), 1);
        if (msg.getCode() == 8961)
            handleModeChange((int)msg.getPayload());
    }

    private EditMakeVideoTopBar.EditMakeVideoTopBarCallback topBarCallback = new EditMakeVideoTopBar.EditMakeVideoTopBarCallback()
    {
        @Override public void onAction(int action)
        {
            // Action 0 posts the group index, action 1 pushes the configured fps to the view and
            // refreshes its time text, and action 2 sets mode 13058.
            switch (action)
            {
                case 0:
                    sendGroupIndex(model.getGroup());
                    break;
                case 1:
                    view.setCurrentFrame(VideoSettings.getInstance().getFps());
                    view.releasePlayer();
                    break;
                case 2:
                    model.setGroupIndex(13058);
                    break;
            }
        }
    };

    private VideoCreator.CreateStatusListener createVideoStatusListener = new VideoCreator.CreateStatusListener()
    {
        @Override public void onStateChanged(final int status)
        {
            log("createVideoStatusChange_status: " + status, 3);
            // Status 4 tags and registers the output file, reads its size and dimensions, and
            // posts it as a VideoRecord.
            if(status == 4)
            {
                view.runOnUiThread(new Runnable()
                {
                    @Override public void run()
                    {
                        view.setProgressButtonText(R.string.dialog_26_02);
                    }
                });
                // Whole seconds by integer division, e.g. frames 0..74 at 30 fps give 75/30 = 2.
                int lDuration = (view.getEndFrame() - view.getStartFrame() + 1)
                        / VideoSettings.getInstance().getFps();

                log("createVideoStatusChange_lDuration: " + lDuration, 3);
                FileUtils.tagFile(szOutputPath, Logger.getTag(view));
                FileUtils.registerFile(view, szOutputPath);
                File outFile = new File(szOutputPath);
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();

                // These stay 0 when metadata cannot be read; a missing value makes parseInt throw
                // a NumberFormatException, which the RuntimeException catch covers.
                int videoWidth = 0;
                int videoHeigh = 0;
                try
                {
                    retriever.setDataSource(outFile.getAbsolutePath());
                    videoWidth = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                    videoHeigh = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                }
                catch(RuntimeException e)
                {
                    e.printStackTrace();
                }
                // release() declares IOException on newer platforms.
                try
                {
                    retriever.release();
                }
                catch (java.io.IOException e)
                {
                    e.printStackTrace();
                }

                long vRecordId = 1L;
                // Integer.valueOf parses in base 10, so the leading zero gives 110.
                int lCameraId = Integer.valueOf("0110");
                long lStartTime = startTime;
                long lEndTime = startTime;
                String szFilePath = szOutputPath;
                short eEncryptionMode = 0;
                int nStatus = 1;
                long lFileSize = outFile.length();

                VideoRecord videoRecord = new VideoRecord(vRecordId, lCameraId, lStartTime, lEndTime,
                        lDuration, videoHeigh, videoWidth, eEncryptionMode, szFilePath, lFileSize, nStatus);

                // The record is posted as an EventMessage with code 13057.
                EventMessage eMsg = new EventMessage(13057);
                eMsg.setPayload(videoRecord);
                EventBusHelper.post(eMsg);
            }
            else if(status == 3)
            {
                view.runOnUiThread(new Runnable()
                {
                    @Override public void run()
                    {
                        hideProgress();
                    }
                });
            }
            else if(status == 5 || status == 1)
            {
                log("create video fail!!: " + status, 3);
                sendGroupIndex(model.getGroup());
            }
        }

        @Override public void onProgress(final int percentage)
        {
            log("setProgress_percentage: " + percentage, 3);
            // Kept in a field so that onButtonClick can tell whether encoding reached 100.
            progressPercent = percentage;
            view.runOnUiThread(new Runnable()
            {
                @Override public void run()
                {
                    view.setProgressValue(progressPercent);
                }
            });
        }
    };

    private void showProgress()
    {
        view.resetProgress();
        view.setProgressVisible(true);
        view.setProgressValue(0);
    }

    public CustomProgressLayout.ProgressCallback progressCallback = new CustomProgressLayout.ProgressCallback() {
        @Override public void onButtonClick()
        {
            // At 100 the button confirms with a toast, hides the progress and posts the group
            // index; at any other value it cancels the encoder.
            if (progressPercent == 100)
            {
                new ThumbnailToast.Builder(view)
                        .setText(view.getResources().getString(R.string.message_01_05))
                        .setDuration(2000)
                        .build()
                        .show();
                hideProgress();
                sendGroupIndex(model.getGroup());
            }
            else
            {
                videoCreator.cancel();
            }
        }
    };

    private void hideProgress()
    {
        // Resetting to 0 means a later button click cancels rather than confirms.
        progressPercent = 0;
        view.setProgressVisible(false);
        view.setProgressValue(0);
    }
}
