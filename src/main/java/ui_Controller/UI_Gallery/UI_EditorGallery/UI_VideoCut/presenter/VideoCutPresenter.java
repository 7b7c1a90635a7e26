/*
 * Drives the video cut screen as a mode machine whose mode is held in the shared GalleryPosition
 * singleton. Modes listed in the comment above onBackPressed are set by back presses, top-bar
 * buttons and playback changes, and handleModeChange acts on each mode that arrives in an 8961
 * event. Preview mode loads the selected file into the view. Save mode checks free space and then
 * either cuts locally through MuxFacade (category 1) or goes through protocol messages sent via
 * AbilityInterface, whose progress and result come back as further bus events. Both paths end in
 * saveCutVideo, which posts the new VideoRecord, while failures fall back to preview.
 */
package ui_Controller.UI_Gallery.UI_EditorGallery.UI_VideoCut.presenter;

import GeneralFunction.GreenDAO.Group;
import GeneralFunction.Logger;
import GeneralFunction.ThumbnailToast;
import GeneralFunction.events.EventBusHelper;
import GeneralFunction.events.EventMessage;
import GeneralFunction.e.bundle.ActivityMessage;
import GeneralFunction.file.FileUtils;
import GeneralFunction.storage.VideoRecord;
import GeneralFunction.mp4mux.MuxFacade;

import app.ability.AbilityInterface;
import app.ability.Protocol;

import android.os.Bundle;

import com.medion.panorama360.R;

import java.io.File;
import java.text.DecimalFormat;

import ui_Controller.CustomProgressLayout.CustomProgressLayout;
import ui_Controller.GeneralWidget.LoadingOverlay;
import ui_Controller.UI_Gallery.CustomViews.EditVideoCutTopBar.View.EditVideoCutTopBar;
import ui_Controller.UI_Gallery.UI_EditorGallery.UI_VideoCut.View.UI_VideoCutController;
import ui_Controller.UI_Gallery.videocut.VideoCutController;
import ui_Controller.config.PathConfig;
import ui_Controller.settings.GalleryPosition;

/**
 * 视频切割控制器
 * 负责处理视频切割的核心逻辑，包括视频播放、切割点选择和保存等功能
 */
public class VideoCutPresenter {

    /**
     * 打印日志
     */
    private void log(String message, int level) {
        Logger.log("UI_VideoCutPresenter", message, level);
    }

    private UI_VideoCutController view;
    private GalleryPosition stateMachine;
    private long groupIndex;
    private MuxFacade exporter;
    private LoadingOverlay toast;
    private long outputTime;
    private String outputPath;

    /**
     * Wiring order matters: the player and control bar are created before anything can play, and
     * the two listeners registered here are how control-bar and top-bar actions reach this
     * presenter.
     */
    public VideoCutPresenter(UI_VideoCutController view, long groupIndex) {
        this.view = view;
        stateMachine = GalleryPosition.getInstance();
        this.groupIndex = groupIndex;
        this.view.createPlayer();
        this.view.initControlBar(playerListener);
        this.view.setTopBarCallback(topBarListener);
        exporter = new MuxFacade();
        toast = new LoadingOverlay(view);
    }

    // 模式: 12800 预览, 12801 播放, 12802 保存, 12803 返回, 13055 释放
    public void onBackPressed() {
        // Playing pauses the control bar and drops back to preview, and preview asks to return.
        // Release, save and return are left unchanged, and any unknown value is forced to preview.
        int state = stateMachine.getGroupIndex();
        switch (state) {
            case 13055:
                break;
            case 12801:
                view.setPlaying(false);
                stateMachine.setGroupIndex(12800);
                break;
            case 12800:
                stateMachine.setGroupIndex(12803);
                break;
            case 12802:
                break;
            case 12803:
                break;
            default:
                stateMachine.setGroupIndex(12800);
                break;
        }
    }

    public void resume() {
        // Resume looks up the group for the intent's index and enters preview; once
        // handleModeChange receives that mode, it loads the file.
        stateMachine.setGroup(stateMachine.getGroup(groupIndex));
        stateMachine.setGroupIndex(12800);
    }

