package GeneralFunction.interaction;

import android.media.MediaScannerConnection;
import android.net.Uri;

/**
 * Scan-completion listener that ignores both the path and the URI.
 */
final class ObjectTracker$1 implements MediaScannerConnection.OnScanCompletedListener {
    ObjectTracker$1() {
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
    }
}
