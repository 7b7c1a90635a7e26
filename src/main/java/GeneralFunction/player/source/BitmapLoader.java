package GeneralFunction.player.source;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import GeneralFunction.player.source.type.PhotoSource;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Decodes photos on its own thread, scaled down by powers of two to at most MAX_SIZE pixels a side
 * (the largest texture the player relies on), and hands each to the source's listener.
 */
public class BitmapLoader {
    private static final int MAX_SIZE = 4096;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Context context;

    public interface BitmapLoadListener {
        /**
         * id is the sourceId of the photo; jpegBitmap.bitmap is null when decoding failed.
         */
        void onBitmapLoaded(JpegBitmap jpegBitmap, int id);
    }

    public BitmapLoader(Context context) {
        this.context = context;
    }

    public void load(final PhotoSource source) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = decode(source);
                if (source.bitmapListener != null) {
                    source.bitmapListener.onBitmapLoaded(new JpegBitmap(bitmap), source.sourceId);
                }
            }
        });
    }

    private Bitmap decode(PhotoSource source) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(source, options);
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIZE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return decode(source, options);
    }

    private Bitmap decode(PhotoSource source, BitmapFactory.Options options) {
        if (source.path != null) {
            return BitmapFactory.decodeFile(source.path, options);
        }
        return BitmapFactory.decodeResource(context.getResources(), source.drawableId, options);
    }

    public void release() {
        executor.shutdownNow();
    }
}
