/*
 * Drives a gallery page view. It fetches a Gallery by id from a GalleryStore, decides whether the
 * page shows a loading indicator, an empty placeholder or neither, and hands the gallery plus two
 * listeners to the view's setupGallery. The listeners are field initializers, so they exist before
 * the constructor body runs and before any loadGallery call. Grid selection callbacks, scroll-idle
 * events and clicks all come back from the view into this class and are passed on unchanged to
 * ViewPagerView methods.
 */
package ui_Controller.UI_Gallery.CustomViews.CustomViewPager.controller;

import GeneralFunction.GreenDAO.Gallery;
import GeneralFunction.GreenDAO.Group;

import android.view.View;
import android.widget.AbsListView;

import app.ability.AbilityInterface;
import ui_Controller.UI_Gallery.CustomViews.CustomStickyGridView.View.CustomStickyGridHeadersGridView;
import ui_Controller.UI_Gallery.CustomViews.CustomViewPager.View.ViewPagerView;
import ui_Controller.UI_Gallery.CustomViews.CustomViewPager.model.GalleryStore;

public class CustomViewPagerPresenter {
    private ViewPagerView view;
    private int galleryId;
    private GalleryStore galleryStore;
    /**
     * Only read by showGallery when the gallery is null; setting it after showGallery has run does
     * not change the current placeholder.
     */
    private boolean preferLoading = false;

    public CustomViewPagerPresenter(ViewPagerView view, int id) {
        this.galleryStore = new GalleryStore();
        this.view=view;
        this.galleryId=id;
    }

    public void loadGallery() {
        Gallery gallery = this.galleryStore.getGallery(this.galleryId);
        // Id 0 counts as having no gallery unless a Wi-Fi or WFD connection is reported, even when
        // the store returned one.
        if (this.galleryId == 0 && !AbilityInterface.getInstance().isWifiOrWfdConnected())
            gallery = null;
        this.showGallery(gallery);
        this.view.setClickListener(this.clickListener);
    }

    public void setPreferLoading(boolean preferLoading) {
        this.preferLoading = preferLoading;
    }

    public void showGallery(Gallery gallery) {
        // Each branch hides one indicator before showing the other; setupGallery still runs below
        // even when the gallery is null.
        if (gallery == null) {
            if (this.preferLoading) {
                this.view.setEmptyVisible(false);
                this.view.setLoadingVisible(true);
            }
            else {
                this.view.setLoadingVisible(false);
                this.view.setEmptyVisible(true);
            }
        }
        else {
            this.view.setLoadingVisible(false);
            this.view.setEmptyVisible(false);
        }

        this.view.setupGallery(gallery, this.headerListener, this.scrollListener);
    }

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Only the idle state triggers an update, so the page indicator is refreshed once a
            // scroll settles rather than while it is moving.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                int currentPage = CustomViewPagerPresenter.this.view.getCurrentPage();
                CustomViewPagerPresenter.this.view.updateCurrentPage(currentPage);
            }
        }
    };

    private CustomStickyGridHeadersGridView.GridCallbacks headerListener = new CustomStickyGridHeadersGridView.GridCallbacks() {
        @Override
        public void onItemSelected(int selected) {
            CustomViewPagerPresenter.this.view.showItemSelected(selected);
        }

        @Override
        public void onSelectCountChanged(int count) {
            CustomViewPagerPresenter.this.view.showSelectCount(count);
        }

        @Override
        public void onAllSelectedChanged(boolean isAllSelected) {
            CustomViewPagerPresenter.this.view.showAllSelected(isAllSelected);
        }

        @Override
        public void onGroupSelected(Group group) {
            view.showGroupSelected(group);
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CustomViewPagerPresenter.this.view.openGallery();
        }
    };
}
