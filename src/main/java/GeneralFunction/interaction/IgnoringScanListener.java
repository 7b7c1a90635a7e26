/*
 * Scan-completion listener for MediaScannerConnection that ignores the scanned path and URI.
 */
package GeneralFunction.interaction;

import android.media.MediaScannerConnection;
import android.net.Uri;

final class IgnoringScanListener implements MediaScannerConnection.OnScanCompletedListener {
    IgnoringScanListener() {
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
    }
}
