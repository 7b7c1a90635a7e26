/*
 * Builds a send intent from a ShareInfo and starts it, either aimed at one app's package or
 * through a chooser. getPackageName is the one table that both isAppInstalled and share consult.
 * isAppInstalled uses the activity stored by init, so init must come first; share uses only the
 * activities passed to it.
 */
package com.cytaren.abilitysnsmanager.share;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import java.util.ArrayList;

import GeneralFunction.file.FileUtils;

/**
 * Hands a ShareInfo to another app: the platform's own app (8192 Facebook, 8193 YouTube, 8194
 * LINE) or, for 8204 and a platform left unset, the system's share chooser. Share type 4096 sends
 * the one file path (a link, such as a live video's, as text), 4098 videos, 4097 and 4101 images.
 */
public class SnsManager {
    private Activity activity;

    public void init(Activity activity) {
        this.activity = activity;
    }

    public String getPackageName(int platform) {
        switch (platform) {
            case 8192: return "com.facebook.katana";
            case 8193: return "com.google.android.youtube";
            case 8194: return "jp.naver.line.android";
            default: return null;
        }
    }

    public boolean isAppInstalled(int platform) {
        String name = getPackageName(platform);
        // A platform without a package, such as 8204, goes to the chooser, so there is nothing to
        // look up and it counts as installed.
        if (name == null) return true;
        try {
            activity.getPackageManager().getPackageInfo(name, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void share(ShareInfo info, Activity context, Activity activity) {
        // Share type 4098 takes the video list and MIME type; every other type starts from the
        // image list, which the 4096 branch below may replace.
        ArrayList<Uri> uris = info.getShareType() == 4098 ? info.getVideoUris() : info.getImageUris();
        String type = info.getShareType() == 4098 ? "video/*" : "image/*";
        boolean link = info.getShareType() == 4096 && info.getFilePath() != null && info.getFilePath().matches("(?i)https?://.*");
        if (info.getShareType() == 4096 && info.getFilePath() != null && !link) {
            uris = new ArrayList<>();
            uris.add(FileUtils.getUri(context, info.getFilePath()));
            type = info.getFilePath().toLowerCase().endsWith(".mp4") ? "video/*" : "image/*";
        }
        // A non-link share with a null or empty list returns without starting anything.
        if (!link && (uris == null || uris.isEmpty())) return;

        Intent intent;
        if (link) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, info.getFilePath());
            type = "text/plain";
        } else if (uris.size() > 1) {
            intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        } else {
            intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        }
        intent.setType(type);
        // Lets the receiving app read the content URIs put in the stream extras.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        String name = getPackageName(info.getPlatform());
        // A known package limits the intent to that app; if it is not installed, startActivity
        // throws ActivityNotFoundException, which isAppInstalled lets callers check beforehand.
        if (name != null) {
            intent.setPackage(name);
            activity.startActivity(intent);
        } else {
            activity.startActivity(Intent.createChooser(intent, null));
        }
    }
}
