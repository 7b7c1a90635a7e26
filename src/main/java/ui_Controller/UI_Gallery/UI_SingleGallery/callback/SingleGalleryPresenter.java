/*
 * Drives the single-file gallery screen as a mode state machine over the shared MediaNavigator
 * singleton: lifecycle and back-key handlers pick a MODE_* value, setMode stores it in ModeHolder,
 * and onMenuAction does the per-mode work such as loading the file, streaming, sharing, deleting
 * or leaving. setMode first stops any running stream or local playback when moving to browse,
 * download, delete or stopping. SingleGalleryCallbacks supplies every listener handed to the view,
 * and callback results come back through handleEvent, confirmSelection and the package-visible
 * flags. Requests to other components go out as EventMessage or ActivityMessage objects posted
 * through EventBusHelper. The info dialog methods build label and value rows from the current
 * MediaFile and its EXIF data.
 */
package ui_Controller.UI_Gallery.UI_SingleGallery.callback;

import GeneralFunction.DialogHelper;
import GeneralFunction.Logger;
import GeneralFunction.camera.MultiMediaPlayer;
import GeneralFunction.GreenDAO.Group;
import GeneralFunction.GreenDAO.MediaFile;
import GeneralFunction.events.EventBusHelper;
import GeneralFunction.events.EventMessage;
import GeneralFunction.e.request.OnlineVideoRequest;
import GeneralFunction.e.bundle.ActivityMessage;
import GeneralFunction.file.FileUtils;
import GeneralFunction.media.MediaGroup;
import GeneralFunction.gesture.GestureHelper;
import GeneralFunction.window.WindowHelper;
import app.ability.AbilityInterface;
import app.ability.Protocol;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.media.ExifInterface;
import android.view.View;

import com.medion.panorama360.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import ui_Controller.UI_Gallery.CustomViews.GallerySingleBottomBar.Layout.tools.ToolRegistry;
import ui_Controller.UI_Gallery.CustomViews.popup.ItemPopup;
import ui_Controller.UI_Gallery.UI_SingleGallery.UI_SingleGalleryController;
import ui_Controller.UI_Gallery.UI_SingleGallery.mode.ModeHolder;
import ui_Controller.settings.MediaNavigator;
import ui_Controller.shareview.ShareView;
import ui_Controller.config.PathConfig;

/**
 * 單檔檢視 Presenter
 */
public class SingleGalleryPresenter {
    /**
     * Tag passed to Logger by log(), so every message from this presenter carries the same tag.
     */
    private static final String LT = "UI_SingleGalleryPresenter";

    /**
     * Mode codes stored in modeState and used as switch keys in handleBackPressed, onMenuAction
     * and the controls toggle listener; log output prints them in hex.
     */
    private static final int MODE_BROWSE = 12544;
    private static final int MODE_PLAYBACK = 12545;
    private static final int MODE_STREAMING = 12546;
    private static final int MODE_DOWNLOAD = 12547;
    private static final int MODE_SHARE = 12548;
    private static final int MODE_SHARE_REMOTE = 12549;
    private static final int MODE_REMOVE_MISSING = 12550;
    private static final int MODE_DELETE = 12551;
    private static final int MODE_PENDING_RESUME = 12552;
    private static final int MODE_STOPPING = 12553;
    private static final int MODE_LEAVING = 12554;
    private static final int MODE_IDLE = 12799;

    /**
     * Compared against model.getFileType(); setupMenu also handles the raw types 3 and 5 together
     * with video and live.
     */
    private static final int FILE_TYPE_PHOTO = 0;
    private static final int FILE_TYPE_VIDEO = 1;
    private static final int FILE_TYPE_LIVE = 2;

    /**
     * The controlling activity; every screen change goes through its methods.
     */
    UI_SingleGalleryController view;
    private ToolRegistry bottomBar;
    /**
     * Neighbour group chosen by selectGroup before a delete or removal; null means there is no
     * other group, and confirmSelection then leaves the screen instead of loading it.
     */
    Group currentGroup;
    long lastPosition = 0;
    /**
     * Reference point for isSwipeBeyondThreshold, which measures distance from this value.
     */
    long startPosition = 0;
    long lastActionTime = 0;
    /**
     * When true, the next live-file load re-applies setToolsMode even if the tools already report
     * a count of 2; playTargetFile clears it after each application.
     */
    boolean needsReload = false;
    /**
     * Cleared when a frame request is posted and set by postStop.
     */
    boolean isSaving=false;
    /**
     * Group index from the constructor, used by the first handleActivityResume only and then reset
     * to -1; -1 means use the model's current group.
     */
    private long pendingGroupIndex = -1;
    MediaNavigator model;
    /**
     * Set by a snapshot request (handleEvent code 2) that had to pause local playback or interrupt
     * a loading stream.
     */
    boolean dismissed=false;
    /**
     * True while a remote stream is being set up or is running; it blocks a second playback start,
     * download and delete, and holds MODE_STOPPING back from MODE_LEAVING.
     */
    boolean isLoading=false;
    boolean allowTransition = true;
    /**
     * Gate for snapshot requests; checkFreeSpace clears it once a save starts, so later snapshot
     * events are ignored in the shown code.
     */
    boolean storageCheckEnabled =true;
    ShareView shareView;
    /**
     * Starts true, so the first toggle from createControlsToggleListener hides the controls.
     */
    private boolean controlsVisible = true;
    private SingleGalleryCallbacks listeners;
    ModeHolder modeState;
    boolean stateFlag=false;
    boolean pendingFlag=false;
    /**
     * Progress counters for download and delete; confirmSelection finishes only when they are
     * equal.
     */
    int selectionCount = 0;
    int selectionTarget = 0;

