/*
 * Runs an ObjTrack tracker on a dedicated HandlerThread that is fed by a bounded queue of start,
 * update, stop and quit messages. The public methods only offer messages, so they return at once.
 * Except for stopTracking, a message is dropped when the queue is full. The single TrackingLoop
 * posted at construction takes messages in order, owns the ObjTrack instance and calls
 * TrackCallback from the tracker thread. Quit ends the loop and the thread, after which nothing
 * drains the queue.
 */
package GeneralFunction.interaction;

import ThirdParty.OpenCV.ObjTrack;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.NonNull;

import GeneralFunction.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class ObjectTracker {

    private class EmptyHolder {
    };

    /**
     * Payloads are untyped and cast according to type in the loop: a start carries a bitmap and a
     * rect, and an update only a bitmap.
     */
    private class TrackMessage {
        private int type = -1;
        private Object bitmap = null;
        private Object rect = null;

        private TrackMessage(int type) {
            this(type, null, null);
        }

        private TrackMessage(int type, Object bitmap) {
            this(type, bitmap, null);
        }

        private TrackMessage(int type, Object bitmap, Object rect) {
            this.type = type;
            this.bitmap = bitmap;
            this.rect = rect;
        }
    }

    private class TrackState {
        private boolean stopped = false;
        /**
         * Volatile because isTracking reads it from caller threads while the loop writes it.
         */
        private volatile boolean active = false;
        private Context context = null;
        private ObjTrack objTrack = null;
        private TrackCallback callback = null;
        private HandlerThread thread = null;
        private Handler handler = null;
        /**
         * Holds 10 messages; offer returns false instead of waiting when it is full.
         */
        private BlockingQueue<TrackMessage> queue = new ArrayBlockingQueue<TrackMessage>(10);
        /**
         * Counts consecutive failed updates and is reset by a success or a stop.
         */
        private int missCount = 0;
        private Rect lastRect = null;
    }

    private class FrameBuffer {
        private EmptyHolder prev = null, next = null;
        private ArrayList<Bitmap> bitmaps = new ArrayList<>();
    }

    public interface TrackCallback {
        public void onQuit();

        public void onTrackingStopped();

        public void onObjectLost();

        public void onTrackingStarted(Rect rect);

        public void onTrackingUpdated(Rect rect);
    }

    private final boolean tracking = false;
    private final String debugDir;
    private final int msgQuit = 0;
    private final int msgStart = 1;
    private final int msgUpdate = 2;
    private final int msgStop = 3;
    /**
     * The first 30 consecutive misses report lastRect, and the 31st and each later miss report
     * onObjectLost until an update succeeds or tracking stops.
     */
    private final int maxMissCount = 30;

    private TrackState state = new TrackState();
    private FrameBuffer buffer = new FrameBuffer();

    public ObjectTracker(@NonNull TrackCallback callback, Context context) {
        debugDir = Environment.getExternalStorageDirectory().getPath() + "/ObjTrackDebug/";

        state.context = context;
        state.callback = callback;

        state.thread = new HandlerThread("ObjectTrackFunc");
        state.thread.start();
        state.handler = new Handler(state.thread.getLooper());
        // The loop runs as one Runnable that blocks in take, so it occupies the thread's looper
        // until a quit message arrives.
        state.handler.post(new TrackingLoop());
    }

    private void log(String content, int level) {
        Logger.log("ObjectTrackFunc", content, level);
    }

    private void log(String content) {
        log(content, 5);
    }

    private class TrackingLoop implements Runnable {

        TrackingLoop() {
        }

        @Override
        public void run() {
            while (!state.stopped) {
                try {
                    TrackMessage msg = state.queue.take();
                    switch (msg.type) {
                        case msgQuit: {
                            state.stopped = true;
                            // Tracking that is still active is released before onQuit, and
                            // quitting the looper lets the thread end once run returns.
                            if (state.active) {
                                state.objTrack.deInit();
                                state.objTrack = null;
                                state.active = false;
                            }
                            state.callback.onQuit();
                            state.handler = null;
                            state.thread.quit();
                            state.thread = null;
                            break;
                        }
                        case msgStart: {
                            long beginTime = System.currentTimeMillis();
                            log("MSG_START_TRACKING S");

                            // A second start without a stop in between throws out of the loop on
                            // the tracker thread.
                            if (state.active)
                                throw new RuntimeException("Start Track when previous tracking not ending!");

                            Bitmap bitmap = (Bitmap) msg.bitmap;
                            Rect rect = (Rect) msg.rect;

                            state.active = true;
                            state.objTrack = new ObjTrack();
                            // The tracker is seeded with the first frame and the rect as left,
                            // top, width and height, using the MOSSE method; the bitmap is
                            // recycled as soon as init returns.
                            state.objTrack.init("MOSSE", bitmap,
                                    rect.left, rect.top, rect.width(), rect.height());
                            state.lastRect = rect;

                            bitmap.recycle();

                            state.callback.onTrackingStarted(rect);

                            log("MSG_START_TRACKING E:" + (System.currentTimeMillis() - beginTime));
                            break;
                        }
                        case msgUpdate: {
                            long beginTime = System.currentTimeMillis();
                            log("MSG_UPDATE_TRACKING S:" + state.active);
                            // An update that arrives while not tracking is consumed without
                            // touching its bitmap.
                            if (state.active) {
                                Bitmap bitmap = (Bitmap) msg.bitmap;
                                Rect rect = new Rect();
                                // Status 0 means the object was found and rect was filled; any
                                // other value counts as a miss. A found frame is not recycled
                                // here.
                                int status = state.objTrack.update(bitmap, rect);

                                if (status == 0) {
                                    state.missCount = 0;
                                    state.lastRect = rect;
                                    state.callback.onTrackingUpdated(rect);
                                } else {
                                    log("onObjMissing:" + status + " cnt:" + state.missCount, 2);
                                    // Report the last known position for a limited number of misses
                                    if (state.missCount < maxMissCount) {
                                        state.missCount += 1;
                                        bitmap.recycle();
                                        state.callback.onTrackingUpdated(state.lastRect);
                                    } else {
                                        state.callback.onObjectLost();
                                        bitmap.recycle();
                                    }
                                }
                            }
                            log("MSG_UPDATE_TRACKING E:" + (System.currentTimeMillis() - beginTime));
                            break;
                        }
                        case msgStop: {
                            long beginTime = System.currentTimeMillis();
                            log("MSG_STOP_TRACKING S:" + state.active);

                            // Stopping clears the miss count but keeps lastRect; a stop while idle
                            // only logs.
                            if (state.active) {
                                state.objTrack.deInit();
                                state.objTrack = null;
                                state.active = false;
                                state.missCount = 0;
                                state.callback.onTrackingStopped();
                            } else {
                                log("Stop in not tracking state!", 2);
                            }

                            log("MSG_STOP_TRACKING E:" + (System.currentTimeMillis() - beginTime));
                            break;
                        }
                        default:
                            break;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public boolean isTracking() {
        return state.active;
    }

    public void quit() {
        state.queue.offer(new TrackMessage(msgQuit));
    }

    public void startTracking(Bitmap bitmap, Rect rect) {
        state.queue.offer(new TrackMessage(msgStart, bitmap, rect));
    }

    public void updateTracking(Bitmap bitmap) {
        state.queue.offer(new TrackMessage(msgUpdate, bitmap));
    }

    public void stopTracking() {
        TrackMessage stop = new TrackMessage(msgStop);
        if (!state.queue.offer(stop)) {
            // A full queue gives its pending updates up to the stop. No blocking put: onObjectLost
            // calls this on the tracker thread, the queue's only consumer.
            Iterator<TrackMessage> pending = state.queue.iterator();
            while (pending.hasNext()) {
                if (pending.next().type == msgUpdate) {
                    pending.remove();
                }
            }
            // After pending updates are removed, this offer can still fail only when all ten
            // queued messages are starts, stops or quits.
            state.queue.offer(stop);
        }
    }
}
