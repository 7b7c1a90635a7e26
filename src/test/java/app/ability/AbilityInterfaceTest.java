/*
 * Drives AbilityInterface end to end against a StandInCamera on a local port: each test sends
 * request messages through sendMessage and waits for the numbered Response events the link passes
 * to the listener given to initialize. setUp stores the camera's port in the camera_link
 * preferences, clears the singleton by reflection and resets both ConnectionStatus flags, so every
 * test starts unlinked; tearDown closes the camera and waits for the keep-alive to end.
 * bringLinkUp runs the order the link needs: BLE init, scan, connect, device info exchange, WFD
 * mode, WFD request and WFD connect, and most tests start from it.
 */
package app.ability;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ability.events.wifi.control.ConnectionStatus;
import ability.message.BatteryMessages.BatteryStatusEvent;
import ability.message.RemoteMessages.Response;
import ability.message.ble.DeviceInfoRequest;
import ability.message.ble.ExchangeResponse;
import ability.message.ble.WfdConnectRequest;
import ability.message.ble.WfdModeRequest;
import ability.message.ble.WfdStatusResponse;
import ability.message.protocol.BroadcastResolutionGet;
import ability.message.protocol.BroadcastResolutionSet;
import ability.message.protocol.BroadcastResolutionSetValue;
import ability.message.protocol.SessionOpenRequest;
import ability.message.status.BleConnectRequest;
import ability.message.status.BleInitRequest;
import ability.message.status.BleScanStartRequest;
import ability.message.status.BleScanUpdate;
import ability.message.status.WfdInitEvent;
import ability.message.status.WfdRequestAlt;
import ability.message.status.WifiConnectWithTimeout;
import ability.message.status.WifiInitRequest;
import GeneralFunction.events.message.types.camera.setting.ImageSettingMessage;
import app.ability.remote.message.DownloadRequest;
import app.ble.device.model.BleDevice;
import app.wifi.control.WifiXmlKeepAlive;
import camera.StandInCamera;

/** The camera link jobs, from AbilityInterface.initialize to the stand-in camera and back. */
@RunWith(RobolectricTestRunner.class)
public class AbilityInterfaceTest {
    /**
     * Filled from the link's threads through events::add and drained by await; a blocking queue
     * lets await wait with a timeout.
     */
    private final LinkedBlockingQueue<Response> events = new LinkedBlockingQueue<>();
    /** Events taken while waiting for another one. */
    private final List<Response> seen = new ArrayList<>();
    private StandInCamera camera;
    private AbilityInterface ability;

    @Before
    public void setUp() throws Exception {
        // The camera is built with 0 and its actual port is read back with getPort, so the link is
        // pointed at whatever port it listens on.
        camera = new StandInCamera(0);
        Context context = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the port is stored before initialize runs.
        context.getSharedPreferences("camera_link", Context.MODE_PRIVATE).edit()
                .putInt("port", camera.getPort()).commit();
        resetAbilityInterface();
        ConnectionStatus.getInstance().setWfdConnected(false);
        ConnectionStatus.getInstance().setWifiConnected(false);
        // After the reset, initialize builds a new instance bound to this test's listener.
        ability = AbilityInterface.initialize(context, events::add);
    }