    /**
     * The callbacks object must exist before any view setter, because each setter receives one of
     * its listeners. The player is initialised before the video player is created. A fileIndex of
     * -1 leaves model.setBroken untouched. The last two calls re-apply values read from the model:
     * getDurationValue goes through setCurrentIndex to the view's player flag and
     * model.setCategory, and getCategoryValue goes to model.setFileNumber.
     */
    public SingleGalleryPresenter(UI_SingleGalleryController singleGalleryActivity, long index, long fileIndex) {
        this.view = singleGalleryActivity;
        listeners = new SingleGalleryCallbacks(this);
        model = MediaNavigator.getInstance();
        this.modeState = new ModeHolder();
        this.pendingGroupIndex = index;
        if (fileIndex != -1) { model.setBroken((int) fileIndex); }
        view.initPlayer();
        view.createVideoPlayer(listeners.pageListener);
        view.setPlayCoverListener(listeners.recordClickListener);
        view.setToolsListener(listeners.controlBarListener);
        view.setProgressLayoutCallback(listeners.progressListener);
        shareView = new ShareView(singleGalleryActivity, listeners.refreshListener);
        setCurrentIndex(model.getDurationValue());
        setPageMode(model.getCategoryValue());
    }

    /**
     * lv is passed straight to Logger as the level; this class uses 1 for flow tracing and 2 for
     * the more notable events.
     */
    private void log(String msg, int lv) { Logger.log(LT, msg, lv); }
    /**
     * Pushes the value to the view's player flag (always with false) and stores it via
     * model.setCategory.
     */
    private void setCurrentIndex(int Index) {
        view.setPlayerFlag(Index, false);
        model.setCategory(Index);
    }
    private void setPageMode(int pageMode) { model.setFileNumber(pageMode); }

    /**
     * Download and delete try to finish the progress flow. Browse leaves the screen with target 0,
     * which MODE_LEAVING turns into openPageView. Remote share only refreshes the share view.
     * Stopping, leaving and idle ignore the key. Every other mode drops the special aspect mode,
     * rebuilds the menu and returns to browse, and that setMode call also stops any stream or
     * playback.
     */
    public void handleBackPressed() {
        int mode = modeState.getMode();
        log("handleBackPressed:" + mode, 1);
        switch (mode) {
            case MODE_DOWNLOAD:
            case MODE_DELETE:
                confirmSelection();
                break;
            case MODE_BROWSE:
                navigateTo(0);
                break;
            case MODE_SHARE_REMOTE:
                dismissFileDialog();
                break;
            case MODE_STOPPING:
            case MODE_LEAVING:
                return;
            case MODE_IDLE:
                return;
            default:
                exitSpecialMode();
                setupMenu();
                setMode(MODE_BROWSE);
                break;
        }
    }

    /**
     * The constructor's group index is used only once, on the first resume. With no group found
     * nothing changes. A missing file in category 1 goes to the missing-file flow. Otherwise,
     * unless playback or streaming is active, MODE_PENDING_RESUME is set, which onMenuAction turns
     * into MODE_BROWSE and so reloads the current file.
     */
    public void handleActivityResume() {
        log("handleActivityResume: 0x" + Integer.toHexString(modeState.getMode()), 1);
        view.hideMessage();
        Group group = pendingGroupIndex != -1 ? model.getGroup(pendingGroupIndex) : model.getGroup();
        if (pendingGroupIndex != -1) pendingGroupIndex = -1;
        if (group != null) {
            model.setGroup(group);
            if (!isTargetFileExists() && model.getCategory() == 1) {
                showMissingFileState();
            } else if (modeState.getMode() != MODE_PLAYBACK && modeState.getMode() != MODE_STREAMING) {
                setMode(MODE_PENDING_RESUME);
            }
        }
    }

    /**
     * Pauses without changing the mode. A stream gets a stop-state request (action 0) and a
     * disabled seek bar, and local playback is paused; a later setMode into browse still runs the
     * full stop.
     */
    public void handleActivityPause() {
        if (modeState.getMode() == MODE_STREAMING) {
            postPlaybackState(false, 0, 0);
            view.setSeekBarEnabled(false);
        } else if (modeState.getMode() == MODE_PLAYBACK) {
            view.togglePlayback(false);
        }
    }

    public void enterIdleMode() {
        setMode(MODE_IDLE);
    }

    /**
     * Fetches the ToolRegistry singleton again on each call instead of relying on the cached
     * field.
     */
    void updateBottomBar(int index) {
        bottomBar = ToolRegistry.getInstance();
        bottomBar.setActiveIndex(index);
    }

    /**
     * Prefers the next group and falls back to the previous one, so after a deletion the screen
     * moves forward when it can. With neither available, currentGroup becomes null.
     */
    private void selectGroup() {
        if (model.hasNextGroup()) {
            currentGroup = model.getNextGroup();
        } else if (model.hasPreviousGroup()) {
            currentGroup = model.getPreviousGroup();
        } else {
            currentGroup = null;
        }
    }

    /**
     * Requires currentGroup to be non-null (confirmSelection checks this). It resets the player,
     * starts at file 0 of the new group and goes through MODE_PENDING_RESUME so the file is loaded
     * as on resume.
     */
    void loadSelectedGroup() {
        model.setGroup(currentGroup);
        view.resetPlayerState();
        model.setFileIndex(0);
        setMode(MODE_PENDING_RESUME);
    }

    void setFullscreen(boolean b) {
        WindowHelper.setFullscreen(view,b);
    }

