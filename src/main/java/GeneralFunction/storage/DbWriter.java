package GeneralFunction.storage;

import GeneralFunction.GreenDAO.DatabaseAPI;
import GeneralFunction.GreenDAO.FileDate;
import GeneralFunction.GreenDAO.Group;
import GeneralFunction.GreenDAO.MediaFile;
import GeneralFunction.file.FileUtils;

import android.content.Context;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Writes downloaded camera files into the phone gallery (category 1), one at a time and in order,
 * off the caller's thread. A group's first file starts a new phone group of the camera group's
 * type and day; the next files join it.
 */
public class DbWriter {
    public interface Callback {
        /** The index of the phone group the file went into. */
        void onAdded(long groupIndex);
    }

    private final ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 1, 1, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>());
    private final AtomicInteger pending = new AtomicInteger();
    private long groupIndex = 0;

    public void add(final MediaFile file, final Group cameraGroup, final boolean newGroup,
                    final Callback callback) {
        pending.incrementAndGet();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    long day = cameraGroup.getFDate();
                    FileDate date = new FileDate(null, day, 1);
                    Group group = new Group(null, 1, cameraGroup.getFileType(), 1, day, 0);
                    if (newGroup) {
                        DatabaseAPI.getInstance().add(date, file, group);
                    } else {
                        DatabaseAPI.getInstance().add(date, file, group, groupIndex);
                    }
                    groupIndex = file.getGroupId();
                    callback.onAdded(groupIndex);
                } finally {
                    pending.decrementAndGet();
                }
            }
        });
    }

    /** Files handed to add and not yet written. */
    public int getPendingCount() {
        return pending.get();
    }

    public void scanFile(Context context, String path) {
        FileUtils.scanFile(context, path);
    }
}
