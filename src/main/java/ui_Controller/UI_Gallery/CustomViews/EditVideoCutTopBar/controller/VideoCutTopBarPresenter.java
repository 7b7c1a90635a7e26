/*
 * Maps clicks on the video-cut top bar's back and save buttons to action codes 0 and 1, and any
 * other view to -1, then passes each code to the bar's dispatchAction. The constructor attaches
 * this listener to the bar's buttons.
 */
package ui_Controller.UI_Gallery.CustomViews.EditVideoCutTopBar.controller;

import android.view.View;

import com.medion.panorama360.R;

import ui_Controller.UI_Gallery.CustomViews.EditVideoCutTopBar.View.EditVideoCutTopBar;

public class VideoCutTopBarPresenter {

    private EditVideoCutTopBar topBar;

    public VideoCutTopBarPresenter(EditVideoCutTopBar topBar) {
        this.topBar = topBar;
        topBar.setItemClickListener(clickListener);
    }

    // Action codes: 0 back, 1 save, -1 unknown view
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int action;
            switch (v.getId()) {
                case R.id.IV_VideoCut_Back:
                    action = 0;
                    break;
                case R.id.IV_VideoCut_Save:
                    action = 1;
                    break;
                default:
                    action = -1;
                    break;
            }

            topBar.dispatchAction(action);
        }
    };
}
