/*
 * Routes event-bus messages and widget callbacks for the single-file gallery preview into the
 * shared presenter, which holds all mutable state. dispatchCallback sorts each EventMessage by
 * numeric code into system, UI, file-control and online-video handlers. Each handler reads the
 * presenter's current mode or the model's category to choose a view update or a mode change. The
 * listener fields are handed to the tool bar, media controllers, popup, progress layout, snapshot
 * saver, share view, frame stream and auto-hide timer, and forward into the presenter in the same
 * way. Because handlers communicate only through presenter fields such as isLoading, isSaving,
 * pendingFlag, stateFlag and lastPosition, their effect depends on the order in which events
 * arrive.
 */
package ui_Controller.UI_Gallery.UI_SingleGallery.callback;

import GeneralFunction.DialogHelper;
import GeneralFunction.GreenDAO.Group;
import GeneralFunction.GreenDAO.MediaFile;
import GeneralFunction.Logger;
import GeneralFunction.ThumbnailToast;
import GeneralFunction.events.EventBusHelper;
import GeneralFunction.events.EventMessage;
import GeneralFunction.player.source.type.PhotoSource;
import GeneralFunction.storage.VideoRecord;
import GeneralFunction.timer.AutoHideTimer;

import app.ability.AbilityInterface;
import app.ability.Protocol;

import android.content.Intent;
import android.view.View;

import com.medion.panorama360.R;

import java.util.ArrayList;

import ui_Controller.CustomProgressLayout.CustomProgressLayout;
import ui_Controller.UI_Gallery.CustomViews.popup.ItemPopup;
import ui_Controller.UI_Gallery.CustomViews.single.tools.GallerySingleToolsFragment;
import ui_Controller.UI_Gallery.controls.GalleryMediaController;
import ui_Controller.UI_Gallery.controls.media.MediaController;
import ui_Controller.shareview.ShareView;

/**
 * 單檔預覽的回檔
 */

class SingleGalleryCallbacks {
    /**
     * Every handler dereferences this without a null check, so it must be set before any callback
     * or event can reach this object.
     */
    private SingleGalleryPresenter presenter;

    /**
     * Tags every line with one fixed name so these logs can be filtered; this file passes level 0
     * for failures and 2 or 4 for tracing.
     */
    private void log(String log, int dbg){
        Logger.log("UI_SingleGalleryCallbacks", log, dbg);
    }

