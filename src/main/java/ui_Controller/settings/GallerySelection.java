/*
 * Keeps the gallery selection state in one lazily created instance: per-index selection flags, a
 * selected count, group and file indexes, and a total. Callers set these values, and the class
 * computes only isSelected, isAllSelected and getFilePaths. Gallery, group and size lookups pass
 * straight through to DatabaseAPI.
 */
package ui_Controller.settings;

import GeneralFunction.GreenDAO.DatabaseAPI;
import GeneralFunction.GreenDAO.Gallery;
import GeneralFunction.GreenDAO.Group;
import GeneralFunction.GreenDAO.MediaFile;

import android.annotation.SuppressLint;

import java.util.ArrayList;
import java.util.HashMap;

public class GallerySelection
{
    private static volatile GallerySelection instance;

    private SelectionState state = new SelectionState();

    private DatabaseAPI database = DatabaseAPI.getInstance();

    private GallerySelection()
    {
    }

    public static GallerySelection getInstance()
    {
        if (null == instance)
        {
            synchronized (GallerySelection.class)
            {
                if (null == instance) instance = new GallerySelection();
            }
        }
        return instance;
    }

    /* getter */
    public Gallery getGallery(long galleryID)
    {
        return database.getGallery(galleryID);
    }

    public ArrayList<String> getFilePaths(ArrayList<Long> list)
    {
        ArrayList<String> newList = new ArrayList<>();
        // Keeps the order of the ids. Each group must exist and have at least one file, since only
        // the path of its first file is taken.
        for (Long id : list)
        {
            Group group = database.getGroup(id);
            MediaFile file = group.getFileList().get(0);
            newList.add(file.getPath());
        }
        return newList;
    }

    //current selected count
    public void setSelectedCount(int count)
    {
        state.selectedCount = count;
    }

    public int getSelectedCount()
    {
        return state.selectedCount;
    }

    //control current group index
    public void setGroupIndex(int index)
    {
        state.groupIndex = index;
    }

    public int getGroupIndex()
    {
        return state.groupIndex;
    }

    //control files in group
    public void setSelected(int index, boolean selected)
    {
        state.selected.put(index, selected);
    }

    public boolean isSelected(int index)
    {
        boolean selected;
        try
        {
            // An index never set yields null, and unboxing it throws NullPointerException, which
            // is caught so unknown indexes read as false.
            selected = state.selected.get(index);
        } catch (NullPointerException e)
        {
            e.printStackTrace();
            selected = false;
        }
        return selected;
    }

    public void setTotal(int i)
    {
        state.total = i;
    }

    public int getTotal()
    {
        return state.total;
    }

    //control current file in group
    public void setFileIndex(int index)
    {
        state.fileIndex = index;
    }

    public int getFileIndex()
    {
        return state.fileIndex;
    }

    public boolean isAllSelected()
    {
        // An empty map counts as all selected; otherwise a single false flag is enough to return
        // false.
        if (state.selected.size() == 0) return true;
        return !state.selected.containsValue(false);
    }

    /**
     * Forgets the thumbnail flags of a gallery and starts its thumbnail download from the first
     * group again. Only the camera gallery (0) keeps flags.
     */
    public void resetGallery(int galleryId)
    {
        // For id 0, only the flags and the group index are reset, while selectedCount, fileIndex
        // and total keep their values; any other id changes nothing.
        if (galleryId != 0) return;
        state.selected.clear();
        state.groupIndex = 0;
    }

    public long getGroupTotalFileSize(Group group)
    {
        return database.getGroupTotalFileSize(group);
    }

    /* state */
    private class SelectionState
    {
        /**
         * Defaults: one item selected, and total stays -1 until setTotal runs.
         */
        int selectedCount = 1;
        int groupIndex = 0;
        int fileIndex = 0;
        @SuppressLint("UseSparseArrays")
        HashMap<Integer, Boolean> selected = new HashMap<>();
        int total = -1;
    }
}