    public void pause() {
        // Called from the activity's onDestroy. The release mode also makes later back presses do
        // nothing.
        stateMachine.setGroupIndex(13055);
        toast.hide();
    }

    private void playTargetFile() {
        long category = stateMachine.getCategory();
        int mediaType = stateMachine.getFileType();
        String url = stateMachine.getCurrentFilePath();
        log("playTargetFile:" + url, 1);

        // Without a current path nothing is loaded, and the view keeps whatever it already shows.
        if (url == null) return;

        // Only media type 1 is handled. For category 0, a cached local copy (if found) is shown at
        // once and frames are then streamed from the URL; any other category plays the URL
        // directly.
        if (mediaType == 1) {
            if (category == 0) {
                String path = FileUtils.findCachedFile(url);
                if (path != null) {
                    view.playFile(path);
                }
                view.extractFrames(url, stateMachine.getCurrentDuration() * 1000, false, false);
            } else {
                view.playSource(url, false, false);
            }
        }
    }

    /**
     * Control-bar events: playback changes toggle between the play and preview modes, and every
     * selection change refreshes the size estimate and the save button.
     */
    private VideoCutController.ControllerCallback playerListener = new VideoCutController.ControllerCallback() {
        @Override
        public void onPlayingChanged(boolean isPlaying) {
            setPlaying(isPlaying);
        }

        @Override
        public void onSelectionLengthChanged(int duration) {
            showFileSize(duration);
        }
    };

    private void setPlaying(boolean playing) {
        // While playing, the progress bar and texts are hidden; stopping restores them and returns
        // to preview.
        if (playing) {
            stateMachine.setGroupIndex(12801);
            view.setProgressBarShown(false);
            view.setTextsVisibility(false);
        } else {
            stateMachine.setGroupIndex(12800);
            view.setProgressBarShown(true);
            view.setTextsVisibility(true);
        }
    }

    private void showFileSize(int duration) {
        // The estimate is converted to MB and rounded to two decimals. For example, a size of
        // 104857600 over a duration of 60 with a selection of 30 gives 52428800, which becomes
        // 50.0 and is shown as "50".
        float factor = Math.round(estimateSize(duration) / 1024 / 1024 * 100) / (float) 100;
        DecimalFormat decimal = new DecimalFormat("#.##");
        view.setFileSizeText(decimal.format(factor));
        // Save is enabled only when the selection is shorter than getDuration()/1000. For example,
        // 60000 gives 60, so a selection of 60 disables save and 59 enables it.
        view.setTopBarState(duration < view.getDuration() / 1000);
    }

    private float estimateSize(int duration) {
        // The size scales linearly with the selected share of the file's duration, so the
        // selection must be in the same unit as getCurrentDuration.
        float ratio = (float) duration / stateMachine.getCurrentDuration();
        return stateMachine.getCurrentSize() * ratio;
    }

    private EditVideoCutTopBar.EditVideoCutTopBarCallback topBarListener = new EditVideoCutTopBar.EditVideoCutTopBarCallback() {
        @Override
        public void onAction(int buttonId) {
            // Button 0 requests return and button 1 requests save; other ids are ignored.
            switch (buttonId) {
                case 0:
                    stateMachine.setGroupIndex(12803);
                    break;
                case 1:
                    stateMachine.setGroupIndex(12802);
                    break;
            }
        }
    };

    /**
     * 保存切割的视频
     * 创建新的视频记录并触发结果事件
     */
    private void saveCutVideo() {
        // The length comes from the current handles. The file at outputPath must already be
        // written, because its length goes into the record.
        int duration = view.getEndTime() - view.getStartTime();
        FileUtils.prepareOutput(outputPath, Logger.getDirectory(view));
        FileUtils.scanFile(view, outputPath);

        File file = new File(outputPath);
        int resolution = Integer.valueOf("0110");
        // 创建新的视频记录
        VideoRecord videoRecord = new VideoRecord(1L, resolution, outputTime, outputTime,
                duration, stateMachine.getCurrentFile().getHeight(),
                stateMachine.getCurrentFile().getWidth(), (short) 0, outputPath, file.length(), 1);

        // The record leaves this class only through this 13057 bus event.
        EventMessage msg = new EventMessage(13057);
        msg.setPayload(videoRecord);
        EventBusHelper.post(msg);
    }

