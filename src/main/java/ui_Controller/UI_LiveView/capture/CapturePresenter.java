/*
 * Keeps the photo capture state behind CapturePanelFragment. captureState is 0 when idle, 1 while
 * a self-timer countdown runs, and 2 once liveView reports that the capture started. Shutter
 * clicks, back presses, pause and event bus messages move it between these values and redraw the
 * fragment through refreshUi. Captures and countdowns report back asynchronously, so their
 * callbacks first check whether detach has cleared the fragment.
 */
package ui_Controller.UI_LiveView.capture;

import android.app.Activity;

import com.medion.panorama360.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import GeneralFunction.events.EventBusHelper;
import GeneralFunction.events.EventMessage;
import GeneralFunction.sound.SoundPlayer;
import ui_Controller.UI_LiveView.LiveViewContract;
import ui_Controller.UI_LiveView.callbacks.CountdownTask;
import ui_Controller.UI_LiveView.callbacks.LiveViewCallback;
import ui_Controller.settings.ScreenSettings;

/**
 ****************************************************************************************************
 * @file	CapturePresenter.java
 ****************************************************************************************************
 */

public class CapturePresenter
{
    // capture states
    private int captureState = 0;
    // timer task for self timer
    private CountdownTask countdownTask;
	/**
	 * Cleared by detach. The capture and countdown callbacks return early when it is null.
	 */
	private CapturePanelFragment fragment;
	private LiveViewContract liveView;

	/**
	 * Registers on the event bus at once, so detach must be called to unregister.
	 */
	CapturePresenter(CapturePanelFragment fragment, LiveViewContract liveView)
	{
	    this.fragment = fragment;
		this.liveView = liveView;
        EventBusHelper.register(this);
	}

	void detach()
	{
        EventBusHelper.unregister(this);
        if (countdownTask != null)
        {
            countdownTask.cancel();
            countdownTask = null;
        }
        fragment = null;
	}

	/**
	 * Works in two steps. First it picks the self-timer or default layout by liveView.isBusy. Then
	 * it overrides that layout with a disabled shutter when recording is on, or with the gallery
	 * layout when liveView is not enabled.
	 */
	public void refreshUi()
    {
        if (liveView.isBusy())
        {
            fragment.showSelfTimerUi();
        }
        else
        {
            fragment.showDefaultUi();
        }

        if (liveView.isEnabled())
        {
            if (liveView.isRecordingOn())
            {
                fragment.showIdleUi();
            }
        }
        else
        {
            fragment.showGalleryUi();
        }

    }

	void onShutterClicked()
	{
		// In state 2, while a capture runs, the shutter is ignored.
		switch (captureState)
		{
            case 0:
                // When liveView reports busy, the first click starts a countdown. Otherwise it
                // captures at once.
                if (liveView.isBusy())
                {
                    captureState = 1; // Start self timer
                    startTimerSelection();
                }
                else
                {
                    startCapture();
                }
                break;
            // A second click during the countdown skips the rest of it and captures now.
            case 1:
                cancelTimer();
                startCapture();
                break;
			default:
				break;
		}
	}

    private void startCapture()
    {
        // The state becomes 2 only when liveView calls onStart and returns to 0 on onComplete.
        // Both are set before the null check, so the state stays correct after detach.
        liveView.captureQuickPhoto(new LiveViewCallback()
        {
            @Override
            public void onStart()
            {
                captureState = 2;
                if (fragment == null) return;
                fragment.onCountdownStarted();
            }

            @Override
            public void onComplete(Object args)
            {
                captureState = 0;
                if (fragment == null) return;
                fragment.onCaptureStarted();
                // Redraws after completion so the shutter icon and overrides match liveView again.
                refreshUi();
            }
        });
    }

    private void startTimerSelection()
    {
        final SoundPlayer sound = new SoundPlayer(fragment.getContext());
        // The countdown length comes from liveView.getLimit(). This panel passes true, while the
        // recording panel passes false.
        countdownTask = new CountdownTask(liveView.getLimit(), (Activity) fragment.getContext(), true);
        countdownTask.setListener(new CountdownTask.CountdownListener()
        {
            @Override
            public void onTick(int millisUntilFinished)
            {
                // Each tick shows the frame for the remaining milliseconds and plays the timer
                // sound.
                if (fragment == null) return;
                fragment.showCountdown(countdownTask.getFrame(millisUntilFinished));
                sound.playSelfTimerSound();
            }

            @Override
            public void onFinished()
            {
                // The state is still 1 here. The capture's onStart moves it to 2.
                startCapture();
            }
        });
        countdownTask.start();
    }

    private void cancelTimer()
    {
        // Assumes a countdown exists. Callers reach this only in state 1, which is set just before
        // one is created.
        countdownTask.cancel();
        countdownTask = null;
    }

    public void pauseTimer()
    {
        // Pausing cancels only a countdown. In state 2 the capture keeps running.
        if (captureState == 1)
        {
            captureState = 0;
            cancelTimer();
            refreshUi();
        }
    }

    public int getShutterIcon()
    {
        // SelfTimer 1, 2 and 3 all give the self-timer icon. Any other value gives the plain
        // shutter.
        switch (ScreenSettings.getInstance().getSelfTimer())
        {
            case 1:
                return R.drawable.shooting_shutter_selftimer_white;
            case 2:
                return R.drawable.shooting_shutter_selftimer_white;
            case 3:
                return R.drawable.shooting_shutter_selftimer_white;
            default:
                return R.drawable.shooting_shutter_white;
        }
    }

	public boolean handleBack()
	{
		switch (captureState)
		{
			case 0:
				return false;
            case 1:
                // Back during a countdown cancels it and restores the panel. In the other states
                // the press is not consumed.
                cancelTimer();
                refreshUi();
                captureState = 0;
                return true;
            default:
				return false;
		}
	}

    public void startPreview()
    {
        // Both preview methods dereference fragment, so they must not run after detach.
        liveView.openGallery(fragment.getActivity());
    }

    public void stopPreview()
    {
        liveView.openSettings(fragment.getActivity());
    }

    /**
     * EventBus delivers on the main thread, so these state changes are made on the same thread as
     * the click handlers.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventMessage evt)
    {
        switch (evt.getCode())
        {
            case 13833:
                // For event 13833, a running capture is reset to idle with the shutter disabled.
                // When idle, only the shutter is disabled. During a countdown nothing happens.
                if (captureState == 2)
                {
                    captureState = 0;
                    refreshUi();
                    // Runs after refreshUi, so the disabled shutter is not overwritten by the
                    // default layout.
                    fragment.resetCapture();
                }
                else if (captureState == 0)
                {
                    fragment.showIdleUi();
                }
                break;
        }
    }

}
