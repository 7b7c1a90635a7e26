/*
 * Shows the camera connection screen: a StepView, a pulsing step icon with its caption, a cancel
 * button, a progress overlay and the dialogs that end the flow, while a ConnectionPresenter drives
 * the connection itself. onCreate hands the presenter the intent extras and the session's device
 * before starting it. Clicks, back presses and event-bus messages are forwarded to the presenter,
 * which calls back into showStep, the progress methods and the dialog methods. A Timer repeats the
 * icon fade every two seconds until onDestroy cancels it and releases the presenter.
 */
package ui_Controller.UI_CameraConnection;

import GeneralFunction.BaseActivity;
import GeneralFunction.events.EventMessage;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.medion.panorama360.R;

import java.util.Timer;
import java.util.TimerTask;

import ui_Controller.GeneralWidget.LoadingOverlay;
import ui_Controller.GeneralWidget.dialog.GeneralDialog;
import ui_Controller.UI_CameraConnection.View.StepView;
import ui_Controller.UI_CameraConnection.presenter.ConnectionPresenter;
import ui_Controller.settings.CameraSession;

/**
 * Serves as the view for ConnectionPresenter: the presenter holds this activity and calls its
 * public show, update and hide methods, which touch views and so belong on the main thread.
 */
public class UI_CameraConnectionController extends BaseActivity implements View.OnClickListener{
    private static final String className = UI_CameraConnectionController.class.getName();
    private StepView stepView;
    private LoadingOverlay progressDialog = null;
    private ImageView stepImage;
    private TextView stepText;
    private String[] stepTexts;
    /**
     * Kept as a field so onDestroy can stop the repeating fade; otherwise the Timer thread would
     * keep posting animations to this activity.
     */
    private Timer stepTimer;
    /**
     * Indexed together with stepTexts by showStep; both hold four entries, so valid step indexes
     * are 0 to 3.
     */
    private int[] stepIcons = new int[]{R.drawable.connection_icon_wakeup, R.drawable.connection_icon_prepare,
                                        R.drawable.connection_icon_connect, R.drawable.connection_icon_activate};

    ConnectionPresenter presenter=null;
    @Override
    public void onClick(View view) {
        // Only the view id is passed on; the presenter reacts to the cancel button id and ignores
        // every other id.
        presenter.onClick(view.getId());
    }

