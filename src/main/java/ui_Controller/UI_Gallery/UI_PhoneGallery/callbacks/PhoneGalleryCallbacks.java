/*
 * Routes event messages, activity results and view callbacks for the phone gallery onto one shared
 * PhoneGalleryPresenter, whose mode index, counters, selected ids, tab index, file cache and view
 * every handler reads and writes. onMessage dispatches on the message code and updates the
 * presenter's view and mode index, and several handlers return the mode to 12288 when their work
 * completes. The pager, title bar, progress, share-dismiss, click and import listeners are held as
 * fields and handed out as they are or through getters. Many of them act only when the mode index
 * holds a particular value, so the order in which events arrive decides which actions take effect.
 */
package ui_Controller.UI_Gallery.UI_PhoneGallery.callbacks;

import GeneralFunction.GreenDAO.Gallery;
import GeneralFunction.GreenDAO.Group;
import GeneralFunction.Logger;
import GeneralFunction.DialogHelper;
import GeneralFunction.events.EventMessage;
import GeneralFunction.media.MediaGroup;

import app.ability.AbilityInterface;
import app.ability.Protocol;

import android.content.Intent;
import android.view.View;

import com.medion.panorama360.R;

import java.util.ArrayList;

import ui_Controller.CustomProgressLayout.CustomProgressLayout;
import ui_Controller.UI_Gallery.CustomViews.CustomViewPager.adapter.GalleryPagerAdapter;
import ui_Controller.UI_Gallery.CustomViews.SelectLayout.View.CustomSelectTitleBar;
import ui_Controller.shareview.ShareView;

/**
 * Handles event messages and UI callbacks for the phone gallery.
 */
class PhoneGalleryCallbacks {
    /**
     * Sends the message to Logger under a fixed source name; the int tag is forwarded unchanged.
     */
    private void log(String message, int tag) {
		Logger.log("UI_PhoneGalleryCallbacks", message, tag);
	}

    // ============================================================
    // Fields
    // ============================================================

    private PhoneGalleryPresenter presenter;

    // ============================================================
    // Constructor
    // ============================================================

    PhoneGalleryCallbacks(PhoneGalleryPresenter presenter) {
        // Every handler and listener below reads and mutates this one presenter, so this class
        // keeps no state of its own beyond the listener fields.
        this.presenter = presenter;
    }

    // ============================================================
    // Message Handling
    // ============================================================

    /**
     * Handles all incoming event messages.
     */
    void onMessage(EventMessage message) {
        // Messages are ignored while in this mode
        if (presenter.modeState.getIndex() == 12543) {
            // Returning here drops the message entirely rather than queuing it, so anything sent
            // while the mode index is 12543 is lost.
            return;
        }

        // The switch has no default branch, so codes not listed here pass through with no effect.
        int eventCode = message.getCode();
        switch (eventCode) {
            case 12838:
            case 13188:
                // Both codes share one reset: thumbnail loading is flagged off, progress is
                // cleared, paging is re-enabled, tab 0 gets a null gallery and the mode returns to
                // 12288.
                presenter.thumbnailDownloading = false;
                presenter.resetProgress();
                presenter.view.setPagingEnabled(true);
                presenter.view.hideHint();
                presenter.view.setItemGallery(0, null);
                presenter.modeState.setIndex(12288);
                break;

            case 8961:
                // The payload is cast to Integer and unboxed, so any other type throws
                // ClassCastException and a null payload throws NullPointerException.
                int mode = (int) message.getPayload();
                presenter.handleModeChange(mode);
                break;

            case 13329:
                handlePrepareDatabase();
                break;

            case 13159:
                handleUpdateDatabase(message);
                break;

            case 13160:
                handleThumbnailData(message);
                break;

            case 13161:
                handleUpdateCacheGallery(message);
                break;

            case 13163:
                // A folder's files were taken into its gallery: the phone and snapshot tabs reload.
                presenter.view.setItemGallery(1, presenter.fileCache.getGallery(1L));
                presenter.view.setItemGallery(2, presenter.fileCache.getGallery(2L));
                break;

            case 13153:
                // Each such message counts one finished item: the bar is filled and pendingCount
                // is shown against selectedCount; starting from a pendingCount of 0, the third
                // message with selectedCount 5 shows 3 against 5.
                presenter.view.setProgressValue(100);
                presenter.pendingCount++;
                presenter.view.updateProgress(presenter.pendingCount, presenter.selectedCount);
                break;

            case 13157:
                handleUpdateGalleryInfo(message);
                break;

            case 13155:
                // In mode 12297 the message only moves the mode to 12298 and leaves progress
                // untouched; from any other mode it resets progress and moves to 12289.
                if (presenter.modeState.getIndex() == 12297) {
                    presenter.modeState.setIndex(12298);
                    break;
                }
                presenter.resetProgress();
                presenter.modeState.setIndex(12289);
                break;

            case 13162:
                int currentMode = presenter.modeState.getIndex();
                if (currentMode == 12290 ||
                    currentMode == 12294) {
                    // Percentages count only in modes 12290 and 12294 and only once shareStarted
                    // is set; the payload must be a Double and is truncated, so 47.9 shows as 47.
                    double percentage = (double) message.getPayload();
                    if (presenter.shareStarted) {
                        presenter.view.setProgressValue((int) percentage);
                    }
                }
                break;

            case 13154:
                handleCopyMoveCompleted(message);
                break;

            case 13166:
                handleAddSelectedGallery(message);
                break;

            case 13164:
                handleSetSelectedGallery(message);
                break;

            case 13165:
                handleImportComplete(message);
                break;

            case 13156:
                // Reserved
                break;
        }
    }

