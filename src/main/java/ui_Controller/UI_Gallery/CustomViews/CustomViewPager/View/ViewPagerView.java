/*
 * Builds one gallery page as a FrameLayout holding, from bottom to top, the sticky-header grid, a
 * full-size centred text view and a centred progress bar. It then hands the page and its gallery
 * id to a CustomViewPagerPresenter and asks it to load. The presenter calls back setupGallery,
 * updateCurrentPage and the show methods. Each of these forwards to the PagerListener set by the
 * adapter and drops the call while no listener is set. The view fields exist only after
 * onCreateView, so the methods that touch them must be called after it.
 */
package ui_Controller.UI_Gallery.CustomViews.CustomViewPager.View;

import GeneralFunction.GreenDAO.Gallery;
import GeneralFunction.GreenDAO.Group;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.medion.panorama360.R;

import app.ability.AbilityInterface;
import ui_Controller.UI_Gallery.CustomViews.CustomStickyGridView.View.CustomStickyGridHeadersGridView;
import ui_Controller.UI_Gallery.CustomViews.CustomViewPager.adapter.GalleryPagerAdapter;
import ui_Controller.UI_Gallery.CustomViews.CustomViewPager.controller.CustomViewPagerPresenter;

/**
 * One page of the gallery: the date-sectioned grid of one gallery (0 camera, 1 phone, 2 snapshots),
 * with an empty view (a tap on it asks for the camera) and a loading view. Grid events go out
 * through the pager's PagerListener.
 */
public class ViewPagerView extends Fragment {
    private static final String GALLERY_ID = "galleryId";

    private CustomViewPagerPresenter presenter;
    private CustomStickyGridHeadersGridView grid;
    private TextView emptyView;
    private ProgressBar loadingView;
    private GalleryPagerAdapter.PagerListener listener;

    /**
     * The id is kept in the fragment arguments so it is there again when the system recreates the
     * fragment, and onCreateView reads it back under the same key.
     */
    public static ViewPagerView newInstance(int galleryId) {
        ViewPagerView view = new ViewPagerView();
        Bundle args = new Bundle();
        args.putInt(GALLERY_ID, galleryId);
        view.setArguments(args);
        return view;
    }

    public void setPagerListener(GalleryPagerAdapter.PagerListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getArguments is null for an instance not made by newInstance, which makes this line
        // throw.
        int galleryId = getArguments().getInt(GALLERY_ID);
        FrameLayout root = new FrameLayout(inflater.getContext());
        grid = new CustomStickyGridHeadersGridView(inflater.getContext());
        // -1 is MATCH_PARENT and -2 is WRAP_CONTENT. A FrameLayout draws later children on top, so
        // the empty text covers the grid and the spinner covers both.
        root.addView(grid, new FrameLayout.LayoutParams(-1, -1));
        emptyView = new TextView(inflater.getContext());
        emptyView.setText(R.string.gallery_01_00);
        emptyView.setGravity(Gravity.CENTER);
        root.addView(emptyView, new FrameLayout.LayoutParams(-1, -1));
        loadingView = new ProgressBar(inflater.getContext());
        root.addView(loadingView, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));

        presenter = new CustomViewPagerPresenter(this, galleryId);
        // Loading is preferred only for gallery 0, and only while AbilityInterface reports a Wi-Fi
        // or WFD link; the other galleries always get false.
        presenter.setPreferLoading(galleryId == 0 && AbilityInterface.getInstance().isWifiOrWfdConnected());
        presenter.loadGallery();
        return root;
    }

    /** Called with a null gallery too, which empties the grid. */
    public void setupGallery(Gallery gallery, CustomStickyGridHeadersGridView.GridCallbacks callbacks,
                             AbsListView.OnScrollListener scrollListener) {
        // The grid is sized from the whole screen's width in pixels, not from the page's own
        // width.
        grid.setGallery(gallery, getResources().getDisplayMetrics().widthPixels);
        grid.setGridViewCallbacks(callbacks);
        grid.setOnScrollListener(scrollListener);
        // This also fires after a null gallery, so the listener hears of an emptied grid as well.
        if (listener != null)
            listener.onGridReady();
    }

    public void updateGallery(Gallery gallery) {
        // Before onCreateView the presenter is null, so the gallery is dropped rather than kept
        // for later.
        if (presenter != null)
            presenter.showGallery(gallery);
    }

    public CustomStickyGridHeadersGridView getGrid() {
        return grid;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        emptyView.setOnClickListener(clickListener);
    }

    public void setEmptyVisible(boolean visible) {
        emptyView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setLoadingVisible(boolean visible) {
        loadingView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** The group index at the top of the grid. */
    public int getCurrentPage() {
        // The scroll value is the grid cell at the top, and getSectionForPosition turns it into
        // the index of that cell's date group.
        return grid.getSectionForPosition(grid.getScrollValue());
    }

    public void updateCurrentPage(int groupIndex) {
        if (listener != null)
            listener.onGridScrolled(groupIndex);
    }

    /** The grid's mode changed (1: select mode). */
    public void showItemSelected(int mode) {
        // Each show method passes its value to a listener method of another name, as the
        // PagerListener docs describe: the mode goes to onScrollStateChanged, the count to
        // onPageSelected, the all-selected flag to onScrollingChanged, and the empty-page tap to
        // onGroupLongClicked.
        if (listener != null)
            listener.onScrollStateChanged(mode);
    }

    public void showSelectCount(int count) {
        if (listener != null)
            listener.onPageSelected(count);
    }

    public void showAllSelected(boolean allSelected) {
        if (listener != null)
            listener.onScrollingChanged(allSelected);
    }

    public void showGroupSelected(Group group) {
        if (listener != null)
            listener.onGroupClicked(group);
    }

    public void openGallery() {
        if (listener != null)
            listener.onGroupLongClicked();
    }
}
