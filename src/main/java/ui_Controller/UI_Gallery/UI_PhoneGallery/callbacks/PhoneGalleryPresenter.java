/*
 * Drives the phone gallery screen. It keeps a numeric mode in an IndexState, and handleModeChange
 * turns each mode value into view changes and event-bus messages for downloading, sharing,
 * deleting, the SIS batch and leaving the screen. PhoneGalleryCallbacks is built with this
 * presenter and receives the forwarded events, activity results and UI listeners.
 * GallerySelection, taken from getInstance, holds the stored tab index, per-group downloaded
 * flags, the thumbnail cursor and the leave target. First-tab thumbnails load one group at a time:
 * loadGallery fills the flags and the flat group list, loadNextThumbnail posts one request, and
 * advanceThumbnail or continueThumbnailAt moves the cursor and asks again.
 */
package ui_Controller.UI_Gallery.UI_PhoneGallery.callbacks;

import GeneralFunction.DialogHelper;
import GeneralFunction.GreenDAO.FileDate;
import GeneralFunction.GreenDAO.Gallery;
import GeneralFunction.GreenDAO.Group;
import GeneralFunction.GreenDAO.MediaFile;
import GeneralFunction.Logger;
import GeneralFunction.events.EventBusHelper;
import GeneralFunction.events.EventMessage;
import GeneralFunction.e.bundle.ActivityMessage;
import GeneralFunction.e.request.ActionRequest;
import GeneralFunction.file.FileUtils;
import GeneralFunction.media.MediaGroup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.ability.AbilityInterface;
import ability.protocol.command.StatusCommand;

import com.medion.panorama360.R;

import java.util.ArrayList;

import ui_Controller.CustomProgressLayout.CustomProgressLayout;
import ui_Controller.UI_Gallery.CustomViews.CustomTabLayout.View.CustomTabLayout;
import ui_Controller.UI_Gallery.CustomViews.CustomViewPager.adapter.GalleryPagerAdapter;
import ui_Controller.UI_Gallery.CustomViews.SelectLayout.View.CustomSelectTitleBar;
import ui_Controller.UI_Gallery.UI_PhoneGallery.UI_PhoneGalleryController;
import ui_Controller.UI_Gallery.UI_PhoneGallery.model.IndexState;
import ui_Controller.config.PathConfig;
import ui_Controller.settings.GallerySelection;
import ui_Controller.shareview.ShareView;

public class PhoneGalleryPresenter {

    //region Data members
    //UI
    UI_PhoneGalleryController view;
    /**
     * Built with this presenter; it supplies the listeners handed to ShareView, the pager, the
     * title bar and the progress layout, and it receives every event and activity result this
     * class forwards.
     */
    private PhoneGalleryCallbacks pageHelper;
    /**
     * Null until mode 12296 first runs. After that it holds the latest batch, and
     * handleBackPressed and exitCurrentMode check it for null to decide between cancelling and
     * leaving.
     */
    SisHandler batchLoader;
    //Data
    int tabIndex = 0;
    /**
     * Shared store for the current tab (through setSelectedCount/getSelectedCount), the per-group
     * downloaded flags (setSelected/isSelected), the thumbnail cursor (getGroupIndex) and the
     * leave target (setTotal/getTotal).
     */
    GallerySelection fileCache;
    /**
     * Current mode value. handleBackPressed, exitCurrentMode and loadNextThumbnail read it, and
     * several paths move it on with setIndex.
     */
    IndexState modeState;
    //Share / delete
    int selectedCount = 0;
    /**
     * Shown against selectedCount in the progress view. exitCurrentMode returns to 12288 only when
     * the two are equal.
     */
    int pendingCount = 0;
    /**
     * True while one thumbnail request is out. Only setCurrentThumbnail clears it, so a second
     * loadNextThumbnail call is rejected until the cursor moves, and mode 12297 will not advance
     * while it is set.
     */
    boolean thumbnailDownloading = false;
    /**
     * Set only by a checkShareItems call that passes: true when the selection has a type-1 group.
     * Mode 12291 then picks showMedia mode 2 instead of 1.
     */
    private boolean hasImages = false;
    //Status warning
    private boolean limitWarningShown = false;
    boolean shareStarted = false;
    //ui
    ShareView actionHandler;
    Group currentGroup;
    ArrayList<Integer> titleResIds;
    ArrayList<Long> selectedIds;
    /**
     * Flat list of the first tab's groups in the same order as the downloaded flags, so a flag
     * index and a position in this list name the same group.
     */
    private ArrayList<Group> groups;
    //endregion

