package ui_Controller.UI_StartMode;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.medion.panorama360.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import ability.message.RemoteMessages.CommandMessage;
import ability.message.status.BleConnectRequest;
import ability.message.status.BleInitRequest;
import ability.message.status.BleScanStartRequest;
import app.ability.AbilityInterface;
import app.ble.device.model.BleDevice;
import camera.StandInCamera;
import ui_Controller.settings.CameraSession;

/**
 * The README's start command (not part of the test run): Robolectric creates the manifest's
 * Application, then the launcher activity is started as the home screen would start it. It saves
 * what the screen shows to target/screens/start.png and prints it; then, with the stand-in camera's
 * link up, it accepts the launch screen's dialogs and does the same for the live view it leads to
 * (target/screens/liveview.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        // The user grants storage when the launch screen asks for it.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The camera is the stand-in (stubs/camera), reached at the port the camera_link preferences name.
        StandInCamera standIn = new StandInCamera(0);
        app.getSharedPreferences("camera_link", 0).edit().putInt("port", standIn.getPort()).commit();
        System.out.println("Camera: " + StandInCamera.NAME + " on port " + standIn.getPort());

        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> screen =
                (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(screen, launcher).setup().get();
        ShadowLooper.idleMainLooper();

        System.out.println("Screen: " + screen.getName() + " " + texts(activity.getWindow().getDecorView()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog: " + texts(dialog.getWindow().getDecorView()));
        }
        System.out.println("Screenshot: " + shot(activity, dialog, "start"));

        // The camera was paired before: its link comes up as the pair and connection screens bring it up.
        connect(standIn.getPort());
        // Accepting the privacy dialog, the splash and the terms reminder (its box ticked) ask for
        // live view (ActivityMessage 8192), which MessageManager starts.
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        AlertDialog reminder = (AlertDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) reminder.findViewById(R.id.my_checkbox)).setChecked(true);
        reminder.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> liveView = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        activity = Robolectric.buildActivity(liveView, next).setup().get();
        // The camera switches to photo mode with live view on and sends its frames.
        for (long end = System.currentTimeMillis() + 5000; !standIn.isStreaming() && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        System.out.println("Screen: " + liveView.getName() + " " + texts(activity.getWindow().getDecorView())
                + (standIn.isStreaming() ? " (camera connected, live view on)" : ""));
        System.out.println("Screenshot: " + shot(activity, null, "liveview"));
        standIn.close();
    }

    /**
     * BLE init, scan and connect to the stand-in camera, as the pair and connection screens send
     * them; the connection manager then brings up Wi-Fi Direct.
     */
    private static void connect(int port) throws InterruptedException {
        AbilityInterface ability = AbilityInterface.getInstance();
        BleDevice device = new BleDevice();
        device.address = StandInCamera.ADDRESS;
        device.info.host = "127.0.0.1";
        device.info.port = port;
        CameraSession.getInstance().setDevice(device);
        Object[] steps = {new BleInitRequest(), new BleScanStartRequest().setActive(true),
                new BleConnectRequest(StandInCamera.ADDRESS)};
        for (Object step : steps) {
            ability.sendMessage((CommandMessage) step);
            Thread.sleep(300);
        }
        for (int i = 0; i < 50 && !ability.isWifiOrWfdConnected(); i++) {
            Thread.sleep(100);
        }
        System.out.println("Camera link up: " + ability.isWifiOrWfdConnected());
    }

    /** The texts shown on screen, in view order. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (!view.isShown()) return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** Draws the screen, and a showing dialog centred over it, into target/screens/<name>.png. */
    public static String shot(Activity activity, Dialog dialog, String name) throws Exception {
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        if (dialog != null && dialog.isShowing()) {
            View window = dialog.getWindow().getDecorView();
            canvas.drawARGB(0x80, 0, 0, 0);
            canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }
}
