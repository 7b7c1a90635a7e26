/*
 * Drives the photo capture control panel by building a CapturePresenter once its view exists,
 * passing shutter, gallery, setting and back input to it, and offering show methods that the
 * presenter calls to redraw the panel. The host activity must implement CapturePanelCallback.
 * onAttach casts it, and it receives the mode numbers 0, 1 and 2 and effect clicks. The presenter
 * lives from onViewCreated until onDetach, and onPause only stops a running self-timer.
 */
package ui_Controller.UI_LiveView.capture;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.medion.panorama360.R;

import ui_Controller.UI_LiveView.CameraControllerProvider;
import ui_Controller.UI_LiveView.controlpanel.ControlPanelFragment;

/**
 ****************************************************************************************************
 * @file	CapturePanelFragment.java
 ****************************************************************************************************
 */

/** Fragment responsible for managing capture control panel. **/
public class CapturePanelFragment extends ControlPanelFragment
{

	/**
	 * Created in onViewCreated. onPause, onDetach and the click handlers dereference it, so they
	 * assume the view was created first.
	 */
	private CapturePresenter presenter;
	/**
	 * Set in onAttach and cleared in onDetach. The show methods report modes through it, so they
	 * must run while the fragment is attached.
	 */
	private CapturePanelCallback callback;

	// -------------------------------------------------------//
	// FRAGMENT LIFECYCLE
	// -------------------------------------------------------//

	@Override
	public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
        // The presenter registers itself on the event bus when it is built, and presenter.detach
        // in onDetach unregisters it.
        presenter = new CapturePresenter(this, CameraControllerProvider.from(getActivity()));
        // Draws the first panel from the current liveView state before any click arrives.
        presenter.refreshUi();
	}

    @Override
    public void onPause()
    {
        super.onPause();
        // Cancels only a pending self-timer countdown. A capture that has already started is left
        // to finish.
        presenter.pauseTimer();
    }

	// -------------------------------------------------------//
	// CALLBACKS
	// -------------------------------------------------------//

	@Override
	public void onAttach(final Context context)
	{
		super.onAttach(context);

		try
        {
			// A host that lacks the interface fails here at attach time, not at the first mode
			// update.
			callback = (CapturePanelCallback) context;
        }
		catch (ClassCastException e)
		{
			throw new ClassCastException(context.toString() + " does not implement CapturePanelCallback");
		}
	}

	@Override
	public void onDetach()
	{
        super.onDetach();
        // Unregisters the presenter and cancels any countdown before the callback is dropped.
        presenter.detach();
		callback = null;
	}

    @Override
    public void onShutterClicked()
    {
        presenter.onShutterClicked();
    }

    @Override
    public void onSettingClicked()
    {
        // The setting button goes to the presenter's stopPreview, which calls
        // liveView.openSettings.
        presenter.stopPreview();
    }

    @Override
    public void onGalleryClicked()
    {
        // The gallery button goes to startPreview, which calls liveView.openGallery.
        presenter.startPreview();
    }

    @Override
    public void onEffectClicked()
    {
        callback.onEffectClicked();
    }

    @Override
	public boolean consumeBackPress()
	{
		// True only while a self-timer countdown runs, which the presenter then cancels. Otherwise
		// false, so the press is not consumed.
		return presenter.handleBack();
	}

	// -------------------------------------------------------//
	// UI UPDATE
	// -------------------------------------------------------//

    public void showDefaultUi()
    {
        setShutterImage(R.drawable.shooting_shutter_white);
        setGalleryImage(R.drawable.shooting_previewthumbnail_cameragallery);
        setSettingImage(R.drawable.shooting_setting);
        showControls();
        // Both showDefaultUi and showSelfTimerUi report mode 0.
        callback.showCaptureMode(0);

        // quickViewEnabled becomes true in onCaptureStarted, and redraws after that also show the
        // quick view.
        if (quickViewEnabled)
        {
            showQuickView();
        }
    }

    public void showSelfTimerUi()
    {
        // Unlike showDefaultUi, the shutter icon here follows the self-timer setting through the
        // presenter.
        setShutterImage(presenter.getShutterIcon());
        setGalleryImage(R.drawable.shooting_previewthumbnail_cameragallery);
        setSettingImage(R.drawable.shooting_setting);
        showControls();
        callback.showCaptureMode(0);

        if (quickViewEnabled)
        {
            showQuickView();
        }
    }


    public void showGalleryUi()
    {
        // Used when liveView is not enabled: the shutter and effect buttons are disabled and the
        // gallery thumbnail is swapped.
        setShutterEnabled(false);
        setEffectEnabled(false);
        setGalleryImage(R.drawable.shooting_previewthumbnail_appgallery);
    }

    // -------------------------------------------------------//
    // FRAGMENT UI INTERACTION
    // -------------------------------------------------------//

    public void onCountdownStarted()
    {
        // Called from the capture's onStart. Controls stay hidden and the photo stays busy until
        // onCaptureStarted.
        callback.showCaptureMode(1);
        hideControls();
        setPhotoBusy(true);
    }

    public void onCaptureStarted()
    {
        showControls();
        setPhotoBusy(false);
        quickViewEnabled = true;
    }

    public void showCountdown(int lapseFrame)
    {
        hideControls();
        // lapseFrame comes from CountdownTask.getFrame and is used directly as the shutter image.
        // Mode 2 marks a countdown frame.
        setShutterImage(lapseFrame);
        callback.showCaptureMode(2);
    }

    public void resetCapture()
    {
        // Called for event 13833 during a capture. It restores the controls but leaves the shutter
        // disabled.
        showControls();
        setPhotoBusy(false);
        setShutterEnabled(false);
        setShutterDisabledImage();
    }

    public void showIdleUi()
    {
        // refreshUi calls this while liveView reports recording on.
        setShutterEnabled(false);
        setShutterDisabledImage();
    }
}
