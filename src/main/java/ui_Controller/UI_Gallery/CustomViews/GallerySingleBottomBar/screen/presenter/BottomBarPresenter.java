/*
 * Relays bar events to the fragment. bindCallback installs a callback on the fragment's bar, and
 * the callback forwards button events with their data to dispatchButton and page events to
 * dispatchPage. It must be bound after the bar view exists, which the fragment does in onStart.
 */
package ui_Controller.UI_Gallery.CustomViews.GallerySingleBottomBar.screen.presenter;

import android.os.Bundle;

import ui_Controller.UI_Gallery.CustomViews.GallerySingleBottomBar.Layout.View.CustomGallerySingleBasicBottomBar;
import ui_Controller.UI_Gallery.CustomViews.GallerySingleBottomBar.screen.fragment.BottomBarFragment;

public class BottomBarPresenter {

    private BottomBarFragment fragment;
    private CustomGallerySingleBasicBottomBar.BottomBarCallback callback = new
            CustomGallerySingleBasicBottomBar.BottomBarCallback() {
        @Override
        public void onPageSelectedWithData(int eventCode, Bundle eventData) {
            fragment.dispatchButton(eventCode, eventData);
        }

        @Override
        public void onPageSelected(int eventCode) {
            fragment.dispatchPage(eventCode);
        }
    };

    public BottomBarPresenter(BottomBarFragment host) {
        fragment = host;
    }

    public void bindCallback() {
        fragment.setCallback(callback);
    }

}