    /**
     * 跳转到指定组
     */
    private void openGroup(Group group) {
        // The player is released before the 12544 activity message carrying the group index is
        // posted, so playback stops before the switch.
        view.releasePlayer();
        Bundle data = new Bundle();
        data.putLong("groupIndex", group.getIndex());
        EventBusHelper.post(new ActivityMessage(view, 12544, data));
    }

    /**
     * 返回到编辑页面
     * 处理返回事件
     */
    private void returnToEditor() {
        view.releasePlayer();
        Bundle data = new Bundle();
        EventBusHelper.post(new ActivityMessage(view, 12288, data));
    }

    private void handleModeChange(int mode) {
        log("handleModeChange: 0x" + Integer.toHexString(mode), 1);
        switch (mode) {
            case 13055:
                break;
            case 12801:
                view.setTopBarVisible(false);
                break;
            case 12800:
                playTargetFile();
                view.setTopBarVisible(true);
                view.setPlayButtonEnabled(true);
                break;
            case 12803:
                // Return: for category 1 the screen switches back to the current group; otherwise
                // only the frame extractor is released.
                if (stateMachine.getCategory() == 1) {
                    openGroup(stateMachine.getGroup());
                } else {
                    view.cancelFrames();
                }
                break;
            case 12802:
                // Save first estimates the output size of the selection and checks free space
                // under STORAGE_PATH. A shortfall shows a toast and returns to preview without
                // creating an output path.
                long memory = (long) estimateSize(view.getEndTime() - view.getStartTime());
                if (!FileUtils.hasEnoughSpace(memory, PathConfig.STORAGE_PATH)) {
                    log("video cut fail - memory full , VIDEO_CUT_FILE_APPROXIMATE_SIZE: " + memory, 3);
                    ThumbnailToast.Builder thumbnailToast = new ThumbnailToast.Builder(view);
                    thumbnailToast.setText(view.getResources().getString(R.string.message_01_06)).setDuration(2000).build().show();
                    stateMachine.setGroupIndex(12800);
                } else {
                    // The timestamp names the file and is reused as both time values in the record
                    // that saveCutVideo builds.
                    outputTime = System.currentTimeMillis();
                    String fileName = FileUtils.createFileName(outputTime, "mp4");
                    outputPath = FileUtils.joinPath(PathConfig.OUTPUT_DIR, fileName);

                    // Category 1 cuts locally from the start time for the selection length and
                    // reports through exportListener. Other categories show the progress layout
                    // and stop frame extraction, and the cut then proceeds through protocol
                    // messages and the events handled in onEvent.
                    if (stateMachine.getCategory() == 1) {
                        toast.show(view.getResources().getString(R.string.message_02_02));
                        exporter.convert(stateMachine.getCurrentFilePath(), outputPath, view.getStartTime(), view.getEndTime() - view.getStartTime(), exportListener);
                    } else {
                        view.setProgressLayoutVisible(true);
                        view.cancelFrames();
                    }
                }
                break;
        }
    }