    @After
    public void tearDown() throws Exception {
        camera.close();
        // The lost socket ends the keep-alive; the next test starts its own.
        long end = System.currentTimeMillis() + 5000;
        // Polls in 50 ms steps for at most 5 s; if the keep-alive still exists when the time runs
        // out, teardown goes on without failing.
        while (WifiXmlKeepAlive.getInstance() != null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        resetAbilityInterface();
    }

    /** Each test builds its own link with its own listener. */
    private static void resetAbilityInterface() throws Exception {
        Field instance = AbilityInterface.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // A null receiver works because the field is static; the next initialize then creates a
        // fresh link.
        instance.set(null, null);
    }

    private Response await(int id) throws InterruptedException {
        // Events set aside by an earlier await are checked first, so one that arrived out of order
        // is not lost; removing inside the for-each is harmless because the method returns at
        // once.
        for (Response r : seen) {
            if (r.getMessageId() == id) {
                seen.remove(r);
                return r;
            }
        }
        // One 12 s deadline covers the whole wait; each poll waits only for the time left, and a
        // null from poll means the deadline passed.
        long end = System.currentTimeMillis() + 12000;
        Response r;
        while ((r = events.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null) {
            if (r.getMessageId() == id) {
                return r;
            }
            // Other ids are kept in seen for a later await instead of being dropped.
            seen.add(r);
        }
        // The id is shown in hex, so 8995 prints as 0x2323.
        throw new AssertionError("no event 0x" + Integer.toHexString(id));
    }

    private BleDevice scan() throws InterruptedException {
        // BLE must be initialised and its 289 answer received before a scan is started; the scan's
        // 292 event comes as a BleScanUpdate holding the found device.
        assertTrue(ability.sendMessage(new BleInitRequest()));
        await(289);
        assertTrue(ability.sendMessage(new BleScanStartRequest().setActive(true)));
        return ((BleScanUpdate) await(292)).getDevice();
    }

    private void bringLinkUp() throws InterruptedException {
        BleDevice device = scan();
        ability.sendMessage(new BleConnectRequest(device.address));
        // Result code 0 in the 294 event marks a successful connect.
        assertEquals(0, await(294).getResultCode());
        assertTrue(ability.isBleConnected());
        // The host and port from the scanned device's info go into the request; the 4576 answer is
        // an ExchangeResponse carrying the camera's firmware version.
        ability.sendMessage(new DeviceInfoRequest("6.0", device.info.host, device.info.port));
        assertEquals(StandInCamera.FIRMWARE, ((ExchangeResponse) await(4576)).getFwVersion());
        ability.sendMessage(new WfdModeRequest(true));
        assertTrue(((WfdStatusResponse) await(4591)).isWfdEnabled());
        ability.sendMessage(new WfdRequestAlt());
        // The 352 event supplies the address that the WFD connect request then uses.
        String address = ((WfdInitEvent) await(352)).getAddress();
        ability.sendMessage(new WfdConnectRequest(address));
        assertEquals(0, await(357).getResultCode());
        // The link sets its flags and starts the keep-alive once the app has heard of 357.
        long end = System.currentTimeMillis() + 3000;
        while (!(ConnectionStatus.getInstance().isWfdConnected() && WifiXmlKeepAlive.getInstance() != null)
                && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
    }

    @Test
    public void bleScanListsTheCamera() throws Exception {
        BleDevice device = scan();
        assertEquals(StandInCamera.NAME, device.name);
        assertEquals(StandInCamera.ADDRESS, device.address);
        assertEquals(camera.getPort(), device.info.port);
    }

    @Test
    public void connectInfoExchangeAndWfdBringTheLinkUp() throws Exception {
        // setUp cleared both flags, so nothing counts as connected before bringLinkUp.
        assertFalse(ability.isWifiOrWfdConnected());
        bringLinkUp();
        assertTrue(ConnectionStatus.getInstance().isWfdConnected());
        assertTrue(ability.isWifiOrWfdConnected());
        assertEquals(2, ability.getDscType());
        assertTrue(ability.isWifiFeatureEnabled(0x2316));
    }

    @Test
    public void wifiInitAndConnectBringTheAccessPointLinkUp() throws Exception {
        // The access-point path needs no BLE: init, answered by 368, then a connect by SSID and
        // password with timeout 30000, answered by 370.
        ability.sendMessage(new WifiInitRequest());
        await(368);
        ability.sendMessage(new WifiConnectWithTimeout(StandInCamera.NAME, "12345678", 30000));
        assertEquals(0, await(370).getResultCode());
        assertTrue(ability.isWifiOrWfdConnected());
        assertTrue(ConnectionStatus.getInstance().isWifiConnected());
    }

    @Test
    public void settingSetOverXmlChangesTheCameraAndGetReturnsIt() throws Exception {
        bringLinkUp();
        // Value 1 on the camera side is stored there as 3840X1920; the 8995 answer with code 0
        // confirms the set.
        assertTrue(ability.sendMessage(new BroadcastResolutionSetValue(0, 1)));
        assertEquals(0, await(8995).getResultCode());
        assertEquals("3840X1920", camera.get("cf_broadcast_resolution", "app_broadcast_resolution"));
        // Sending BroadcastResolutionSet is what fetches the values; its 8802 answer is a
        // BroadcastResolutionGet holding the app value 0 and camera value 1 just set.
        ability.sendMessage(new BroadcastResolutionSet());
        BroadcastResolutionGet get = (BroadcastResolutionGet) await(8802);
        assertEquals(0, get.getAppResolution());
        assertEquals(1, get.getCameraResolution());
    }

    @Test
    public void allSettingsFillsAllSettings() throws Exception {
        bringLinkUp();
        // Changed on the camera before the session opens, so 800 in isoType shows the value was
        // read from the camera.
        camera.set("cf_iso", "val", "800");
        ability.sendMessage(new SessionOpenRequest());
        Protocol.AllSettings settings = (Protocol.AllSettings) await(8704);
        assertEquals(800, settings.isoType);
        assertEquals(578, settings.videoResolution);
        assertEquals(StandInCamera.NAME, settings.apSsid);
    }

    @Test
    public void keepAliveReportsABatteryChange() throws Exception {
        bringLinkUp();
        // No request is sent: the change can only arrive through the keep-alive, as a
        // BatteryStatusEvent with id 0x2104.
        camera.setBattery(55);
        assertEquals(55, ((BatteryStatusEvent) await(0x2104)).getLevel());
    }

    @Test
    public void liveViewFramesReachTheListener() throws Exception {
        bringLinkUp();
        LinkedBlockingQueue<Protocol.FrameData> frames = new LinkedBlockingQueue<>();
        // The frames go to the listener passed in the message; 0x2011 with code 0 acknowledges the
        // start.
        ability.sendMessage(new ImageSettingMessage(1, 1, 0, frames::add));
        assertEquals(0, await(0x2011).getResultCode());
        Protocol.FrameData frame = frames.poll(5, TimeUnit.SECONDS);
        assertEquals(1, frame.type);
        // Masking with 0x1F takes the H.264 NAL unit type from the first byte after a 4-byte start
        // code.
        assertEquals(7, frame.buffer[4] & 0x1F); // the sample stream opens with its SPS
    }

    @Test
    public void downloadWritesTheCameraFile() throws Exception {
        bringLinkUp();
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        String remote = "\\DCIM\\100MEDIA\\IMG_0001.JPG";
        // The remote path keeps the camera's backslashes; the local directory is passed with a
        // trailing slash and the file name separately.
        ability.sendMessage(new DownloadRequest(0, remote, dir.getPath() + "/", "IMG_0001.JPG", 0, 0));
        assertEquals(0, await(8547).getResultCode());
        // Compares the download byte for byte with the camera's own copy of that file.
        assertArrayEquals(Files.readAllBytes(camera.getFile(remote).toPath()),
                Files.readAllBytes(new File(dir, "IMG_0001.JPG").toPath()));
    }

    @Test
    public void stoppingTheCameraGivesTheDisconnectEvents() throws Exception {
        bringLinkUp();
        // Closing the camera drops the link: 358 reports the WFD side down with code 0, then 296
        // the BLE side.
        camera.close();
        assertEquals(0, await(358).getResultCode());
        assertFalse(ability.isWifiOrWfdConnected());
        await(296);
        assertFalse(ability.isBleConnected());
    }
}