    public PhoneGalleryPresenter(UI_PhoneGalleryController view, long index) {

        this.view = view;
        // Must be built before ShareView, because ShareView takes its galleryViewListener.
        pageHelper = new PhoneGalleryCallbacks(this);
        //Data
        fileCache = GallerySelection.getInstance();
        modeState = new IndexState();

        //ui
        actionHandler = new ShareView(this.view, pageHelper.galleryViewListener);
        titleResIds = new ArrayList<>();
        titleResIds.add(R.string.gallery_00_00);
        titleResIds.add(R.string.gallery_00_01);
        titleResIds.add(R.string.gallery_08_02);
        selectedIds = new ArrayList<>();
        // The long index is narrowed to int; -1 means no position was passed in.
        loadSavedPosition((int) index);
    }

    private void log(String s, int level) {

        Logger.log("UI_PhoneGalleryPresenter", s, level);
    }

    //Lifecycle

    public void refreshView() {

        // The value stored by saveTab or loadSavedPosition drives both the tab strip and the
        // pager, so the two always show the same page.
        int selectedIndex = fileCache.getSelectedCount();

        view.setTabIndex(selectedIndex);
        view.setCurrentPage(selectedIndex);
    }

    /**
     * The back key does something different in each mode. Modes not listed go to 12288, 12291 goes
     * back to 12289, and 12288 itself starts leaving with target 2. handleModeChange(12298) reads
     * that 2 and opens the settings page.
     */
    public void handleBackPressed() {

        final int mode = modeState.getIndex();

        log("handleBackPressed:" + mode, 2);

        switch (mode) {
            case 12288:
                applyModeChange(2);
                break;
            case 12543:
                break;
            case 12290:
            case 12294:
                exitCurrentMode();
                break;
            case 12291:
                modeState.setIndex(12289);
                break;
            case 12292:
                cancelShare();
                break;
            case 12293:
            case 12295:
            case 12297:
            case 12298:
                break;
            // The back key leaves mode 12296 only when a batch exists; exitCurrentMode then
            // cancels that batch.
            case 12296:
                if (batchLoader != null)
                    exitCurrentMode();
                break;
            default:
                modeState.setIndex(12288);
                break;
        }
    }

    public void onResume() {

        // The camera tab's grid reads the thumbnail flags when it is drawn, before the camera answers.
        loadGallery(fileCache.getGallery(0L));
        // Sets every item's check state at once: unchecked when Wi-Fi or WFD is connected, checked
        // otherwise.
        updateDownloadState();
        refreshView();
        // Category 1 pairs with the download folder and category 2 with the image folder. Each
        // reply arrives later as event 13163.
        requestHardRefresh(1L, PathConfig.downloadPath);
        requestHardRefresh(2L, PathConfig.imageFolder);
    }

    /**
     * Drops only the pending select state set by enterSelectMode; any other mode is left as it is.
     */
    public void resetPendingState() {

        if (modeState.getIndex() == 12543)
            modeState.setIndex(12288);
    }

    /** The screen is gone: a running SIS batch stops. */
    public void finish() {

        if (batchLoader != null)
            batchLoader.cancel();
    }

    public void enterSelectMode() {

        modeState.setIndex(12543);
    }

    private void updateDownloadState() {

        if (AbilityInterface.getInstance().isWifiOrWfdConnected()) {

            // Posted only while connected, before the check marks are cleared.
            EventBusHelper.post(new ActionRequest(0, 0, 0, null));

            view.setAllItemsChecked(false);
        } else {
            view.setAllItemsChecked(true);
        }
    }

    //Tab action

    void requestDbDownload() {

        log("downloadDB", 1);
        EventBusHelper.post(new EventMessage(13063));
    }

    /** The files of the folder its gallery lacks are added; 13163 answers. */
    private void requestHardRefresh(long category, String folder) {

        EventMessage message = new EventMessage(13064);
        message.getExtras().putLong("category", category);
        message.getExtras().putString("path", folder);
        EventBusHelper.post(message);
    }