    /**
     * Dispatches player and tool callbacks by code, and objects[0] must be a boxed Integer for
     * codes 0, 1 and 4. Code 0 with value 0 marks loading and posts action 1; with value 1 it
     * stops audio, clears loading and posts action 0. Codes 1 and 4 mirror a view choice into the
     * model. Code 5 toggles control visibility. Codes not listed, such as 3, do nothing.
     */
    void handleEvent(int i, Object... objects) {
        switch (i) {
            case 0:
                if((int) objects[0] == 0) {
                    isLoading=true;
                    postPlaybackState(false, 0, 1);
                } else if((int)objects[0] == 1) {
                    view.stopAudio();
                    isLoading=false;
                    postPlaybackState(false, 0, 0);
                }
                break;
            case 1:
                view.setAspectMode((int) objects[0]);
                model.setCategory((int) objects[0]);
                break;
            case 2:
                // Before taking a snapshot, running local video is paused, or a stream that is
                // still loading is halted, and dismissed records the interruption; checkFreeSpace
                // then decides whether the frame is saved.
                if(storageCheckEnabled) {
                    if (modeState.getMode() == MODE_PLAYBACK && view.isVideoPlaying()) {
                        view.togglePlayback(false);
                        dismissed=true;
                    } else if(modeState.getMode() == MODE_STREAMING) {
                        if (isLoading) {
                            dismissed=true;
                            view.setSeekBarEnabled(false);
                            postPlaybackState(false, 0, 0);
                        }
                    }
                    checkFreeSpace();
                }
                break;
            case 4:
                view.setZoom((int) objects[0]);
                model.setFileNumber((int) objects[0]);
                break;
            case 5:
                applyPlayState(model.getDurationIndex());
                break;
        }
    }

    /**
     * Value 0 shows the tools, and for videos the video controller, then writes 1 through
     * model.setDuration; value 1 hides them and writes 0. Any other value does nothing.
     */
    private void applyPlayState(int stopplay) {
        switch (stopplay) {
            case 0:
                view.setToolsVisible(true);
                if (model.getFileType() == FILE_TYPE_VIDEO) {
                    view.setVideoControllerActive(true);
                }
                model.setDuration(1);
                break;
            case 1:
                view.setToolsVisible(false);
                if (model.getFileType() == FILE_TYPE_VIDEO) {
                    view.setVideoControllerActive(false);
                }
                model.setDuration(0);
                break;
        }
    }

    /**
     * For category 0 the feature check for 4105 can force the flag to false; for example
     * enabled=true with category 0 and the feature off gives setToolsMuted(false), while other
     * categories pass the flag through unchanged.
     */
    private void updateNavigation(boolean enabled) {
        long category = model.getCategory();
        boolean blePresent = AbilityInterface.getInstance().isBleFeatureEnabled(4105);
        if (category == 0 && !blePresent) enabled = false;
        view.setToolsMuted(enabled);
    }

    /**
     * Same category 0 rule as updateNavigation, but keyed on feature 4104 and applied to the play
     * cover.
     */
    private void updatePreviousButton(boolean enabled) {
        long category = model.getCategory();
        boolean blePresent =AbilityInterface.getInstance().isBleFeatureEnabled(4104);
        if (category == 0 && !blePresent) enabled = false;
        view.setPlayCoverVisible(enabled);
    }

    /**
     * Sets five tool states from one flag; only the navigation part is subject to the category and
     * feature rule.
     */
    private void updateAllControls(boolean enabled) {
        updateNavigation(enabled);
        view.setToolsLocked(enabled);
        view.setToolsProgressShown(enabled);
        view.setToolsDisabled(enabled);
        view.setToolsAnimated(enabled);
    }

    /**
     * For category 0 the path is first mapped to a local copy. If that copy is empty or absent,
     * nothing plays: a toast is shown when the file's size does not fit in storage, otherwise a
     * message is shown and a download is requested. For photos and videos the tools are reset
     * unless they already count 1, and categoryIndex 1 clears them instead. For example, a count
     * of 3 with categoryIndex 0 resets, a count of 1 with categoryIndex 0 does nothing, and any
     * count with categoryIndex 1 clears.
     */
    private void playTargetFile() {
        long category = model.getCategory();
        int fileType = model.getFileType();
        String resId = model.getCurrentFilePath();
        if (category == 0) {
            resId = FileUtils.toLocalPath(resId);
            if (!isFileNonEmpty(resId)) {
                boolean hasSpace = FileUtils.hasEnoughSpace(model.getCurrentFile().getSize(), PathConfig.storageDir);
                if (!hasSpace) {
                    view.showSuccessToast();
                } else {
                    view.showMessage(0);
                    downloadCurrentFile();
                }
                return;
            }
        }
        log("playTargetFile:" + resId, 1);
        // Checked after the category 0 branch, so only category 1 files can reach the missing-file
        // flow here.
        if (!isTargetFileExists() && model.getCategory() == 1) {
            showMissingFileState();
            return;
        }
        switch (fileType) {
            case FILE_TYPE_PHOTO:
                updatePreviousButton(false);
                if (FileUtils.isPhotoFile(model.getCurrentFile())) {
                    if (view.getToolsCount() != 1 && model.getCategoryIndex() != 1) {
                        view.resetTools();
                    } else if (model.getCategoryIndex() == 1) {
                        view.clearTools();
                    }
                    view.playUrl(resId,listeners.playbackStateListener);
                    view.setAspectMode(model.getCategoryIndex());
                } else {
                    // Files that are not photos by FileUtils.isPhotoFile lose the tools and go
                    // through playPath without the playback-state listener.
                    view.clearTools();
                    view.playPath(resId);
                }
                break;
            case FILE_TYPE_VIDEO:
                // Category 0 videos play the downloaded local copy with the state listener; other
                // videos use playUrlWithFlags with both flags false.
                if (category == 0) {
                    view.playUrl(resId,listeners.playbackStateListener);
                    view.setAspectMode(model.getCategoryIndex());
                } else {
                    view.playUrlWithFlags(resId, false, false);
                    view.setAspectMode(model.getCategoryIndex());
                }
                updatePreviousButton(true);
                if (view.getToolsCount() != 1 && model.getCategoryIndex() != 1) {
                    view.resetTools();
                } else if (model.getCategoryIndex() == 1) {
                    view.clearTools();
                }
                        break;
                    case FILE_TYPE_LIVE:
                        // The tool mode is rebuilt when the tools are not in their count-2 layout,
                        // or when needsReload asks for it even though they are.
                        if (view.getToolsCount() != 2) {
                            view.setToolsMode(model.getFileNumber());
                            needsReload = false;
                        } else if (needsReload) {
                            needsReload = false;
                            view.setToolsMode(model.getFileNumber());
                        }
                view.playUrl(resId,listeners.playbackStateListener);
                view.setAspectMode(model.getCategoryIndex());
                updatePreviousButton(false);
                if (model.getCategoryIndex() == 1) view.setToolsPinned(false);
                break;
        }
        // Each load ends with both controllers hidden, so a new file never starts with stale
        // playback controls.
        view.setSeekControllerActive(false);
        view.setVideoControllerActive(false);
    }

