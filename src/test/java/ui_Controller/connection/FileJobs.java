package ui_Controller.connection;

import static org.robolectric.Shadows.shadowOf;

import android.os.HandlerThread;

/**
 * The app's start hands the file jobs 13056, which clears the camera gallery and the caches on the
 * jobs' own thread. Tests that seed those wait for it first.
 */
public class FileJobs {
    public static void awaitIdle() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof HandlerThread && thread.getName().equals("FileControlServer")) {
                shadowOf(((HandlerThread) thread).getLooper()).idle();
            }
        }
    }
}
