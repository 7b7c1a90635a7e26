/*
 * Base fragment for the live-view control panel. It inflates a layout with gallery, shutter,
 * setting and effect keys, sends their clicks to abstract hooks that subclasses implement, and
 * offers methods that subclasses call to swap icons, show busy animations, run a recording clock
 * and show remaining space. rootView is stored in onViewCreated, and the view methods read their
 * widgets through it, so none of them may run before the view exists. Attaching registers the
 * fragment as the activity's back-press listener and on the event bus, and detaching unregisters
 * it from the bus. The recording clock runs on a java.util.Timer thread and posts each display
 * update to the UI thread.
 */
package ui_Controller.UI_LiveView.controlpanel;

import GeneralFunction.Logger;
import GeneralFunction.events.EventBusHelper;
import GeneralFunction.events.EventMessage;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.medion.panorama360.R;

import java.io.File;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.CameraState;
import ui_Controller.UI_LiveView.UI_LiveViewController;
import ui_Controller.config.PathConfig;

/**
 * Control panel layout.
 */

public abstract class ControlPanelFragment extends Fragment
        implements View.OnClickListener, UI_LiveViewController.BackPressListener {
    /**
     * Set once in onViewCreated; every view lookup in this class goes through it.
     */
    private View rootView;
    /**
     * Static, so one flag is shared by every panel instance; subclasses check it to decide whether
     * to show the quick-view thumbnail.
     */
    protected static boolean quickViewEnabled = false;

    /**
     * Static record of the last image given to setShutterImage, shared across instances, so that
     * setShutterEnabled(true) can restore it after the disabled image was shown.
     */
    static private int shutterImageRes;

    @Override
    public @Nullable
    View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                      @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        return inflater.inflate(R.layout.control_panel_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        rootView = view;
        // All four keys share this fragment as their click listener, and onClick dispatches by
        // view id.
        rootView.findViewById(R.id.galleryKey).setOnClickListener(this);
        rootView.findViewById(R.id.shutterKey).setOnClickListener(this);
        rootView.findViewById(R.id.settingKey).setOnClickListener(this);
        rootView.findViewById(R.id.effectKey).setOnClickListener(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ((UI_LiveViewController) context).setBackPressListener(this);
        // Registration follows the cast on the line above, so a host that is not a
        // UI_LiveViewController fails with ClassCastException before the fragment joins the bus.
        EventBusHelper.register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with the register call in onAttach, so a detached fragment receives no more
        // events.
        EventBusHelper.unregister(this);
    }

    /** Updates the effect key icon on effect events. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventMessage msg) {
        // Only codes 119 and 102 change anything; they switch the effect key between its on and
        // off icons. The handler uses rootView, so it expects the view to have been created.
        switch (msg.getCode()) {
            case 119:
                ((ImageButton) rootView.findViewById(R.id.effectKey)).setImageResource(R.drawable.shooting_quicksetting_on);
                break;
            case 102:
                ((ImageButton) rootView.findViewById(R.id.effectKey)).setImageResource(R.drawable.shooting_quicksetting_off);
                break;
            default:
                break;
        }
    }

    /** Sets gallery button image. */
    protected void setGalleryImage(@DrawableRes int resource) {
        ((ImageView)rootView.findViewById(R.id.galleryKey)).setImageResource(resource);
    }

    /** Sets shutter button image. */
    protected void setShutterImage(@DrawableRes int resource) {
        ((ImageView)rootView.findViewById(R.id.shutterKey)).setImageResource(resource);
        shutterImageRes = resource;
    }

    /**
     * Enabling restores the image last set through setShutterImage. Disabling swaps in the
     * disabled image only when CameraState reports not busy, so a busy animation started by
     * setPhotoBusy or setVideoBusy stays on screen.
     */
    protected void setShutterEnabled(boolean enabled) {
        if (enabled) {
            rootView.findViewById(R.id.shutterKey).setEnabled(true);
            ((ImageView) rootView.findViewById(R.id.shutterKey)).setImageResource(shutterImageRes);
        }
        else {
            rootView.findViewById(R.id.shutterKey).setEnabled(false);
            if (!CameraState.getInstance().isBusy())
                ((ImageView) rootView.findViewById(R.id.shutterKey)).setImageResource(R.drawable.shooting_shutter_disable);
        }
    }

    protected void setShutterDisabledImage() {
        ((ImageView)rootView.findViewById(R.id.shutterKey)).setImageResource(R.drawable.shooting_shutter_disable);
    }

    /**
     * Disabling keeps the key visible but unclickable and draws it at half opacity.
     */
    protected void setEffectEnabled(boolean enabled) {
        rootView.findViewById(R.id.effectKey).setClickable(enabled);
        rootView.findViewById(R.id.effectKey).setAlpha(enabled ? 1.f : 0.5f);
    }

    /**
     * INVISIBLE rather than GONE, so the key keeps its space in the layout.
     */
    protected void setEffectVisible(boolean visible) {
        rootView.findViewById(R.id.effectKey).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /** Sets setting button image. */
    protected void setSettingImage(@DrawableRes int resource) {
        ((ImageView)rootView.findViewById(R.id.settingKey)).setImageResource(resource);
    }

    @Override
    public void onClick(View view) {
        // Any other id is ignored. The effect key goes to onEffectClicked, which does nothing
        // unless a subclass overrides it.
        switch (view.getId()) {
            case R.id.galleryKey:
                onGalleryClicked();
                break;
            case R.id.shutterKey:
                onShutterClicked();
                break;
            case R.id.settingKey:
                onSettingClicked();
                break;
            case R.id.effectKey:
                onEffectClicked();
                break;
        }
    }

    /** Called when the gallery button was clicked. */
    public abstract void onGalleryClicked();
    /** Called when the shutter button was clicked. */
    public abstract void onShutterClicked();
    /** Called when the setting button was clicked. */
    public abstract void onSettingClicked();

    /**
     * Empty by default, so subclasses without an effect action need not override it.
     */
    public void onEffectClicked() {
    }

    //Recording Time
    private int recordingSeconds;
    /**
     * Replaced on each startRecordingTimer call, and cancelled by stopRecordingTimer and
     * resetRecordingTimer.
     */
    private Timer recordingTimer;
    /** Last recording icon fade started on the main thread. */
    private ObjectAnimator recordingAnim;

    /** Starts the recording timer. */
    public void startRecordingTimer() {
        // Each call creates a new Timer whose first tick runs at once, then once per second.
        // recordingSeconds is not cleared here, so starting again after stopRecordingTimer
        // continues the count: with 65 seconds counted, the new timer's first tick shows 01:05.
        recordingTimer = new Timer();
        recordingTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // Minutes and seconds are captured before the increment and handed to the UI
                // runnable. Example: 125 seconds shows 02:05. Minutes do not wrap, so 100 minutes
                // shows 100:00.
                // After detach there is no activity, so the tick is skipped and the count does not
                // advance.
                if (getActivity() == null)
                    return;
                final int  min;
                final int sec;
                // The timer thread and resetRecordingTimer both touch recordingSeconds, and both
                // lock the fragment instance, so a reset cannot interleave with this read and
                // increment.
                synchronized (ControlPanelFragment.this) {
                    min = recordingSeconds/60;
                    sec = recordingSeconds%60;
                    recordingSeconds++;
                }
                // Views may only be changed on the UI thread, so the captured values are posted
                // there.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((TextView)(rootView.findViewById(R.id.recordingTime)))
                                .setText(String.format(Locale.ENGLISH, "%02d:%02d", min, sec));
                        // Each tick fades the recording icon in from transparent over 800 ms,
                        // which makes it pulse once per second.
                        ObjectAnimator anim = ObjectAnimator.ofFloat(
                                rootView.findViewById(R.id.recordingImage),
                                "alpha", 0.f, 1.f);
                        anim.setDuration(800);
                        anim.start();
                        // Kept so that stopRecordingTimer can end the latest fade, leaving the
                        // icon at full opacity.
                        recordingAnim = anim;
                    }
                });
            }
        }, 0, 1000);
    }

    /** Shows recording time in control panel. */
    protected void showRecordingTime() {
        ((TextView)rootView.findViewById(R.id.recordingTime)).setText(String.format(Locale.ENGLISH, "%02d:%02d", 0, 0));
        // The text is reset to 00:00 above, but recordingSeconds is left unchanged.
        rootView.findViewById(R.id.recordingTime).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.recordingImage).setVisibility(View.VISIBLE);
    }

    /** Hides the recording time. */
    protected void hideRecordingTime() {
        rootView.findViewById(R.id.recordingTime).setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.recordingImage).setVisibility(View.INVISIBLE);
    }

    /** Shows recording time in control panel. */
    protected void showRecordingTimeText() {
        rootView.findViewById(R.id.recordingTime).setVisibility(View.VISIBLE);
    }

    /** Hides the recording time. */
    protected void hideRecordingTimeText() {
        rootView.findViewById(R.id.recordingTime).setVisibility(View.INVISIBLE);
    }

    /** Stops the recording timer. */
    protected void stopRecordingTimer() {
        // Cancels the timer but keeps recordingSeconds, so a later start continues the same count.
        // The field is dereferenced directly, so this must follow startRecordingTimer.
        recordingTimer.cancel();
        if (recordingAnim != null)
            recordingAnim.end();
    }

    /** Sets recording icon image. */
    protected void setRecordingImage(@DrawableRes int resource) {
        ((ImageView)rootView.findViewById(R.id.recordingImage)).setImageResource(resource);
    }

    /** Resets the elapsed recording seconds and cancels the timer. */
    protected void resetRecordingTimer() {
        // Locks the same monitor as the timer tick, so the zero is not lost to a concurrent
        // increment.
        synchronized (this) {
            recordingSeconds = 0;
        }
        // When no timer was started, the method returns here after the count has already been
        // zeroed.
        if (recordingTimer == null)
            return;
        recordingTimer.cancel();
        recordingTimer = null;
    }

    //Remaining space indicator
    protected void showRemainSpace() { rootView.findViewById(R.id.remain_space).setVisibility(View.VISIBLE); }
    protected void hideRemainSpace() { rootView.findViewById(R.id.remain_space).setVisibility(View.INVISIBLE); }
    protected void setRemainSpaceText(String text) { ((TextView)rootView.findViewById(R.id.remain_space)).setText(text); }

    /**
     * Values above 1024 MB are shown in GB with one decimal, so 1536 gives "1.5 GB", while exactly
     * 1024 stays "1024 MB".
     */
    protected String formatSpace(int remainMb) {
        if (remainMb > 1024) {
            return String.format(Locale.CHINESE, "%.1f GB", remainMb/1024.f);
        }
        else {
            return String.format(Locale.CHINESE, "%d MB", remainMb);
        }
    }


    /** Sets photo busy state for control panel layout. */
    protected void setPhotoBusy(boolean isBusy) {
        // The busy state hides the other three keys, shows the saving animation on the shutter and
        // disables the shutter. The cast assumes that the drawable set just before is an
        // AnimationDrawable.
        if (isBusy) {
            hideControls();
            ((ImageView) rootView.findViewById(R.id.shutterKey)).setImageResource(R.drawable.anim_capture_saving_busy);
            ((AnimationDrawable) ((ImageView) rootView.findViewById(R.id.shutterKey)).getDrawable()).start();
            rootView.findViewById(R.id.shutterKey).setEnabled(false);
        }
        else {
            showControls();
            // With no drawable, the method returns before re-enabling the shutter. This branch
            // never changes the shutter image.
            if (((ImageView) rootView.findViewById(R.id.shutterKey)).getDrawable() == null)
                return;
            try {
                ((AnimationDrawable) ((ImageView) rootView.findViewById(R.id.shutterKey)).getDrawable()).stop();
            } catch (ClassCastException ex) {
                // A drawable that is not an animation only logs the stack trace; the shutter is
                // still re-enabled below.
                ex.printStackTrace();
            }
            rootView.findViewById(R.id.shutterKey).setEnabled(true);
        }
    }

    /** Sets video busy state for control panel layout. */
    protected void setVideoBusy(boolean isBusy) {
        // Works like setPhotoBusy but uses the recording-saving animation, and here the shutter is
        // disabled before the animation starts.
        if (isBusy) {
            hideControls();
            ((ImageView)rootView.findViewById(R.id.shutterKey)).setImageResource(R.drawable.anim_recording_saving_busy);
            rootView.findViewById(R.id.shutterKey).setEnabled(false);
            ((AnimationDrawable)((ImageView)rootView.findViewById(R.id.shutterKey)).getDrawable()).start();
        }
        else {
            showControls();
            if (((ImageView)rootView.findViewById(R.id.shutterKey)).getDrawable() == null)
                return;
            try {
                ((AnimationDrawable)((ImageView)rootView.findViewById(R.id.shutterKey)).getDrawable()).stop();
            }
            catch (ClassCastException ex) {
                ex.printStackTrace();
            }
            rootView.findViewById(R.id.shutterKey).setEnabled(true);
        }
    }

    /** Hides unnecessary controls during busy state. */
    protected void hideControls() {
        rootView.findViewById(R.id.galleryKey).setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.settingKey).setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.effectKey).setVisibility(View.INVISIBLE);
    }

    /** Shows controls that were hidden during busy state. */
    protected void showControls() {
        rootView.findViewById(R.id.galleryKey).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.settingKey).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.effectKey).setVisibility(View.VISIBLE);
    }

    /**
     * By default the activity handles back presses; subclasses override this to consume them.
     */
    @Override
    public boolean consumeBackPress() { return false; }

    public void showQuickView() {
        // The thumbnail comes from a fixed file name in PathConfig.directory. If the file is
        // missing, the gallery image stays unchanged.
        String quickViewPath = PathConfig.directory + "QuickView.jpg";

        if (!new File(quickViewPath).exists())
            return;

        final Resources res = getResources();

        int CORNER_RADIUS = 0;
        Bitmap src = BitmapFactory.decodeFile(quickViewPath);
        // decodeFile returns null for an unreadable image; that case is logged and the gallery
        // image is left as it is.
        if (src == null) {
            Logger.log("ControlPanelFragment", quickViewPath + " could not be decoded", 0);
            return;
        }
        int srcWidth  = src.getWidth();
        int srcHeight = src.getHeight();

        // The square's side is the shorter edge, so the longer edge is cropped evenly. For
        // example, 1920×1080 gives 1080, and the image is drawn at x = (1080 - 1920) / 2 = -420, y
        // = 0. CORNER_RADIUS is 0, so it adds nothing.
        int sqrSize   = Math.min(srcWidth, srcHeight) + CORNER_RADIUS;
        /* First, create square bitmap with a yellow background and the src image centered */
        Bitmap square = Bitmap.createBitmap(sqrSize, sqrSize, Bitmap.Config.ARGB_8888);
        Canvas sCanvas = new Canvas(square);
        sCanvas.drawColor(0xFFFFFF00); /* Yellow */
        sCanvas.drawBitmap(src, (sqrSize - srcWidth ) / 2, (sqrSize - srcHeight) / 2, null);

        // The source pixels are already drawn into square, so the source bitmap can be freed here.
        src.recycle();

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(0);
        paint.setColor(0xFFFFFFFF); /* White */

        RoundedBitmapDrawable rounded = RoundedBitmapDrawableFactory.create(res, square);
        // setCircular clips the square to a circle, which is why the bitmap was made square first.
        rounded.setCircular(true);

        ((ImageView)rootView.findViewById(R.id.galleryKey)).setImageDrawable(rounded);
    }
}
