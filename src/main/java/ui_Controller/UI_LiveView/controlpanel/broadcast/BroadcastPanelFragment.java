/*
 * Broadcast version of the control panel. The gallery, shutter and setting keys go to
 * BroadcastPanelController (onLiveClicked, onShutterPressed, onStopClicked), and the effect key
 * goes to the host's BroadcastPanelCallback. The controller calls back into the show methods here
 * to set icons, run the recording clock and report numeric states to the host. The fragment must
 * be made with newInstance, whose flag decides whether the view opens in the recording state or
 * the live state. The controller is created in onViewCreated and released in onDetach.
 */
package ui_Controller.UI_LiveView.controlpanel.broadcast;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.medion.panorama360.R;

import ui_Controller.UI_LiveView.CameraControllerProvider;
import ui_Controller.UI_LiveView.UI_LiveViewController;
import ui_Controller.UI_LiveView.controlpanel.ControlPanelFragment;
import ui_Controller.GeneralWidget.dialog.GeneralDialog;
import ui_Controller.settings.AppState;
import ui_Controller.settings.CameraSession;
import ui_Controller.shareview.ShareView;

public class BroadcastPanelFragment extends ControlPanelFragment {
    private BroadcastPanelCallback callback;
    private ShareView popup;

    /**
     * The flag is read in onViewCreated, which requires arguments, so a fragment built with the
     * plain constructor throws there.
     */
    public static Fragment newInstance(boolean startUi) {
        Bundle arguments = new Bundle();
        arguments.putBoolean("MY_BUNDLE_KEY", startUi);
        Fragment f = new BroadcastPanelFragment();
        f.setArguments(arguments);
        return f;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setRecordingImage(R.drawable.shooting_status_live);
        // Built after the base class has wired the key listeners; it must exist before any key
        // press reaches the hooks below.
        controller = new BroadcastPanelController(this, CameraControllerProvider.getController(getActivity()));
        if (getArguments() == null)
            throw new RuntimeException("Please use createBroadcastControlPanel");
        if (getArguments().getBoolean("MY_BUNDLE_KEY"))
            controller.startBroadcastUi();
        else
            controller.showLiveState();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host must implement BroadcastPanelCallback; otherwise attaching fails with a
            // ClassCastException that names the context.
            callback = (BroadcastPanelCallback)context;
        }
        catch (ClassCastException ex) {
            throw new ClassCastException(context.toString() + "does not implement BroadcastPanelCallback");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // controller is null if the view was never created; release unregisters it from the bus.
        if (controller != null)
            controller.release();
        callback = null;

        AppState.getInstance().count = 0;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 123 is handled, and missing data or extras are ignored.
        // "enableLiveview" takes precedence over "result"; a true result stores the platform (0
        // when absent) and switches to the recording state.
        if (requestCode != 123)
            return;
        if (data == null)
            return;
        if (data.getExtras() == null)
            return;

        if (data.getExtras().getBoolean("enableLiveview")) {
            ((UI_LiveViewController) getActivity()).resetPresenter();
        }
        else if (data.getExtras().getBoolean("result")) {
            controller.setPlatform(data.getExtras().getInt("platform"));
            controller.startBroadcastUi();
        }
    }

    BroadcastPanelController controller;

    @Override
    public void onGalleryClicked() {
        controller.onLiveClicked();
    }

    @Override
    public void onShutterClicked() {
        controller.onShutterPressed();
    }

    @Override
    public void onSettingClicked() {
        controller.onStopClicked();
    }

    @Override
    public void onEffectClicked() {
        callback.onEffectRequested();
    }

    public void showLiveState() {
        setShutterImage(R.drawable.shooting_shutter_live);
        setGalleryImage(R.drawable.shooting_previewthumbnail_cameragallery);
        setSettingImage(R.drawable.shooting_setting);
        // State 0 is sent on every call, so a caller that needs another state sends it afterwards,
        // as showStoppedState does with 3.
        callback.setState(0);
        setEffectVisible(true);
        // When enabled, the quick-view thumbnail replaces the gallery image set above.
        if (quickViewEnabled)
            showQuickView();

        if (CameraSession.getInstance().getMode() == 0) {
            hideRecordingTime();
        }
   }

