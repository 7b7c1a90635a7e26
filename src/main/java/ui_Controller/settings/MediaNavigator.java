/*
 * Holds the current media position of the gallery viewer, the shown group and file index, along
 * with stored display values, in one lazily created instance. The previous and next methods walk a
 * gallery as a list of dates, each holding a list of groups. They step inside the current date
 * first and cross into the adjacent date at its edge. buildMoreList turns the current file and the
 * stored values into the entries of a more menu. Group-based getters read the stored group, so
 * setGroup must run first.
 */
package ui_Controller.settings;

import GeneralFunction.GreenDAO.DatabaseAPI;
import GeneralFunction.GreenDAO.FileDate;
import GeneralFunction.GreenDAO.Gallery;
import GeneralFunction.GreenDAO.Group;
import GeneralFunction.GreenDAO.MediaFile;

import GeneralFunction.events.EventBusHelper;
import GeneralFunction.events.EventMessage;
import GeneralFunction.file.FileUtils;

import com.medion.panorama360.R;

import java.util.ArrayList;
import java.util.List;

import ui_Controller.UI_Gallery.CustomViews.state.FrameState;

public class MediaNavigator
{
    private static volatile MediaNavigator instance;

    private NavigationState state = new NavigationState();

    private DatabaseAPI database = DatabaseAPI.getInstance();

    private MediaNavigator()
    {
    }

    public static MediaNavigator getInstance()
    {
        if (null == instance)
        {
            synchronized (MediaNavigator.class)
            {
                if (null == instance) instance = new MediaNavigator();
            }
        }
        return instance;
    }



    /* getter */
    public Group getGroup(long groupID)
    {
        return database.getGroup(groupID);
    }

    /**
     * Returns the group before the current one in its date. At the first group it returns the last
     * group of the previous date, and null when the current date is the gallery's first. Example:
     * with dates A [g1, g2] and B [g3] and current g3, the result is g2.
     */
    public Group getPreviousGroup()
    {
        Group previousGroup;
        FileDate fileDate = state.group.getWhichDate();
        List<Group> groupList = fileDate.getGroupList();
        int currentGroupIndex = groupList.indexOf(state.group);
        if (currentGroupIndex > 0)
        {
            previousGroup = groupList.get(currentGroupIndex - 1);
        } else
        {
            previousGroup = null;
        }

        if (null != previousGroup)
        {
            return previousGroup;
        }

        Gallery gallery = fileDate.getGallery();
        List<FileDate> fileDateList = gallery.getFileDateList();
        int currentFileDateIndex = fileDateList.indexOf(fileDate);
        if (currentFileDateIndex > 0)
        {
            fileDate = fileDateList.get(currentFileDateIndex - 1);
        } else
        {
            fileDate = null;
        }

        // The previous date must hold at least one group; an empty list makes get(size - 1) throw.
        if (null != fileDate)
        {
            groupList = fileDate.getGroupList();
            return groupList.get(groupList.size() - 1);
        }

        return null;
    }

    /**
     * Mirror of getPreviousGroup: the next group in the same date, else the first group of the
     * following date, else null. With dates A [g1, g2] and B [g3] and current g2, the result is
     * g3.
     */
    public Group getNextGroup()
    {
        Group nextGroup;
        FileDate fileDate = state.group.getWhichDate();
        List<Group> groupList = fileDate.getGroupList();
        int currentGroupIndex = groupList.indexOf(state.group);
        // A group missing from its date list gets index -1, which passes this test whenever the
        // list is non-empty, so that list's first group is returned.
        if (currentGroupIndex < groupList.size() - 1)
        {
            nextGroup = groupList.get(currentGroupIndex + 1);
        } else
        {
            nextGroup = null;
        }

        if (null != nextGroup)
        {
            return nextGroup;
        }

        Gallery gallery = fileDate.getGallery();
        List<FileDate> fileDateList = gallery.getFileDateList();
        int currentFileDateIndex = fileDateList.indexOf(fileDate);
        if (currentFileDateIndex < fileDateList.size() - 1)
        {
            fileDate = fileDateList.get(currentFileDateIndex + 1);
        } else
        {
            fileDate = null;
        }

        if (null != fileDate)
        {
            groupList = fileDate.getGroupList();
            return groupList.get(0);
        }

        return null;
    }

    /**
     * Same walk as getPreviousGroup without fetching anything; for the date step it only checks
     * that an earlier date exists, not that it holds groups.
     */
    public boolean hasPreviousGroup()
    {
        FileDate fileDate = state.group.getWhichDate();
        List<Group> groupList = fileDate.getGroupList();
        int currentGroupIndex = groupList.indexOf(state.group);
        if (currentGroupIndex > 0 && null != groupList.get(currentGroupIndex - 1))
        {
            return true;
        }

        Gallery gallery = fileDate.getGallery();
        List<FileDate> fileDateList = gallery.getFileDateList();
        int currentFileDateIndex = fileDateList.indexOf(fileDate);
        return currentFileDateIndex > 0 && null != fileDateList.get(currentFileDateIndex - 1);
    }

    /**
     * Counterpart of hasPreviousGroup for the following group or date.
     */
    public boolean hasNextGroup()
    {
        FileDate fileDate = state.group.getWhichDate();
        List<Group> groupList = fileDate.getGroupList();
        int currentIndex = groupList.indexOf(state.group);
        if (currentIndex < groupList.size() - 1 && null != groupList.get(currentIndex + 1))
        {
            return true;
        }

        Gallery gallery = fileDate.getGallery();
        List<FileDate> fileDateList = gallery.getFileDateList();
        int currentFileDateIndex = fileDateList.indexOf(fileDate);
        return currentFileDateIndex < fileDateList.size() - 1 && null != fileDateList.get(currentFileDateIndex + 1);
    }

