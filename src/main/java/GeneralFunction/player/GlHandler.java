package GeneralFunction.player;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * The player's GL thread. It owns a Looper, so Choreographer callbacks and SurfaceTexture frame
 * callbacks set up on it arrive on it.
 */
public class GlHandler {
    private final HandlerThread thread;
    private final Handler handler;

    public GlHandler() {
        thread = new HandlerThread("GlHandler");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public void post(Runnable task, long delayMs) {
        handler.postDelayed(task, delayMs);
    }

    /**
     * Tasks already due still run; the thread then ends.
     */
    public void release() {
        thread.quitSafely();
    }
}