    /**
     * categoryIndex 1 selects play mode 3, with the tools hidden and unpinned; anything else
     * selects play mode 1, with the tools visible, pinned and scrollable. The mode goes to both
     * view.setZoom and model.setFileNumber. Raw types 5 and 3 follow the video and live branches.
     */
    void setupMenu() {
        if (model.getCategoryIndex() == 1) {
            view.setAspectMode(1);
            int mode = toPlayMode(3);
            view.setZoom(mode);
            model.setFileNumber(mode);
            switch (model.getFileType()) {
                case FILE_TYPE_VIDEO:
                case 5:
                    view.setToolsScrollable(false);
                    updateNavigation(false);
                    break;
                case FILE_TYPE_LIVE:
                case 3:
                    view.setToolsScrollable(true);
                    view.setToolsLocked(false);
                    break;
                default:
                    view.setToolsScrollable(false);
                    break;
            }
            view.setToolsPinned(false);
            view.setToolsVisible(false);
        } else {
            view.setAspectMode(0);
            int mode = toPlayMode(1);
            view.setZoom(mode);
            model.setFileNumber(mode);
            switch (model.getFileType()) {
                case FILE_TYPE_VIDEO:
                case 5:
                    updateNavigation(true);
                    break;
                case FILE_TYPE_LIVE:
                case 3:
                    view.setToolsLocked(true);
                    break;
            }
            view.setToolsScrollable(true);
            view.setToolsPinned(true);
            view.setToolsVisible(true);
        }
    }

    /**
     * Marks the mode for removing the file entry, then starts leaving with target 0 (page view),
     * and shows the error toast.
     */
    private void showMissingFileState() {
        setMode(MODE_REMOVE_MISSING);
        navigateTo(0);
        view.showErrorToast();
    }

    /**
     * Used for files the model marks as broken: the tools and controllers are removed and the
     * error drawable is shown through setPlaybackRate.
     */
    void showErrorFile() {
        view.clearTools();
        view.setSeekControllerActive(false);
        view.setVideoControllerActive(false);
        view.setPlaybackRate(R.drawable.gallery_errorfile);
    }

    /**
     * Applied by the browse mode when the current file's size does not fit in storage.
     */
    private void showEmptyState() {
        view.clearTools();
        view.setSeekControllerActive(false);
        view.setVideoControllerActive(false);
        view.setOverlayVisible(false);
    }

    void postFileEvent(MediaFile file) {
        EventMessage event = new EventMessage(13069);
        event.setPayload(file);
        EventBusHelper.post(event);
    }

    /**
     * Starts a remote frame session (request 14081) for the given name; frames come back through
     * frameListener.
     */
    private void postFileNameEvent(String parent, Protocol.OnlineVideoFrameListener frameListener) {
        isSaving=false;
        OnlineVideoRequest.Builder builder = new OnlineVideoRequest.Builder(14081);
        builder.setInputPath(parent);
        builder.setListener(frameListener);
        EventMessage message = builder.build();
        EventBusHelper.post(message);
    }

    /**
     * playing becomes the time-offset switch, position the offset and state the action; the shown
     * callers always pass false and 0, with action 1 when loading starts and 0 to halt.
     */
    void postPlaybackState(boolean playing, long position, int state) {
        OnlineVideoRequest.Builder builder = new OnlineVideoRequest.Builder(14082);
        builder.setTimeOffsetEnabled(playing);
        builder.setTimeOffset(position);
        builder.setAction(state);
        EventMessage message = builder.build();
        EventBusHelper.post(message);
    }

    /**
     * Local audio and loading state are reset before request 14083 is posted, so a later playback
     * or download is no longer blocked by isLoading.
     */
    void postStop() {
        view.stopAudio();
        isLoading=false;
        isSaving=true;
        OnlineVideoRequest.Builder builder = new OnlineVideoRequest.Builder(14083);
        EventMessage message = builder.build();
        EventBusHelper.post(message);
    }

    /**
     * True when the distance from startPosition is over 50; for example, with startPosition 100, a
     * value of 160 gives 60 and true, while 130 gives 30 and false.
     */
    boolean isSwipeBeyondThreshold(int threshold) {
        return Math.abs(startPosition - threshold) > 50;
    }

    /**
     * A null path counts as missing.
     */
    private boolean isTargetFileExists() {
        String filePath = model.getCurrentFilePath();
        return filePath != null && new File(filePath).exists();
    }

    /**
     * File.length() returns 0 for a missing file, so missing, empty and null paths all return
     * false.
     */
    boolean isFileNonEmpty(String path) {
        return path != null && new File(path).length() > 0;
    }

    /**
     * Posts request 13058 for the single current file with imageType 1; the download mode posts
     * the same request with imageType 0.
     */
    private void downloadCurrentFile() {
        log("downloadCurrentFile:" + model.getGroup().getIndex() + "," + model.getFileIndex(), 2);
        ArrayList<Object> items = new ArrayList<>();
        items.add(buildFileItem(model.getGroup(), model.getFileIndex()));
        EventMessage event = new EventMessage(13058);
        event.setPayload(items);
        event.getExtras().putInt("imageType", 1);
        EventBusHelper.post(event);
    }

