/*
 * Drives the single-item viewer screen under Robolectric against the real database. Each test
 * opens the screen on one of two groups whose photos are 64×32 JPEGs, clicks its controls, runs
 * the main looper, and then checks the shared MediaNavigator state, the views, or the events the
 * screen posted. A Worker subscriber on the event bus records every event whose code falls in a
 * fixed range. Tests that hand work to the file jobs can therefore poll first for the request and
 * then for its effect. Setup has to clear the bus and MessageManager singletons before it re-runs
 * the application's onCreate.
 */
package ui_Controller.UI_Gallery.UI_SingleGallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import GeneralFunction.GreenDAO.DatabaseAPI;
import GeneralFunction.events.EventBusHelper;
import GeneralFunction.events.EventMessage;
import GeneralFunction.media.MediaGroup;
import GeneralFunction.storage.VideoRecord;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import com.medion.panorama360.R;

import ui_Controller.UI_Gallery.UI_SingleGallery.mode.ModeHolder;
import ui_Controller.config.PathConfig;
import ui_Controller.manager.MessageManager;
import ui_Controller.connection.FileJobs;
import ui_Controller.settings.MediaNavigator;

@RunWith(RobolectricTestRunner.class)
public class SingleGalleryTest {
    /**
     * This is the process-wide singleton, so the records added here are the same ones the screen
     * under test browses.
     */
    private final DatabaseAPI db = DatabaseAPI.getInstance();

    /** Events the screen posts for the file worker. */
    public static class Worker {
        /**
         * Events are kept in the order they arrive; last() scans from the end, so the newest match
         * wins.
         */
        final List<EventMessage> requests = new ArrayList<>();

        @Subscribe
        public void onEvent(EventMessage event) {
            // Only codes 13056 to 13070 inclusive are kept, for example 13057 and 13068, which the
            // tests look up; everything else on the bus is dropped.
            if (event.getCode() >= 13056 && event.getCode() <= 13070) requests.add(event);
        }

        /**
         * Returns the newest recorded event with this code, or null if none has arrived yet.
         * Callers poll it in a loop with sleeps until it is non-null.
         */
        EventMessage last(int code) {
            for (int i = requests.size() - 1; i >= 0; i--)
                if (requests.get(i).getCode() == code) return requests.get(i);
            return null;
        }
    }

    /**
     * Registered at the end of open() and unregistered in close(), so it sees only events posted
     * while the screen runs.
     */
    private final Worker worker = new Worker();
    private UI_SingleGalleryController screen;
    /**
     * Group indexes of the two photos; second is 60000 ms newer than first.
     */
    private long first, second;

