package GeneralFunction;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's tagged log: levels 0 to 4 are ERROR, WARNING, INFO, DEBUG and MASS_DEBUG; other
 * levels print nothing. Also gives the app and device lines written into logs and media files.
 */
public class Logger {

    public static void log(String tag, String msg, int level) {
        String timeStamp = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(new Date());
        if (level == 0)
            Log.e(tag, timeStamp + "[ERROR]" + msg);
        else if (level == 1)
            Log.w(tag, timeStamp + "[WARNING]" + msg);
        else if (level == 2)
            Log.i(tag, timeStamp + "[INFO]" + msg);
        else if (level == 3)
            Log.d(tag, timeStamp + "[DEBUG]" + msg);
        else if (level == 4)
            Log.v(tag, timeStamp + "[MASS_DEBUG]" + msg);
    }

    public static void print(String tag, String msg, int level) {
        log(tag, msg, level);
    }

    /** The version name from the package, or "" when it can't be read. */
    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /** "<package> v<name> (<code>)". */
    public static String getAppVersionInfo(Context context) {
        PackageInfo info = getPackageInfo(context);
        long code = info == null ? 0 : info.getLongVersionCode();
        return context.getPackageName() + " v" + getVersionName(context) + " (" + code + ")";
    }

    public static String getDeviceInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE
                + " (API " + Build.VERSION.SDK_INT + ")";
    }

    /** The software tag written into the files the app makes: "<app label> v<version name>". */
    public static String getTag(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()) + " v"
                + getVersionName(context);
    }

    /** The app's own folder under external storage, where its logs and made files are kept. */
    public static String getDirectory(Context context) {
        java.io.File dir = context.getExternalFilesDir(null);
        return (dir != null ? dir : context.getFilesDir()).getAbsolutePath();
    }

    /** The lines written beside a processed file: app version and device. */
    public static String getInfo(Context context) {
        return getAppVersionInfo(context) + "\n" + getDeviceInfo();
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
