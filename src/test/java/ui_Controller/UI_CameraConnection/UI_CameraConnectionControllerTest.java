/*
 * Drives the camera connection screen end to end under Robolectric. Each test pairs through the
 * pair screen's list, follows the intent that screen starts into the connection screen, then polls
 * the rig's recorded events until an ActivityMessage with request code 8192 comes back. A fresh
 * rig is built before each test and closed after the activities are torn down. When a test
 * registers a CancelAt subscriber, it injects a cancel the moment a chosen event code is posted.
 * Some tests use reflection to reach private fields, either to replace the presenter's timer or to
 * read the connection manager's static init flag.
 */
package ui_Controller.UI_CameraConnection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.medion.panorama360.R;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Timer;
import java.util.TimerTask;

import GeneralFunction.e.bundle.ActivityMessage;
import GeneralFunction.events.EventBusHelper;
import GeneralFunction.events.EventMessage;
import GeneralFunction.prefs.PrefsUtil;
import app.ability.AbilityInterface;
import camera.StandInCamera;
import ui_Controller.UI_CameraConnection.presenter.ConnectionPresenter;
import ui_Controller.UI_CameraPair.UI_CameraPairController;
import ui_Controller.config.PathConfig;
import ui_Controller.connection.CameraConnectionManager;
import ui_Controller.connection.StandInRig;
import ui_Controller.manager.MessageManager;

@RunWith(RobolectricTestRunner.class)
public class UI_CameraConnectionControllerTest {
    private StandInRig rig;
    private ActivityController<UI_CameraConnectionController> controller;
    /**
     * Kept so tearDown can unregister it from the event bus; it stays null in tests that never
     * register one.
     */
    private CancelAt cancelAt;

    @Before
    public void setUp() throws Exception {
        rig = new StandInRig();
    }

    @After
    public void tearDown() throws Exception {
        // The activity is torn down before the rig is closed, and the subscriber is unregistered
        // so that it does not stay on the bus into a later test.
        if (controller != null) controller.pause().stop().destroy();
        if (cancelAt != null) EventBusHelper.unregister(cancelAt);
        rig.close();
    }

    /** Pairs from the pair screen, as the user would, and opens the connection screen it asks for. */
    private UI_CameraConnectionController connect() throws Exception {
        // Presetting this flag skips the dialog the pair screen otherwise shows first, the one the
        // pair test has to confirm, so the list fills without a click.
        PrefsUtil.getDialogPrefsEditor(rig.app).putBoolean(
                UI_CameraPairController.class.getName() + ".MY_PREFERENCE_KEY_2", true).commit();
        Intent asked = new Intent(rig.app, UI_CameraPairController.class).putExtra("previousActivity", 8192);
        ActivityController<UI_CameraPairController> pair =
                Robolectric.buildActivity(UI_CameraPairController.class, asked).setup();
        RecyclerView list = (RecyclerView) pair.get().findViewById(R.id.RV_bleList);
        rig.waitFor("camera listed", () -> list.getAdapter().getItemCount() == 1);
        // RecyclerView creates no view holders until it is measured and laid out, so without this
        // findViewHolderForAdapterPosition(0) would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The next started intent is read only once the pair screen is finishing, and before it is
        // destroyed, so it is the intent the click produced.
        rig.waitFor("pair screen done", () -> pair.get().isFinishing());
        Intent next = shadowOf(pair.get()).getNextStartedActivity();
        pair.pause().stop().destroy();
        // The request code 8192 given to the pair screen must be carried forward unchanged into
        // the connection screen's intent.
        assertEquals(UI_CameraConnectionController.class.getName(), next.getComponent().getClassName());
        assertEquals(8192, next.getIntExtra("previousActivity", 0));
        controller = Robolectric.buildActivity(UI_CameraConnectionController.class, next).setup();
        return controller.get();
    }

    /**
     * Scans the recorded events in order and returns the first ActivityMessage with request code
     * 8192, or null while none exists; waitFor calls it repeatedly as its condition.
     */
    private ActivityMessage returned() {
        for (EventMessage e : rig.events) {
            if (e instanceof ActivityMessage && ((ActivityMessage) e).requestCode == 8192) return (ActivityMessage) e;
        }
        return null;
    }

