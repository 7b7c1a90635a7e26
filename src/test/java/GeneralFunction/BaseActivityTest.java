/*
 * Checks that an EventMessage posted through EventBusHelper reaches both a BaseActivity subclass,
 * through handleMessage with its code, and a plain subscriber registered on the helper. After the
 * subscriber is unregistered it gets nothing more, while the screen still receives events. After
 * the screen is paused, stopped and destroyed, it receives no more either.
 */
package GeneralFunction;

import static org.junit.Assert.assertEquals;

import GeneralFunction.events.EventBusHelper;
import GeneralFunction.events.EventMessage;

import android.app.Application;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    public static class Screen extends BaseActivity<Application> {
        final List<Integer> handled = new ArrayList<>();

        @Override
        public void handleMessage(int messageId) {
            handled.add(messageId);
        }
    }

    public static class Listener {
        final List<Integer> codes = new ArrayList<>();

        /**
         * With ThreadMode.MAIN and posts made on the main thread, EventBus delivers at once, so
         * both lists are complete when the asserts run.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(EventMessage event) {
            codes.add(event.getCode());
        }
    }

    @Test
    public void everyPostFormReachesTheScreensAndListenersOnTheOneBus() {
        ActivityController<Screen> controller = Robolectric.buildActivity(Screen.class).setup();
        Listener listener = new Listener();
        EventBusHelper.register(listener);

        EventBusHelper.post(new EventMessage(1));
        EventBusHelper.post(new EventMessage(2));
        EventBusHelper.post(new EventMessage(3));
        EventBusHelper.post(new EventMessage(4));
        EventBusHelper.unregister(listener);
        EventBusHelper.post(new EventMessage(5));
        controller.pause().stop().destroy();
        // Code 6 appears in neither list, which shows the destroyed screen no longer receives
        // events.
        EventBusHelper.post(new EventMessage(6));

        assertEquals(List.of(1, 2, 3, 4), listener.codes);
        assertEquals(List.of(1, 2, 3, 4, 5), controller.get().handled);
    }
}
