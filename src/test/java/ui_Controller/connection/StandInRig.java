package ui_Controller.connection;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.LocationManager;
import android.net.wifi.WifiManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.Closeable;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import GeneralFunction.events.EventBusHelper;
import GeneralFunction.events.EventMessage;
import ability.events.wifi.control.ConnectionStatus;
import app.ability.AbilityInterface;
import app.wifi.control.WifiXmlKeepAlive;
import camera.StandInCamera;
import ui_Controller.settings.CameraSession;

/**
 * The phone and the camera for the pair and connection tests: the stand-in camera on this
 * machine, Bluetooth, Wi-Fi and location on, location granted, and the app's process set up afresh
 * (UI_ModeMain.onCreate with a new camera link, the connection manager's process-wide state
 * cleared). It records every bus event.
 */
public class StandInRig implements Closeable {
    public final StandInCamera camera;
    public final Application app = RuntimeEnvironment.getApplication();
    public final List<EventMessage> events = new CopyOnWriteArrayList<>();

    public StandInRig() throws Exception {
        camera = new StandInCamera(0);
        app.getSharedPreferences("camera_link", Context.MODE_PRIVATE).edit()
                .putInt("port", camera.getPort()).commit();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        // The link is a process singleton: each test starts the process part again on a new one.
        Field instance = AbilityInterface.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        ConnectionStatus.getInstance().setWfdConnected(false);
        ConnectionStatus.getInstance().setWifiConnected(false);
        CameraSession.getInstance().setConnected(false);
        for (String name : new String[]{"wakeupPending", "wfdInitDone", "wfdAddress", "dscMacAddress"}) {
            Field field = CameraConnectionManager.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, field.getType() == boolean.class ? (Object) false : null);
        }
        // Earlier tests' Applications stay on the bus, and each would hand every event on again.
        Field subscribers = EventBus.class.getDeclaredField("typesBySubscriber");
        subscribers.setAccessible(true);
        for (Object old : ((Map<?, ?>) subscribers.get(EventBus.getDefault())).keySet().toArray()) {
            if (old instanceof Application) EventBusHelper.unregister(old);
        }
        // A bus delivery to the main thread still pending when an earlier test ended was dropped
        // with that test's looper, and the bus would wait for it for ever.
        Field mainPoster = EventBus.class.getDeclaredField("mainThreadPoster");
        mainPoster.setAccessible(true);
        Field active = Class.forName("org.greenrobot.eventbus.HandlerPoster").getDeclaredField("handlerActive");
        active.setAccessible(true);
        active.set(mainPoster.get(EventBus.getDefault()), false);
        app.onCreate();
        EventBusHelper.register(this);
    }

    @Subscribe
    public void onEvent(EventMessage event) {
        events.add(event);
    }

    public boolean posted(int code) {
        for (EventMessage e : events) {
            if (e.getCode() == code) return true;
        }
        return false;
    }

    /** Runs the main looper until the condition holds; fails after 10 s, naming the events seen. */
    public void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out: " + what + ", events " + codes());
            Thread.sleep(10);
        }
    }

    private String codes() {
        StringBuilder out = new StringBuilder();
        for (EventMessage e : events) out.append(' ').append(e.getCode());
        return out.toString();
    }

    @Override
    public void close() throws IOException {
        EventBusHelper.unregister(this);
        EventBusHelper.unregister(app);
        camera.close();
        // The lost socket ends the link and its keep-alive, which would otherwise reach the next.
        long end = System.currentTimeMillis() + 5000;
        while ((WifiXmlKeepAlive.getInstance() != null || ConnectionStatus.getInstance().isWfdConnected()
                || ConnectionStatus.getInstance().isWifiConnected()) && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        }
    }
}
