/*
 * Checks that an ActivityMessage posted on the bus becomes navigation. A code that has a screen
 * starts that activity with the given extras and finishes the sender. A code without a screen
 * leaves the sender as it was.
 */
package ui_Controller.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import GeneralFunction.BaseActivity;
import GeneralFunction.e.bundle.ActivityMessage;
import GeneralFunction.events.EventBusHelper;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import ui_Controller.UI_CameraPair.UI_CameraPairController;

@RunWith(RobolectricTestRunner.class)
public class MessageManagerTest {

    /**
     * A bare BaseActivity subclass, so the tests have a real activity to send from and to inspect.
     */
    public static class Asker extends BaseActivity<Application> {
    }

    @Test
    public void aNavigationRequestOpensItsScreenWithTheExtrasAndClosesTheAsker() {
        Asker asker = Robolectric.buildActivity(Asker.class).setup().get();
        Bundle extras = new Bundle();
        extras.putInt("previousActivity", 8192);
        // 24576 maps to the pair screen, and the previousActivity extra must reach the started
        // Intent unchanged.
        EventBusHelper.post(new ActivityMessage(asker, 24576, extras));

        Intent next = Shadows.shadowOf(asker).getNextStartedActivity();
        assertEquals(UI_CameraPairController.class.getName(), next.getComponent().getClassName());
        assertEquals(8192, next.getIntExtra("previousActivity", -1));
        assertTrue(asker.isFinishing());
    }

    @Test
    public void aCodeWithoutAScreenIsIgnored() {
        Asker asker = Robolectric.buildActivity(Asker.class).setup().get();
        // 4096 has no screen; a null extras bundle is accepted as well.
        EventBusHelper.post(new ActivityMessage(asker, 4096, null));

        assertNull(Shadows.shadowOf(asker).getNextStartedActivity());
        assertFalse(asker.isFinishing());
    }
}