    @Before
    public void open() throws Exception {
        // The app's process part starts again on a bus without the earlier tests' apps, so each
        // request reaches the file jobs once.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        // EventBus.getDefault() builds a new bus when defaultInstance is null, so subscribers left
        // by earlier tests are no longer reached.
        bus.setAccessible(true);
        bus.set(null, null);
        // Its file jobs start again too, on a thread of their own.
        Field manager = MessageManager.class.getDeclaredField("instance");
        manager.setAccessible(true);
        manager.set(null, null);
        // Runs only after both singletons are nulled, so whatever onCreate registers goes onto the
        // new bus.
        RuntimeEnvironment.getApplication().onCreate();
        FileJobs.awaitIdle();
        db.initialDB(RuntimeEnvironment.getApplication());
        // Clears what earlier tests left under 1, so the screen finds only the groups added below.
        db.deleteByGallery(1);
        first = add(photo(PathConfig.downloadPath + "s0001.jpg"), 1700136000000L);
        second = add(photo(PathConfig.downloadPath + "s0002.jpg"), 1700136060000L);
        // Registered after the records are inserted, so only events from the screen and the file
        // jobs are recorded.
        EventBusHelper.register(worker);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UI_SingleGalleryController.class)
                .putExtra("groupIndex", first).putExtra("startingPage", 1L);
        screen = Robolectric.buildActivity(UI_SingleGalleryController.class, intent).setup().get();
        // Lets the work the screen posted while starting up finish before any test reads its
        // state.
        ShadowLooper.idleMainLooper();
    }

    @After
    public void close() {
        EventBusHelper.unregister(worker);
        // The application is unregistered too, so this test's instance stops handling events on
        // the bus.
        EventBusHelper.unregister(RuntimeEnvironment.getApplication());
    }

    /**
     * Uses the same time for both timestamps and the real file length. It returns the index that
     * the record's group carries after db.add.
     */
    private long add(String path, long time) {
        VideoRecord r = new VideoRecord(1, 6, time, time, 0, 32, 64, (short) 0, path, new File(path).length(), 0);
        db.add(r.getFileDate(), r.getMediaFile(), r.getGroup());
        return r.getGroup().getIndex();
    }

    /**
     * Writes an all-transparent 64×32 bitmap as a quality-90 JPEG, creating the folders if needed.
     * It returns the path so the call can sit inside add().
     */
    private static String photo(String path) throws Exception {
        File file = new File(path);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return path;
    }

    @Test
    public void openingAGroupShowsItsPhotoAndTheArrowsStepToTheNeighbouringGroups() throws Exception {
        MediaNavigator model = MediaNavigator.getInstance();
        assertEquals(first, (long) model.getGroup().getIndex());
        assertTrue(model.getCurrentFilePath().endsWith("s0001.jpg"));

        // The newer group comes first, as in the gallery's grid; next comes back from it.
        screen.findViewById(R.id.SingleIndicationBar_Previous).performClick();
        // Idling after each click lets any work the click posted to the main looper run before the
        // model is read.
        ShadowLooper.idleMainLooper();
        assertEquals(second, (long) model.getGroup().getIndex());
        assertTrue(model.getCurrentFilePath().endsWith("s0002.jpg"));
        screen.findViewById(R.id.SingleIndicationBar_Next).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(first, (long) model.getGroup().getIndex());
    }

    /**
     * No surface is handed to the player here, unlike in openVideo. A one-second press must
     * therefore leave the screen on the first group.
     */
    @Test
    public void aLongPressOnThePlayerBeforeItsPictureIsUpIsIgnored() {
        View player = ((ViewGroup) screen.findViewById(R.id.FL_Player)).getChildAt(0);
        long time = SystemClock.uptimeMillis();
        player.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // Moving the looper clock a full second forward lets any timeout scheduled for the down
        // event fire before the up event arrives.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        player.dispatchTouchEvent(MotionEvent.obtain(time, time + 1000, MotionEvent.ACTION_UP, 100, 100, 0));
        ShadowLooper.idleMainLooper();
        assertEquals(first, (long) MediaNavigator.getInstance().getGroup().getIndex());
    }

    /**
     * The viewer on a 600 s phone video that prepares after the delay (never when negative). The
     * device hands the player's view its surface, and the video loads into it.
     */
    private UI_SingleGalleryController openVideo(String name, int preparationDelay) throws Exception {
        String path = PathConfig.downloadPath + name;
        new File(path).createNewFile();
        // ShadowMediaPlayer uses this info for the data source: a 600000 ms duration, and a
        // preparation delay where a negative value means preparing never completes.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(600000, preparationDelay));
        VideoRecord r = new VideoRecord(1, 6, 1700136120000L, 1700136720000L, 600, 32, 64, (short) 0, path, 0, 1);
        db.add(r.getFileDate(), r.getMediaFile(), r.getGroup());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UI_SingleGalleryController.class)
                .putExtra("groupIndex", r.getGroup().getIndex()).putExtra("startingPage", 1L);
        UI_SingleGalleryController video = Robolectric.buildActivity(UI_SingleGalleryController.class, intent).setup().get();
        // Reaches the TextureView by reflection, through the screen's player field.
        TextureView view = (TextureView) field(field(video, "player"), "textureView");
        // Robolectric never creates the surface on its own, so the test calls the listener itself
        // with a new SurfaceTexture at 64×32.
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 64, 32);
        return video;
    }

    @Test
    public void unpluggingTheHeadphonesPausesAPlayingPhoneVideo() throws Exception {
        UI_SingleGalleryController video = openVideo("v0001.mp4", 0);
        // It plays once prepared.
        for (int i = 0; i < 250 && (field(field(video, "videoPlayer"), "player") == null || !video.isVideoPlaying()); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        video.findViewById(R.id.IV_Play_Video).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(video.isVideoPlaying());
        // This broadcast is the one Android sends when audio output leaves the headphones; here
        // the test sends it itself.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        ShadowLooper.idleMainLooper();
        assertFalse(video.isVideoPlaying());
    }

    @Test
    public void backFromAPhoneVideoThatIsNotPreparedYetReturnsToBrowsing() throws Exception {
        // A delay of -1 keeps the player unprepared for the whole test.
        UI_SingleGalleryController video = openVideo("v0002.mp4", -1);
        // About half a second of looper turns, so the screen settles on the unprepared video
        // before play and back are pressed.
        for (int i = 0; i < 25; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        video.findViewById(R.id.IV_Play_Video).performClick();
        ShadowLooper.idleMainLooper();
        video.onBackPressed();
        ShadowLooper.idleMainLooper();
        // The mode is read from presenter.modeState by reflection.
        assertEquals(12544, ((ModeHolder) field(field(video, "presenter"), "modeState")).getMode());
    }

    @Test
    public void theBottomBarSwitchesTheProjectionAndDragOrGyro() {
        MediaNavigator model = MediaNavigator.getInstance();
        TextView display = screen.findViewById(R.id.TV_SingleBottomBar_DisplayMode);
        TextView interactive = screen.findViewById(R.id.TV_SingleBottomBar_InteractiveMode);
        assertEquals("Fisheye", display.getText().toString());
        assertEquals("Drag", interactive.getText().toString());

        // Both labels are clicked before a single idle. The assertions check each label's text and
        // the model value it drives.
        display.performClick();
        interactive.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Perspective", display.getText().toString());
        assertEquals(2, model.getCategoryIndex());
        assertEquals("Gyro", interactive.getText().toString());
        assertEquals(3, model.getFileNumberValue());
    }

    @Test
    public void aTimelapseGroupStepsThroughItsPages() throws Exception {
        long time = 1700136120000L;
        // The first record starts a new group. The two pages below pass its index to the
        // four-argument add, so they join the same group.
        VideoRecord r = new VideoRecord(1, 6, time, time, 0, 32, 64, (short) 0, photo(PathConfig.downloadPath + "t0001.jpg"), 1, 2);
        db.add(r.getFileDate(), r.getMediaFile(), r.getGroup());
        for (int i = 2; i <= 3; i++) {
            VideoRecord page = new VideoRecord(1, 6, time, time, 0, 32, 64, (short) 0, photo(PathConfig.downloadPath + "t000" + i + ".jpg"), 1, 2);
            db.add(page.getFileDate(), page.getMediaFile(), page.getGroup(), r.getGroup().getIndex());
        }
        // The screen from setup is finished first, so only the new screen is live.
        screen.finish();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UI_SingleGalleryController.class)
                .putExtra("groupIndex", r.getGroup().getIndex()).putExtra("startingPage", 1L);
        screen = Robolectric.buildActivity(UI_SingleGalleryController.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        MediaNavigator model = MediaNavigator.getInstance();
        assertTrue(model.getCurrentFilePath().endsWith("t0001.jpg"));

        // One Next step moves from page 1 to page 2 of 3, which the position and total labels
        // show.
        screen.findViewById(R.id.IV_Control_Next).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(model.getCurrentFilePath().endsWith("t0002.jpg"));
        assertEquals("2", ((TextView) screen.findViewById(R.id.TV_CurrentPosition)).getText().toString());
        assertEquals("3", ((TextView) screen.findViewById(R.id.TV_Total)).getText().toString());
        // Back leaves for the gallery's tab, and the next group opens at its first page.
        screen.onBackPressed();
        ShadowLooper.idleMainLooper();
        // After back, the file index is 0, so the next group opens at its first page.
        assertEquals(0, model.getFileIndex());
    }

    @Test
    public void theSnapshotButtonSavesTheFrameAsANewSnapshotFile() throws Exception {
        // GL draws no pixels here: the player's view hands over the picture the GPU would.
        Object player = field(screen, "player");
        Field view = player.getClass().getDeclaredField("textureView");
        view.setAccessible(true);
        // An anonymous TextureView replaces the player's view, and its getBitmap returns a
        // solid-coloured 64×32 frame.
        view.set(player, new TextureView(screen) {
            @Override
            public Bitmap getBitmap() {
                Bitmap frame = Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888);
                frame.eraseColor(0xFF3080C0);
                return frame;
            }
        });
        screen.findViewById(R.id.TV_SingleBottomBar_Snapshot).performClick();
        EventMessage saved = null;
        // Polls up to 50 times at 50 ms, about 2.5 s, for the newest 13057 event. Its payload is
        // read as the saved VideoRecord.
        for (int i = 0; i < 50 && (saved = worker.last(13057)) == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        VideoRecord record = (VideoRecord) saved.getPayload();
        assertEquals(2L, record.getGroup().getCategory());
        assertTrue(new File(record.getMediaFile().getPath()).length() > 0);
        assertTrue(record.getMediaFile().getPath().startsWith(PathConfig.imageFolder));
    }

    @Test
    public void theInformationEntryShowsTheFileInfoDialog() {
        screen.findViewById(R.id.IV_Toolbar_More).performClick();
        ShadowLooper.idleMainLooper();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.SingleMoreList_Information).performClick();
        ShadowLooper.idleMainLooper();
        // texts() flattens every non-empty label in the dialog. Passing the list as the assertion
        // message shows all of it when a check fails.
        String dialog = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString();
        assertTrue(dialog, dialog.contains("s0001"));
        // "64" matches the photo's width as written by photo().
        assertTrue(dialog, dialog.contains("64"));
    }

    @Test
    public void deleteRemovesTheFileAndShowsTheNextGroup() throws Exception {
        screen.findViewById(R.id.IV_Toolbar_More).performClick();
        ShadowLooper.idleMainLooper();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.SingleMoreList_Delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // The 13068 payload is a list, and its first item must be the group being shown.
        MediaGroup item = (MediaGroup) ((List<?>) worker.last(13068).getPayload()).get(0);
        assertEquals(first, (long) item.getGroup().getIndex());
        // The file jobs remove the file and its group; the viewer goes on with the next group.
        for (int i = 0; i < 100 && MediaNavigator.getInstance().getGroup().getIndex() != second; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(second, (long) MediaNavigator.getInstance().getGroup().getIndex());
        assertFalse(new File(item.getFiles().get(0).getPath()).exists());
    }

    @Test
    public void theShareKeySharesTheShownPhotoAndATapOutsideClosesTheSheet() {
        // The file provider serves the storage the app's folders were fixed under.
        ShadowEnvironment.setExternalStorageDirectory(new File(PathConfig.rootPath).getParentFile().toPath());
        // Both preferences are committed before the share key is clicked, so the share path reads
        // them already set.
        screen.getSharedPreferences("KEY_DIALOG", 0).edit().putBoolean("shareUseSnsDontAsk", true)
                .putBoolean("shareMobileDontAsk", true).commit();
        screen.findViewById(R.id.IV_Toolbar_Share).performClick();
        ShadowLooper.idleMainLooper();
        screen.findViewById(R.id.IB_Share_ETC).performClick();
        // The started activity is a chooser. The actual send intent sits in EXTRA_INTENT, and the
        // last segment of its stream URI is the file name.
        Intent send = Shadows.shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("s0001.jpg", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());
        long t = SystemClock.uptimeMillis();
        // A down event at (1,1) on the sheet's root must remove the sheet from the view hierarchy.
        screen.findViewById(R.id.LL_Share_Layout).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        ShadowLooper.idleMainLooper();
        assertNull(screen.findViewById(R.id.LL_Share_Layout));
    }

    /**
     * getDeclaredField searches only the runtime class itself, so inherited fields throw
     * NoSuchFieldException.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * Walks the view tree depth-first, parent before children, and collects each TextView's text
     * when it is not empty.
     */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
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
}