    /**
     * Only moves into browse, download, delete or stopping tear down playback: a stream gets
     * postStop, and local video is paused and rewound to 0. Other targets, such as share, keep the
     * player running. The new mode is stored last, so the check sees the mode being left.
     */
    void setMode(int mode) {
        if (mode == MODE_BROWSE || mode == MODE_DOWNLOAD ||
                mode == MODE_DELETE || mode == MODE_STOPPING) {
            int currentMode = modeState.getMode();
            if (currentMode == MODE_STREAMING) {
                postStop();
            } else if (currentMode == MODE_PLAYBACK) {
                view.togglePlayback(false);
                view.seekVideo(0);
            }
        }
        modeState.setMode(mode);
    }

    /**
     * Wraps one file of the group in a MediaGroup; index must be within the group's file list.
     */
    private MediaGroup buildFileItem(Group group, int index) {
        ArrayList files = new ArrayList<>();
        files.add(group.getFileList().get(index));
        return new MediaGroup(group, files);
    }

    /**
     * The count starts at 1 and the progress bar starts at 0 out of selectionTarget.
     */
    private void enterSelectionMode() {
        selectionCount=1;
        view.setProgressLayoutVisible(true);
        view.setProgressRange(selectionTarget,selectionCount);
        view.setProgressButtonText(R.string.dialog_26_01);
        view.setProgressValue(0);
    }

    /**
     * Both counters return to 0, so the next confirmSelection sees them equal.
     */
    void exitSelectionMode() {
        view.setProgressLayoutVisible(false);
        selectionTarget =0;
        selectionCount =0;
        view.setProgressValue(0);
    }

    /**
     * With equal counters the flow ends: after a delete the screen moves to the neighbour group,
     * or leaves with target 0 when there is none; any other mode returns to browse. With unequal
     * counters, request 13060 is posted and the mode is kept.
     */
    void confirmSelection() {
        if(selectionTarget==selectionCount){
            exitSelectionMode();
            if(modeState.getMode()==MODE_DELETE){
                if(currentGroup!=null)loadSelectedGroup();
                else {
                    navigateTo(0);
                }
            }else {
                setMode(MODE_BROWSE);
            }
        } else {
            EventMessage event = new EventMessage(13060);
            EventBusHelper.post(event);
        }
    }

    /**
     * Guards against a share view that is null.
     */
    private void dismissFileDialog() {
        if(shareView!=null) shareView.refreshMode();
    }

    void checkFreeSpace() {
        // requires 2 MB of free space
        if(FileUtils.hasEnoughSpace(2097152L,PathConfig.storageDir)){
            storageCheckEnabled=false;
            view.showMessage(R.string.message_02_02);
            new BitmapSaver(view,view.getCurrentFrame(),listeners.snapshotListener).saveAsync();
        }else{
            view.showSuccessToast();
        }
    }

    //#region Gallery info dialog
    void showInfoDialog() {
        // Photos and live files use the image dialog, with EXIF rows only for files
        // FileUtils.isPhotoFile accepts; videos use the video dialog; other types show nothing.
        int fileType = model.getFileType();
        MediaFile mediaFile = model.getCurrentFile();
        boolean isPhoto=FileUtils.isPhotoFile(mediaFile);
        switch (fileType) {
            case FILE_TYPE_PHOTO:
                showImageInfo(mediaFile,isPhoto);
                break;
            case FILE_TYPE_VIDEO:
                showVideoInfo(mediaFile);
                break;
            case FILE_TYPE_LIVE:
                showImageInfo(mediaFile,isPhoto);
                break;
        }
    }