    /**
     * The listener fields below are built during construction and read presenter state only when
     * they are invoked, so they always act on this presenter.
     */
    SingleGalleryCallbacks(SingleGalleryPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Codes not listed here are ignored. Several codes share one handler, and each handler
     * switches on the code again to pick its own branch.
     */
    void dispatchCallback(EventMessage event) {
        switch (event.getCode()) {
            case 4354:
                handleSystemCallback(event);
                break;
            case 8961:
            case 8962:
            case 12838:
            case 13188:
                handleUICallback(event);
                break;
            case 13137:
            case 13153:
            case 13154:
            case 13155:
            case 13156:
            case 13157:
            case 13160:
            case 13161:
            case 13162:
            case 13164:
            case 13166:
                handleFileControlCallback(event);
                break;
            case 14161:
                // In mode 12554 the break drops event 14161. In every other mode control falls
                // into the following cases, so handleOnlineVideoCallback still receives code 14161
                // and handles it in its own case.
                if(presenter.modeState.getMode() == 12554)
                    break;
                // falls through
            case 14164:
            case 14167:
            case 14168:
                handleOnlineVideoCallback(event);
                break;
            default:
                break;
        }
    }

    private void handleSystemCallback(EventMessage event) {
        log("handleSystemCallback:"+event.getCode(),2);
        switch (event.getCode()) {
            case 4354:
                // Category 1 goes to the media handler and category 0 to the seek handler; any
                // other category drops the event.
                if (presenter.model.getCategory() == 1L) {
                    presenter.view.onMediaEvent(event);
                } else if (presenter.model.getCategory() == 0L) {
                    presenter.view.onSeekEvent(event);
                }
                break;
        }
    }

    private void handleUICallback(EventMessage event) {
        log("handleUICallback:"+event.getCode(),2);
        switch (event.getCode()) {
            case 12838:
            case 13188:
                // Codes 12838 and 13188 act only in category 0. They clear isLoading, leave
                // selection mode, navigate to destination 0 and reset the player, in that order.
                if (presenter.model.getCategory() == 0L) {
                    presenter.isLoading = false;
                    presenter.exitSelectionMode();
                    presenter.navigateTo(0);
                    presenter.view.resetPlayerState();
                }
                break;
            case 8961:
                // The payload is cast to Integer, so the sender of code 8961 must post a boxed
                // int.
                presenter.onMenuAction((Integer) event.getPayload());
                break;
            // Code 8962 is routed here but matches no case, so it has no effect.
            default:
                break;
        }
    }

    private void handleFileControlCallback(EventMessage event) {
        log("handleFileControlCallback:"+event.getCode(),2);
        switch (event.getCode()) {
            case 13137:
                presenter.view.hideMessage();
                break;
            case 13153:
                // Code 13153 is accepted and deliberately does nothing.
                break;
            case 13154:
                // Mode 12547 fills the bar and advances a completed-item counter, while mode 12549
                // shares a single file. Either way, a protocol message with code 3 is sent
                // afterwards.
                if (presenter.modeState.getMode() == 12547) {
                    // Set max and increment progress
                    presenter.view.setProgressValue(100);
                    // Example: with selectionTarget 2 and selectionCount 5, the range becomes 3 of
                    // 5.
                    presenter.selectionTarget++;
                    presenter.view.setProgressRange(presenter.selectionTarget, presenter.selectionCount);
                    presenter.view.setProgressButtonText(R.string.dialog_26_02);
                } else if (presenter.modeState.getMode() == 12549) {
                    ArrayList<String> list = new ArrayList<>();
                    // lastActionTime is stored by code 13166 in this same mode, so that event must
                    // arrive first for the right group to be found. The group must hold at least
                    // one file, since index 0 is read unconditionally.
                    MediaFile photo = presenter.model.getGroup(presenter.lastActionTime).getFileList().get(0);
                    list.add(photo.getPath());
                    presenter.shareView.showPaths(list);
                }
                // Sent after either branch, and also in any other mode.
                Protocol.Message dismissSpinnerMsg = new Protocol.Message(3);
                AbilityInterface.getInstance().sendMessage(dismissSpinnerMsg);
                break;
            case 13155:
                // Selection mode is left before the mode is reset to 12544.
                presenter.exitSelectionMode();
                presenter.setMode(12544);
                break;
            case 13156:
                // Code 13156 acts only in mode 12550. A null payload falls back to reloading
                // currentGroup, or to destination 0 when no group is selected; a non-null group
                // becomes current.
                if (presenter.modeState.getMode() == 12550) {
                    Group group = (Group) event.getPayload();
                    if (group == null) {
                        if (presenter.currentGroup != null) {
                            presenter.loadSelectedGroup();
                            break;
                        }
                        presenter.navigateTo(0);
                        break;
                    }
                    presenter.model.setGroup(group);
                    int position = presenter.model.getFileIndex();
                    int fileNumber = group.getFileNumber();
                    // Clamp example: with 4 files and a stored index of 6, lastIndex is 3 and the
                    // index becomes 3. With 0 files, lastIndex is -1, so any index of 0 or more
                    // becomes -1.
                    int lastIndex = fileNumber - 1;
                    if (position > lastIndex) {
                        presenter.model.setFileIndex(lastIndex);
                    }
                    // The bottom bar gets the new file count before mode 12552 is entered.
                    presenter.updateBottomBar(fileNumber);
                    presenter.setMode(12552);
                }
                break;
            case 13157:
                // Uses the same fallback as a null payload for 13156, again only in mode 12550.
                if (presenter.modeState.getMode() == 12550) {
                    if (presenter.currentGroup != null) {
                        presenter.loadSelectedGroup();
                        break;
                    }
                    presenter.navigateTo(0);
                }
                break;
            case 13160:
                presenter.setMode(12544);
                presenter.view.hideMessage();
                break;
            case 13161:
                // Same progress bump as code 13154, but only in mode 12551 and without sending the
                // protocol message.
                if (presenter.modeState.getMode() == 12551) {
                    // Set max and increment progress
                    presenter.view.setProgressValue(100);
                    presenter.selectionTarget++;
                    presenter.view.setProgressRange(presenter.selectionTarget, presenter.selectionCount);
                    presenter.view.setProgressButtonText(R.string.dialog_26_02);
                }
                break;
            case 13162:
                // The payload must be a boxed Double. It is unboxed and then truncated toward
                // zero, so 42.9 shows as 42.
                presenter.view.setProgressValue((int) (double) event.getPayload());
                break;
            case 13164:
                // The payload must be an ArrayList of file paths; it is passed to the share view
                // as is.
                ArrayList<String> list = (ArrayList<String>) event.getPayload();
                presenter.shareView.showPaths(list);
                break;
            case 13166:
                if (presenter.modeState.getMode() == 12549) {
                    // Kept only in mode 12549, where code 13154 later uses it as the key to the
                    // group to share.
                    presenter.lastActionTime = (Long) event.getPayload();
                }
                break;
            default:
                break;
        }
    }

    private void handleOnlineVideoCallback(EventMessage event) {
        // The payload is unboxed to int before the switch, so every online-video event, including
        // 14167 and 14168, must carry a non-null Integer or this line throws. The status is only
        // logged.
        int status = (int) event.getPayload();
        log("handleOnlineVideoCallback:"+event.getCode()+","+status,2);
        switch (event.getCode()) {
            case 14161:
                // Code 14161 posts a playback state of (false, 0, 1) and then enters mode 12546.
                presenter.postPlaybackState(false, 0, 1);
                presenter.setMode(12546);
                break;
            case 14164:
                // Code 14164 clears loading and zeroes the progress, then maps the mode: 12553
                // goes to 12554 and 12546 goes to 12552. 12551 and 12547 are passed to setMode
                // again unchanged, and any other mode is left alone.
                presenter.isLoading = false;
                presenter.view.setProgress(0);
                switch (presenter.modeState.getMode()) {
                    case 12551:
                        presenter.setMode(12551);
                        break;
                    case 12553:
                        presenter.setMode(12554);
                        break;
                    case 12546:
                        presenter.setMode(12552);
                        break;
                    case 12547:
                        presenter.setMode(12547);
                        break;
                    default:
                        break;
                }
                break;
            case 14167:
                // Clearing isSaving lets frameListener resume, since onFrame drops every frame
                // while it is true.
                presenter.isSaving = false;
                break;
            case 14168:
                presenter.view.hideMessage();
                presenter.postStop();
                presenter.isLoading = false;
                break;
            default:
                break;
        }
    }

    void handleActivityResult(int requestCode, int resultCode, Intent data) {
        log("handleActivityResult:"+requestCode+","+resultCode,2);
        // Only request code 36864 is handled, whatever the result code or data; it returns the
        // mode to 12544.
        if (requestCode == 36864) {
            presenter.setMode(12544);
        }
    }

    ItemPopup.PopupCallback getPopupListener() {
        // popupListener is private, so this getter is how the popup obtains it.
        return popupListener;
    }

    /* Listeners ---------------------------------------------------------------------------------*/

    GallerySingleToolsFragment.ToolsCallback controlBarListener = new GallerySingleToolsFragment.ToolsCallback() {
        /**
         * GalleryTopbar傳回來的事件
         * @param topItem 被選中的topbar的Action
         */
        @Override
        public void onTopBarAction(int topItem) {
            // Item 0 works as back: in mode 12545 or 12546 it leaves the special mode, rebuilds
            // the menu and returns to 12544; otherwise it navigates to destination 0. Items 2 and
            // 3 navigate, 4 and 5 set modes, and 6 opens the thumbnail list; any other item is
            // ignored.
            log("onTopBarClick:"+topItem,2);
            // Handle button press
            switch (topItem) {
                case 0:
                    int state = presenter.modeState.getMode();
                    if (state == 12545 ||
                            state == 12546) {
                        presenter.exitSpecialMode();
                        presenter.setupMenu();
                        presenter.setMode(12544);
                    } else {
                        presenter.navigateTo(0);
                    }
                    break;
                case 2:
                    presenter.navigateTo(1);
                    break;
                case 3:
                    presenter.navigateTo(2);
                    break;
                case 4:
                    presenter.setMode(12547);
                    break;
                case 5:
                    presenter.setMode(12548);
                    break;
                case 6:
                    // The list is rebuilt from the model each time, so it reflects the current
                    // group.
                    presenter.view.setThumbnails(presenter.model.buildMoreList());
                    presenter.view.toggleThumbnails(true);
                    break;
                default:
                    break;
            }
        }

        /**
         * GalleryIndicationBar的按鈕回調
         * @param index 點選的按鈕是前一頁還是後一頁
         */
        @Override
        public void onIndicationAction(int index) {
            log("onIndicationClick:"+index,2);
            // Set before the null checks, so it stays true even when no neighbouring group exists.
            // An index other than 0 or 1 changes nothing else.
            presenter.needsReload = true;
            // Case 0 uses this snapshot taken before the group switch, while case 1 reads the mode
            // again after switching.
            int state = presenter.modeState.getMode();

            switch (index) {
                case 0:
                    //  Navigate to previous group
                    if (presenter.model.getPreviousGroup() == null) {
                        log("previousGroup == null",0);
                        return;
                    }

                    presenter.model.setGroup(presenter.model.getPreviousGroup());
                    presenter.view.resetTools();
                    // The new group opens at its first file. In mode 12546 playback is stopped
                    // rather than entering mode 12552.
                    presenter.model.setFileIndex(0);

                    if (state == 12546) {
                        presenter.postStop();
                    } else {
                        presenter.setMode(12552);
                    }


                    break;
                case 1:
                    //  Navigate to next group
                    if (presenter.model.getNextGroup() == null) {
                        log("nextGroup == null",0);
                        return;
                    }


                    presenter.model.setGroup(presenter.model.getNextGroup());
                    presenter.view.resetTools();
                    presenter.model.setFileIndex(0);
                    if (presenter.modeState.getMode() == 12546) {
                        presenter.postStop();
                    } else {
                        presenter.setMode(12552);
                    }
                    break;
            }
        }

        /**
         * 第二層，大分類底下的小分類
         * @param topItem 大分類
         * @param bottomItem 小分類
         */
        @Override
        public void onBottomBarAction(int topItem, int bottomItem) {
            log("onBottomBarClick:"+topItem+","+bottomItem,2);
            // Handle action
            int position;
            switch (topItem) {
                case 0:
                    // storageCheckEnabled is set to true by completionListener when the snapshot
                    // toast is dismissed.
                    if (presenter.storageCheckEnabled) {
                        presenter.checkFreeSpace();
                    }
                    break;
                case 1:
                    // The value mapped from bottomItem drives both the view zoom and the model's
                    // file number.
                    final int groupPosition = presenter.toPlayMode(bottomItem);
                    presenter.view.setZoom(groupPosition);
                    presenter.model.setFileNumber(groupPosition);
                    break;
                case 2:
                    // The mapped display mode is applied both to the view's aspect and to the
                    // model category.
                    final int displayMode = presenter.toDisplayState(bottomItem);
                    presenter.view.setAspectMode(displayMode);
                    presenter.model.setCategory(displayMode);
                    break;
                case 3:
                    // Move to the previous item of current smallitem
                    position = presenter.model.getFileIndex() - 1;
                    if (position < 0) {
                        position = 0;
                    }
                    presenter.model.setFileIndex(position);
                    presenter.setMode(12552);
                    break;
                case 4:
                    //  Move to the next item of current smallitem
                    position = presenter.model.getFileIndex() + 1;
                    int maxIndex = presenter.model.getFileNumber() - 1;
                    if (position > maxIndex) {
                        position = maxIndex;
                    }
                    presenter.model.setFileIndex(position);
                    presenter.setMode(12552);
                    break;
            }
        }

        /**
         * 底下的小檔部分seek完時的回傳
         * @param progress seek的目前位置嗎？
         */
        @Override
        public void onBottomItemAction(int progress) {
            log("onBottomBarSeekEnd:"+progress,2);
            // The seek value is stored as the file index with no range check, so the caller must
            // keep it within the group.
            presenter.model.setFileIndex(progress);
            presenter.setMode(12552);
        }
    };

    PhotoSource.VideoLoadCallback playbackStateListener = new PhotoSource.VideoLoadCallback() {
        @Override
        public void onVideoLoaded(String fileName, boolean success) {
            // A successful load does nothing. On failure, the current path is passed to
            // isFileNonEmpty before the error file view is shown.
            if (!success) {
                presenter.isFileNonEmpty(presenter.model.getCurrentFilePath());
                presenter.showErrorFile();
            }
        }
    };

    GalleryMediaController.Callback pageListener = new GalleryMediaController.Callback() {
        @Override
        public void onAction(int event, Object... args) {
            // Forwarded unchanged, as in seekListener.onEvent.
            presenter.handleEvent(event, args);
        }

        @Override
        public void onPlayingChanged(boolean isPlaying) {
            // Fullscreen follows the playing state.
            presenter.setFullscreen(isPlaying);
        }

        @Override
        public void onPlayRequested() {
            presenter.setMode(12544);
        }
    };

    MediaController.MediaControllerCallback seekListener = new MediaController.MediaControllerCallback() {
        @Override
        public void onVisibilityChanged(boolean visible) {
            // allowTransition gates audio in frameListener, so audio frames are dropped while the
            // controller is hidden. Becoming visible clears stateFlag, which turns off the
            // swipe-threshold check on frames.
            presenter.setFullscreen(visible);
            presenter.allowTransition = visible;
            if(visible)presenter.stateFlag = false;
        }

        @Override
        public void onEvent(int event, Object... args) {
            presenter.handleEvent(event, args);
        }

        @Override
        public void onPlayPauseClicked() {
            // pendingFlag blocks progress updates in frameListener until onSeek clears it.
            presenter.pendingFlag = true;
            presenter.postPlaybackState(false, 0, 0);
        }

        @Override
        public void onSeek(int position) {
            // Positions arrive in seconds and are stored in milliseconds, so 12 becomes 12000.
            // While loading, the seek is posted with a last argument of 1 and isSaving is cleared
            // so frames flow again. Otherwise stateFlag enables the swipe check and startPosition
            // is recorded as well.
            if (presenter.isLoading) {
                presenter.isSaving = false;
                presenter.pendingFlag = false;
                // lastPosition makes the progress bar ignore frames until one arrives within 500
                // ms of this target.
                presenter.lastPosition = position*1000;
                presenter.postPlaybackState(true, presenter.lastPosition, 1);
                presenter.view.setPlayCoverVisible(true);
            } else {
                presenter.pendingFlag = false;
                presenter.stateFlag = true;
                presenter.lastPosition = position*1000;
                presenter.startPosition = position*1000;
                presenter.postPlaybackState(true, position*1000, 0);
            }
        }

        @Override
        public void onSeekFinished(int position) {
            // Posts the final position without touching lastPosition or the flags.
            presenter.postPlaybackState(true, position*1000, 0);
        }

    };

    private ItemPopup.PopupCallback popupListener = new ItemPopup.PopupCallback() {
        @Override
        public void onItemClicked(int keyId, int itemId) {
            log("onPopupWindowItemClick:"+keyId+","+itemId,2);
            // Handle button action
            switch (keyId) {
                // Information opens a dialog. Delete asks for confirmation first. VR hides the
                // thumbnails, uses itemId as the new category and rebuilds the menu.
                case R.id.SingleMoreList_Information:
                    presenter.showInfoDialog();
                    break;
                case R.id.SingleMoreList_Delete:
                    // Show confirmation dialog
                    DialogHelper.showConfirmDialog(presenter.view, new DialogHelper.Callback() {
                                @Override
                                public void onConfirm() {
                                    // The confirmation enters delete mode 12550 only from modes
                                    // 12544 or 12545; that is the mode in which codes 13156 and
                                    // 13157 act.
                                    if (presenter.modeState.getMode() == 12544
                                            || presenter.modeState.getMode() == 12545) {
                                        // Set mode to deleting
                                        presenter.setMode(12550);
                                    }
                                }

                                @Override
                                public void onCancel() {

                                }
                            },
                            true, 0, true,
                            // Message, option and button top bottom labels
                            presenter.view.getResources().getString(R.string.dialog_34_00),
                            presenter.view.getResources().getString(R.string.dialog_34_01),
                            new String[]{
                                    presenter.view.getResources().getString(R.string.dialog_34_02),
                                    presenter.view.getResources().getString(R.string.dialog_34_03)
                            }
                    );
                    break;
                case R.id.SingleMoreList_VR:
                    presenter.view.toggleThumbnails(false);
                    presenter.model.setCategory(itemId);
                    presenter.setupMenu();
                    break;
            }
        }

        @Override
        public void onDismissed() {
            log("onPopupWindowDismiss",2);
        }
    };

    CustomProgressLayout.ProgressCallback progressListener = new CustomProgressLayout.ProgressCallback() {
        @Override
        public void onCancel() {
            // Cancelling the progress layout confirms the selection made so far.
            presenter.confirmSelection();
        }
    };

    BitmapSaver.SaveCallback snapshotListener = new BitmapSaver.SaveCallback() {
        @Override
        public void onSaved(boolean success, VideoRecord photoRecord) {
            // On success, the saved record is posted on the event bus under code 13057. The toast
            // is created through runOnUiThread, whichever thread calls onSaved.
            if (success) {
                EventMessage photoMessage = new EventMessage(13057);
                photoMessage.setPayload(photoRecord);
                EventBusHelper.post(photoMessage);
                presenter.view.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        presenter.view.showToastWithCallback(completionListener);
                    }
                });
            } else {
                log("onSnapshotEnd:false",0);
            }
        }
    };

    private ThumbnailToast.OnDismissListener completionListener = new ThumbnailToast.OnDismissListener() {
        @Override
        public void onDismiss() {
            // Re-enables the free-space check used by bottom-bar item 0.
            presenter.storageCheckEnabled = true;
            // In mode 12545 with dismissed set, message 0 is shown once and the flag is cleared.
            // In mode 12546 while loading, the cover is shown and a playback state of (false, 0,
            // 1) is posted.
            if (presenter.modeState.getMode() == 12545 && presenter.dismissed) {
                presenter.view.showMessage(0);
                presenter.dismissed = false;
            } else if (presenter.modeState.getMode() == 12546) {
                if (presenter.isLoading) {
                    presenter.dismissed = false;
                    presenter.view.setPlayCoverVisible(true);
                    presenter.postPlaybackState(false, 0, 1);
                }
            }
        }
    };

    ShareView.DismissListener refreshListener = new ShareView.DismissListener() {
        @Override
        public void onDismiss() {
            presenter.shareView.dismissDialog();
            // Closing the share view returns to mode 12544.
            presenter.setMode(12544);
        }
    };

    Protocol.OnlineVideoFrameListener frameListener = new Protocol.OnlineVideoFrameListener() {

        @Override
        public void onFrame(final Protocol.Frame frame) {
            int duration;
            // Every frame is dropped while a save is running. When stateFlag is set, frames that
            // isSwipeBeyondThreshold accepts for their timestamp are dropped too.
            if (presenter.isSaving) return;
            if(presenter.stateFlag){
                if(presenter.isSwipeBeyondThreshold((int) frame.pts))return;
            }
            // Type 1 frames are drawn as video; any other type is played as audio, but only while
            // allowTransition is true.
            if(frame.type == 1){
                presenter.view.playRawVideo(frame.data);

                int dur = presenter.model.getCurrentDuration();
                if(dur <= 0){
                    duration = 0;
                }else{
                    // Example: pts 30000 with a duration of 1000 gives step 30. A zero or negative
                    // duration gives 0, which avoids dividing by zero.
                    duration = (int) (frame.pts/dur);
                }
                // Copied into a final local so the UI runnable can capture it.
                final int step = duration;
                presenter.view.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Skipped while a play/pause request is pending.
                        if (!presenter.pendingFlag) {
                            log("frame PTS : " + frame.pts + " , dlLatestSeekPosition: " + presenter.lastPosition,4);
                            // A lastPosition of -1 means no seek is pending. Otherwise only a
                            // frame within 500 ms either side is accepted: for a target of 12000,
                            // pts 11600 passes and 11400 is ignored.
                            if (presenter.lastPosition < 0 ||
                                    frame.pts >= presenter.lastPosition - 500L && frame.pts <= presenter.lastPosition + 500) {
                                // Once a frame matches, later frames update the progress freely.
                                presenter.lastPosition = -1;/*no longer require to track seek position*/
                                presenter.view.setProgress(step);
                            }
                        }
                    }
                });
            }else if(presenter.allowTransition){
                presenter.view.playAudio(frame.data);
            }
        }
    };

    View.OnClickListener recordClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Entering mode 12545 here is what completionListener and top-bar item 0 later check
            // for.
            presenter.setMode(12545);
        }
    };

    View.OnClickListener stopClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Stop navigates to destination 4.
            presenter.navigateTo(4);
        }
    };

    AutoHideTimer.AutoHideCallback autoHideListener = new AutoHideTimer.AutoHideCallback() {
        @Override
        public void onAutoHide(int remain) {
            // Only acts while thumbnails are shown: they are hidden, then rebuilt from the model
            // and shown again 100 ms later via a post on the SP_Anchor view.
            if (presenter.view.hasThumbnails()) {
                presenter.view.toggleThumbnails(false);
                presenter.view.findViewById(R.id.SP_Anchor).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Show the header again after a short delay
                        presenter.view.setThumbnails(presenter.model.buildMoreList());
                        presenter.view.toggleThumbnails(true);
                    }
                }, 100);
            }
        }
    };
}
