/*
 * Tests the pair screen on its own: each test opens it with previousActivity 8192, drives its
 * dialogs and list through Robolectric, and checks the rig's recorded events and the shared
 * preferences. click waits for the latest dialog, presses a button and waits for the dialog to
 * close, while rowName lays the list out at a fixed 720×1280 so view holders exist before rows are
 * read. Preferences written during one opening survive destroying and reopening the screen, and
 * the tests rely on that to check stored state.
 */
package ui_Controller.UI_CameraPair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.medion.panorama360.R;

import GeneralFunction.events.EventBusHelper;
import GeneralFunction.events.EventMessage;
import GeneralFunction.prefs.PrefsUtil;
import ability.message.status.BleScanUpdate;
import app.ble.device.model.BleDevice;
import camera.StandInCamera;
import ui_Controller.connection.StandInRig;

@RunWith(RobolectricTestRunner.class)
public class UI_CameraPairControllerTest {
    private StandInRig rig;
    /**
     * open() overwrites this field each time, so tearDown destroys only the most recent screen,
     * and tests that reopen must destroy the earlier one themselves.
     */
    private ActivityController<UI_CameraPairController> controller;

    @Before
    public void setUp() throws Exception {
        rig = new StandInRig();
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) controller.pause().stop().destroy();
        rig.close();
    }

    private UI_CameraPairController open() {
        Intent intent = new Intent(rig.app, UI_CameraPairController.class).putExtra("previousActivity", 8192);
        controller = Robolectric.buildActivity(UI_CameraPairController.class, intent).setup();
        return controller.get();
    }

    /**
     * Waiting for the dialog to close keeps a later waitFor from seeing the same dialog as still
     * current.
     */
    private void click(int button) throws InterruptedException {
        rig.waitFor("dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(button).performClick();
        rig.waitFor("dialog closed", () -> !dialog.isShowing());
    }

    private static RecyclerView list(UI_CameraPairController screen) {
        return (RecyclerView) screen.findViewById(R.id.RV_bleList);
    }

    /**
     * Measures and lays out the list on every call because rows may have been rebound since the
     * last layout; the position must already be in the adapter.
     */
    private static String rowName(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.TV_bleListItemName)).getText().toString();
    }

    @Test
    public void listsTheStandInCameraAndAsksAboutLocationOnce() throws Exception {
        UI_CameraPairController screen = open();
        // Confirming the first dialog is what lets the scan run and fill the list.
        click(DialogInterface.BUTTON_POSITIVE);
        RecyclerView list = list(screen);
        rig.waitFor("camera listed", () -> list.getAdapter().getItemCount() == 1);
        assertEquals(StandInCamera.NAME, rowName(list, 0));
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.no_camera_found).getVisibility());

        // The confirmed rationale is stored where it is read, so it is not shown again.
        controller.pause().stop().destroy();
        // Clearing the latest dialog means assertNull only sees dialogs from the second opening.
        ShadowDialog.reset();
        open();
        // Waiting for 12819 gives the second opening time to get past the point where the dialog
        // would appear, before checking that none did.
        rig.waitFor("scan", () -> rig.posted(12819));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void unpairMovesThePairedCameraToTheAvailableOnes() throws Exception {
        String key = UI_CameraPairController.class.getName() + ".MY_PREFERENCE_KEY_1";
        PrefsUtil.getDialogPrefsEditor(rig.app).putBoolean(
                UI_CameraPairController.class.getName() + ".MY_PREFERENCE_KEY_2", true).commit();
        UI_CameraPairController screen = open();
        // The screen serves as the context for the default preferences; the paired set written
        // here is read when the screen is reopened below.
        PrefsUtil.getDefaultPrefsEditor(screen)
                .putStringSet(key, java.util.Collections.singleton(StandInCamera.ADDRESS)).commit();
        controller.pause().stop().destroy();
        screen = open();
        RecyclerView list = list(screen);
        rig.waitFor("camera listed", () -> list.getAdapter().getItemCount() == 1);
        // Called only to force a layout so the view holder exists; the returned name is ignored.
        rowName(list, 0);
        View unpair = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.IB_unpair);
        assertEquals(View.VISIBLE, unpair.getVisibility());

        unpair.performClick();
        click(DialogInterface.BUTTON_POSITIVE);
        // Confirming the unpair removes the address from the stored set, but the set itself is
        // kept, so getStringSet does not return null here.
        assertFalse(PrefsUtil.getDefaultPrefs(screen).getStringSet(key, null).contains(StandInCamera.ADDRESS));
        // Laid out again so the row is rebound and shows its new state.
        rowName(list, 0);
        assertEquals(View.INVISIBLE, list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.IB_unpair).getVisibility());
    }

    @Test
    public void aBusyCameraGetsItsNoticeInsteadOfAConnection() throws Exception {
        PrefsUtil.getDialogPrefsEditor(rig.app).putBoolean(
                UI_CameraPairController.class.getName() + ".MY_PREFERENCE_KEY_2", true).commit();
        UI_CameraPairController screen = open();
        rig.waitFor("scan", () -> rig.posted(12819));
        BleDevice recording = new BleDevice();
        recording.address = "C0:FF:EE:36:00:09";
        recording.name = "CAM360-RECORDING";
        // A second device with status operation 18 is posted as if the scan had found it.
        recording.status.operation = 18;
        EventMessage scanned = new EventMessage(12819);
        scanned.setPayload(new BleScanUpdate(recording));
        EventBusHelper.post(scanned);
        RecyclerView list = list(screen);
        rig.waitFor("both listed", () -> list.getAdapter().getItemCount() == 2);
        assertEquals("CAM360-RECORDING", rowName(list, 0));
        // Clearing the events means the check at the end sees only what the click caused.
        rig.events.clear();

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        rig.waitFor("notice", () -> ShadowDialog.getLatestDialog() != null);
        assertEquals(screen.getString(R.string.dialog_07_01),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // Showing the notice must not be followed by event 12820.
        assertFalse(rig.posted(12820));
    }
}