    /**
     * Stores the total in selectedCount and shows pendingCount of selectedCount. For example, 7
     * files gives "0/7" when pendingCount is 0.
     */
    private void startDownloadProgress(int size) {

        selectedCount = size;
        view.setProgressVisible(true);
        view.updateProgress(pendingCount, selectedCount);
        view.setProgressButtonText(R.string.dialog_26_01);
        view.setProgressValue(0);
    }

    /**
     * Unlike startDownloadProgress, shows 0 of i without storing i, so exitCurrentMode does not
     * compare against it.
     */
    void setProgress(int i) {
        view.setProgressVisible(true);
        view.updateProgress(0, i);
        view.setProgressButtonText(R.string.dialog_26_01);
        view.setProgressValue(0);
    }

    /**
     * Zeroes both counters, so the next exitCurrentMode sees them as equal.
     */
    void resetProgress() {

        view.setProgressVisible(false);
        pendingCount = 0;
        selectedCount = 0;
        view.setProgressValue(0);
    }

    //region Check show/handle restrictions according to selection

    private void updateFirstTabActions() {

        if (tabIndex == 0)
            view.setDownloadVisible(true);
        else
            view.setDownloadVisible(false);
    }

    private void updateSecondTabActions() {

        if (tabIndex == 1)
            view.setSisVisible(true);
        else
            view.setSisVisible(false);
    }

    /**
     * Checks whether the selected groups can be shared, and shows a dialog
     * with the reason if they can't.
     *
     * @return true if items can be shared, else false
     */
    boolean checkShareItems(final ArrayList<Group> groups) {

        // Types 0 and 2 are counted together and type 1 separately; other types are only logged.
        // The branches are tried in order. Any mix of both kinds is refused (dialog_30_01). Ten or
        // more of the other kind are refused (dialog_28_01). Any type-1 group on the first tab is
        // refused (dialog_31_01). Two or more type-1 groups on another tab are refused
        // (dialog_29_01). For example, one type-1 group on tab 1 passes and sets hasImages to
        // true.
        int type1Count = 0;
        int otherTypeCount = 0;
        int type;
        boolean status;
        String str = null;
        boolean toSlave = false;
        for (Group group : groups) {
            type = group.getFileType();
            switch (type) {

                case 0:
                    otherTypeCount++;
                    break;

                case 1:
                    type1Count++;
                    break;

                case 2:
                    otherTypeCount++;
                    break;

                default:
                    log("checkShareItem not handled type:" + type, 2);
                    break;
            }
        }

        if (type1Count > 0 && otherTypeCount > 0) {

            str = view.getResources().getString(R.string.dialog_30_01);
            status = false;
            toSlave = true;
        } else if (otherTypeCount > 9) {

            str = view.getResources().getString(R.string.dialog_28_01);
            status = false;
            toSlave = true;
        } else if (type1Count >= 1 && tabIndex == 0) {
            str = view.getResources().getString(R.string.dialog_31_01);
            status = false;
            toSlave = true;
        } else if (type1Count > 1 && tabIndex != 0) {
            str = view.getResources().getString(R.string.dialog_29_01);
            status = false;
            toSlave = true;
        } else {
            hasImages = type1Count != 0;
            status = true;
        }

        // One dialog, with the reason string chosen above, is shown for every refusal; a pass
        // shows nothing.
        if (toSlave)
            DialogHelper.showDialog(view, null, null, true, 0, true,
                    view.getResources().getString(R.string.dialog_28_00),
                    str, view.getResources().getString(R.string.dialog_28_02));

        return status;
    }

    //endregion

