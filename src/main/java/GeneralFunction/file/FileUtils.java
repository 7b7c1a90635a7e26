package GeneralFunction.file;

import GeneralFunction.GreenDAO.MediaFile;
import ui_Controller.config.PathConfig;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * File names, paths and file work for the gallery and the camera's files. A camera file's path
 * uses "/" in the app and "\" on the camera; the browsing copy of a camera file (its quick view)
 * lies in PathConfig.quickViewPath under the same file name in lower case, as the app's downloads
 * name their files.
 */
public class FileUtils {

    /** The phone's shared storage root, without a trailing "/". */
    public static String getRootPath() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    /** "/a/b/x.jpg" gives "x.jpg". */
    public static String getFileName(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** "/a/b/x.jpg" gives "x". */
    public static String getBaseName(String path) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }

    public static String joinPath(String folder, String name) {
        return folder.endsWith("/") ? folder + name : folder + "/" + name;
    }

    public static String buildPath(String folder, String name) {
        return joinPath(folder, name);
    }

    /** The path of name in folder, making the folder when missing. */
    public static String makeFilePath(String folder, String name) {
        new File(folder).mkdirs();
        return joinPath(folder, name);
    }

    /** A file name from a time, for example "20240131_235959_123.jpg". */
    public static String createFileName(long time, String extension) {
        return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date(time)) + "." + extension;
    }

    public static String buildFileName(long time, String extension) {
        return createFileName(time, extension);
    }

    /** The name of the stitched (SIS) copy of a file of this type: "x_SIS.jpg" from "x". */
    public static String buildFileName(int fileType, String baseName, String extension) {
        return baseName + "_SIS." + extension;
    }

    /** A camera path as the camera writes it. */
    public static String toRemotePath(String path) {
        return path.replace('/', '\\');
    }

    /** Where the browsing copy of a camera file lies. */
    public static String toLocalPath(String cameraPath) {
        return PathConfig.quickViewPath + getFileName(cameraPath).toLowerCase(Locale.US);
    }

    public static String getThumbPath(String cameraPath) {
        return toLocalPath(cameraPath);
    }

    /** The browsing copy of a camera file, or null before it is downloaded. */
    public static File getLocalFile(String cameraPath) {
        File file = new File(toLocalPath(cameraPath));
        return file.exists() ? file : null;
    }

    public static String findCachedFile(String cameraPath) {
        File file = getLocalFile(cameraPath);
        return file == null ? null : file.getPath();
    }

    /** Kind 6: the saved thumbnail of a downloaded time-lapse frame; null for other kinds. */
    public static String getThumbnailPath(int kind, String path) {
        if (kind != 6) {
            return null;
        }
        return PathConfig.groupThumbnailPath + getBaseName(path) + "/" + getFileName(path);
    }

    /** Names the folder of one downloaded burst or time-lapse group. */
    public static String getGroupFolderSuffix() {
        return String.valueOf(System.currentTimeMillis());
    }

    /** A content URI other apps may read, through the app's FileProvider. */
    public static Uri getUri(Context context, String path) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path));
    }

    /** Whether more than size bytes are free on the storage that holds folder. */
    public static boolean hasEnoughSpace(long size, String folder) {
        File file = new File(folder);
        while (file != null && !file.exists()) {
            file = file.getParentFile();
        }
        return file != null && file.getUsableSpace() > size;
    }

    public static boolean hasFreeSpace(long size, String folder) {
        return hasEnoughSpace(size, folder);
    }

    public static long getFileSize(String path) {
        return new File(path).length();
    }

    public static void copyFile(String source, String target) throws IOException {
        new File(target).getAbsoluteFile().getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[65536];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
        }
    }

    public static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    /** Deletes the file and tells the media store. */
    public static boolean deleteFile(String path, Context context) {
        boolean deleted = new File(path).delete();
        scanFile(context, path);
        return deleted;
    }

    public static void createFolders() {
        for (String folder : new String[]{PathConfig.downloadPath, PathConfig.imageFolder,
                PathConfig.groupThumbnailPath, PathConfig.quickViewPath, PathConfig.thumbnailPath,
                PathConfig.previewPath, PathConfig.sharePath, PathConfig.databasePath,
                PathConfig.firmwareDir}) {
            new File(folder).mkdirs();
        }
    }

    /** Empties the folders of browsing copies, keeping the folders. */
    public static void clearCache() {
        for (String folder : new String[]{PathConfig.quickViewPath, PathConfig.thumbnailPath,
                PathConfig.previewPath, PathConfig.sharePath}) {
            deleteChildren(new File(folder));
        }
    }

    public static void deleteMp4Folder() {
        deleteChildren(new File(PathConfig.previewPath));
    }

    /** Removes the unfinished downloads (".tmp") left in the phone gallery. */
    public static void deleteOldTmpFiles() {
        deleteTmp(new File(PathConfig.downloadPath));
    }

    private static void deleteTmp(File folder) {
        File[] children = folder.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                deleteTmp(child);
            } else if (child.getName().toLowerCase(Locale.US).endsWith(".tmp")) {
                child.delete();
            }
        }
    }

    private static void deleteChildren(File folder) {
        File[] children = folder.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
    }

    /** Writes the bitmap as a JPEG; false when there is no bitmap or the write fails. */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        if (bitmap == null) {
            return false;
        }
        new File(path).getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(path)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** A frame of the video scaled to width x height, or null when none can be read. */
    public static Bitmap createVideoThumbnail(String path, int width, int height) {
        Bitmap frame = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
        return frame == null ? null : ThumbnailUtils.extractThumbnail(frame, width, height);
    }

    /** Hands a new, changed or removed file to the media store. */
    public static void scanFile(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }

    public static void registerFile(Context context, String path) {
        scanFile(context, path);
    }

    public static void scanMediaFile(Context context, String path) {
        scanFile(context, path);
    }

    /** Records a file the app made, with the app's tag or info, in the root's FileInfo.txt. */
    public static void tagFile(String path, String text) {
        appendInfo(PathConfig.rootPath, path + "\t" + text.replace('\n', ' '));
    }

    public static void writeInfo(String path, String info) {
        tagFile(path, info);
    }

    /** Records a file the app made in FileInfo.txt of the given folder. */
    public static void prepareOutput(String path, String folder) {
        appendInfo(folder, path);
    }

    private static void appendInfo(String folder, String line) {
        new File(folder).mkdirs();
        try (FileWriter writer = new FileWriter(new File(folder, "FileInfo.txt"), true)) {
            writer.write(line + "\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static boolean isLocal(MediaFile file) {
        return new File(file.getPath()).exists();
    }

    /** Whether the stitcher (SIS) takes files of this group's type: 0, 1, 2, 3 and 5. */
    public static boolean isSupported(MediaFile file) {
        int type = file.getBelongToGroup().getFileType();
        return type == 0 || type == 1 || type == 2 || type == 3 || type == 5;
    }

    /** Files the stitcher must not take: already stitched, or of a type it does not take. */
    public static boolean isRestricted(MediaFile file) {
        return file.getIsSISed() || !isSupported(file);
    }

    public static boolean isPhotoFile(MediaFile file) {
        String path = file.getPath().toLowerCase(Locale.US);
        return path.endsWith(".jpg") || path.endsWith(".jpeg");
    }

    /** A full 360 picture (twice as wide as high) that the VR view can show. */
    public static boolean isVrFile(MediaFile file) {
        return file.getHeight() > 0 && file.getWidth() == 2 * file.getHeight();
    }
}
