package ui_Controller.UI_Gallery.CustomViews.CustomViewPager.adapter;

import GeneralFunction.GreenDAO.Gallery;
import GeneralFunction.GreenDAO.Group;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

import ui_Controller.UI_Gallery.CustomViews.CustomStickyGridView.View.CustomStickyGridHeadersGridView;
import ui_Controller.UI_Gallery.CustomViews.CustomViewPager.View.ViewPagerView;

/**
 * The gallery's pages (ViewPagerView), and the calls the gallery screen makes on the grid of one
 * page, by its position.
 */
public class GalleryPagerAdapter extends FragmentPagerAdapter {
    /** What a page's grid tells the gallery. */
    public interface PagerListener {
        /** The grid's mode changed (1: select mode). */
        void onScrollStateChanged(int mode);

        /** The number of selected groups changed. */
        void onPageSelected(int count);

        /** Whether every group is selected changed. */
        void onScrollingChanged(boolean allSelected);

        /** Scrolling stopped with this group index at the top. */
        void onGridScrolled(int position);

        void onGroupClicked(Group group);

        /** The empty page was tapped. */
        void onGroupLongClicked();

        /** A page's grid has been filled. */
        void onGridReady();
    }

    private final ArrayList<Fragment> fragments;

    public GalleryPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    public void setListener(PagerListener listener) {
        for (Fragment f : fragments)
            ((ViewPagerView) f).setPagerListener(listener);
    }

    private CustomStickyGridHeadersGridView grid(int position) {
        return ((ViewPagerView) fragments.get(position)).getGrid();
    }

    /** Scrolls page {@code position} to grid cell {@code count}. */
    public void updateCount(int position, int count) {
        if (grid(position) != null)
            grid(position).setScrollValue(count);
    }

    /** The grid cell at the top of page {@code position}. */
    public int getPageState(int position) {
        return grid(position) == null ? 0 : grid(position).getScrollValue();
    }

    /** Enters or leaves select mode on a page; leaving clears its selection. */
    public void setChecked(int position, boolean checked) {
        if (grid(position) != null && grid(position).getAdapter() != null)
            grid(position).setSelectMode(checked);
    }

    public void remove(int position) {
        updateGallery(position, null);
    }

    public ArrayList<Group> getGroupList(int position) {
        return grid(position) == null || grid(position).getAdapter() == null
                ? new ArrayList<Group>() : grid(position).getSelectItems();
    }

    public void setAllChecked(int position, boolean checked) {
        if (grid(position) != null && grid(position).getAdapter() != null)
            grid(position).setAllItemSelect(checked);
    }

    public void toggleAll(int position) {
        if (grid(position) != null && grid(position).getAdapter() != null)
            grid(position).toggleAllItemSelect();
    }

    public void updateGallery(int position, Gallery gallery) {
        ((ViewPagerView) fragments.get(position)).updateGallery(gallery);
    }

    /** Reloads the thumbnail of one group, if it is on screen. */
    public void updateGroup(int position, Group group) {
        if (grid(position) != null && grid(position).getAdapter() != null)
            grid(position).selectGroup(group);
    }
}