    /**
     * Manage the actions and conditions on for select menu item
     */
    void refreshGroupList() {

        final ArrayList<Group> groupList = view.getGroups(tabIndex);

        //Checking
        boolean rs = tabIndex == 0 && checkDownloadLimit(groupList);
        boolean iS = hasBrokenFiles(groupList);
        boolean isMove = allFilesViewable(groupList);

        //First tab
        if (tabIndex == 0L) {

            // On the first tab, delete and share are enabled only for a non-empty selection that
            // passes both checks, and move is always off. On the second tab, share is always off
            // and move also needs allFilesViewable.
            if (rs || iS || groupList.size() <= 0) {

                // An empty selection clears the hint flag on both tabs, so the next bad selection
                // shows its hint again. On the second tab, a valid selection does not clear it.
                if (groupList.size() == 0)
                    limitWarningShown = false;

                view.setSelectDeleteEnabled(false);
                view.setSelectShareEnabled(false);
            } else {
                limitWarningShown = false;

                view.setSelectDeleteEnabled(true);
                view.setSelectShareEnabled(true);
            }
            view.setSelectMoveEnabled(false);

        } else { //Second tab

            if (iS || groupList.size() <= 0) {

                if (groupList.size() == 0)
                    limitWarningShown = false;

                view.setSelectDeleteEnabled(false);
                view.setSelectMoveEnabled(false);
            } else {
                if (isMove)
                    view.setSelectMoveEnabled(true);
                else
                    view.setSelectMoveEnabled(false);
                view.setSelectDeleteEnabled(true);
            }
            view.setSelectShareEnabled(false);
        }
    }

    /**
     * Adds up the size of every selected group. It returns true when storage lacks room for that
     * total (showStartHint) or when the total reaches 2^30 bytes (showStopHint). The free-space
     * test runs first, so a selection failing both shows only showStartHint.
     */
    private boolean checkDownloadLimit(final ArrayList<Group> groupList) {

        long total = 0;

        for (Group group : groupList) {

            total += fileCache.getGroupTotalFileSize(group);
        }

        log("checkDownloadLimit:" + total, 2);
        if (!FileUtils.hasFreeSpace(total, PathConfig.STORAGE_PATH)) {

            if (!limitWarningShown) {
                view.showStartHint();
                limitWarningShown = true;
            }

            return true;
        } else if (total >= 1073741824L) {

            if (!limitWarningShown) {
                view.showStopHint();
                limitWarningShown = true;
            }

            return true;
        } else
            return false;
    }