    // ============================================================
    // Event Handlers
    // ============================================================

    private void handlePrepareDatabase() {
        // Cached gallery 0 decides the path: with none cached the mode becomes 12295 and a
        // database download is requested; otherwise that gallery is loaded, thumbnail loading
        // continues and the progress view is hidden.
        Gallery cachedGallery = presenter.fileCache.getGallery(0L);
        boolean isEmpty = cachedGallery == null;

        if (isEmpty) {
            presenter.modeState.setIndex(12295);
            presenter.requestDbDownload();
        } else {
            presenter.loadGallery(cachedGallery);
            presenter.loadNextThumbnail();
            presenter.view.setProgressVisible(false);
        }
    }

    private void handleUpdateDatabase(EventMessage message) {
        // Gallery 0 in the cache is reset before the payload is shown on tab 0 and loaded into the
        // presenter, and the mode then returns to 12288.
        presenter.fileCache.resetGallery(0);
        Gallery database = (Gallery) message.getPayload();
        presenter.view.setItemGallery(0, database);
        presenter.loadGallery(database);
        presenter.loadNextThumbnail();
        presenter.modeState.setIndex(12288);
    }

    private void handleThumbnailData(EventMessage message) {
        // advanceThumbnail runs before the payload is read; the received group goes to whichever
        // tab tabIndex names, not necessarily tab 0.
        presenter.advanceThumbnail();
        MediaGroup group = (MediaGroup) message.getPayload();
        presenter.view.setItemGroup(presenter.tabIndex, group.getGroup());
    }

    private void handleUpdateCacheGallery(EventMessage message) {
        // The payload must be a list with at least two Gallery entries: entry 0 goes to tab 0 and
        // entry 1 to tab 1; fewer entries throw IndexOutOfBoundsException.
        ArrayList galleries = (ArrayList) message.getPayload();
        presenter.view.setItemGallery(0, (Gallery) galleries.get(0));
        presenter.view.setItemGallery(1, (Gallery) galleries.get(1));
        presenter.view.setProgressButtonText(R.string.dialog_26_02);
    }

    private void handleUpdateGalleryInfo(EventMessage message) {
        Gallery gallery = (Gallery) message.getPayload();
        presenter.view.setItemGallery(presenter.tabIndex, gallery);
        presenter.modeState.setIndex(12288);
    }

    private void handleCopyMoveCompleted(EventMessage message) {
        // Clearing shareStarted stops later percentage messages from moving the bar, and
        // pendingCount is set equal to selectedCount so the counter reads as complete.
        presenter.shareStarted = false;
        Gallery gallery = (Gallery) message.getPayload();
        presenter.pendingCount = presenter.selectedCount;
        presenter.view.setItemGallery(1, gallery);
        presenter.view.setProgressButtonText(R.string.dialog_26_02);

        int mode = presenter.modeState.getIndex();
        // Only in mode 12292 are the file paths of the selected ids passed to the action handler.
        if (mode == 12292) {
            presenter.actionHandler.showPaths(presenter.fileCache.getFilePaths(presenter.selectedIds));
        }

        // In every mode a refresh command with argument 3 is sent through the AbilityInterface
        // singleton after the view update.
        Protocol.RefreshCommand cacheCommand = new Protocol.RefreshCommand(3);
		AbilityInterface.getInstance().sendMessage(cacheCommand);
    }

    private void handleAddSelectedGallery(EventMessage message) {
        int mode = presenter.modeState.getIndex();
        if (mode == 12292) {
            // Ids are collected only in mode 12292 and only if absent, so duplicates are ignored;
            // the payload must be a Long.
            long index = (long) message.getPayload();
            if (!presenter.selectedIds.contains(index)) {
                presenter.selectedIds.add(index);
            }
        }
    }