    public void showRecordingState() {
        // Shows the time and icon and resets the text to 00:00. In mode 0 the text is hidden again
        // and only the icon stays. The counter is not reset here.
        showRecordingTime();
        setRecordingImage(R.drawable.shooting_status_live);
        setShutterImage(R.drawable.shooting_shutter_pause);
        setGalleryImage(R.drawable.gallery_header_share);
        setSettingImage(R.drawable.shooting_shutter_red_stop);
        setEffectVisible(false);
        if (CameraSession.getInstance().getMode() == 0) {
            hideRecordingTimeText();
        }
        else {
            showRecordingTimeText();
        }
        startRecordingTimer();
        callback.setState(1);
    }

    public void showStoppedState() {
        hideRecordingTime();
        // Zeroes the count and cancels the timer, so the next recording starts at 00:00.
        resetRecordingTimer();
        showLiveState();
        // Sent after showLiveState, so 3 replaces the 0 it sends.
        callback.setState(3);
    }

    public void notifyStopped() {
        callback.setState(3);
    }

    public void resetToLive() {
        showErrorDialog();
        hideRecordingTime();
        resetRecordingTimer();
        showLiveState();
    }

    public void onSaveFinished() {
        callback.setState(5);
        if (popup != null) {
            popup.dismissDialog();
            popup.hide();
        }
    }

    public void showPausedState() {
        // The count is kept, so showResumedState continues from it: after 65 counted seconds, the
        // first resumed tick shows 01:05.
        stopRecordingTimer();
        setShutterImage(R.drawable.shooting_shutter_live);
        setRecordingImage(R.drawable.shooting_live_pause);
        callback.setState(2);
    }

    public void showResumedState() {
        startRecordingTimer();
        setShutterImage(R.drawable.shooting_shutter_pause);
        setRecordingImage(R.drawable.shooting_status_live);
        callback.setState(7);
    }

    public void setControlsEnabled(boolean controlsEnabled) {
        // Only the shutter follows this flag.
        setShutterEnabled(controlsEnabled);
    }

    public void notifyPreparing() {
        callback.setState(6);
    }

    public void showStopDialog() {
        new GeneralDialog.Builder(getActivity())
                .setCancelable(true)
                .setPositiveButton(R.string.dialog_20_04, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        controller.onDontShowAgainAccepted();
                    }
                })
                .setNeutralButton(R.string.dialog_20_03, null)
                .setNegativeButton(R.string.dialog_20_02, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        controller.onAlternateAccepted();
                    }
                })
                .setTitle(R.string.dialog_20_00)
                .setMessage(R.string.dialog_20_01)
                .create().show(getActivity().getSupportFragmentManager(), null);
    }

    public void showErrorDialog() {
        new AlertDialog.Builder(getContext(), R.style.AlertDialogCustom)
                .setTitle(R.string.dialog_21_00)
                .setCancelable(true)
                .setMessage(R.string.dialog_21_01)
                .setPositiveButton(R.string.dialog_21_02, null)
                .create().show();
    }

    void showSavingProgress(String stringPath) {
        // A new ShareView is created on each call and kept so that onSaveFinished can close it;
        // dismissing it lets the controller finish a pending stop.
        callback.setState(4);
        popup = new ShareView(getActivity(), new ShareView.DismissListener() {
            @Override
            public void onDismiss() {
                controller.onPendingStopFinished();
            }
        });
        popup.showPath(stringPath, 3);
    }

    @Override
    public boolean consumeBackPress() {
        // The controller consumes the press while a stop is pending or a broadcast is running or
        // paused.
        return controller.onBackPressed();
    }
}