    /**
     * Waits until the latest dialog is showing and has its message view, asserts that the text
     * equals the given string resource, and returns the dialog so the caller can press a button.
     */
    private Dialog dialog(int message) throws InterruptedException {
        rig.waitFor("dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(d.getContext().getString(message),
                ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        return d;
    }

    @Test
    public void choosingTheCameraWalksTheStepsAndReturnsWithTheLinkUp() throws Exception {
        UI_CameraConnectionController screen = connect();
        // The load counts as done once 13065 has been posted together with either 13159 or 13187;
        // either of the last two is enough.
        rig.waitFor("camera database loaded", () -> rig.posted(13065) && (rig.posted(13159) || rig.posted(13187)));
        rig.waitFor("back to the screen that asked", () -> returned() != null);
        assertEquals(8192, returned().extras.getInt("previousActivity"));
        assertTrue(AbilityInterface.getInstance().isWifiOrWfdConnected());
        assertEquals(screen.getString(R.string.connection_03_04),
                ((TextView) screen.findViewById(R.id.TV_CameraConnectStepText)).getText().toString());
        assertTrue(StandInCamera.FIRMWARE.equals(ui_Controller.settings.CameraSession.getInstance().getAddress()));
    }

    @Test
    public void anOlderCameraFirmwareIsOfferedTheUpdateAndTheUploadReachesTheCamera() throws Exception {
        // Setting this firmware version makes connect() lead to the update offer instead of a
        // direct return.
        rig.camera.setFirmware("0.09.00");
        connect();
        Dialog offer = dialog(R.string.dialog_12_01);
        ((AlertDialog) offer).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Dialog started = dialog(R.string.dialog_13_01);
        // The path is built by plain concatenation, so it relies on firmwareDir ending in a
        // separator.
        File firmware = new File(PathConfig.firmwareDir + "FPUPDATE.DAT");
        assertArrayEquals(Files.readAllBytes(firmware.toPath()), rig.camera.getFirmwareReceived());
        EventMessage progress = null;
        // Keeps the last 12851 event, so the final progress payload must equal the full file
        // length. For example, a file of 4096 bytes needs a last payload of 4096. If no such event
        // was posted, progress stays null and the unboxing below throws.
        for (EventMessage e : rig.events) if (e.getCode() == 12851) progress = e;
        assertEquals(firmware.length(), (long) progress.getPayload());
        ((AlertDialog) started).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        rig.waitFor("back to the screen that asked", () -> returned() != null);
    }

    @Test
    public void cancelLeavesTheCameraAndReturns() throws Exception {
        UI_CameraConnectionController screen = connect();
        // Cancel is pressed only after 12837 has been seen. The final check then shows that 13065,
        // which the first test waits on, was never reached.
        rig.waitFor("Wi-Fi Direct up", () -> rig.posted(12837));
        screen.findViewById(R.id.B_CameraConnectCancal).performClick();
        rig.waitFor("back to the screen that asked", () -> returned() != null);
        assertFalse(AbilityInterface.getInstance().isWifiOrWfdConnected());
        assertFalse(rig.posted(13065));
    }

    /** Cancels pairing, as the cancel key does, the moment the camera's link reports the event. */
    public class CancelAt {
        private final int code;

        CancelAt(int code) {
            this.code = code;
        }

        /**
         * Receives every EventMessage on the bus, acts only on the matching code, and hands the
         * cancel straight to MessageManager instead of going through the button.
         */
        @Subscribe
        public void onEvent(EventMessage event) {
            if (event.getCode() != code) return;
            EventMessage cancel = new EventMessage(12836);
            Bundle bundle = new Bundle();
            bundle.putBoolean("isCancel", true);
            cancel.setExtras(bundle);
            MessageManager.getInstance(rig.app).handleEvent(cancel);
        }
    }

    @Test
    public void aCancelDuringTheWifiDirectInitTurnsItOffAndTheNextPairingInitsAfresh() throws Exception {
        // Wi-Fi Direct enabled (12833) is posted before its init is asked for.
        EventBusHelper.register(cancelAt = new CancelAt(12833));
        connect();
        rig.waitFor("Wi-Fi Direct turned off", () -> rig.posted(12834));
        // The flag is static, so it is read with a null instance. If it is false, the next pairing
        // has to run the init again.
        Field initDone = CameraConnectionManager.class.getDeclaredField("wfdInitDone");
        initDone.setAccessible(true);
        assertFalse((boolean) initDone.get(null));
    }

    @Test
    public void aCancelDuringTheWifiDirectExchangeTurnsItOff() throws Exception {
        // The exchange's done event posts 12832 before it checks for a cancel.
        EventBusHelper.register(cancelAt = new CancelAt(12832));
        connect();
        rig.waitFor("Wi-Fi Direct turned off", () -> rig.posted(12834));
    }

    @Test
    public void theTimeoutCancelsAndSaysSo() throws Exception {
        UI_CameraConnectionController screen = connect();
        // The 30 s timeout, run at once.
        Field presenterField = UI_CameraConnectionController.class.getDeclaredField("presenter");
        presenterField.setAccessible(true);
        Field timer = ConnectionPresenter.class.getDeclaredField("timer");
        timer.setAccessible(true);
        // This replacement takes effect only if the presenter schedules its timeout after
        // connect() returns. The override checks that the delay is 30000 ms and then runs the task
        // with no delay.
        timer.set(presenterField.get(screen), new Timer() {
            @Override
            public void schedule(TimerTask task, long delay) {
                assertEquals(30000, delay);
                super.schedule(task, 0);
            }
        });
        Dialog d = dialog(R.string.dialog_43_01);
        ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog's positive button has to be pressed before the screen hands control back.
        rig.waitFor("back to the screen that asked", () -> returned() != null);
    }
}