    @SuppressLint("InlinedApi")
    private void showImageInfo(MediaFile mediaFile,boolean hasExif) {
        ArrayList<String> data = new ArrayList<>();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        String imgPath = mediaFile.getPath();
        String name = imgPath.substring(imgPath.lastIndexOf("/") + 1, imgPath.lastIndexOf("."));
        Locale currentLocale = Locale.getDefault();
        String W = String.format(currentLocale, "%d", mediaFile.getWidth());
        String H = String.format(currentLocale, "%d", mediaFile.getHeight());
        long date = mediaFile.getCreateDateTime();
        data.add(view.getResources().getString(R.string.gallery_05_01) +
                ":, " + name + " ");
        data.add(view.getResources().getString(R.string.gallery_05_02) +
                ":, " + simpleDateFormat.format(date) + " ");
        data.add(view.getResources().getString(R.string.gallery_05_03) +
                ":, " + W + " ");
        data.add(view.getResources().getString(R.string.gallery_05_04) +
                ":, " + H + " ");
        data.add(view.getResources().getString(R.string.gallery_05_05) +
                ":, " + formatFileSize(mediaFile.getSize()) + " ");
        data.add(view.getResources().getString(R.string.gallery_05_09) +
                ":, " + imgPath + " ");
        if(hasExif) {
            String exposureTime = null;
            String lightSource = null;
            String iso = null;
            try {
                ExifInterface attr = new ExifInterface(imgPath);
                exposureTime = attr.getAttribute(ExifInterface.TAG_EXPOSURE_BIAS_VALUE);
                // A missing exposure tag shows 0. A rational value such as "-2/3" becomes -0.6667
                // and is printed as "-0.7"; "0/1" prints "0"; a value without '/' is shown as
                // stored.
                if(exposureTime==null){
                    exposureTime = String.format(currentLocale, "%d", 0);
                }else{
                    if(exposureTime.contains("/")){
                        String parts[]= exposureTime.split("/");
                        float num = (float)Integer.parseInt(parts[0])/(float)Integer.parseInt(parts[1]);
                        if(num==0) exposureTime="0";
                        else exposureTime = String.format(currentLocale, "%+.1f", num);
                    }
                }
                // Light source codes 3, 10, 14 and 1 get their own strings; 0 and any other code
                // get the default string, and other codes are also logged.
                int LIGHT_SOURCE = attr.getAttributeInt(ExifInterface.TAG_LIGHT_SOURCE, 0);
                if (LIGHT_SOURCE == 3) {
                    lightSource = view.getResources().getString(R.string.gallery_06_03);
                } else if (LIGHT_SOURCE == 10) {
                    lightSource = view.getResources().getString(R.string.gallery_06_02);
                } else if (LIGHT_SOURCE == 14) {
                    lightSource = view.getResources().getString(R.string.gallery_06_04);
                } else {
                    switch (LIGHT_SOURCE) {
                        case 0:
                            lightSource =  view.getResources().getString(R.string.gallery_06_00);
                            break;
                        case 1:
                            lightSource =  view.getResources().getString(R.string.gallery_06_01);
                            break;
                        default:
                            lightSource =  view.getResources().getString(R.string.gallery_06_00);
                            log("TAG_LIGHT_SOURCE get:" + LIGHT_SOURCE, 2);
                            break;
                    }
                }
                // A missing ISO tag shows 100.
                iso = String.format(currentLocale, "%d",
                        attr.getAttributeInt(ExifInterface.TAG_ISO_SPEED_RATINGS, 100));
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (iso != null) {
                data.add(view.getResources().getString(R.string.gallery_05_10) +
                        ":, " + exposureTime + " ");
                data.add(view.getResources().getString(R.string.gallery_05_11) +
                        ":, " + lightSource + " ");
                data.add(view.getResources().getString(R.string.gallery_05_12) +
                        ":, " + iso + " ");
            }
        }
        // The confirm callback does nothing.
        DialogHelper.show(view, new DialogHelper.DialogCallback() {
            @Override
            public void onConfirm() {

            }
        }, true, 1, true, view.getResources().getString(R.string.gallery_05_00),
                data, view.getResources().getString(R.string.gallery_05_15));
    }

    /**
     * The duration is split as seconds into mm:ss; for example, 125 gives "02:05", and 6000 or
     * more gives three-digit minutes. The format row is the text after the last '.' of the path.
     */
    private void showVideoInfo(MediaFile mediaFile) {
        ArrayList<String> data = new ArrayList<>();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        String path = mediaFile.getPath();
        String filename = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));
        int duration = mediaFile.getDuration();
        int min=duration/60;
        int sec=duration%60;
        Locale currentLocale = Locale.getDefault();
        String minute = String.format(currentLocale, "%02d:%02d", min, sec);
        String W = String.format(currentLocale, "%d", mediaFile.getWidth());
        String H = String.format(currentLocale, "%d", mediaFile.getHeight());
        long date = mediaFile.getCreateDateTime();
        data.add(view.getResources().getString(R.string.gallery_05_01) +
                ":, " + filename + " ");
        data.add(view.getResources().getString(R.string.gallery_05_02) +
                ":, " + simpleDateFormat.format(date) + " ");
        data.add(view.getResources().getString(R.string.gallery_05_03) +
                ":, " + W + " ");
        data.add(view.getResources().getString(R.string.gallery_05_04) +
                ":, " + H + " ");
        data.add(view.getResources().getString(R.string.gallery_05_05) +
                ":, " + formatFileSize(mediaFile.getSize()) + " ");
        data.add(view.getResources().getString(R.string.gallery_05_09) +
                ":, " + path + " ");
        data.add(view.getResources().getString(R.string.gallery_05_13) +
                ":, " + path.substring(path.lastIndexOf(".") + 1, path.length()) + " ");
        data.add(view.getResources().getString(R.string.gallery_05_14) +
                ":, " + minute + " ");
        DialogHelper.show(view, new DialogHelper.DialogCallback() {
            @Override
            public void onConfirm() {

            }
        }, true, 1, true, view.getResources().getString(R.string.gallery_05_00),
                data, view.getResources().getString(R.string.gallery_05_15));
    }

    /**
     * Uses 1024 steps and Locale.ENGLISH, so the decimal mark is always '.'. For example, 500
     * gives "500" with the bytes label, 1536 gives "1.50" with the KB label, and 5242880 gives
     * "5.00" with the MB label.
     */
    private String formatFileSize(long t) {
        long TG = t / 1024;
        if (TG < 1) return String.format(Locale.ENGLISH,"%d", t) +
                view.getResources().getString(R.string.gallery_05_08);

        long TM = TG / 1024;
        if (TM < 1) {
           return String.format(Locale.ENGLISH,"%.2f", t / 1024.0) +
                   view.getResources().getString(R.string.gallery_05_07);
        } else {
           return String.format(Locale.ENGLISH,"%.2f", t / 1024.0 / 1024.0) +
                   view.getResources().getString(R.string.gallery_05_06);
        }
    }
    //#endregion

    private void refreshUi() {
        // Recomputes every tool state from the current file; browse calls it after the file is
        // loaded.
        setHeaderVisible();
        updateDeleteButtons();
        updateFavoriteButton();
        updatePlayButton();
        updateShareButton();
        updateToolbar();
    }

    private void setHeaderVisible() {
        view.toggleThumbnails(false);
    }

    /**
     * Navigation is enabled only for unbroken videos, and it is still subject to
     * updateNavigation's category rule. The highlight is on when getCurrentDuration is above 2.
     */
    private void updatePlayButton() {
        int type = model.getFileType();
        int count = model.getCurrentDuration();
        if (type == FILE_TYPE_VIDEO && !model.isCurrentBroken()) {
            updateNavigation(true);
            view.setToolsHighlight(count > 2);
        } else {
            updateNavigation(false);
        }
    }

    /**
     * The tools lock only for unbroken live files in category 1 with categoryIndex other than 1
     * and a file number of at least 2; every other case unlocks them.
     */
    private void updateShareButton() {
        int fileType = model.getFileType();
        long category = model.getCategory();
        int fileNumber=model.getFileNumber();
        if (category == 1 && fileType == FILE_TYPE_LIVE && !model.isCurrentBroken()) {
            if (model.getCategoryIndex() == 1) {
                view.setToolsLocked(false);
            } else {
                view.setToolsLocked(fileNumber >= 2);
            }
        } else {
            view.setToolsLocked(false);
        }
    }

    private void updateDeleteButtons() {
        // Progress display follows category 0, and pinning follows whether the file is not broken.
        boolean isOffline = model.getCategory() == 0;
        view.setToolsProgressShown(isOffline);
        view.setToolsPinned(!model.isCurrentBroken());
    }

    private void updateFavoriteButton() {
        boolean valid = !model.isCurrentBroken();
        view.setToolsAnimated(valid);
    }

    /**
     * Only when categoryIndex is 1 is the view put back to aspect mode 0 and model.setCategory(0)
     * written.
     */
    void exitSpecialMode() {
        if (model.getCategoryIndex() == 1) {
            view.setAspectMode(0);
            model.setCategory(0);
        }
    }

    private void updateToolbar() {
        updateLockButton();
        updateSwitchButton();
    }

    /**
     * Feeds hasPreviousGroup into setToolsOpen.
     */
    private void updateLockButton() {
        boolean hasPros = model.hasPreviousGroup();
        view.setToolsOpen(hasPros);
    }

    /**
     * Feeds hasNextGroup into setToolsClosed.
     */
    private void updateSwitchButton() {
        boolean hasNext = model.hasNextGroup();
        view.setToolsClosed(hasNext);
    }

    /**
     * The target is stored in the model before stopping, because MODE_LEAVING reads it back: 0
     * page view, 1 group detail, 2 group info, 3 nothing, 4 home.
     */
    void navigateTo(int target) {
        model.setMode(target);
        setMode(MODE_STOPPING);
    }

    private void openPageView() {
        Bundle data = new Bundle();
        // The starting page comes from model.getBroken, which the constructor seeds from its
        // fileIndex argument when that is not -1.
        data.putLong("startingPage", model.getBroken());
        ActivityMessage message = new ActivityMessage(view, 12288, data);
        EventBusHelper.post(message);
    }

    private void openGroupDetail() {
        Bundle data = new Bundle();
        data.putLong("groupIndex", model.getGroup().getIndex());
        ActivityMessage message = new ActivityMessage(view, 12800, data);
        EventBusHelper.post(message);
    }

    private void openGroupInfo() {
        Bundle data = new Bundle();
        data.putLong("groupIndex", model.getGroup().getIndex());
        ActivityMessage message = new ActivityMessage(view, 13056, data);
        EventBusHelper.post(message);
    }

    private void openHome() {
        ActivityMessage message = new ActivityMessage(view, 8192, null);
        EventBusHelper.post(message);
    }

    /**
     * Receives a MODE_* value and performs the work for it. Some cases move on by calling setMode
     * again: pending resume goes to browse, stopping to leaving, and share to remote share for
     * category 0. Unlisted values are ignored.
     */
    public void onMenuAction(int type) {
        log("handleModeChange: 0x" + Integer.toHexString(type) + "," + isLoading, 1);
        switch (type) {
            case MODE_BROWSE:
                // Broken files get the error view instead of playback. After that, every control
                // is re-enabled, the UI refreshed and the share view hidden.
                if (model.isCurrentBroken()) {
                    showErrorFile();
                } else {
                    playTargetFile();
                }
                view.setToolsEnabledState(true);
                updateAllControls(true);
                view.setOverlayVisible(true);
                refreshUi();
                view.updateFloatingMargin();
                view.setFloatingButtonVisible(true);
                shareView.hide();
                view.toggleThumbnails(false);
                // After setup, a file whose size does not fit in storage leaves the screen in the
                // empty state with tools and overlay hidden.
                boolean hasSpace = FileUtils.hasEnoughSpace(model.getCurrentFile().getSize(),
                        PathConfig.storageDir);
                if (!hasSpace) showEmptyState();
                break;
            case MODE_PLAYBACK:
                // Category 0 starts a remote stream at most once while isLoading is set, builds a
                // seek bar and shows the seek controller. Other categories play the local file
                // with the video controller.
                if(model.getCategory()==0) {
                    if(isLoading) return;
                    isLoading=true;
                    String filename = FileUtils.getFileName(model.getCurrentFilePath());
                    postFileNameEvent(filename,listeners.frameListener);
                    view.createSeekBar(listeners.seekListener, model.getCurrentDuration(), model.getFileNumberValue(), model.getCategoryIndex());
                    view.setVideoControllerActive(false);
                    view.setSeekControllerActive(true);
                }else {
                    view.setVideoControllerActive(true);
                    view.setSeekControllerActive(false);
                    view.togglePlayback(true);
                }
                view.clearTools();
                updatePreviousButton(false);
                view.setToolsEnabledState(false);
                updateAllControls(false);
                view.setFloatingButtonVisible(false);
                // With categoryIndex 1 both the video and seek bars stay hidden during playback.
                if(model.getCategoryIndex()==1){
                    view.setVideoVisible(false);
                    view.setSeekVisible(false);
                }else {
                    view.setVideoVisible(true);
                    view.setSeekVisible(true);
                }
                break;
            case MODE_STREAMING:
                view.setSeekBarEnabled(true);
                break;
            case MODE_DOWNLOAD:
                // Posts the download request with imageType 0, starts progress tracking and sends
                // protocol command 0x03; it is skipped while a stream is loading.
                if (isLoading) return;
                EventMessage core = new EventMessage(13058);
                ArrayList<Object> items = new ArrayList<>();
                items.add(buildFileItem(model.getGroup(), model.getFileIndex()));
                core.setPayload(items);
                core.getExtras().putInt("imageType", 0);
                EventBusHelper.post(core);
                enterSelectionMode();
                AbilityInterface.getInstance().sendMessage(new Protocol.Command(0x03));
                break;
            case MODE_SHARE:
                long cat=model.getCategory();
                view.setVideoControllerActive(false);
                ArrayList<MediaGroup> g = new ArrayList<>();
                g.add(buildFileItem(model.getGroup(),model.getFileIndex()));
                // Category 0 files go to remote sharing; others open the share view with 2 for
                // videos and 1 for all other types.
                if(cat==0) {
                    setMode(MODE_SHARE_REMOTE);
                } else {
                    if (model.getFileType() == FILE_TYPE_VIDEO) {
                        shareView.showMedia(g, 2);
                    } else {
                        shareView.showMedia(g, 1);
                    }
                }
                break;
            case MODE_SHARE_REMOTE:
                ArrayList<MediaGroup> groups = new ArrayList<>();
                groups.add(buildFileItem(model.getGroup(),model.getFileIndex()));
                // Remote videos only get a dialog whose confirm returns to browse; other files
                // open the share view with 4 and send command 0x03.
                if(model.getFileType()==FILE_TYPE_VIDEO) {
                    DialogHelper.show(view, new DialogHelper.DialogCallback() {
                        @Override
                        public void onConfirm() {
                            setMode(MODE_BROWSE);
                        }
                    }, null, true, 0, true, view.getResources().getString(R.string.dialog_31_00),
                            view.getResources().getString(R.string.dialog_31_01),
                            view.getResources().getString(R.string.dialog_31_02));
                }else{
                    shareView.showMedia(groups, 4);
                    AbilityInterface.getInstance().sendMessage(new Protocol.Command(0x03));
                }
                break;
            case MODE_DELETE:
                // The neighbour group is picked before delete request 13059 is posted, so it is
                // known when confirmSelection finishes.
                if (isLoading) return;
                selectGroup();
                EventMessage request = new EventMessage(13059);
                ArrayList<Object> data = new ArrayList<>();
                data.add(buildFileItem(model.getGroup(),model.getFileIndex()));
                request.setPayload(data);
                request.getExtras().putInt("imageType", 0);
                EventBusHelper.post(request);
                enterSelectionMode();
                break;
            case MODE_REMOVE_MISSING:
                // As with delete, the neighbour is picked first, then removal request 13068 is
                // posted without progress tracking.
                selectGroup();
                EventMessage event = new EventMessage(13068);
                ArrayList<Object> params = new ArrayList<>();
                params.add(buildFileItem(model.getGroup(), model.getFileIndex()));
                event.setPayload(params);
                EventBusHelper.post(event);
                break;
            case MODE_PENDING_RESUME:
                setMode(MODE_BROWSE);
                break;
            case MODE_IDLE:
                view.pauseTools();
                // Idle pauses the tools and writes 0 through model.setCategory.
                model.setCategory(0);
                break;
            case MODE_STOPPING:
                view.setFloatingButtonEnabled(false);
                view.toggleThumbnails(false);
                model.setFileIndex(0);
                // Leaving is entered only when no stream is loading; otherwise the mode stays at
                // MODE_STOPPING.
                if (!isLoading) {
                    setMode(MODE_LEAVING);
                }
                exitSpecialMode();
                break;
            case MODE_LEAVING:
                log("SINGLE_MODE_LEAVING:" + model.getMode(), 2);
                // The model's target is reset to -1 afterwards, so each navigation target is acted
                // on once; target 1 also releases the player first.
                switch (model.getMode()) {
                    case 0:
                        openPageView();
                        break;
                    case 1:
                        view.releasePlayer();
                        openGroupDetail();
                        break;
                    case 2:
                        openGroupInfo();
                        break;
                    case 3:
                        emptyAction();
                        break;
                    case 4:
                        openHome();
                        break;
                }
                model.setMode(-1);
                break;
        }
    }

    /**
     * Forwards the event to the callbacks.
     *
     * @param event
     */
    public void dispatchEvent(EventMessage event) {
        listeners.dispatchCallback(event);
    }

    /**
     * Passes activity results to the callbacks object unchanged.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        listeners.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns the popup listener owned by the callbacks object.
     */
    public ItemPopup.PopupCallback getGalleryView() {
        return listeners.getPopupListener();
    }

    /**
     * Only action 1 is handled, by opening the info dialog; other actions are ignored.
     */
    public void handleUICallback(int action) {
        if (action == 1) {
            showInfoDialog();
        }
    }

    /**
     * Each onFrameReady call flips controlsVisible. The new value drives the video controller
     * during playback, the seek controller during streaming, or the floating button otherwise.
     * With categoryIndex 1, photos and videos keep the tools non-scrollable after every toggle.
     */
    public MultiMediaPlayer.PlayerCallback createControlsToggleListener() {
        return new MultiMediaPlayer.PlayerCallback() {
            @Override
            public void onFrameReady() {
                boolean isVis = !controlsVisible;
                controlsVisible = isVis;
                view.setToolsSelected(isVis);
                if(modeState.getMode() ==MODE_PLAYBACK) {
                    view.setVideoControllerActive(isVis);
                    view.setToolsEnabledState(false);
                }else if(modeState.getMode() ==MODE_STREAMING) {
                    view.setSeekControllerActive(isVis);
                    view.setToolsEnabledState(false);
                }else {
                    view.setFloatingButtonVisible(isVis);
                }
                if (model.getCategoryIndex() == 1) {
                    if (model.getFileType() == FILE_TYPE_PHOTO || model.getFileType() == FILE_TYPE_VIDEO) {
                        view.setToolsScrollable(false);
                    }
                }
            }
        };
    }

    public View.OnClickListener getClickListener() {
        return listeners.stopClickListener;
    }

    public GestureHelper.GestureListener getGestureListener() {
        return listeners.autoHideListener;
    }

    /**
     * Target 3 of MODE_LEAVING lands here and does nothing.
     */
    private void emptyAction() { }

    //#region Mode Conversion
    int toPlayMode(int mode) {
        // Maps 1 and 3 to themselves and anything else to -1; setupMenu only passes 1 or 3.
        return switch (mode) {
            case 1 -> 1;
            case 3 -> 3;
            default -> -1;
        };
    }

    /**
     * Passes 2, 3, 5 and 6 through unchanged and maps every other state to -1; for example, 4
     * gives -1.
     */
    int toDisplayState(int state) {
        switch (state) {
            case 2:
                return 2;
            case 3:
                return 3;
            case 5:
                return 5;
            case 6:
                return 6;
            default:
                return -1;
        }
    }

    //#endregion

}
