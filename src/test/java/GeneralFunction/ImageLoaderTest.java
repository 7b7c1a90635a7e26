/*
 * Robolectric test that ImageLoader.loadResource puts a drawable into an ImageView. The view gets
 * fixed 48 by 48 layout params. The test then polls up to 250 times, sleeping 20 ms and draining
 * the main looper each round, which gives the load about five seconds to deliver.
 */
package GeneralFunction;

import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.medion.panorama360.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

    @Test
    public void aResourceLoadsIntoItsViewThroughTheAppsGlideRequests() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ImageView view = new ImageView(context);
        view.setLayoutParams(new ViewGroup.LayoutParams(48, 48));

        ImageLoader.loadResource(context, R.drawable.splash, view);
        for (int i = 0; i < 250 && view.getDrawable() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertNotNull(view.getDrawable());
    }
}
