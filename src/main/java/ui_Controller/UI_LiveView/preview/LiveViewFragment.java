/*
 * Control panel for the live camera preview: it wires the panel's buttons to a presenter and
 * forwards mode and effect-menu changes to the hosting activity. The host is cast to
 * LiveViewListener on attach, and the presenter is only created once the view exists. Click
 * handlers and the selectMode methods therefore need both onAttach and onViewCreated to have run
 * first. The presenter drives the fragment back through setupIcons, resetIcons, hideIcons and
 * showLimitDialog. The shutter button opens a dialog whose confirm button stops recording.
 */
package ui_Controller.UI_LiveView.preview;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import app.ability.AbilityInterface;

import com.medion.panorama360.R;

import ui_Controller.UI_LiveView.CameraControllerProvider;
import ui_Controller.UI_LiveView.controlpanel.ControlPanelFragment;

public class LiveViewFragment extends ControlPanelFragment {
    /**
     * Host activity, set in onAttach; null before the fragment is attached.
     */
    private LiveViewListener listener;
    private LiveViewPresenter presenter;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Built after super so the base panel's views exist; initialize calls setupIcons straight
        // away and may then disable the shutter.
        this.presenter = new LiveViewPresenter(this, CameraControllerProvider.provide(getActivity()));
        this.presenter.initialize();
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

        try {
            // Throws ClassCastException when the host does not implement LiveViewListener.
            this.listener = (LiveViewListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");
        }
    }

    @Override
    public void onGalleryClicked() {
        this.presenter.openGallery();
    }

    @Override
    public void onShutterClicked() {
        // The shutter does not capture here: it goes through onLimitReached, which shows the limit
        // dialog and switches to mode 2.
        this.presenter.onLimitReached();
    }

    @Override
    public void onSettingClicked() {
        this.presenter.openSettings();
    }

    @Override
    public void onEffectClicked() {
        this.listener.toggleEffectMenu();
    }

    public void setupIcons() {
        this.setShutterImage(R.drawable.shooting_shutter_white);
        this.setGalleryImage(R.drawable.shooting_previewthumbnail_cameragallery);
        this.setSettingImage(R.drawable.shooting_setting);
        // quickViewEnabled comes from ControlPanelFragment; the quick view is shown only when it
        // is set.
        if(this.quickViewEnabled) {
            this.showQuickView();
        }

    }

    /**
     * The dialog is cancelable; confirm stops recording through the presenter, and the negative
     * button has no listener, so it only dismisses the dialog.
     */
    public void showLimitDialog() {
        (new android.support.v7.app.AlertDialog.Builder(this.getActivity(), R.style.AlertDialogCustom)).setTitle(R.string.dialog_18_00).setMessage(R.string.dialog_18_01).setCancelable(true).setPositiveButton(R.string.dialog_18_03, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LiveViewFragment.this.presenter.stopRecording();
            }
        }).setNegativeButton(R.string.dialog_18_02, (DialogInterface.OnClickListener)null).create().show();
    }

    public void hideIcons() {
        // Only disables the shutter; the icons stay visible.
        this.setShutterEnabled(false);
    }

    public void selectMode2() {
        this.listener.setMode(2);
    }

    public boolean isFeatureEnabled() {
        // Asks the ability layer about one fixed BLE feature id; false makes initialize disable
        // the shutter.
        return AbilityInterface.getInstance().isBleFeatureEnabled(0x1003);
    }

    public void selectMode0() {
        this.listener.setMode(0);
    }

    public void selectMode1() {
        this.listener.setMode(1);
    }

    public void resetIcons() {
        // Unlike hideIcons, this also swaps in the disabled shutter image.
        this.setShutterEnabled(false);
        this.setShutterDisabledImage();
    }
}
