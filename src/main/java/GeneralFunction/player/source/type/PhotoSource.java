package GeneralFunction.player.source.type;

import GeneralFunction.player.source.BitmapLoader;

/**
 * A JPEG file or a drawable, decoded by BitmapLoader.
 */
public class PhotoSource extends PlaySource {
    public final String path;
    public final int drawableId;
    public final BitmapLoader.BitmapLoadListener bitmapListener;
    public final VideoLoadCallback loadCallback;

    /**
     * Told whether the photo could be shown. Its users know the one call under three names; each
     * default hands on to the next, so overriding any one of them receives it. The String form
     * gets the source id as text.
     */
    public interface VideoLoadCallback {
        default void onLoadFinished(int sourceId, boolean success) {
            onLoaded(String.valueOf(sourceId), success);
        }

        default void onLoaded(String source, boolean success) {
            onVideoLoaded(source, success);
        }

        default void onVideoLoaded(String source, boolean success) {
        }
    }

    public PhotoSource(int drawableId, BitmapLoader.BitmapLoadListener bitmapListener, VideoLoadCallback loadCallback) {
        this(null, drawableId, bitmapListener, loadCallback);
    }

    public PhotoSource(String path, BitmapLoader.BitmapLoadListener bitmapListener, VideoLoadCallback loadCallback) {
        this(path, 0, bitmapListener, loadCallback);
    }

    private PhotoSource(String path, int drawableId, BitmapLoader.BitmapLoadListener bitmapListener, VideoLoadCallback loadCallback) {
        super(3);
        this.path = path;
        this.drawableId = drawableId;
        this.bitmapListener = bitmapListener;
        this.loadCallback = loadCallback;
    }

    @Override
    public boolean isSame(PlaySource other) {
        if (!(other instanceof PhotoSource)) {
            return false;
        }
        PhotoSource photo = (PhotoSource) other;
        return drawableId == photo.drawableId && (path == null ? photo.path == null : path.equals(photo.path));
    }
}