    /**
     * Read from the stored group, unlike getCategoryIndex, which returns the value set through
     * setCategory.
     */
    public long getCategory()
    {
        return state.group.getCategory();
    }

    public int getFileType()
    {
        return state.group.getFileType();
    }

    /**
     * The group's own file count; getFileNumberValue returns the separately stored number instead.
     */
    public int getFileNumber()
    {
        return state.group.getFileNumber();
    }

    public MediaFile getCurrentFile()
    {
        // Null when no group is set; otherwise the file at fileIndex, which must lie within the
        // group's list.
        return null != state.group ? state.group.getFileList().get(state.fileIndex) : null;
    }

    public String getCurrentFilePath()
    {
        MediaFile file = getCurrentFile();
        return null != file ? file.getPath() : null;
    }

    /**
     * This and isCurrentBroken use getCurrentFile's result without a null check, so they need a
     * group to be set.
     */
    public int getCurrentDuration()
    {
        return getCurrentFile().getDuration();
    }

    public boolean isCurrentBroken()
    {
        return getCurrentFile().getIsBroken();
    }

    /**
     * Builds the more menu entries in order. A VR entry appears only for a VR file that is not
     * broken, a delete entry always appears, and an information entry appears only when the
     * group's category is 1 or 2. Example: a non-VR file in category 1 yields delete, then
     * information.
     */
    public ArrayList<FrameState> buildMoreList()
    {
        ArrayList<FrameState> frameStateList = new ArrayList<>();

        // One FrameState is reused, and each entry is added as a copy, so values set for one entry
        // carry into the next unless overwritten.
        FrameState frameState = new FrameState();
        if (FileUtils.isVrFile(getCurrentFile()) && !isCurrentBroken())
        {
            frameState.startFrame = R.drawable.gallery_morelist_vr;
            frameState.frameStep = R.id.SingleMoreList_VR;
            // File type 1 picks one label with currentFrame 0; any other type picks the other
            // label with currentFrame 1.
            if (getFileTypeValue() == 1)
            {
                frameState.endFrame = R.string.gallery_04_01;
                frameState.currentFrame = 0;
            } else
            {
                frameState.endFrame = R.string.gallery_04_00;
                frameState.currentFrame = 1;
            }
            // Looping stays on only for category index 2, and it is switched back on after the
            // copy so the following entries are not affected.
            if (getCategoryIndex() != 2) frameState.looping = false;
            frameStateList.add(frameState.copy());
            frameState.looping = true;
        }

        frameState.startFrame = R.drawable.gallery_morelist_delete;
        frameState.endFrame = R.string.gallery_04_02;
        frameState.frameStep = R.id.SingleMoreList_Delete;
        frameState.currentFrame = 2;
        frameStateList.add(frameState.copy());

        if (getCategory() == 1 || getCategory() == 2)
        {
            frameState.startFrame = R.drawable.gallery_morelist_about;
            frameState.endFrame = R.string.gallery_04_03;
            frameState.frameStep = R.id.SingleMoreList_Information;
            frameState.currentFrame = 3;
            frameStateList.add(frameState.copy());
        }

        return frameStateList;
    }

    private void postEvent(int message, Object payload)
    {
        EventMessage event = new EventMessage(message);
        event.setPayload(payload);
        EventBusHelper.post(event);
    }

    public void setMode(int mode)
    {
        state.mode = mode;
    }

    public int getMode()
    {
        return state.mode;
    }

    //control current group
    public void setGroup(Group group)
    {
        state.group = group;
        // Posts 8962 with a null payload after storing the group; GalleryPosition.setGroup posts
        // the same code with an index payload.
        postEvent(8962, null);
    }

    public Group getGroup()
    {
        return state.group;
    }

    public void setFileIndex(int index)
    {
        state.fileIndex = index;
    }

    public int getFileIndex()
    {
        return state.fileIndex;
    }

    //control files number in group
    public void setFileNumber(int number)
    {
        state.fileNumber = number;
    }

    public int getFileNumberValue()
    {
        return state.fileNumber;
    }

    /**
     * Returns categoryValue, which starts at 1; no method of this class assigns it.
     */
    public int getCategoryValue()
    {
        return state.categoryValue;
    }

    //control files type in group
    public void setFileType(int type)
    {
        state.fileType = type;
    }

    public int getFileTypeValue()
    {
        return state.fileType;
    }

    //control files category
    public void setCategory(int index)
    {
        state.categoryIndex = index;
    }

    public int getCategoryIndex()
    {
        return state.categoryIndex;
    }

    /**
     * Returns durationValue, which starts at 3; setDuration changes durationIndex only.
     */
    public int getDurationValue()
    {
        return state.durationValue;
    }

    //control duration
    public void setDuration(int index)
    {
        state.durationIndex = index;
    }

    public int getDurationIndex()
    {
        return state.durationIndex;
    }

    public void setBroken(int broken)
    {
        state.broken = broken;
    }

    public int getBroken()
    {
        return state.broken;
    }

    /* state */
    private class NavigationState
    {
        /**
         * Defaults: mode and broken are -1, duration index 1 and duration value 3, category value
         * 1, every other number 0, and no group.
         */
        private Group group;
        private int mode = -1;
        private int fileIndex = 0;
        private int fileNumber = 0;
        private int fileType = 0;
        private int categoryIndex = 0;
        private int durationIndex = 1;
        private int durationValue = 3;
        private int categoryValue = 1;
        private int broken = -1;
    }
}
