package ui_Controller.config;

import GeneralFunction.file.FileUtils;

/**
 * The app's folders, all under one root on the phone's storage. Several names stand for the same
 * folder: the root (free-space checks, QuickView.jpg of the live view, video-cut work files), the
 * phone gallery (downloads and edited files) and the snapshots. Each folder ends with "/".
 */
public class PathConfig {
    public static final String rootPath = FileUtils.getRootPath() + "/360Camera/";
    public static final String directory = rootPath;
    public static final String quickViewFolder = rootPath;
    public static final String cachePath = rootPath;
    public static final String STORAGE_PATH = rootPath;
    public static final String storagePath = rootPath;
    public static final String storageDir = rootPath;

    /** Phone gallery (category 1): downloaded camera files and the files the editors make. */
    public static final String downloadPath = rootPath + "Gallery/";
    public static final String OUTPUT_DIR = downloadPath;
    public static final String outputPath = downloadPath;
    /** Snapshots (category 2). */
    public static final String imageFolder = rootPath + "Snapshot/";
    /** Time-lapse frame thumbnails of downloaded groups, one folder per file. */
    public static final String groupThumbnailPath = rootPath + "GroupThumbnail/";

    /** Copies of camera files made for browsing; emptied when the camera list is reloaded. */
    public static final String quickViewPath = rootPath + ".Cache/QuickView/";
    public static final String thumbnailPath = rootPath + ".Cache/Thumbnail/";
    public static final String previewPath = rootPath + ".Cache/Preview/";
    public static final String sharePath = rootPath + ".Cache/Share/";

    /** The camera's file database (CameraDatabase.bin) and the firmware update. */
    public static final String databasePath = rootPath + "Database/";
    public static final String firmwareDir = rootPath + "Firmware/";
}