    /**
     * Returns on the first broken file, showing the selection hint once per flag reset.
     */
    private boolean hasBrokenFiles(final ArrayList<Group> groups) {

        for (Group grp : groups) {

            for (MediaFile file : grp.getFileList()) {

                if (file.getIsBroken()) {

                    if (!limitWarningShown) {
                        view.showSelectionHint();
                        limitWarningShown = true;
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The break leaves only the inner loop, so later groups are still scanned; the result stays
     * false once any restricted file is found.
     */
    private boolean allFilesViewable(final ArrayList<Group> groups) {

        boolean isMove = true;

        for (Group grp : groups) {

            for (MediaFile file : grp.getFileList()) {

                if (FileUtils.isRestricted(file)) {
                    isMove = false;
                    break;
                }
            }
        }

        return isMove;
    }

    //Cache management

    void exitCurrentMode() {

        // In mode 12296 with no batch, tab 1 gets its gallery back from the cache and the mode
        // returns to 12288. With a batch, the batch is cancelled but the mode is not changed here.
        if (modeState.getIndex() == 12296) {

            if (batchLoader == null) {

                view.setItemGallery(1, fileCache.getGallery(1L));
                resetProgress();
                modeState.setIndex(12288);
            } else {

                resetProgress();
                view.showHint(0);
                batchLoader.cancel();
            }
        } else {

            // Other modes leave only when the counters agree, for example after resetProgress or
            // when all pending files are counted; otherwise event 13060 is posted and the mode
            // stays.
            if (pendingCount == selectedCount) {

                resetProgress();
                modeState.setIndex(12288);
            } else
                showLoadError();
        }
    }

    private void cancelShare() {

        if (actionHandler != null)
            actionHandler.refreshMode();
    }

    //region load[Next]Thumbnail - medifile download management

    void loadGallery(final Gallery tabGallery) {

        // The list is replaced even when the gallery is null, so a missing gallery leaves no
        // groups and loadNextThumbnail returns early.
        groups = new ArrayList<>();
        if (null == tabGallery)
            return;

        ArrayList<FileDate> fileDateList;
        fileDateList = new ArrayList<>(tabGallery.getFileDateList());

        int i = 0;
        // The counter i runs across every date, so with two dates of 3 and 2 groups the flags 0 to
        // 4 line up with positions 0 to 4 in groups. Each group needs at least one file, because
        // the first file's path decides whether it counts as downloaded.
        for (int j = 0; j < fileDateList.size(); j++) {
            groups.addAll(fileDateList.get(j).getGroupList());

            for (int k = 0; k < fileDateList.get(j).getGroupList().size(); k++) {

                String path = fileDateList.get(j).getGroupList().get(k).getFileList().get(0)
                        .getPath();

                boolean isDownload = (FileUtils.getLocalFile(path) != null);

                fileCache.setSelected(i++, isDownload);
            }
        }
    }

    /**
     * Start download thumbnail
     */
    void loadNextThumbnail() {

        // The guards run in order: the mode has reached 12297 or more, no Wi-Fi or WFD, less than
        // 100 KiB free (hint shown once), a request already out, every flag set, or no groups.
        // Only after all of them pass is the in-flight flag set.
        if (modeState.getIndex() >= 12297) {
            log("Thumbnail download cancel.", 0);
            return;
        }

        if (!AbilityInterface.getInstance().isWifiOrWfdConnected()) {
            log("WiFi disconnected.", 0);
            return;
        }

        long thumbFileSize = 100 * 1024;

        if (!FileUtils.hasFreeSpace(thumbFileSize, PathConfig.STORAGE_PATH)) {

            if (!limitWarningShown) {
                view.showResumeHint();
                limitWarningShown = true;
            }
            return;
        }

        if (thumbnailDownloading) {
            log("Thumbnail downloading, reject.", 0);
            return;
        }

        if (isAllDownloaded()) {
            log("All download done", 2);
            return;
        }

        if (groups.size() == 0)
            return;

        thumbnailDownloading = true;

        ArrayList<MediaGroup> items = new ArrayList<>();
        log("handleThumbnailDownload:" + fileCache.getGroupIndex(), 1);

        int groupIndex = fileCache.getGroupIndex();

        // An already downloaded group is skipped. advanceThumbnail sets its flag, moves the cursor
        // and clears the in-flight flag before calling back in, and the recursion ends once
        // isAllDownloaded sees every flag set.
        if (fileCache.isSelected(groupIndex)) {

            //find the next group to download
            advanceThumbnail();
        } else {

            // Requests just the first file of the group, with imageType 1, where the full-file
            // requests in handleModeChange use 0. The in-flight flag stays set until
            // advanceThumbnail or continueThumbnailAt moves the cursor.
            items.add(buildItem(groups.get(groupIndex), 0));
            EventMessage message = new EventMessage(13058);
            message.setPayload(items);
            message.getExtras().putInt("imageType", 1);
            EventBusHelper.post(message);
        }
    }

    /**
     * Load next thumbnail and start next download session
     */
    void advanceThumbnail() {

        moveToNextThumbnail();
        loadNextThumbnail();
    }

    /**
     * Load the specified thumbnail and it's next downloads
     *
     * @param groupIndex
     */
    void continueThumbnailAt(int groupIndex) {

        // Jumps the cursor to groupIndex without marking the group at the old cursor as
        // downloaded, unlike advanceThumbnail.
        setCurrentThumbnail(groupIndex);
        loadNextThumbnail();
    }

    /**
     * Return the downloadState of the current tab
     *
     * @return
     */
    private boolean isAllDownloaded() {

        // Only the first tab downloads thumbnails; on any other tab this reports done, so
        // loadNextThumbnail stops.
        if (tabIndex == 0 && groups != null)
            return fileCache.isAllSelected();
        else
            return true;
    }

    private void moveToNextThumbnail() {

        int groupIndex = fileCache.getGroupIndex();

        //set downloaded status
        fileCache.setSelected(groupIndex, true);

        groupIndex++;

        // Wraps to the start: with 5 groups, index 4 becomes 5, which is past 4, so the cursor
        // goes back to 0 and earlier groups not yet done are reached.
        if (groupIndex > groups.size() - 1)
            groupIndex = 0;

        setCurrentThumbnail(groupIndex);
    }

    private void setCurrentThumbnail(int groupIndex) {

        //Set the download index to next block
        fileCache.setGroupIndex(groupIndex);
        thumbnailDownloading = false;
    }

    //endregion

    //Item building helpers

    ArrayList<MediaGroup> buildItems(ArrayList<Group> groupList) {

        ArrayList<MediaGroup> items = new ArrayList<MediaGroup>();

        for (Group group : groupList) {

            // Each item gets a copy of the group's whole file list, so countFiles counts every
            // file of every selected group.
            items.add(new MediaGroup(group, new ArrayList<>(group.getFileList())));
        }

        return items;
    }

    /**
     * Keeps only the first file of each group for the share view. This needs every group to have
     * at least one file.
     */
    private ArrayList<MediaGroup> buildFirstFileItems(ArrayList<Group> groups) {

        ArrayList<MediaGroup> items = new ArrayList<MediaGroup>();

        for (Group group : groups) {

            ArrayList<MediaFile> files = new ArrayList<>();
            files.add(group.getFileList().get(0));
            items.add(new MediaGroup(group, files));
        }

        return items;
    }

    private MediaGroup buildItem(Group grp, int fileIndex) {

        ArrayList<MediaFile> files = new ArrayList<>();
        files.add(grp.getFileList().get(fileIndex));

        return new MediaGroup(grp, files);
    }

    /**
     * For example, items of 3 files and 1 file give a progress total of 4.
     */
    int countFiles(ArrayList<MediaGroup> items) {

        int count = 0;

        for (MediaGroup item : items) {
            ArrayList<MediaFile> list = item.getFiles();
            count += list.size();
        }
        return count;
    }


    // endregion

    //Init

    /**
     * Save the selected tab index to cache
     */
    void saveTab() {

        fileCache.setSelectedCount(tabIndex);
    }

    /**
     * Load the saved slider position, and it's selected tab
     *
     * @param position
     */
    private void loadSavedPosition(int position) {

        // With -1, a connected device stores tab 0 first through the recursive call; in either
        // case the tab currently stored is then read back and stored again.
        if (position == -1) {

            if (AbilityInterface.getInstance().isWifiOrWfdConnected())
                loadSavedPosition(0);

            position = fileCache.getSelectedCount();
        }

        fileCache.setSelectedCount(position);
    }

    private void showLoadError() {

        EventBusHelper.post(new EventMessage(13060));
    }

    //Page navigation

    void applyModeChange(int state) {

        // Stores the leave target (0 opens currentGroup, 1 the home page, 2 the settings page) and
        // enters 12297; handleModeChange then checks the thumbnail state before going on to 12298.
        fileCache.setTotal(state);
        modeState.setIndex(12297);
    }

    private void openGroup(Group group) {

        Bundle data = new Bundle();
        data.putLong("groupIndex", group.getIndex());
        // The current tab goes along so the opened screen knows which page it came from.
        data.putLong("startingPage", tabIndex);

        EventBusHelper.post(new ActivityMessage(view, 12544, data));
    }

    private void openHomePage() {

        Bundle data = new Bundle();
        data.putInt("previousActivity", 12288);
        data.putLong("startingPage", 0L);

        EventBusHelper.post(new ActivityMessage(view, 24576, data));
    }

    private void openSettingsPage() {

        EventBusHelper.post(new ActivityMessage(view, 8192, null));
    }

    //region Behaviour states

    void handleModeChange(int mode) {

        // Each case sets up the view and messages for a mode value, and some cases move straight
        // on to another mode with setIndex.
        log("handleModeChange:" + mode, 1);

        EventMessage message;

        switch (mode) {

            case 12543:
                break;

            case 12288:

                // Back to browsing: checks on the current tab cleared, paging on, selection bar
                // and share view hidden, FAB shown.
                view.setItemChecked(tabIndex, false);
                view.setPagingEnabled(true);
                view.setPagerLocked(true);
                view.setSelectLayoutVisible(false);
                //hide share view
                actionHandler.hide();

                view.hideHint();
                view.setFabVisible(true);

                break;

            case 12289:

                // Selection mode: paging off, selection bar and menu on, FAB hidden; the download
                // and SIS actions follow the tab.
                view.setPagingEnabled(false);
                view.setPagerLocked(true);
                view.setSelectLayoutVisible(true);
                view.setSelectMenuEnabled(true);

                //hide share view
                actionHandler.hide();

                //Other options
                view.setFabVisible(false);
                updateFirstTabActions();
                updateSecondTabActions();
                break;

            case 12290: {

                view.setPagerLocked(false);
                view.setSelectMenuEnabled(false);
                // Requests every file of the selected groups with imageType 0, sets the progress
                // total to their file count and marks the share as started, then sends
                // StatusCommand(3).
                message = new EventMessage(13058);
                //Pass the items
                final ArrayList<MediaGroup> items = buildItems(view.getGroups(tabIndex));
                message.setPayload(items);
                message.getExtras().putInt("imageType", 0);
                EventBusHelper.post(message);

                //Start status
                startDownloadProgress(countFiles(items));

                shareStarted = true;

                StatusCommand command = new StatusCommand(3);
                AbilityInterface.getInstance().sendMessage(command);

                break;
            }

            case 12291: {

                // On the first tab the share goes through 12292 instead; the break ends only this
                // case.
                if (tabIndex == 0L) {

                    modeState.setIndex(12292);
                    break;
                }

                if (hasImages)
                    actionHandler.showMedia(buildFirstFileItems(view.getGroups(tabIndex)), 2);
                else
                    actionHandler.showMedia(buildFirstFileItems(view.getGroups(tabIndex)), 1);
                break;
            }

            case 12292: {

                view.setPagerLocked(false);
                view.setSelectMenuEnabled(false);

                actionHandler.showMedia(buildFirstFileItems(view.getGroups(tabIndex)), 4);

                StatusCommand command = new StatusCommand(3);
                AbilityInterface.getInstance().sendMessage(command);
                break;
            }

            case 12293:
                // Shows the hint and posts every selected file in event 13061.
                view.showHint(R.string.message_02_05);
                view.setPagerLocked(false);
                view.setSelectMenuEnabled(false);
                message = new EventMessage(13061);
                message.setPayload(buildItems(view.getGroups(tabIndex)));
                EventBusHelper.post(message);
                break;

            case 12294:
                view.setPagerLocked(false);
                view.setSelectMenuEnabled(false);

                // Same payload and progress set-up as 12290, but posted as event 13059, with no
                // shareStarted change and no status command.
                message = new EventMessage(13059);
                //Pass the items
                final ArrayList<MediaGroup> sharedItems = buildItems(view.getGroups(tabIndex));
                message.setPayload(sharedItems);
                message.getExtras().putInt("imageType", 0);
                EventBusHelper.post(message);

                //Start status
                startDownloadProgress(countFiles(sharedItems));
                break;

            case 12296:
                // A new batch is created each time, replacing any earlier one; the delete hint
                // appears only for more than one group.
                batchLoader = new SisHandler(view, pageHelper.importListener);
                ArrayList<Group> selectedGroups = view.getGroups(tabIndex);

                if (selectedGroups.size() > 1)
                    view.showDeleteHint();

                batchLoader.start(selectedGroups);
                break;

            case 12297:

                // Leaving waits while a thumbnail request is out: event 13060 is posted and the
                // mode stays at 12297. Otherwise 12298 carries out the stored target.
                if (this.thumbnailDownloading) {
                    showLoadError();
                } else
                    modeState.setIndex(12298);

                break;

            case 12298:

                log("GALLERY_MODE_LEAVING:" + fileCache.getTotal(), 2);
                switch (fileCache.getTotal()) {

                    case 0:
                        openGroup(currentGroup);
                        break;

                    case 1:
                        openHomePage();
                        break;

                    case 2:
                        openSettingsPage();
                        break;

                    default:
                        break;
                }
                // Clears the target so a later 12298 with no new target falls into the default and
                // opens nothing.
                fileCache.setTotal(-1);
                break;

            default:
                break;
        }
    }

    //endregion

    //region Dispatchtrs

    public void dispatchEvent(EventMessage event) {

        // Every incoming event goes to PhoneGalleryCallbacks; this class does not filter any of
        // them.
        pageHelper.onMessage(event);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        pageHelper.onActivityResult(requestCode, resultCode, data);
    }

    public GalleryPagerAdapter.PagerListener getPagerListener() {

        return pageHelper.getPagerListener();
    }

    public CustomSelectTitleBar.SelectLayoutCallback getTitleBarCallback() {

        return pageHelper.getTitleBarListener();
    }

    public CustomProgressLayout.ProgressCallback getProgressCallback() {

        return pageHelper.getProgressListener();
    }

    public View.OnClickListener getClickListener() {

        return pageHelper.clickListener;
    }

    //endregion

    /**
     * customized change listener of slider
     */
    public CustomTabLayout.TabListener tabListener = new CustomTabLayout.TabListener() {

        // Tab changes are forwarded as the new position. tabIndex is not updated here.
        @Override
        public void onTabSelected(int position) {

            pageHelper.setCurrentId(position);
        }
    };
}
