/*
 * Keeps the video recording state behind RecordingPanelFragment. state is 0 when idle, 10 during a
 * self-timer countdown, and 2 once recording has been requested. Shutter clicks, back presses and
 * event bus messages move it and redraw the fragment, while liveView callbacks report when
 * starting and stopping actually happen. It also turns free-space updates into used and free MB
 * figures for the panel.
 */
package ui_Controller.UI_LiveView.controlpanel.recording;

import android.app.Activity;

import com.medion.panorama360.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import GeneralFunction.events.EventBusHelper;
import GeneralFunction.events.EventMessage;
import GeneralFunction.sound.SoundPlayer;
import app.ability.protocol.StorageInfo;
import ui_Controller.UI_LiveView.LiveViewContract;
import ui_Controller.UI_LiveView.callbacks.CountdownTask;
import ui_Controller.UI_LiveView.callbacks.LiveViewCallback;
import ui_Controller.settings.ScreenSettings;

/**
 ****************************************************************************************************
 * @file	RecordingPresenter.java
 ****************************************************************************************************
 */

public class RecordingPresenter
{
    // recording states
    private int state = 0;
    // free space in MB when recording started
    private int startSpace = 0;
    // timer for self timer
    private CountdownTask countdownTask;
    /**
     * Cleared by detach. The liveView and countdown callbacks return early when it is null.
     */
    private RecordingPanelFragment fragment;
    private LiveViewContract liveView;

    /**
     * Registers on the event bus at once, and detach unregisters it.
     */
    RecordingPresenter(RecordingPanelFragment fragment, LiveViewContract liveView)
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
     * Set the current recording state.
     *
     * @param newState the new state to be set
     */
    private void setState(int newState)
    {
        state = newState;
    }

    private int getState()
    {
        return state;
    }

    /**
     * Picks the timer or plain layout by liveView.isBusy, then disables the shutter if liveView
     * reports recording on.
     */
    void refreshUi()
    {
        if (liveView.isBusy())
        {
            fragment.showRecordingWithTimer();
        }
        else
        {
            fragment.showRecordingDefault();
        }

        if (liveView.isRecordingOn())
        {
            fragment.hideRecordingControls();
        }
    }

    void onShutterClicked()
    {
        switch (getState())
        {
            case 0: // start recording
                // When liveView reports busy, the click starts a countdown in state 10 instead of
                // recording.
                if (liveView.isBusy())
                {
                    setState(10);
                    startTimerSelection();
                }
                else
                {
                    setState(2); // recording in progress
                    startRecording();
                }
                break;
            case 2: // stop recording
                setState(0);
                stopRecording();
                break;
            // A click during the countdown cancels it and starts recording immediately.
            case 10:
                setState(2);
                cancelTimer();
                startRecording();
                break;
        }
    }

    private void startRecording()
    {
        // onStart shows the stop shutter disabled, and onComplete re-enables it, so a stop click
        // works only after starting has finished.
        liveView.captureQuickView(new LiveViewCallback()
        {
            @Override
            public void onStart()
            {
                if (fragment == null) return;
                fragment.showRecordingActive();
            }

            @Override
            public void onComplete(Object args)
            {
                // Set before the null check, so the state stays correct after detach.
                setState(2);
                if (fragment == null) return;
                fragment.showRecordingStarting();
            }
        });
    }

    private void stopRecording()
    {
        // onStart marks video busy. onComplete returns to state 0 and redraws the panel.
        liveView.stopRecording(new LiveViewCallback()
        {
            @Override
            public void onStart() {
                if (fragment == null) return;
                fragment.showRecordingPaused();
            }

            @Override
            public void onComplete(Object args)
            {
                setState(0);
                if (fragment == null) return;
                fragment.showRecordingStopped();

                refreshUi();
            }
        });
    }

