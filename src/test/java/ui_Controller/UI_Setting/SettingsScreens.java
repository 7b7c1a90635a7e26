package ui_Controller.UI_Setting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import ui_Controller.UI_About.UI_AboutController;
import ui_Controller.UI_StartMode.StartApp;

/**
 * Saves the settings screen, linked to the stand-in camera, and the About screen to
 * target/screens/settings.png and about.png (not part of the test run; README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SettingsScreens {

    @Test
    public void shots() throws Exception {
        UI_SettingsControllerTest rig = new UI_SettingsControllerTest();
        rig.setUp();
        rig.connect();
        System.out.println("Screenshot: " + StartApp.shot(UI_SettingsControllerTest.open(), null, "settings"));
        System.out.println("Screenshot: " + StartApp.shot(
                Robolectric.buildActivity(UI_AboutController.class).setup().get(), null, "about"));
        rig.tearDown();
    }
}
