/*
 * Shows a single gallery item. onCreate reads the "groupIndex" and "startingPage" extras, finds
 * the views and builds a SingleGalleryPresenter around this activity. From then on, every
 * lifecycle callback, back press, event message, activity result and configuration change goes to
 * the presenter. The rest of the class is a set of thin public view operations the presenter can
 * drive. They cover a MultiMediaPlayer inside the player container, optional video and seek-bar
 * controllers, the tools fragment, a thumbnail popup, a progress layout, a loading overlay with
 * toasts, and a floating button. The player, both controllers and the thumbnail popup exist only
 * after their create or init method has run, so those calls must come first.
 */
package ui_Controller.UI_Gallery.UI_SingleGallery;

import GeneralFunction.BaseActivity;
import GeneralFunction.DialogHelper;
import GeneralFunction.Logger;
import GeneralFunction.ThumbnailToast;
import GeneralFunction.events.EventMessage;
import GeneralFunction.media.playback.AudioPlayer;
import GeneralFunction.player.source.type.PhotoSource;
import GeneralFunction.camera.MultiMediaPlayer;
import GeneralFunction.track.TrackFrame;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Space;

import com.medion.panorama360.R;

import java.util.ArrayList;

import ui_Controller.CustomProgressLayout.CustomProgressLayout;
import ui_Controller.GeneralWidget.LoadingOverlay;
import ui_Controller.UI_Gallery.CustomViews.popup.ItemPopup;
import ui_Controller.UI_Gallery.CustomViews.single.tools.GallerySingleToolsFragment;
import ui_Controller.UI_Gallery.CustomViews.state.FrameState;
import ui_Controller.UI_Gallery.UI_SingleGallery.callback.SingleGalleryPresenter;
import ui_Controller.UI_Gallery.controls.media.MediaController;
import ui_Controller.UI_Gallery.controls.GalleryMediaController;

public class UI_SingleGalleryController extends BaseActivity {

    // View
    // t1, Player
    private FrameLayout playerContainer;
    /**
     * Anchor view that setThumbnails attaches the thumbnail popup to.
     */
    private Space anchorSpace;
    // t2, VideoPlayer
    private MultiMediaPlayer player;
    /**
     * Built lazily by the first playAudio call and set back to null by stopAudio.
     */
    private AudioPlayer audioPlayer;
    /**
     * Null until createVideoPlayer runs; only setVideoControllerActive and setVideoVisible check
     * for that, while togglePlayback, isVideoPlaying, seekVideo, onMediaEvent, setZoom and
     * setAspectMode use it directly.
     */
    private GalleryMediaController videoPlayer;
    /**
     * Null until createSeekBar runs; only setSeekControllerActive and setSeekVisible check for
     * that, so onSeekEvent, setSeekBarEnabled and setSeekProgress need it created first.
     */
    private MediaController seekBar;
    // t3, Tools
    private GallerySingleToolsFragment toolsFragment;
    // t4, Thumbnail
    private ItemPopup thumbnailList;
    // t5, ProgressBar
    private CustomProgressLayout progressLayout;
    // t6, VideoCover
    private ImageView playVideoImage;
    // t7, floatingButton
    private FloatingActionButton floatingButton;
    // Toast
    private LoadingOverlay messageToast = null;

    // Presenter
    private SingleGalleryPresenter presenter;

    private void logMessage(String message, int level) {
        Logger.log("UI_SingleGalleryController", message, level);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_gallery_single);

        // Both extras fall back to -1 when absent and reach the presenter unchanged.
        long packIndex = getIntent().getLongExtra("groupIndex", -1L);
        long startPosition = getIntent().getLongExtra("startingPage", -1L);
        logMessage("onCreate:" + packIndex, 1);

