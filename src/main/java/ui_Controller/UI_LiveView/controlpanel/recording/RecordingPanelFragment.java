/*
 * Drives the video recording control panel by building a RecordingPresenter once its view exists,
 * passing shutter, gallery, setting and back input to it, and offering show methods that the
 * presenter calls as recording starts, runs and stops. The host activity must implement
 * RecordingCallback. It receives the recording mode numbers 0 to 3 and effect-menu toggles. The
 * presenter lives from onViewCreated until onDetach, and the click handlers assume the view has
 * been created.
 */
package ui_Controller.UI_LiveView.controlpanel.recording;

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
 * @file	RecordingPanelFragment.java
 ****************************************************************************************************
 */

/** Fragment responsible for managing recording control panel. **/
public class RecordingPanelFragment extends ControlPanelFragment
{

	/**
	 * Created in onViewCreated. onDetach and the click handlers dereference it.
	 */
	private RecordingPresenter presenter;
	/**
	 * Set in onAttach and cleared in onDetach. Show methods that report a mode need it set.
	 */
	private RecordingCallback callback;


	// -------------------------------------------------------//
	// FRAGMENT LIFECYCLE
	// -------------------------------------------------------//

	@Override
	public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
        // The presenter registers on the event bus when built, and presenter.detach in onDetach
        // unregisters it.
        presenter = new RecordingPresenter(this, CameraControllerProvider.from(getActivity()));
		presenter.refreshUi();
	}

    @Override
    public void onShutterClicked()
    {
        presenter.onShutterClicked();
    }

    @Override
    public void onGalleryClicked()
    {
        presenter.startPreview();
    }

    @Override
    public void onSettingClicked()
    {
        presenter.stopPreview();
    }

	@Override
	public boolean consumeBackPress()
	{
		// Consumed only while recording or counting down, as decided by
		// RecordingPresenter.handleBack.
		return presenter.handleBack();
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onResume()
	{

		super.onResume();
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
			// A host without the interface fails here, at attach time.
			callback = (RecordingCallback) context;
        }
		catch (ClassCastException e)
		{
			throw new ClassCastException(context.toString() + "does not implement RecordingCallback interface");
		}
	}

	@Override
	public void onDetach()
	{
        super.onDetach();
        // Unregisters the presenter and cancels its countdown before the callback is cleared.
        presenter.detach();
		callback = null;
	}

    @Override
    public void onEffectClicked()
    {
        // On this panel the effect button asks the activity to toggle the effect menu.
        callback.toggleEffectMenu();
    }

    // -------------------------------------------------------//
    // UI UPDATING
    // -------------------------------------------------------//

    public void showRecordingDefault()
    {
        showControls();
        setGalleryImage(R.drawable.shooting_previewthumbnail_cameragallery);
        // Both showRecordingDefault and showRecordingWithTimer report mode 0.
        setShutterImage(R.drawable.shooting_shutter_red);
        setSettingImage(R.drawable.shooting_setting);
        callback.showRecordingMode(0);

        // quickViewEnabled becomes true in showRecordingStopped, and redraws after that also show
        // the quick view.
        if (quickViewEnabled)
        {
            showQuickView();
        }
    }

    public void showRecordingWithTimer()
    {
        showControls();
        setGalleryImage(R.drawable.shooting_previewthumbnail_cameragallery);
        // The shutter icon follows the self-timer setting through the presenter.
        setShutterImage(presenter.getShutterIcon());
        setSettingImage(R.drawable.shooting_setting);
        callback.showRecordingMode(0);

        if (quickViewEnabled)
        {
            showQuickView();
        }
    }


    // -------------------------------------------------------//
    // FRAGMENT METHODS
    // -------------------------------------------------------//

    public void showRecordingActive()
    {
        // Shown from liveView's onStart. Controls are hidden, time and space are shown, and the
        // stop shutter appears but stays disabled until showRecordingStarting.
        hideControls();
        showRecordingTime();
        // Writes a zero placeholder that showStorage overwrites when the presenter receives space
        // updates.
        showNoStorage();
        showRemainSpace();
        setShutterImage(R.drawable.shooting_shutter_red_stop);
        setShutterEnabled(false);
        callback.showRecordingMode(1);
    }

    public void showRecordingStarting()
    {
        // Starts the on-screen timer and re-enables the shutter so the next click stops recording.
        startRecordingTimer();
        setShutterEnabled(true);
    }

    public void showRecordingPaused()
    {
        // Used when stopping begins. The timer is hidden and reset, and video stays busy until
        // showRecordingStopped.
        hideRecordingTime();
        resetRecordingTimer();
        setVideoBusy(true);
        hideRemainSpace();
    }

    public void showStorage(int availableSpace, int totalSpace)
    {
        // The first argument is the MB used since recording began and the second is the free MB.
        // They are joined as "used / free".
        String storage = formatSpace(availableSpace) + " / " + formatSpace(totalSpace);
        setRemainSpaceText(storage);
    }

    public void showNoStorage()
    {
        setRemainSpaceText("0 MB / 0 GB");
    }

    public void showRecordingStopped()
    {
        setVideoBusy(false);
        quickViewEnabled = true;
    }

    public void showTimerCount(int lapseFrame)
    {
        hideControls();
        // lapseFrame from CountdownTask.getFrame is used as the shutter image. Mode 2 marks a
        // countdown frame.
        setShutterImage(lapseFrame);
        callback.showRecordingMode(2);
    }

    public void hideRecordingControls()
    {
        // refreshUi calls this while liveView reports recording on.
        setShutterEnabled(false);
        setShutterDisabledImage();
    }

    public void showRecordingIdle()
    {
        hideRecordingTime();
        resetRecordingTimer();
        // The shutter is enabled here, as in showRecordingFinished.
        setShutterEnabled(true);
    }

    public void showRecordingFinished()
    {
        hideRecordingTime();
        resetRecordingTimer();
        setShutterEnabled(true);
        // Mode 3 is reported only from here. showRecordingIdle does the same reset without
        // reporting a mode.
        callback.showRecordingMode(3);
    }




}