    private MuxFacade.ResultCallback exportListener = new MuxFacade.ResultCallback() {
        @Override
        public void onResult(int resultCode) {
            // Only a written cut is recorded.
            if (resultCode == 0) {
                saveCutVideo();
            } else {
                log("video cut fail - export result: " + resultCode, 3);
                // The export reports on its own thread; the overlay is the activity's.
                view.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        toast.hide();
                        stateMachine.setGroupIndex(12800);
                    }
                });
            }
        }
    };

    public void onEvent(EventMessage msg) {
        log("onEventMainThread: 0x" + Integer.toHexString(msg.getCode()), 1);
        switch (msg.getCode()) {
            case 12838:
                // Codes 12838 and 13188 both show the fixed message and leave for the editor,
                // releasing the player first.
                view.showMessage();
                returnToEditor();
                break;
            case 13188:
                view.showMessage();
                returnToEditor();
                break;
            case 13137:
                new ThumbnailToast.Builder(view.getApplicationContext()).
                        setText(view.getResources().getString(R.string.message_01_05)).setDuration(2000).build().show();
                openGroup(stateMachine.getGroup()); // switch view to current group.
                break;
            case 8961:
                // The payload is cast straight to int, so an 8961 event must carry an Integer
                // mode.
                int mode = (int) msg.getPayload();
                handleModeChange(mode);
                break;
            case 14164:
                // Only in save mode does this event start the cut: the path and handle times, each
                // multiplied by 1000, go out as an edit request followed by a module command. In
                // any other mode the screen returns to the current group.
                if (stateMachine.getGroupIndex() == 12802) {
                    // 发送离线编辑请求协议
                    Protocol.UI_PROTOCOL_4_1_OUTPATED_EDIT_DOWNLOAD request =
                            new Protocol.UI_PROTOCOL_4_1_OUTPATED_EDIT_DOWNLOAD(stateMachine.getCurrentFilePath(),
                                    view.getStartTime() * 1000, view.getEndTime() * 1000);
                    AbilityInterface.getInstance().sendMessage(request);

                    // 发送模块指令协议
                    Protocol.UI_PROTOCOL_MODULE_COMMAND moduleCommand = new Protocol.UI_PROTOCOL_MODULE_COMMAND(3);
                    AbilityInterface.getInstance().sendMessage(moduleCommand);
                } else {
                    openGroup(stateMachine.getGroup()); // switch view to current group.
                }
                break;
            case 14171:
                // 获取剪切结果的文件路径
                String resultPath = (String) msg.getPayload();

                // 检查文件是否存在
                if (resultPath != null && new File(resultPath).exists()) {
                    File resultFile = new File(resultPath);
                    File outputFile = new File(outputPath);

                    // 重命名文件
                    if (resultFile.renameTo(outputFile)) {
                        // 调用保存剪切视频的方法
                        saveCutVideo();
                    } else {
                        log("Online video cut rename failed: " + resultPath, 3);
                        toast.hide();
                        stateMachine.setGroupIndex(12800);
                    }

                    // 发送模块注册协议
                    Protocol.UI_PROTOCOL_3_1_MODULE_REG moduleReg = new Protocol.UI_PROTOCOL_3_1_MODULE_REG(3);
                    // Module registration is sent whether or not the rename worked; a null or
                    // missing result only logs.
                    AbilityInterface.getInstance().sendMessage(moduleReg);
                } else {
                    log("Online video cut result path null!", 0);
                }
                break;
            case 14170:
                int progress = (int) msg.getPayload();
                log("Update progress : " + progress, 3);
                view.setProgressValue(progress);
                // At 100 or above, the progress layout is swapped for the loading overlay after
                // 200 ms, posted on the decor view so that it runs on the UI thread.
                if (progress >= 100) {
                    view.getWindow().getDecorView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            view.setProgressLayoutVisible(false);
                            toast.show(view.getResources().getString(R.string.message_02_02));
                        }
                    }, 200);
                }
                break;
            case 14172:
                // Clears the progress layout for the next attempt and returns to preview.
                view.setProgressLayoutVisible(false);
                view.setProgressValue(0);
                stateMachine.setGroupIndex(12800);
                break;
        }
    }

    /**
     * Public so the view can attach it when showing the progress layout. On completion it sends
     * the directory query, then a module registration with argument 3.
     */
    public CustomProgressLayout.ProgressCallback progressListener = new CustomProgressLayout.ProgressCallback() {
        @Override
        public void onComplete() {
            // 发送离线编辑目录查询协议
            Protocol.UI_PROTOCOL_1_2_OUTPATED_EDIT_DIR_QUERY outpatedQuery = new Protocol.UI_PROTOCOL_1_2_OUTPATED_EDIT_DIR_QUERY();
            AbilityInterface.getInstance().sendMessage(outpatedQuery);

            // 发送模块注册协议
            Protocol.UI_PROTOCOL_3_1_MODULE_REG moduleReg = new Protocol.UI_PROTOCOL_3_1_MODULE_REG(3);
            AbilityInterface.getInstance().sendMessage(moduleReg);
        }
    };
}