        // Views must exist before the presenter is built, and the presenter must exist before
        // applyPlayerSettings and bindPlayButton, because both ask it for listeners.
        initViews();
        // Presenter
        presenter = new SingleGalleryPresenter(this, packIndex, startPosition);
        // Dereferences player, so initPlayer must have run by this point; this class never calls
        // initPlayer itself.
        applyPlayerSettings();
        initMessageToast(); // Toast
        bindPlayButton();
    }

    @Override
    public void onResume() {

        super.onResume();
        logMessage("onResume", 1);

        // Resume and pause handling belongs entirely to the presenter; the activity adds only
        // logging.
        presenter.handleActivityResume();
    }

    @Override
    protected void onPause() {

        super.onPause();
        logMessage("onPause", 1);

        presenter.handleActivityPause();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        logMessage("onDestroy", 1);

        // The presenter's idle step runs after super.onDestroy has already returned.
        presenter.enterIdleMode();
    }

    @Override
    public void onBackPressed() {

        // super.onBackPressed is not called, so the activity finishes only if the presenter makes
        // it.
        presenter.handleBackPressed();
    }

    @Override
    public void onEventMainThread(EventMessage eventMessage) {

        logMessage("onEventMainThread:" + eventMessage.getCode(), 2);
        // Every event message arriving here is handed to the presenter; this class does not filter
        // by code.
        presenter.dispatchEvent(eventMessage);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        logMessage("onActivityResult:" + requestCode + "," + resultCode, 2);

        presenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        // On a handled configuration change the presenter gets the display mode recomputed by
        // DialogHelper, and the progress layout then refreshes its layout.
        presenter.onMenuAction(DialogHelper.getDisplayMode(this));
        progressLayout.refreshLayout();
    }

    /*
    * +initViews+findViews+
    * */
    private void initViews() {
        findViews();
    }
    private void findViews() {
        playerContainer = (FrameLayout) findViewById(R.id.FL_Player); // t1
        toolsFragment = new GallerySingleToolsFragment(); // t3
        // commit() only schedules the transaction, so the fragment is not yet attached when
        // findViews returns.
        getSupportFragmentManager().beginTransaction().replace(R.id.FL_Tools, toolsFragment).commit(); // t3
        anchorSpace = (Space) findViewById(R.id.SP_Anchor);// t4
        playVideoImage = (ImageView) findViewById(R.id.IV_Play_Video); // t6
        progressLayout = (CustomProgressLayout) findViewById(R.id.CP_ProgressLayout); // t5
        floatingButton = (FloatingActionButton) findViewById(R.id.gallery_floating_button); // t7
    }
    /*
    * +t6, Cover+
    * */
    public void setPlayCoverListener(final View.OnClickListener listener) {
        // The cover drawable is set again each time a listener is bound.
        playVideoImage.setImageResource(R.drawable.gallery_single_play_cover);
        playVideoImage.setOnClickListener(listener);
    }
    public void setPlayCoverVisible(boolean isShow) {
        // Hiding uses INVISIBLE, so the cover keeps its layout space.
        if (isShow) {
            playVideoImage.setVisibility(View.VISIBLE);
        } else {
            playVideoImage.setVisibility(View.INVISIBLE);
        }
    }
    /*
    * -t6, Cover-
    * */

    /*
    * +t3, Tools+
    * */
    public void setToolsListener(final GallerySingleToolsFragment.ToolsCallback listener) {
        toolsFragment.setCallback(listener);
    }
    //Tools-共用
    public void setToolsVisible(boolean visible) {
        toolsFragment.setAllBarsVisible(visible);
    }
    /**
     * Same fragment call as setToolsVisible: the flag drives the visibility of all bars.
     */
    public void setToolsSelected(boolean isSelected) {
        toolsFragment.setAllBarsVisible(isSelected);
    }
    //Tools-BottomBar
    public void setToolsPlaying(boolean isShow) {
        toolsFragment.setMakeVideoButtonVisible(isShow);
    }
    public void setToolsMuted(boolean isMuted) {
        toolsFragment.setTopBarExtraVisible(isMuted);
    }
    //Tools-TopBar
    public void setToolsFullscreen(boolean isFullScreen) {
        toolsFragment.setTopBarVisible(isFullScreen);
    }
    public void setToolsLocked(boolean isLocked) {
        toolsFragment.setTopBarEnabled(isLocked);
    }
    public void setToolsHighlight(boolean isHighlight) {
        toolsFragment.setHighlightVideoButtonVisible(isHighlight);
    }
    public void setToolsProgressShown(boolean isShowProgress) {
        toolsFragment.setDownloadButtonVisible(isShowProgress);
    }
    public void setToolsTimerShown(boolean isShowTimer) {
        toolsFragment.setVideoCutButtonVisible(isShowTimer);
    }
    public void setToolsDisabled(boolean isDisabled) {
        toolsFragment.setTopBarPreviewVisible(isDisabled);
    }
    public void setToolsBadge(boolean isShowBadge) {
        toolsFragment.setShareButtonVisible(isShowBadge);
    }
    public void setToolsAnimated(boolean needAnimate) {
        toolsFragment.setTopBarDeleteVisible(needAnimate);
    }
    public void setToolsCaption(boolean isShowCaption) {
        toolsFragment.setMoreButtonVisible(isShowCaption);
    }
    public void setOverlayVisible(boolean visible) {
        // One flag drives five fragment controls: the top bar, highlight-video button, video-cut
        // button, share button and more button.
        setToolsFullscreen(visible);
        setToolsHighlight(visible);

        setToolsTimerShown(visible);

        setToolsBadge(visible);
        setToolsCaption(visible);
    }
    public void setToolsEnabledState(boolean isEnabled) {
        toolsFragment.setBottomBarEnabled(isEnabled);
    }
    //Open-Close
    public void setToolsOpen(boolean isOpened) {
        toolsFragment.setPreviousIconVisible(isOpened);
    }
    public void setToolsClosed(boolean isClosed) {
        toolsFragment.setNextIconVisible(isClosed);
    }
    //Posture
    public void setToolsScrollable(boolean isScrollable) {
        toolsFragment.setIndicationBarVisible(isScrollable);
    }
    public void setToolsPinned(boolean isPinned) {
        toolsFragment.setTopBarSelectVisible(isPinned);
    }
    public int getToolsState() {
        // Returns the top bar height; updateFloatingMargin places the floating button from it.
        return toolsFragment.getTopBarHeight();
    }
    public int getToolsCount() {
        // Returns the fragment's current mode, the value set through setToolsMode.
        return toolsFragment.getMode();
    }
    //轉換
    public void setToolsMode(int mode) {
        toolsFragment.setMode(mode);
    }
    public void resetTools() {
        toolsFragment.refreshIndicationBar();
    }
    public void clearTools() {
        toolsFragment.clearBottomBar();
    }
    public void pauseTools() {
        toolsFragment.resetPositions();
    }
    public int getToolsBottomBarHeight() {
        return toolsFragment.getTopBarHeight();
    }
    /*
    * -t3, Tools-
    * */

    /*
    * +t2, VideoPlayer+
    * */
    //初始化播放器
    public void initPlayer() {
        // Each call builds a new player inside playerContainer and replaces the field;
        // releasePlayer acts on whichever instance is current.
        player = new MultiMediaPlayer(playerContainer);
    }
    public void releasePlayer() {
        // Does nothing when initPlayer has not run; the field keeps the released instance
        // afterwards.
        if (player != null) {
            player.release();
        }
    }
    public void applyPlayerSettings() {
        // The listener comes from the presenter's createControlsToggleListener, so player
        // callbacks reach the presenter.
        player.setPlayerCallback(presenter.createControlsToggleListener());
    }
    //影片播放控制
    public void createVideoPlayer(final GalleryMediaController.Callback mediaListener) {
        // Rebuilds the controller on every call, passing playerContainer both as the parent and as
        // the second view argument.
        videoPlayer = new GalleryMediaController(this, playerContainer, mediaListener, playerContainer);
    }
    public void createSeekBar(final MediaController.MediaControllerCallback mediaListener, int p0, int p1, int p2) {
        // p0, p1 and p2 pass unchanged into the MediaController constructor.
        seekBar = new MediaController(this, playerContainer, mediaListener, playerContainer, p0, p1, p2);
    }
    public void onMediaEvent(final EventMessage eventMessage) {
        videoPlayer.onMediaEvent(eventMessage);
    }
    public void onSeekEvent(final EventMessage eventMessage) {
        seekBar.onPlayerEvent(eventMessage);
    }
    //播放
    public void playUrl(final String path, PhotoSource.VideoLoadCallback mediaListener) {
        // A null path is ignored and the player keeps its current source.
        if (path == null) {
            return;
        }
        player.setPhotoSource(path, mediaListener);
    }
    public void playUrlWithFlags(final String path, final boolean overrideEnabled, final boolean overrideCoord) {
        if (path == null) {
            return;
        }
        // Passes the current videoPlayer along with the source; if createVideoPlayer has not run,
        // that argument is null.
        player.setVideoSource(path, overrideEnabled, overrideCoord, videoPlayer);
    }
    public void playRawVideo(final byte[] rawVideo) {
        final TrackFrame videoSource = new TrackFrame(rawVideo);
        // The track parameters are fixed constants, not derived from rawVideo.
        player.setTrackSource(videoSource, 1440, 720, 30, 0, null, null);
    }
    public void playAudio(final byte[] rawAudio) {
        // The audio player is built, initialised and set to auto-play once, then reused by later
        // calls until stopAudio clears it.
        if (audioPlayer == null) {
            audioPlayer = new AudioPlayer();
            audioPlayer.init();
            audioPlayer.setAutoPlay(true);
        }
        final TrackFrame audioSource = new TrackFrame(rawAudio);
        audioPlayer.play(audioSource, true);
    }
    public void stopAudio() {
        if (audioPlayer != null) {
            audioPlayer.release();
            // Clearing the field makes the next playAudio build a fresh player.
            audioPlayer = null;
        }
    }
    public void playPath(final String path) {
        if (path == null) {
            return;
        }
        player.setPhotoSource(path);
        // View type 4 is forced after loading, the same as in setPlaybackRate.
        player.setViewType(4);
    }
    public void setPlaybackRate(int factor) {
        player.setPhotoSourceById(factor);
        // The drawable (the presenter passes the error-file picture) is shown flat, view type 4.
        player.setViewType(4);
    }
    public Bitmap getCurrentFrame() {
        return player.getBitmap();
    }
    public void setFlip(final int type) {
        player.setFlip(type);
    }
    public void setZoom(final int type) {
        player.setZoom(type);
        // After the player zooms, the fragment gets the index from toInteractiveMode while the
        // video controller gets the raw type; setZoom therefore needs createVideoPlayer to have
        // run.
        updateButtonForMode(type);
    }
    public void setAspectMode(final int mode) {
        player.setViewType(mode);
        // Same split as setZoom: the player and video controller get the raw mode, the fragment
        // gets the index from toViewType.
        updateViewForType(mode);
    }
    public void setPlayerFlag(int mode, boolean set) {
        player.setViewTypeWithMode(mode, set);
    }
    //暫停 & 播放
    public void resetPlayerState() {
        // The player pauses, then its view returns to the start.
        pausePlayer();
        stopPlayer();
    }
    public void pausePlayer() {
        player.pause();
    }
    public void stopPlayer() {
        player.resetView();
    }
    public void togglePlayback(final boolean forcePlay) {
        // true resumes the video controller and false pauses it, with no null check.
        if (forcePlay) {
            videoPlayer.resumePlayback();
        } else {
            videoPlayer.pause();
        }
    }
    public boolean isVideoPlaying() {
        return videoPlayer.isPlaying();
    }
    //快轉
    public void seekVideo(final int position) {
        videoPlayer.setPlayerSeekTo(position);
    }
    //播放控制-顯示, 隱藏
    public void setSeekBarEnabled(boolean isSet) {
        seekBar.setPlaybackState(isSet);
    }
    public void setSeekProgress(int progress) {
        seekBar.setProgress(progress);
    }
    public void setVideoControllerActive(final boolean setActive) {
        // Returns quietly when no video controller has been created yet.
        if (videoPlayer == null) { return; }
        if (setActive) {
            videoPlayer.show();
        } else {
            videoPlayer.hide();
        }
    }
    public void setSeekControllerActive(final boolean setActive) {
        if (seekBar == null) { return; }
        if (setActive) {
            seekBar.show();
        } else {
            seekBar.hide();
        }
    }
    public void setVideoVisible(boolean newVisible) {
        if (videoPlayer != null) {
            videoPlayer.setControlsEnabled(newVisible);
        }
    }
    public void setSeekVisible(boolean newVisible) {
        if (seekBar != null) {
            seekBar.setBarVisible(newVisible);
        }
    }
    //轉換
    public int toInteractiveMode(final int type) {
        // Maps a zoom type to the fragment's interactive position: 1 gives 0 and 3 gives 1; any
        // other value, for example 2, logs a warning and gives 0.
        switch (type) {
        case 1:
            return 0;
        case 3:
            return 1;
        default:
            logMessage("Warning: unknown inter active mode: " + type, 0);
        }
        return 0;
    }
    public int toViewType(final int type) {
        // Maps a view type to the fragment's display position: 2 gives 1, 3 gives 0, 5 gives 3 and
        // 6 gives 2; any other value, for example 4, logs a warning and falls back to 0.
        switch (type) {
        case 2:
            return 1;
        case 3:
            return 0;
        case 5:
            return 3;
        case 6:
            return 2;
        default:
            logMessage("Warning: unknown view type: " + type, 0);
        }
        return 0;
    }
    private void updateButtonForMode(final int type) {
        toolsFragment.setInteractivePosition(toInteractiveMode(type));
        videoPlayer.setInteractionMode(type);
    }
    private void updateViewForType(final int type) {
        toolsFragment.setDisplayPosition(toViewType(type));
        videoPlayer.setProjectionMode(type);
    }
    /*
    * -t2, VideoPlayer-
    * */

    /*
    * +t4, Thumbnail+
    * */
    public void setThumbnails(final ArrayList<FrameState> thumbnails) {
        // Each call builds a new popup anchored to anchorSpace, together with the presenter's
        // gallery view, and drops the reference to any earlier popup.
        thumbnailList = new ItemPopup(this, thumbnails, anchorSpace, presenter.getGalleryView());
    }
    public void toggleThumbnails(final boolean setVisible) {
        // Showing only refreshes the popup and has no null check, so setThumbnails must run first;
        // hiding is skipped when no popup exists.
        if (setVisible) {
            thumbnailList.refresh();
        } else if (thumbnailList != null) {
            thumbnailList.dismiss();
        }
    }
    public boolean hasThumbnails() {
        // True only when a popup has been created and is currently shown.
        return thumbnailList != null && thumbnailList.isShown();
    }
    /*
    * -t4, Thumbnail-
    * */

    /*
    * +t5, ProgressBar+
    * */
    public void setProgressLayoutCallback(CustomProgressLayout.ProgressCallback listener) {
        progressLayout.setProgressLayoutCallback(listener);
    }
    public void setProgressLayoutVisible(boolean visible) {
        if (visible) {
            progressLayout.setVisibility(View.VISIBLE);
        } else {
            progressLayout.setVisibility(View.INVISIBLE);
        }
    }
    public void setProgressValue(int p) {
        progressLayout.setProgress(p);
    }
    public void setProgressRange(int min, int max) {
        progressLayout.setRange(min, max);
    }
    public void setProgressButtonText(int resid) {
        progressLayout.setButtonText(resid);
    }
    /*
    * -t5, ProgressBar-
    * */

    /*
    * +Toast+
    * */
    private void initMessageToast() {
        messageToast = new LoadingOverlay(this);
    }
    public void showMessage(final int resid) {
        // Resource id 0 is shown as empty text instead of being looked up.
        final String text = resid == 0 ? "" : getString(resid);
        messageToast.show(text);
    }
    public void hideMessage() {
        messageToast.hide();
    }
    public void showFailToast() {
        // Each toast lasts 2000 ms; the four helpers differ only in their message string, and the
        // last also takes a dismiss listener.
        new ThumbnailToast.Builder(this).setText(getResources().getString(R.string.message_01_07)).setDuration(2000).build().show();
    }
    public void showSuccessToast() {
        new ThumbnailToast.Builder(this).setText(getResources().getString(R.string.message_01_06)).setDuration(2000).build().show();
    }
    public void showErrorToast() {
        new ThumbnailToast.Builder(this).setText(getResources().getString(R.string.message_01_12)).setDuration(2000).build().show();
    }
    public void showToastWithCallback(ThumbnailToast.OnDismissListener listener) {
        new ThumbnailToast.Builder(this).setText(getResources().getString(R.string.message_01_13)).setDuration(2000).setOnDismissListener(listener).build().show();
    }
    /*
    * -Toast-
    * */

    /*
    *的 浮動按鈕
    * */
    private void bindPlayButton() {
        // The click listener comes from the presenter, so this must run after the presenter is
        // created.
        floatingButton.setOnClickListener(presenter.getClickListener());
    }
    public void updateFloatingMargin() {
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) floatingButton.getLayoutParams();
        // The bottom margin is 1.4 times the top bar height, truncated: a height of 100 gives 140,
        // and 57 gives 79 (from 79.8).
        params.bottomMargin = (int) (getToolsState() * 1.4);
        floatingButton.setLayoutParams(params);
    }
    public void setFloatingButtonVisible(boolean isVisible) {
        if (isVisible) {
            // INVISIBLE keeps the button's layout slot while it is hidden.
            floatingButton.setVisibility(View.VISIBLE);
        } else {
            floatingButton.setVisibility(View.INVISIBLE);
        }
    }
    public void setFloatingButtonEnabled(boolean isEnabled) {
        if (isEnabled) {
            floatingButton.setEnabled(true);
        } else {
            floatingButton.setEnabled(false);
        }
    }
}
