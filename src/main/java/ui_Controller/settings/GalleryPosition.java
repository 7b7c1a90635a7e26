/*
 * Tracks the current gallery position, one group plus a group index and a file index, in one
 * lazily created instance, and announces changes on the event bus. The derived getters read the
 * stored group, so setGroup must run before them; getGroup(long) instead looks a group up in the
 * database.
 */
package ui_Controller.settings;

import GeneralFunction.GreenDAO.DatabaseAPI;
import GeneralFunction.GreenDAO.Group;
import GeneralFunction.GreenDAO.MediaFile;

import GeneralFunction.events.EventBusHelper;
import GeneralFunction.events.EventMessage;

public class GalleryPosition {

    private static volatile GalleryPosition instance;
    private PositionState state = new PositionState();
    private DatabaseAPI database = DatabaseAPI.getInstance();

    private GalleryPosition() {}

    public static GalleryPosition getInstance() {
        if (null == instance) {
            synchronized (GalleryPosition.class) {
                if (null == instance) instance = new GalleryPosition();
            }
        }
        return instance;
    }

    /* getter */
    public Group getGroup(long groupID) { return database.getGroup(groupID); }
    public long getCategory() { return state.group.getCategory(); }
    public int getFileType() { return state.group.getFileType(); }
    public int getFileNumber() { return state.group.getFileNumber(); }
    /**
     * Indexes the group's file list with fileIndex, which setFileIndex does not check; an index
     * past the end throws IndexOutOfBoundsException.
     */
    public MediaFile getCurrentFile() { return state.group.getFileList().get(state.fileIndex); }
    public String getCurrentFilePath() { return getCurrentFile().getPath(); }
    public long getCurrentSize() { return getCurrentFile().getSize(); }
    public int getCurrentDuration() { return getCurrentFile().getDuration(); }

    private void postEvent(int message, Object payload) {
        EventMessage event = new EventMessage(message);
        event.setPayload(payload);
        EventBusHelper.post(event);
    }

    //control current group index
    public void setGroupIndex(int index) {
        state.groupIndex = index;
        // Posts 8961 with the new index after storing it.
        postEvent(8961, state.groupIndex);
    }
    public int getGroupIndex() { return state.groupIndex; }

    public void setFileIndex(int index) { state.fileIndex = index; }
    public int getFileIndex() { return state.fileIndex; }
    /* control current group */
    public void setGroup (Group group) {
        state.group = group;
        // Posts 8962 with the stored group index, not the group itself, so the payload is whatever
        // index was set last.
        postEvent(8962, state.groupIndex);
    }

    public Group getGroup() {
        return state.group;
    }

    /* state */
    private class PositionState {
        private Group group ;
        private int groupIndex = 0;
        private int fileIndex = 0;
    }
}
