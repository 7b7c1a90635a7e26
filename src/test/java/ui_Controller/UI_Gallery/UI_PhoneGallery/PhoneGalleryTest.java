package ui_Controller.UI_Gallery.UI_PhoneGallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import GeneralFunction.GreenDAO.DatabaseAPI;
import GeneralFunction.events.EventBusHelper;
import GeneralFunction.events.EventMessage;
import GeneralFunction.GreenDAO.Group;
import GeneralFunction.media.MediaGroup;
import GeneralFunction.storage.VideoRecord;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import com.medion.panorama360.R;

import ui_Controller.UI_Gallery.CustomViews.CustomViewPager.View.ViewPagerView;
import ui_Controller.config.PathConfig;
import ui_Controller.connection.FileJobs;

@SuppressWarnings("unchecked")
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhoneGalleryTest {
    private final DatabaseAPI db = DatabaseAPI.getInstance();

    @Before
    public void seed() throws Exception {
        FileJobs.awaitIdle();
        db.initialDB(RuntimeEnvironment.getApplication());
        db.deleteByGallery(0);
        db.deleteByGallery(1);
        // The camera's files as the file worker lists them: two photos and a video over two days.
        add(0, "/DCIM/100MEDIA/P0001.JPG", 1699963200000L, 0);
        add(0, "/DCIM/100MEDIA/P0002.JPG", 1699963260000L, 0);
        add(0, "/DCIM/100MEDIA/V0003.MP4", 1700049600000L, 1);
        // A photo already on the phone.
        add(1, photo(PathConfig.downloadPath + "p0009.jpg"), 1700136000000L, 0);
    }

    private void add(long category, String path, long time, int type) {
        VideoRecord r = new VideoRecord(category, 6, time, time, type == 1 ? 65 : 0, 720, 1440, (short) 0, path, 1000, type);
        db.add(r.getFileDate(), r.getMediaFile(), r.getGroup());
    }

    private static String photo(String path) throws Exception {
        File file = new File(path);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3080C0);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return path;
    }

    /** Events the screen posts for the file worker. */
    public static class Worker {
        final List<EventMessage> requests = new ArrayList<>();

        @Subscribe
        public void onEvent(EventMessage event) {
            if (event.getCode() >= 13056 && event.getCode() <= 13070) requests.add(event);
        }

        EventMessage last(int code) {
            for (int i = requests.size() - 1; i >= 0; i--)
                if (requests.get(i).getCode() == code) return requests.get(i);
            return null;
        }
    }

    private final Worker worker = new Worker();
    private UI_PhoneGalleryController screen;

    @Before
    public void open() {
        EventBusHelper.register(worker);
        screen = Robolectric.buildActivity(UI_PhoneGalleryController.class).setup().get();
        ShadowLooper.idleMainLooper();
        // The file worker's answer to the database download: the camera's gallery.
        answer(13159, db.getGallery(0));
    }

    @After
    public void close() {
        EventBusHelper.unregister(worker);
    }

    private void answer(int code, Object payload) {
        EventMessage message = new EventMessage(code);
        message.setPayload(payload);
        EventBusHelper.post2(message);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void cameraFilesShowByDateUnderTheCameraTabAndPhoneFilesUnderThePhoneTab() throws Exception {
        screen.setCurrentPage(0);
        ShadowLooper.idleMainLooper();
        List<String> camera = texts(page(0));
        assertTrue(camera.toString(), camera.contains(" Nov 15, 2023 (1)"));
        assertTrue(camera.toString(), camera.contains("01:05"));
        assertTrue(camera.toString(), camera.contains(" Nov 14, 2023 (2)"));
        shot(screen, "gallery_camera");

        screen.setCurrentPage(1);
        ShadowLooper.idleMainLooper();
        assertEquals("[ Nov 16, 2023 (1)]", texts(page(1)).toString());
        shot(screen, "gallery_phone");
    }

    @Test
    public void selectingAndDownloadingAsksTheWorkerAndPutsTheFilesUnderThePhoneTab() throws Exception {
        screen.setCurrentPage(0);
        ShadowLooper.idleMainLooper();
        GridView grid = grid(0);
        // A long press selects the first item: the select bar shows it.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(1), 1, 1);
        ShadowLooper.idleMainLooper();
        assertEquals("1 selected", ((TextView) screen.findViewById(R.id.TV_SelectLayout_Count)).getText().toString());
        shot(screen, "gallery_select");

        screen.findViewById(R.id.IV_SelectLayout_Download).performClick();
        EventMessage download = worker.last(13058);
        assertEquals(0, download.getExtras().getInt("imageType", -1));
        MediaGroup item = ((List<MediaGroup>) download.getPayload()).get(0);
        String cameraPath = item.getFiles().get(0).getPath();
        assertEquals("/DCIM/100MEDIA/V0003.MP4", cameraPath);

        // The worker copies the file and answers with the phone's gallery.
        add(1, PathConfig.downloadPath + "v0003.mp4", 1700049600000L, 1);
        answer(13153, null);
        answer(13154, db.getGallery(1));
        screen.setCurrentPage(1);
        ShadowLooper.idleMainLooper();
        assertTrue(texts(page(1)).toString(), texts(page(1)).contains(" Nov 15, 2023 (1)"));
    }

    @Test
    public void deleteAsksTheWorkerAndShowsTheGalleryItAnswers() {
        screen.setCurrentPage(1);
        ShadowLooper.idleMainLooper();
        GridView grid = grid(1);
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(1), 1, 1);
        ShadowLooper.idleMainLooper();
        screen.findViewById(R.id.IV_SelectLayout_Delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        EventMessage delete = worker.last(13061);
        Group group = ((List<MediaGroup>) delete.getPayload()).get(0).getGroup();
        assertEquals(1L, group.getCategory());
        // The worker removes the file and answers with what is left.
        db.deleteByFile(group.getFileList().get(0));
        answer(13157, db.getGallery(1));
        assertEquals("[]", texts(page(1)).toString());
    }

    private View page(int i) {
        return ((Fragment) ((ViewPager) screen.findViewById(R.id.CVP_ViewPager)).getAdapter()
                .instantiateItem((ViewGroup) screen.findViewById(R.id.CVP_ViewPager), i)).getView();
    }

    private GridView grid(int i) {
        return ((ViewPagerView) ((ViewPager) screen.findViewById(R.id.CVP_ViewPager)).getAdapter()
                .instantiateItem((ViewGroup) screen.findViewById(R.id.CVP_ViewPager), i)).getGrid();
    }

    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view == null || !view.isShown()) return out;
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

    static void shot(Activity activity, String name) throws Exception {
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
