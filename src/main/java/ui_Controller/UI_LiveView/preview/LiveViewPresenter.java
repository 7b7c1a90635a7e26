/*
 * Presenter between the live-view fragment and the camera controller. It sets up icons from
 * recording and feature state, and turns a confirmed limit dialog into a stop-recording request
 * whose result picks the next mode.
 */
package ui_Controller.UI_LiveView.preview;

import ui_Controller.UI_LiveView.LiveViewContract;
import ui_Controller.UI_LiveView.callbacks.LiveViewCallback;

public class LiveViewPresenter {
    private LiveViewFragment fragment;
    private LiveViewContract liveController;

    public LiveViewPresenter(LiveViewFragment fragment, LiveViewContract liveController) {
        this.fragment = fragment;
        this.liveController = liveController;
    }

    public void initialize() {
        this.fragment.setupIcons();
        // An ongoing recording overrides the icons setupIcons has just set.
        if(this.liveController.isRecordingOn()) {
            this.fragment.resetIcons();
        }

        if(!this.fragment.isFeatureEnabled()) {
            this.fragment.hideIcons();
        }

    }

    public void onLimitReached() {
        this.fragment.showLimitDialog();
        // The dialog does not block, so mode 2 is selected while it is still on screen, before the
        // user answers.
        this.fragment.selectMode2();
    }

    public void stopRecording() {
        // Success selects mode 0 and failure mode 1; the failure argument is ignored.
        this.liveController.stopRecording(new LiveViewCallback() {
            @Override
            public void onSuccess() {
                LiveViewPresenter.this.fragment.selectMode0();
            }

            @Override
            public void onFailure(Object arg) {
                LiveViewPresenter.this.fragment.selectMode1();
            }
        });
    }

    public void openGallery() {
        // Fragment.getActivity returns null if the fragment is not attached.
        this.liveController.openGallery(this.fragment.getActivity());
    }

    public void openSettings() {
        this.liveController.openSettings(this.fragment.getActivity());
    }
}
