/*
 * Checks how UI_ModeMain turns system broadcasts into bus events. The test registers itself on the
 * bus and sends broadcasts through the app. It then runs the main looper so the app's receivers
 * act, and compares the event codes it collected.
 */
package ui_Controller.UI_StartMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import GeneralFunction.events.EventBusHelper;
import GeneralFunction.events.EventMessage;

import android.content.Intent;
import android.media.AudioManager;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UI_ModeMainTest {

    /**
     * Codes of every EventMessage the bus hands to onEvent, kept in arrival order.
     */
    private final List<Integer> codes = new ArrayList<>();

    @Subscribe
    public void onEvent(EventMessage event) {
        codes.add(event.getCode());
    }

    @Test
    public void headphonesUnpluggedBecomeEvent4354AndDebugMessagesAreOnlyLogged() {
        UI_ModeMain app = (UI_ModeMain) RuntimeEnvironment.getApplication();
        EventBusHelper.register(this);
        try {
            app.sendBroadcast(new Intent("DEBUG_MSG"));
            app.sendBroadcast(new Intent("DEBUG_MSG").putExtra("MsgId", new long[]{7}));
            app.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
            // Broadcasts reach receivers only when the main looper runs. The debug messages, one
            // without and one with a MsgId, and the locale change must therefore have produced no
            // event.
            ShadowLooper.idleMainLooper();
            assertTrue(codes.isEmpty());

            app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
            ShadowLooper.idleMainLooper();
            // A list of exactly one element proves that the noisy-audio broadcast alone gave 4354.
            assertEquals(List.of(4354), codes);
        } finally {
            EventBusHelper.unregister(this);
        }
    }
}