    private void startTimerSelection()
    {
        final SoundPlayer sound = new SoundPlayer(fragment.getContext());
        // The countdown length comes from liveView.getLimit(). This panel passes false, while the
        // photo panel passes true.
        countdownTask = new CountdownTask(liveView.getLimit(), (Activity) fragment.getContext(), false);
        countdownTask.setListener(new CountdownTask.CountdownListener()
        {
            @Override
            public void onTick(int millisUntilFinished)
            {
                if (fragment == null) return;
                fragment.showTimerCount(countdownTask.getFrame(millisUntilFinished));
                sound.playSelfTimerSound();
            }

            @Override
            public void onFinished()
            {
                // The state changes from 10 to 2 before recording starts, so a later click means
                // stop.
                setState(2);
                startRecording();
            }
        });
        countdownTask.start();
    }

    private void cancelTimer()
    {
        // Reached only in state 10, where a countdown exists.
        countdownTask.cancel();
        countdownTask = null;
    }

    private void onRecordingStartedUi()
    {
        // Called only for event 13827 while the state is 2.
        fragment.showRecordingPaused();
    }

    private void onRecordingStoppedUi()
    {
        fragment.showRecordingStopped();
    }

    public int getShutterIcon()
    {
        // SelfTimer 1, 2 and 3 all give the self-timer icon. Any other value gives the plain red
        // shutter.
        switch (ScreenSettings.getInstance().getSelfTimer())
        {
            case 1:
                return R.drawable.shooting_shutter_selftimer_red;
            case 2:
                return R.drawable.shooting_shutter_selftimer_red;
            case 3:
                return R.drawable.shooting_shutter_selftimer_red;
            default:
                return R.drawable.shooting_shutter_red;
        }
    }

    public void startPreview()
    {
        // Both preview methods dereference fragment, so they must run before detach.
        liveView.openGallery(fragment.getActivity());
    }

    public void stopPreview()
    {
        liveView.openSettings(fragment.getActivity());
    }

    /**
     * Handle a back press according to the current recording state.
     *
     * @return true if the back press was consumed, else false
     */
    public boolean handleBack()
    {
        switch (getState())
        {
            case 0:
                return false;
            case 2:

                setState(0);
                // Back during recording stops it and is consumed. Back during a countdown cancels
                // it and redraws.
                stopRecording();
                return true;
            case 10:
                setState(0);
                cancelTimer();
                refreshUi();
                return true;
            default:
                return false;
        }
    }

    /**
     * EventBus delivers on the main thread, the same thread as the click handlers.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventMessage evt)
    {
        switch (evt.getCode())
        {
            // Event 13827 clears the space baseline so the next space update sets a new one. In
            // state 2 it also calls showRecordingPaused on the panel.
            case 13827:
                startSpace = 0;
                if (state == 2)
                {
                    onRecordingStartedUi();
                }
                break;
            case 13828:
                // Event 13828 acts only in state 2: the panel shows stopped, the state returns to
                // 0, and the panel is redrawn.
                if (state == 2)
                {
                    onRecordingStoppedUi();
                    setState(0);
                    refreshUi();
                }
                break;
            case 13835:
                // Events 13835 and 13836 reset to idle in any state. They differ only in whether
                // mode 3 is reported to the activity.
                setState(0);
                fragment.showRecordingFinished();
                refreshUi();
                break;
            case 13836:
                setState(0);
                fragment.showRecordingIdle();
                refreshUi();
                break;
            case 13837:
                // space used since recording started
                StorageInfo storageInfo = ((StorageInfo) evt.getPayload());
                long remaining = Long.valueOf(storageInfo.getFreeSpace());
                // Free space is divided by 1024 twice to give whole MB, truncated. For example,
                // 3,221,225,472 gives 3072.
                int availableSpace = (int) (remaining / 1024 / 1024);
                // The first update after a reset becomes the baseline. If the free space reads 0
                // MB, the baseline stays 0 and the next update sets it again.
                if (startSpace == 0)
                {
                    startSpace = availableSpace;
                }
                // Used space is the drop since the baseline. A baseline of 3072 and a current 3000
                // gives 72 MB used, shown beside 3000 MB free.
                int recordingSpace = startSpace - availableSpace;
                fragment.showStorage(recordingSpace, availableSpace);
                break;

        }
    }
}