    private void handleSetSelectedGallery(EventMessage message) {
        // Unlike handleCopyMoveCompleted, the payload list goes to showPaths as it is, with no
        // mode check.
        ArrayList items = (ArrayList) message.getPayload();
        presenter.actionHandler.showPaths(items);
    }

    private void handleImportComplete(EventMessage message) {
        // The payload is not read; the message only returns the mode to 12288.
        presenter.modeState.setIndex(12288);
    }


    // ============================================================
    // Activity Result Handling
    // ============================================================

    void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 36864 is handled, and resultCode and data are not read, so the
        // selection is cleared and the mode reset whatever the result.
        switch (requestCode) {
            case 36864:
                presenter.selectedIds.clear();
                presenter.modeState.setIndex(12288);
                break;
        }
    }

    // ============================================================
    // User Interaction Handlers
    // ============================================================

    void setCurrentId(int id) {
        // tabIndex chooses the tab that the message handlers and listeners act on, such as where
        // thumbnail groups and gallery info are shown.
        presenter.tabIndex = id;
    }

    // ============================================================
    // Pager Listener
    // ============================================================

    private GalleryPagerAdapter.PagerListener pagerListener = new GalleryPagerAdapter.PagerListener() {
        @Override
        public void onScrollStateChanged(int mode) {
            // A scroll state of 1 forces mode 12289; other states leave the mode unchanged.
            if (mode == 1) {
                presenter.modeState.setIndex(12289);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // The page position is passed to the view as the select count before the group list is
            // refreshed.
            presenter.view.setSelectCount(position);
            presenter.refreshGroupList();
        }

        @Override
        public void onScrollingChanged(boolean condition) {
            presenter.view.setSelectEnabled(condition);
        }

        @Override
        public void onGridScrolled(int position) {
            // Thumbnail loading follows the grid scroll only on tab 0; the int tabIndex is widened
            // to compare with 0L.
            if (presenter.tabIndex == 0L) {
                presenter.continueThumbnailAt(position);
            }
        }

        @Override
        public void onGroupClicked(Group group) {
            log("onFragmentGridViewItemClick:" + group.getIndex() + "," + presenter.modeState.getIndex(), 1);
            // saveTab runs on every click, but the group is stored and opened only in mode 12288;
            // before the mode change the current tab's item state is saved as the cache's file
            // index, which onGridReady later reads back.
            presenter.saveTab();
            if (presenter.modeState.getIndex() == 12288) {
                presenter.currentGroup = group;
                presenter.fileCache.setFileIndex(presenter.view.getItemState(presenter.tabIndex));
                presenter.applyModeChange(0);
            }
        }

        @Override
        public void onGroupLongClicked() {
            if (presenter.modeState.getIndex() == 12288) {
                // A long click switches to mode change 1 only from mode 12288; in any other mode
                // it is ignored.
                presenter.applyModeChange(1);
            }
        }

        @Override
        public void onGridReady() {
            // A positive file index saved by onGroupClicked becomes the item count of the current
            // tab and is then cleared to 0, so it is applied once; zero or negative values do
            // nothing.
            int count = presenter.fileCache.getFileIndex();
            if (count > 0) {
                presenter.view.setItemCounts(presenter.tabIndex, count);
                presenter.fileCache.setFileIndex(0);
            }
        }
    };

	GalleryPagerAdapter.PagerListener getPagerListener()
	{
		return pagerListener;
	}

	// ============================================================
    // Title Bar Callback
    // ============================================================

    private CustomSelectTitleBar.SelectLayoutCallback titleBarListener = new CustomSelectTitleBar.SelectLayoutCallback() {
        @Override
        public void onItemClicked(int buttonIndex) {
            // Button 0 returns to mode 12288 from any mode; buttons 1, 2, 3 and 5 act only in mode
            // 12289, and button 4 checks 12289 only when its dialog is confirmed, not when it
            // opens.
            switch (buttonIndex) {
                case 0:
                    if (presenter.modeState.getIndex() != 12288) {
                        presenter.modeState.setIndex(12288);
                    }
                    break;

                case 1:
                    if (presenter.modeState.getIndex() == 12289) {
                        presenter.view.selectAll(presenter.tabIndex);
                    }
                    break;

                case 2:
                    if (presenter.modeState.getIndex() == 12289) {
                        presenter.modeState.setIndex(12290);
                    }
                    break;

                case 3:
                    // checkShareItems runs on the current tab's groups before the mode is checked,
                    // so it is called even outside mode 12289.
                    if (presenter.checkShareItems(presenter.view.getGroups(presenter.tabIndex))) {
                        if (presenter.modeState.getIndex() == 12289) {
                            presenter.modeState.setIndex(12291);
                        }
                    }
                    break;

                case 4:
                    ArrayList<MediaGroup> entries = presenter.buildItems(
                        presenter.view.getGroups(presenter.tabIndex));
                    // totalCount picks the dialog text: above 1 it uses dialog_33_01, otherwise
                    // dialog_34_01, so 3 files give dialog_33_01 while 1 or 0 give dialog_34_01.
                    int totalCount = presenter.countFiles(entries);

                    String singular = presenter.view.getResources().getString(R.string.dialog_34_01);
                    String message = totalCount > 1
                        ? presenter.view.getResources().getString(R.string.dialog_33_01)
                        : singular;

                    // Cancel leaves the mode as it is; the two button labels are dialog_33_02 and
                    // dialog_33_03 and the title is dialog_33_00.
                    DialogHelper.showDialog(presenter.view, new DialogHelper.DialogListener() {
                        @Override
                        public void onConfirm() {
                            if (presenter.modeState.getIndex() == 12289) {
                                presenter.modeState.setIndex(12293);
                            }
                        }
                        @Override
                        public void onCancel() {}
                    }, true, 0,
                    true,
                        presenter.view.getResources().getString(R.string.dialog_33_00),
                        message,
                        new String[] {
                            presenter.view.getResources().getString(R.string.dialog_33_02),
                            presenter.view.getResources().getString(R.string.dialog_33_03)
                        });
                    break;

                case 5:
                    if (presenter.modeState.getIndex() == 12289) {
                        presenter.modeState.setIndex(12296);
                    }
                    break;
            }
        }
    };

    // ============================================================
    // Progress Callback
    // ============================================================

    private CustomProgressLayout.ProgressCallback progressListener = new CustomProgressLayout.ProgressCallback() {
        @Override
        public void onCancel() {
            // Cancelling the progress layout hands off to exitCurrentMode, leaving the choice of
            // what to undo to the presenter.
            presenter.exitCurrentMode();
        }
    };

    // ============================================================
    // Share view dismiss listener
    // ============================================================

    ShareView.DismissListener galleryViewListener = new ShareView.DismissListener() {
        @Override
        public void onDismiss() {
            // Dismissing the share view always returns to mode 12289, whatever mode it was opened
            // from.
            presenter.modeState.setIndex(12289);
        }
    };

    // ============================================================
    // Click listener
    // ============================================================

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // A click applies mode change 2 only from mode 12288.
            if (presenter.modeState.getIndex() == 12288) {
                presenter.applyModeChange(2);
            }
        }
    };

    // ============================================================
    // SisHandler.Callback listener
    // ============================================================

    SisHandler.Callback importListener = new SisHandler.Callback() {
        @Override
        public void onTotalCounted(int total) {
            // Unlike the other import callbacks, onTotalCounted calls setProgress directly rather
            // than through runOnUiThread.
            presenter.setProgress(total);
        }

        @Override
        public void onFileStarted(int progress, int current) {
            presenter.view.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Each new file resets the bar to 0 before its counters are shown.
                    presenter.view.setProgressValue(0);
                    presenter.view.updateProgress(progress, current);
                }
            });
        }

        @Override
        public void onProgress(final int percentage) {
            presenter.view.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    presenter.view.setProgressValue(percentage);
                }
            });
        }

        @Override
        public void onFileDone(String filename, int count, int total) {
            log("SIS onComplete:" + filename + "," + count + "," + total, 1);

            presenter.view.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    presenter.view.updateProgress(count, total);
                    // When count equals total the last file is done: the button text changes and
                    // batchLoader is released; count 4 of total 4 triggers it, 3 of 4 does not.
                    if (count == total) {
                        presenter.view.setProgressButtonText(R.string.dialog_26_02);
                        presenter.batchLoader = null;
                    }
                }
            });
        }

        @Override
        public void onFinished() {
            log("SIS onCancelDone", 1);

            presenter.view.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // On the UI thread the progress view is hidden, batchLoader is released, tab 1
                    // is reloaded from cached gallery 1 and the mode returns to 12288.
                    presenter.view.setProgressVisible(false);
                    presenter.batchLoader = null;
                    Gallery sisGallery = presenter.fileCache.getGallery(1L);
                    presenter.view.setItemGallery(1, sisGallery);
                    presenter.modeState.setIndex(12288);
                }
            });
        }

        @Override
        public void onFileError(String error) {
            // Errors are only logged; the mode and progress view are left as they are.
            log("SIS onError:" + error, 1);
        }
    };

    // ============================================================
    // Getters
    // ============================================================

	CustomSelectTitleBar.SelectLayoutCallback getTitleBarListener()
	{
		// Each listener is created once per callbacks object, so these getters return the same
		// instance on every call.
		return titleBarListener;
	}

	CustomProgressLayout.ProgressCallback getProgressListener()
	{
		return progressListener;
	}
}
