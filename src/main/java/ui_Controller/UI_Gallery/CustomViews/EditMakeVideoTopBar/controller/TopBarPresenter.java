/*
 * Presenter for the make-video top bar. Its constructor resets the shared VideoSettings frame rate
 * to the default and attaches one click listener to all three buttons. A click is mapped from the
 * view id to an action code; the frame-rate button also advances the stored rate and swaps its
 * icon. The code is then passed to the bar's dispatchAction.
 */
package ui_Controller.UI_Gallery.CustomViews.EditMakeVideoTopBar.controller;

import android.view.View;

import com.medion.panorama360.R;

import ui_Controller.UI_Gallery.CustomViews.EditMakeVideoTopBar.View.EditMakeVideoTopBar;
import ui_Controller.UI_Gallery.CustomViews.EditMakeVideoTopBar.model.VideoSettings;

public class TopBarPresenter {

    private EditMakeVideoTopBar topBar;
    private VideoSettings settings;

    public TopBarPresenter(EditMakeVideoTopBar topBar) {
        this.topBar = topBar;
        this.settings = VideoSettings.getInstance();
        // VideoSettings is a single shared instance, so building a new top bar resets any rate
        // chosen earlier back to 30.
        settings.setFps(VideoSettings.getInstance().getDefaultFps());
        topBar.setItemClickListener(clickListener);
    }

    // Action codes: 0 back, 1 fps, 2 save, -1 unknown view
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int resId;
            int action;
            switch (v.getId()) {
                case R.id.IV_MakeVideo_Back:
                    action = 0;
                    break;
                case R.id.IV_MakeVideo_Fps:
                    action = 1;
                    // cycles 30 -> 1 -> 5 -> 15 -> 30
                    switch (settings.getFps()) {
                        case 30:
                            resId = R.drawable.gallery_createvideo_fps_1;
                            settings.setFps(1);
                            break;
                        case 15:
                            resId = R.drawable.gallery_createvideo_fps_30;
                            settings.setFps(30);
                            break;
                        case 5:
                            resId = R.drawable.gallery_createvideo_fps_15;
                            settings.setFps(15);
                            break;
                        case 1:
                            resId = R.drawable.gallery_createvideo_fps_5;
                            settings.setFps(5);
                            break;
                        default:
                            resId = 0;
                            break;
                    }
                    topBar.setFpsIconRes(resId);
                    break;
                case R.id.IV_MakeVideo_Save:
                    action = 2;
                    break;
                default:
                    action = -1;
                    break;
            }

            // Runs for every click, including -1 for an unrecognised view id; for action 1 the
            // icon update above happens before the callback runs.
            topBar.dispatchAction(action);
        }
    };
}