    @Override
    public void onBackPressed()
    {
        // The default back handling is not called, so the activity does not finish here; the
        // presenter decides, and it ignores back entirely while a firmware update runs.
        presenter.onBackPressed();
    }
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_camera_connection);
        GeneralFunction.lifecycle.ActivityState.setActive(this,true);
        presenter=new ConnectionPresenter(this);
        // Extras and device must be set before start(), because startBleWakeup reads
        // request.status at once and may write warning keys into the extras.
        presenter.setExtras(getIntent().getExtras());
        presenter.setRequest(CameraSession.getInstance().getDevice());

        // Views are bound before startStepAnimation and presenter.start, since the connect branch
        // of start can call showStep synchronously.
        stepView = (StepView) findViewById(R.id.SV_CameraConnectStepView);
        stepTexts = new String[]{getResources().getString(R.string.connection_03_01), getResources().getString(R.string.connection_03_02),
                                 getResources().getString(R.string.connection_03_03), getResources().getString(R.string.connection_03_04)};

        stepImage = (ImageView) findViewById(R.id.IV_CameraConnectStepImage);
        stepText = (TextView) findViewById(R.id.TV_CameraConnectStepText);
        ((Button) findViewById(R.id.B_CameraConnectCancal)).setOnClickListener(this);

        startStepAnimation();
        presenter.start();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onDestroy() {
        // The fade timer is stopped before release clears the presenter's view, so no pulse is
        // posted against a torn-down screen.
        if (stepTimer != null) stepTimer.cancel();
        presenter.release();
        GeneralFunction.lifecycle.ActivityState.setActive(this,false);
        super.onDestroy();
    }

    @Override
    public void onEventMainThread(EventMessage evt){
        super.onEventMainThread(evt);
        // The base class handling runs first, then the presenter dispatches on the event code.
        presenter.onEvent(evt);
    }

    /**
     * Advances the StepView image by one and shows the icon and caption for stepIndex; the
     * presenter passes ++progress, so its first call shows index 1, and an index of 4 or more
     * throws ArrayIndexOutOfBoundsException.
     */
    public void showStep(int stepIndex){
        stepView.nextStep();
        stepImage.setImageResource(stepIcons[stepIndex]);
        stepText.setText(stepTexts[stepIndex]);
    }
    private void startStepAnimation(){
        // The local and the field refer to the same Timer, so onDestroy can cancel what is
        // scheduled here.
        Timer timer = stepTimer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // The TimerTask runs on the Timer's background thread, so the animation is posted
                // to the UI thread, where views may be changed.
                UI_CameraConnectionController.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ObjectAnimator animatorOut = ObjectAnimator.ofFloat(stepImage, View.ALPHA, 1f, 0.3f);
                        animatorOut.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // The fade-in starts only when the fade-out ends: 500 ms down to
                                // 30% alpha, then 1000 ms back to full, leaving about 500 ms at
                                // full alpha in each 2000 ms period.
                                ObjectAnimator animatorIn = ObjectAnimator.ofFloat(stepImage, View.ALPHA, 0.3f, 1f);
                                animatorIn.setDuration(1000).start();
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });
                        animatorOut.setDuration(500).start();
                    }
                });
            }
        };
        // A delay of 0 starts the first pulse immediately, and the fixed rate repeats it every
        // 2000 ms.
        timer.scheduleAtFixedRate(timerTask, 0, 2000);
    }
    public void showProgressDialog(boolean showPercentage){
        // A new overlay is made on each call; with showPercentage false it shows an empty message,
        // with true the progress text that updateProgress later extends.
        progressDialog = new LoadingOverlay(this);
        if (showPercentage){
            progressDialog.show(getResources().getString(R.string.message_02_00));
        }
        else{
            progressDialog.show("");
        }
    }
    public void updateProgress(long value){
        if (progressDialog != null){
            // The whole message is rebuilt each time: a value of 42 shows the message_02_00 text,
            // a blank line, then "42%". Nothing happens if no overlay is shown.
            progressDialog.setMessage(getResources().getString(R.string.message_02_00) + "\n\n" + value + "%");
        }
    }
    public void hideProgressDialog(){
        if (progressDialog != null){
            progressDialog.hide();
            // Cleared so that later updateProgress calls and repeated hides do nothing.
            progressDialog = null;
        }
    }

    /**
     * Built with setCancelable(false) and a single button that starts the firmware update.
     */
    public void showCancelConfirmDialog()
    {
        new GeneralDialog.Builder(this)
                .setTitle(R.string.dialog_12_00)
                .setMessage(R.string.dialog_12_01)
                .setCancelable(false)
                .setPositiveButton(R.string.dialog_12_02,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // startFwUpdate sets the presenter's update flag, which makes back
                                // presses ignored until an update result arrives.
                                presenter.startFwUpdate();
                            }
                        })
                .create()
                .show(getSupportFragmentManager(), null);
    }

    /**
     * Shown when the firmware update start result is 0; both the button and cancelling call
     * finishActivity.
     */
    public void showRetryDialog()
    {
        new GeneralDialog.Builder(this)
                .setCancelable(true)
                .setPositiveButton(R.string.dialog_13_02,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                presenter.finishActivity();
                            }
                        }
                )
                .setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        presenter.finishActivity();
                    }
                })
                .setTitle(R.string.dialog_13_00)
                .setMessage(R.string.dialog_13_01)
                .create()
                .show(getSupportFragmentManager(), null);
    }

    /**
     * Shown when Wi-Fi drops during a firmware update or when unpacking fails; both the button and
     * cancelling call finishActivity.
     */
    public void showErrorDialog()
    {
        new GeneralDialog.Builder(this)
                .setCancelable(true)
                .setPositiveButton(R.string.dialog_15_02,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                presenter.finishActivity();
                            }
                        })
                .setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        presenter.finishActivity();
                    }
                })
                .setTitle(R.string.dialog_15_00)
                .setMessage(R.string.dialog_15_01)
                .create()
                .show(getSupportFragmentManager(), null);
    }

    /**
     * Shown when a firmware update stage returns a non-zero result, after the presenter has sent
     * an abort; both the button and cancelling call finishActivity.
     */
    public void showFailureDialog()
    {
        new GeneralDialog.Builder(this)
                .setCancelable(true)
                .setPositiveButton(R.string.dialog_16_02,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                presenter.finishActivity();
                            }
                        })
                .setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        presenter.finishActivity();
                    }
                })
                .setTitle(R.string.dialog_16_00)
                .setMessage(R.string.dialog_16_01)
                .create()
                .show(getSupportFragmentManager(), null);
    }
}
