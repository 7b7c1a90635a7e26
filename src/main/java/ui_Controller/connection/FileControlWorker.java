/*
 * Runs file operations between a remote camera and the local media database on one background
 * HandlerThread. Callers post work through onEvent, which turns each EventMessage into a handler
 * message. The handler dispatches on the message code to download, share, delete, move, load or
 * refresh, and reports back through ResultListener codes or ConnectionState changes. Each remote
 * request goes out through sendRemote; the handler thread then blocks in waitCommand, polling
 * messageQueue, which handleRemote fills with acknowledgement codes. A cancel event sets the
 * shared fields mode and cancelled at once so that a running loop or wait can stop, while file
 * list responses skip the queue and go straight into the database through updateDatabase.
 */
package ui_Controller.connection;

import GeneralFunction.GreenDAO.DatabaseAPI;
import GeneralFunction.GreenDAO.FileDate;
import GeneralFunction.GreenDAO.Gallery;
import GeneralFunction.GreenDAO.Group;
import GeneralFunction.GreenDAO.MediaFile;
import GeneralFunction.Logger;
import GeneralFunction.events.EventMessage;
import GeneralFunction.storage.CameraDbReader;
import GeneralFunction.storage.DbWriter;
import GeneralFunction.file.FileUtils;
import GeneralFunction.storage.ListBuilder;
import GeneralFunction.media.MediaGroup;
import GeneralFunction.storage.ParseContext;
import GeneralFunction.storage.VideoRecord;

import app.ability.AbilityInterface;
import ability.message.RemoteMessages.CommandMessage;
import app.ability.remote.core.FileEntry;
import ability.message.RemoteMessages.Response;
import app.ability.remote.message.CancelRequest;
import app.ability.remote.message.DeleteRequest;
import app.ability.remote.message.DownloadRequest;
import app.ability.remote.message.FileListMessage;
import app.ability.remote.message.FileListUpdateMessage;
import app.ability.remote.message.ProgressMessage;
import app.ability.remote.message.ReadRequest;

import com.cytaren.abilitybroadcastsdk.util.MessageWrapper;

import ui_Controller.config.PathConfig;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Implements ConnectionObserver so that onEvent receives work events. The constructor starts the
 * worker thread at once. setCallback and setListener must be called before any message that
 * reports back, because both fields are used without null checks.
 */
public class FileControlWorker implements ConnectionObserver {
    /**
     * Gates the extra success, cancel and done log lines; it starts true and nothing in this class
     * changes it.
     */
    private boolean verbose = true;
    private static final String TAG = "FileControlLoader";

    /**
     * Values for mode. Only MODE_CANCEL_DOWNLOADING changes behaviour, in the waitCommand loop,
     * and MODE_FORMAT selects the two-gallery report in finishDownload; the other values are only
     * written here.
     */
    private static final int MODE_IDLE = 0;
    private static final int MODE_DOWNLOAD_FILES = 1;
    private static final int MODE_LOAD_DATABASE = 2;
    private static final int MODE_DELETE_FILES = 3;
    private static final int MODE_FORMAT = 4;
    private static final int MODE_MOVE_FILES = 5;
    private static final int MODE_CANCEL_DOWNLOADING = 6;
    private static final int MODE_HARD_REFRESH = 7;

    /**
     * Set on the handler thread as each operation starts, and set by onEvent on the caller's
     * thread when a cancel event arrives.
     */
    private int mode = MODE_IDLE;
    /**
     * Receives state codes for an empty input list, for missing space, for a download result of 1
     * and for a failed database request; results go to listener instead.
     */
    private ConnectionState callback = null;

    /**
     * Receives each result as a code plus a payload whose type depends on the code, for example a
     * Gallery with 13159 or a boxed Double percentage with 13162.
     */
    public interface ResultListener {
        void onResult(int cmd, Object object);
    }

    private ResultListener listener = null;
    private HandlerThread handlerThread = null;
    private Handler handler = null;
    /**
     * Holds acknowledgement codes from queueRemote until waitCommand polls them; capacity is 20,
     * and put blocks the producer while it is full.
     */
    private BlockingQueue<MessageWrapper> messageQueue;
    private Context context = null;
    private DatabaseAPI database = null;
    private DbWriter dbWriter;
    /**
     * Local path of the file being downloaded, ending in the .tmp name while the transfer runs;
     * handleResultDetail renames that file, and the 13060 case deletes it if it is still there.
     */
    private String currentPath = null;
    /**
     * Set from the camera database file when a load succeeds; updateDatabase compares it with 2560
     * to choose how attribute bits are read, and it stays 0 until then.
     */
    private short deviceLevel;
    /**
     * Set by onEvent on a cancel event and checked by every handler loop and by waitCommand; only
     * the 13060 case clears it, so until that message runs every new loop stops at its first
     * check.
     */
    private boolean cancelled = false;
    /**
     * Cleared at the start of each download; finishDownload logs its size as the failure count.
     */
    private ArrayList<Object> pendingList = new ArrayList<>();
    /**
     * Size of the file in transfer, used as the denominator of the progress percentage in
     * handleRemote.
     */
    private long currentSize = 0;

    private ListBuilder listBuilder = null;

    /**
     * Starts the worker thread and takes the database instance right away; the database itself is
     * initialised only when message 13056 is handled.
     */
    public FileControlWorker(Context c) {
        this.context = c;
        init();
    }

    private void log(String text, int level) {
        Logger.log(TAG, text, level);
    }

    public void setCallback(ConnectionState callback) {
        this.callback = callback;
    }

    /**
     * Sorts incoming responses. Acknowledgement codes go to messageQueue for waitCommand, progress
     * becomes a percentage, and file list messages update the database directly. Nothing here
     * posts to the handler, so the progress and database work run on whichever thread calls this.
     * Codes not listed are ignored.
     */
    public void handleRemote(Response element) {
        switch (element.getCommand()){
            case 358: // disconnect
            case 8526:
            case 8547:
            case 8549:
            case 8550:
            case 8551: {
                // queueRemote drops these unless a request or a wait is in progress.
                queueRemote(element);
                return;
            }
            case 8546: {
                ProgressMessage item = (ProgressMessage) element;
                // Example: 512 bytes received of a 2048 byte file gives 0.25 here, then 25.0
                // below. With currentSize 0 the double division yields Infinity or NaN instead of
                // throwing.
                double s = (double) item.getReceivedSize() / (double) currentSize;
                s = s * 100.0;
                listener.onResult(13162, s);
                return;
            }
            case 8497:
            case 8504: {
                updateDatabase(element);
                return;
            }
            default:
                break;
        }
    }

    @Override
    public void onEvent(EventMessage wrapper) {
        if (wrapper.getCode() == 13060) {
            mode = MODE_CANCEL_DOWNLOADING;
            cancelled = true;
        }
        MessageWrapper eventMessage = new MessageWrapper(wrapper.getCode(),wrapper.getExtras());
        eventMessage.setPayload(wrapper.getPayload());
        sendDelayed(eventMessage, 0);
    }

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    /*************************************
     * Private methods                    *
     *************************************/

    private void init() {
        // The thread is started before the Handler is built, because the Handler binds to the
        // thread's looper, which exists only once the thread runs.
        handlerThread = new HandlerThread("FileControlServer");
        handlerThread.start();
        handler = createHandler(handlerThread);
        database = DatabaseAPI.getInstance();
        // With 20 codes unread, queueRemote blocks in put until waitCommand takes one.
        messageQueue = new ArrayBlockingQueue<>(20);
        listBuilder = new ListBuilder();
    }

    private void sendDelayed(MessageWrapper message, long delay) {
        handler.sendMessageDelayed(message.getMessage(), delay);
    }

    private boolean sendRemote(CommandMessage message) {
        // Acks are taken from the moment the request goes out, so one that comes back before
        // waitCommand starts is not lost.
        accepting = true;
        // The send result also becomes the new value of accepting, so a refused send leaves
        // queueRemote dropping responses; every caller maps false to result 3.
        return accepting = AbilityInterface.getInstance().sendMessage(message);
    }

    /*
     ** Adds the files of a file list update to the database and copies the quick view image.
     */
    private void updateDatabase(Response response) {
        String actualFilePath;
        // One formatter serves every entry. Each entry's date and time strings are joined and
        // parsed with this pattern; on ParseException the timestamp keeps the current time set
        // just before.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        // 8497 and 8504 run the same steps, on a FileListMessage and a FileListUpdateMessage
        // respectively.
        switch (response.getCommand()) {
            case 8497: {
                FileListMessage fileListMessage = (FileListMessage) response;
                for (FileEntry later : fileListMessage.getEntries()) {
                    log("update database for " + later.path, 2);
                    String datetimeString = later.date+later.time;
                    long newTimeStamp = System.currentTimeMillis();
                    try {
                        newTimeStamp = simpleDateFormat.parse(datetimeString).getTime();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    actualFilePath = later.path.replace("\\", "/");
                    // Example at level 2560 or above: attribute 6 is "110", reversed to "011",
                    // giving 3. Leading zeros vanish before the reversal, so attribute 4 ("100")
                    // becomes 1.
                    String binaryAttribute = Integer.toBinaryString(later.attribute);
                    // from camera level 2560 on the attribute bits are read in reverse order
                    int attribute = deviceLevel >= 2560
                            ? Integer.valueOf(new StringBuilder().append(binaryAttribute).reverse().toString(), 2).intValue()
                            : later.attribute;
                    // newTimeStamp is passed in two positions, and the path already uses forward
                    // slashes.
                    VideoRecord newRecord = new VideoRecord(0L,attribute,newTimeStamp,newTimeStamp
                            ,later.duration,later.height,later.width,(short) later.orientation,actualFilePath,later.size,later.fileType);
                    addToDatabase(newRecord);
                    // The last group index is read and reported with 13137 after each entry, so
                    // one message gives one report per entry.
                    long groupId = database.getLastGroupIndex();
                    listener.onResult(13137,groupId);
                }

                // Backslashes are turned into slashes before taking the file name. The cached
                // QuickView.jpg is then copied under the quick view entry's name in lower case.
                String quickViewName = fileListMessage.getQuickViewEntry().path.replace("\\", "/");
                quickViewName = FileUtils.getFileName(quickViewName).toLowerCase();
                String srcQuickViewPath = PathConfig.quickViewPath + quickViewName;
                // saveQuickView only prints a failed copy; the database entries added above stay
                // in place.
                saveQuickView(srcQuickViewPath);

                return;
            }
            case 8504: {
                FileListUpdateMessage fileListUpdateMessage = (FileListUpdateMessage) response;
                for (FileEntry later : fileListUpdateMessage.getEntries()) {
                    log("update database for " + later.path, 2);
                    String datetimeString = later.date + later.time;
                    long newTimeStamp = System.currentTimeMillis();
                    try {
                        newTimeStamp = simpleDateFormat.parse(datetimeString).getTime();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    actualFilePath = later.path.replace("\\", "/");
                    String binaryAttribute = Integer.toBinaryString(later.attribute);
                    // from camera level 2560 on the attribute bits are read in reverse order
                    int attribute = deviceLevel >= 2560
                            ? Integer.valueOf(new StringBuilder().append(binaryAttribute).reverse().toString(), 2).intValue()
                            : later.attribute;
                    VideoRecord newRecord = new VideoRecord(0L,attribute,newTimeStamp,newTimeStamp
                            ,later.duration,later.height,later.width,(short) later.orientation,actualFilePath,later.size,later.fileType);
                    addToDatabase(newRecord);
                    long groupId = database.getLastGroupIndex();
                    listener.onResult(13137,groupId);
                }

                // Same quick view copy as in the 8497 case, taking the name from this message's
                // quick view entry.
                String quickViewName = fileListUpdateMessage.getQuickViewEntry().path.replace("\\", "/");
                quickViewName = FileUtils.getFileName(quickViewName).toLowerCase();
                String srcQuickViewPath = PathConfig.quickViewPath + quickViewName;
                saveQuickView(srcQuickViewPath);

                return;
            }
            default:
                break;
        }
    }

    /**
     * Copies the single cached QuickView.jpg to the given name; an IOException is printed and the
     * method returns normally.
     */
    private void saveQuickView(String srcQuickViewPath) {
        try {
            FileUtils.copyFile(PathConfig.cachePath + "QuickView.jpg", srcQuickViewPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Gate between the response path and waitCommand. It is volatile, so writes made on the
     * handler thread are seen by queueRemote on any thread.
     */
    private volatile boolean accepting = false;

    /**
     * Only the command code is kept, since that is all waitCommand compares; the rest of the
     * response is dropped.
     */
    private void queueRemote(Response callback) {
        if (!accepting){
            return;
        }
        log("handleRemoteCallback:" + callback.getCommand(), 2);
        try {
            messageQueue.put(new MessageWrapper(callback.getCommand()));
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Every operation runs here one message at a time on the FileControlServer thread, so an
     * operation blocked in waitCommand delays all later messages, including the 13060 cancel
     * message.
     */
    private Handler createHandler(HandlerThread handlerThread) {
        return new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                MessageWrapper message = new MessageWrapper(msg);
                log("handleMessage:" + msg.what, 2);
                switch (msg.what) {
                    // Initialises the database, clears gallery 0, tidies the local folders and
                    // creates dbWriter. dbWriter exists only after this case runs, so it must be
                    // handled before any download that reaches handleResultDetail or the
                    // pending-count wait.
                    case 13056: {
                        database.initialDB(context);
                        database.deleteByGallery(0);
                        FileUtils.deleteOldTmpFiles();
                        FileUtils.createFolders();
                        FileUtils.clearCache();
                        dbWriter = new DbWriter();
                        break;
                    }
                    // Downloads every file of every group in the list with the requested image
                    // type, then reports through finishDownload.
                    case 13058: {
                        ArrayList<MediaFile> tmpFiles = new ArrayList<>();
                        mode = MODE_DOWNLOAD_FILES;
                        pendingList.clear();
                        ArrayList<?> downloadList = (ArrayList<?>) message.getObject();
                        // A null list counts as empty; that case reports 13185 and returns without
                        // a finish report, and mode is not reset here.
                        int groupCount = (downloadList != null) ? downloadList.size() : 0;
                        int imageType = message.getInt("imageType");

                        boolean needUpdate = false;
                        Group tmpGroup;
                        if (groupCount == 0) {
                            log("GroupList null", 2);
                            callback.onStateChanged(13185, null);
                            return;
                        } else {
                            MediaGroup tmpMediaGroup = null;
                            for (int i = 0; i < groupCount; ++i) {
                                tmpGroup = ((MediaGroup) downloadList.get(i)).getGroup();
                                // Taken once per group, so every file of a group is given the same
                                // suffix value in downloadFile.
                                String groupSuffix = FileUtils.getGroupFolderSuffix();
                                // True only until the first file of this group has been handled.
                                boolean hasNotUpdated = true;
                                for (MediaFile mediaFile : ((MediaGroup) downloadList.get(i)).getFiles()) {
                                    boolean enough = FileUtils.hasEnoughSpace(mediaFile.getSize(), PathConfig.rootPath);
                                    // A shortage breaks only the inner loop: the state is reported
                                    // and the next group is still tried.
                                    if (!enough) {
                                        log("Download file memory full", 0);
                                        callback.onStateChanged(13190, null);
                                        break;
                                    } else if (cancelled) {
                                        log("Cancel download file done -> update UI display " + needUpdate,2);
                                        finishDownload(needUpdate, tmpMediaGroup);
                                        return;
                                    }

                                    // image type 0 downloads the whole file
                                    if (imageType == 0) {
                                        String tmpGroupName = FileUtils.getFileName(mediaFile.getPath());
                                        ArrayList<MediaFile> nameList = database.getFileListByName(tmpGroupName);
                                        log("nameList.size():" + nameList.size(), 3);
                                        // Example: 100 stored files share this name, so index 99,
                                        // the last in the returned list, is deleted from disk and
                                        // from the database before the new copy arrives.
                                        if (nameList.size() > 99) {
                                            log("delete (99):" + nameList.size(), 1);
                                            int delIndex = nameList.size() - 1;
                                            MediaFile delFile = nameList.get(delIndex);
                                            FileUtils.deleteFile(delFile.getPath(), context);
                                            database.deleteByFile(delFile);
                                        }
                                    }

                                    currentSize = mediaFile.getSize();
                                    // Blocks until the transfer is acknowledged, cancelled or
                                    // refused; waitCommand lists the result codes.
                                    int result = downloadFile(tmpGroup, mediaFile,
                                            imageType, groupSuffix);
                                    // Full downloads are written to the database through
                                    // handleResultDetail, with hasNotUpdated true only for a
                                    // group's first file. Other image types skip the database and
                                    // gather files; tmpFiles spans all groups, so tmpMediaGroup
                                    // pairs the latest group with every file so far.
                                    if (imageType == 0) {
                                        needUpdate = false;
                                        handleResultDetail(result, tmpGroup, mediaFile, true, hasNotUpdated);
                                        hasNotUpdated = false;
                                    } else {
                                        needUpdate = true;
                                        handleResult(result, tmpGroup, mediaFile);
                                        tmpFiles.add(mediaFile);
                                        tmpMediaGroup = new MediaGroup(tmpGroup, tmpFiles);
                                    }
                                }
                            }
                            // Spins, logging on each pass, until dbWriter reports nothing pending,
                            // so the gallery that finishDownload reads includes each queued write.
                            while (dbWriter.getPendingCount() > 0) {
                                log("wait addDBThread:" + dbWriter.getPendingCount(), 1);
                            }
                            finishDownload(needUpdate, tmpMediaGroup);
                        }
                        break;
                    }
                    // Same download loop under MODE_FORMAT, but without pruning or the dbWriter
                    // wait. Each file's camera copy is deleted after its transfer whatever the
                    // transfer result was; the database entry is removed only when the camera
                    // delete returns 0.
                    case 13059: {
                        ArrayList<MediaFile> tmpFiles = new ArrayList<>();
                        mode = MODE_FORMAT;
                        pendingList.clear();

                        ArrayList<?> downloadList = (ArrayList<?>) message.getObject();
                        int groupCount = (downloadList != null) ? downloadList.size() : 0;
                        int imageType = message.getInt("imageType");
                        boolean needUpdate = false;
                        Group tmpGroup;
                        if (groupCount == 0) {
                            log("GroupList null", 2);
                            callback.onStateChanged(13185, null);
                            return;
                        } else {
                            MediaGroup tmpMediaGroup = null;
                            for (int i = 0; i < groupCount; ++i) {
                                tmpGroup = ((MediaGroup) downloadList.get(i)).getGroup();
                                String groupSuffix = FileUtils.getGroupFolderSuffix();
                                boolean hasNotUpdated = true;
                                for (MediaFile mediaFile : ((MediaGroup) downloadList.get(i)).getFiles()) {
                                    boolean enough = FileUtils.hasEnoughSpace(mediaFile.getSize(), PathConfig.rootPath);
                                    if (!enough) {
                                        log("Download file memory full", 0);
                                        callback.onStateChanged(13190, null);
                                        break;
                                    } else if (cancelled) {
                                        if (verbose) {
                                            log("Download cancel", 1);
                                        }
                                        // tmpMediaGroup is set only for non-zero image types, so a
                                        // cancelled full download sends no finish report here.
                                        if (tmpMediaGroup != null){
                                            finishDownload(needUpdate, tmpMediaGroup);
                                        }
                                        return;
                                    }

                                    currentSize = mediaFile.getSize();
                                    int result = downloadFile(tmpGroup, mediaFile, imageType, groupSuffix);
                                    if (imageType == 0) {
                                        needUpdate = false;
                                        handleResultDetail(result, tmpGroup, mediaFile, true, hasNotUpdated);
                                        hasNotUpdated = false;
                                    } else {
                                        needUpdate = true;
                                        handleResult(result, tmpGroup, mediaFile);
                                        tmpFiles.add(mediaFile);
                                        tmpMediaGroup = new MediaGroup(tmpGroup, tmpFiles);
                                    }
                                    String mediaPath = mediaFile.getPath();
                                    int delResult = deleteDscFile(mediaPath);
                                    if (delResult == 0) {
                                        database.deleteByFile(mediaFile);
                                    } else {
                                        log("delete DSC file error:" + delResult + "," + mediaPath, 1);
                                    }
                                }
                            }
                            // In MODE_FORMAT with image type 0, finishDownload sends galleries 0
                            // and 1 together with 13161.
                            finishDownload(needUpdate, tmpMediaGroup);
                        }
                        break;
                    }
                    // Runs after the loop that saw the cancel flags has returned. It reopens the
                    // worker by clearing cancelled and removes a partial .tmp file. After a
                    // finished download currentPath still names the renamed .tmp path, hence the
                    // exists check.
                    case 13060: {
                        mode = MODE_IDLE;
                        log("Action cancel done:" + currentPath, 2);
                        cancelled = false;
                        if (currentPath != null) {
                            if (currentPath.endsWith("tmp")) {
                                File file = new File(currentPath);
                                if (file.exists()) {
                                    log("delete:" + file.delete(), 1);
                                }
                            }
                        }
                        listener.onResult(13155, null);
                        break;
                    }
                    // Deletes every file of every listed group. 13068 reports a group and 13061
                    // reports a gallery; the rest of the steps are shared.
                    case 13061:
                    case 13068: {
                        long begin = System.currentTimeMillis();
                        mode = MODE_DELETE_FILES;
                        ArrayList<?> deleteList = (ArrayList<?>) message.getObject();
                        int groupCount = (deleteList != null) ? deleteList.size() : 0;
                        long cate = -1;
                        if (groupCount == 0) {
                            log("DeleteList null", 0);
                            callback.onStateChanged(13185, null);
                            return;
                        } else {
                            Group group = null;
                            for (int i = 0; i < groupCount; ++i) {
                                cate = ((MediaGroup)deleteList.get(i)).getGroup().getCategory();
                                // Category 0 files are deleted on the camera first and removed
                                // from the database only if that returns 0. Files of other
                                // categories are deleted locally and removed from the database
                                // without a result check.
                                if (cate == 0){
                                    for (MediaFile mediaFile : ((MediaGroup) deleteList.get(i)).getFiles()) {
                                        // A cancel returns without any finish report, leaving mode
                                        // at MODE_DELETE_FILES until the 13060 case resets it.
                                        if (cancelled) {
                                            log("Delete cancel", 1);
                                            return;
                                        }
                                        String mediaPath = mediaFile.getPath();
                                        int delResult = deleteDscFile(mediaPath);
                                        if (delResult == 0) {
                                            group = database.deleteByFile(mediaFile);
                                        } else {
                                            log("delete DSC file error:" + delResult + "," + mediaPath, 1);
                                        }
                                    }
                                }else{
                                    for (MediaFile mediaFile : ((MediaGroup) deleteList.get(i)).getFiles()) {
                                        if (cancelled) {
                                            log("Delete cancel", 1);
                                            return;
                                        }
                                        FileUtils.deleteFile(mediaFile.getPath(), context);
                                        group = database.deleteByFile(mediaFile);
                                    }
                                }
                            }
                            long end = System.currentTimeMillis();
                            // Example: deleting took 120 ms, so the thread sleeps 380 ms; each
                            // reported delete takes at least about 500 ms.
                            if ((end - begin) < 500) {
                                try {
                                    Thread.sleep(500 - (end - begin));
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            // 13068 reports the group from the last deleteByFile call, which stays
                            // null if no delete ran. 13061 reports the gallery of the last listed
                            // group's category.
                            if (msg.what == 13068) {
                                finishDeleteGroup(group);
                            } else {
                                finishDelete(cate);
                            }
                        }
                        break;
                    }
                    // Copies each listed group into the target folder and moves it to the target
                    // category, then reports 13158.
                    case 13062: {
                        mode = MODE_MOVE_FILES;
                        ArrayList<?> moveList = (ArrayList<?>) message.getObject();
                        int groupCount = (moveList != null) ? moveList.size() : 0;
                        long targetCategory = message.getLong("category");
                        String szTargetFolderPath = message.getString("folderPath");
                        if (groupCount == 0) {
                            log("MoveList null", 0);
                            callback.onStateChanged(13185, null);
                            return;
                        } else {
                            boolean status;
                            File tmpFolder = new File(szTargetFolderPath);
                            Group tmpGroup;
                            if (!tmpFolder.exists()) {
                                status = tmpFolder.mkdirs();
                                if (verbose) {
                                    log("szTargetFolderPath mkdirs:" + status, 2);
                                }
                            }
                            for (int i = 0; i < groupCount; ++i) {
                                tmpGroup = ((MediaGroup) moveList.get(i)).getGroup();
                                // Space is checked per group, using its total size in the
                                // database, at the target folder. A shortage stops all remaining
                                // groups, but notifyMoveDone still runs afterwards.
                                status = hasSpace(tmpGroup, szTargetFolderPath);
                                if (!status) {
                                    log("Move file memory full", 0);
                                    callback.onStateChanged(13190, null);
                                    break;
                                } else if (cancelled) {
                                    log("Move cancel", 1);
                                    return;
                                }
                                // The result is only logged; moveFiles has already rolled back a
                                // group whose copy failed.
                                int result = moveFiles((MediaGroup) moveList.get(i), targetCategory, szTargetFolderPath);
                                log("File move result:" + result + ",group:" + tmpGroup.getIndex(), 2);
                            }
                        }
                        notifyMoveDone();
                        break;
                    }
                    // Fetches the camera's database file and rebuilds gallery 0 from it; the two
                    // codes differ only in where a failure is reported.
                    case 13063:
                    case 13065: {
                        mode = MODE_LOAD_DATABASE;
                        // Blocks until the requested file is acknowledged; 0 means it arrived.
                        int resultCode = requestDatabase();
                        if (resultCode == 0) {
                            CameraDbReader reader = new CameraDbReader();
                            // This local named context hides the Context field for the rest of the
                            // case.
                            ParseContext context = new ParseContext();
                            try {
                                // On IndexOutOfBoundsException the previous deviceLevel is kept,
                                // and rebuilding still runs with whatever the reader gathered.
                                deviceLevel = reader.read(context, PathConfig.databasePath + "CameraDatabase.bin");
                            } catch(IndexOutOfBoundsException e){
                                e.printStackTrace();
                            }

                            rebuildDatabase(reader, context);
                            Gallery gallery = database.getGallery(0);
                            mode = MODE_IDLE;
                            listener.onResult(13159, gallery);
                        } else {
                            // 13065 reports failure to the listener and 13063 to the callback; on
                            // failure mode is left at MODE_LOAD_DATABASE.
                            if (msg.what == 13065){
                                listener.onResult(13187, null);
                            }else{
                                callback.onStateChanged(13186, null);
                            }
                        }
                        break;
                    }
                    // Downloads every listed file into sharePath and reports the local paths of
                    // the ones that arrived with 13164.
                    case 13067: {
                        ArrayList<String> shareList = new ArrayList<>();
                        mode = MODE_DOWNLOAD_FILES;
                        pendingList.clear();
                        ArrayList<?> downloadList = (ArrayList<?>) message.getObject();
                        int groupCount = downloadList != null ? downloadList.size() : 0;

                        if (groupCount == 0) {
                            log("GroupList null", 2);
                            callback.onStateChanged(13185, null);
                            return;
                        } else {
                            for (int i = 0; i < groupCount; ++i) {
                                for (MediaFile mediaFile : ((MediaGroup) downloadList.get(i)).getFiles()) {
                                    boolean enough = FileUtils.hasEnoughSpace(mediaFile.getSize(), PathConfig.rootPath);
                                    if (!enough) {
                                        log("Download file memory full", 0);
                                        callback.onStateChanged(13190, null);
                                        break;
                                    } else if (cancelled) {
                                        if (verbose) {
                                            log("Download cancel", 1);
                                        }
                                        return;
                                    }
                                    currentSize = mediaFile.getSize();
                                    // Only a 0 result lists the file. The local path is built from
                                    // the camera file name under sharePath, the same folder and
                                    // name that downloadForShare requested, and is media-scanned
                                    // before being listed.
                                    if (downloadForShare(mediaFile) == 0) {
                                        String tmpGroupName = FileUtils.getFileName(mediaFile.getPath());
                                        String targetFolderPath = PathConfig.sharePath + tmpGroupName;
                                        FileUtils.scanFile(context, targetFolderPath);
                                        shareList.add(targetFolderPath);
                                    }else{
                                        log("downloadForShareTMP is error",1);
                                    }
                                }
                            }
                        }
                        // Reached after a shortage too, with the paths gathered so far; a cancel
                        // returns before this line.
                        listener.onResult(13164, shareList);
                    }
                    break;

                    // Scans a local folder and adds to the given category every file that the
                    // database does not already seem to hold, then reports 13163.
                    case 13064: {
                        mode = MODE_HARD_REFRESH;
                        String path = message.getString("path");
                        long targetCategory = message.getLong("category");
                        // Every element is cast to VideoRecord below.
                        ArrayList<?> tmpList = listBuilder.build(targetCategory, path);
                        Gallery dbGallery = database.getGallery(targetCategory);
                        ArrayList<String> pathList = new ArrayList<>();
                        ArrayList<Long> lengthList = new ArrayList<>();
                        ArrayList<MediaFile> mediaFileList = new ArrayList<>();
                        ArrayList<Group> groupList = new ArrayList<>();

                        for(FileDate ft: new ArrayList<FileDate>(dbGallery.getFileDateList())){
                            groupList.addAll(ft.getGroupList());
                        }
                        for(Group g: groupList){
                            mediaFileList.addAll(g.getFileList());
                        }

                        for (MediaFile mf: mediaFileList){
                            pathList.add(mf.getPath());
                            lengthList.add(mf.getSize());
                        }
                        for (Object o : tmpList) {
                            VideoRecord record = (VideoRecord) o;
                            MediaFile temp = record.getMediaFile();
                            // Path and size are checked against separate lists. Example: the
                            // database holds path a with size 10 and path b with size 20; a
                            // scanned record a with size 20 counts as known and is skipped.
                            if (!pathList.contains(temp.getPath()) || !lengthList.contains(temp.getSize())){
                                addToDatabase(record);
                            }
                        }
                        listener.onResult(13163, null);
                        break;
                    }

                    // Adds one record and reports the last group index with 13137.
                    case 13057:
                        VideoRecord videoRecord = (VideoRecord) message.getObject();
                        addToDatabase(videoRecord);
                        long id = database.getLastGroupIndex();
                        listener.onResult(13137, id);
                        break;

                    case 13066: {
                        // Clears gallery 0 and confirms with 13138.
                        database.deleteByGallery(0);
                        listener.onResult(13138, null);
                        break;
                    }

                    case 13070: {
                        // Deletes the mp4 folder only when no group with this id remains in the
                        // database; nothing is reported.
                        long groupId = (long)message.getObject();
                        if(!database.isGroupExist(groupId)){
                            FileUtils.deleteMp4Folder();
                        }
                        break;
                    }

                    case 13069:
                        // Sets the broken flag on the MediaFile object passed in; no result is
                        // sent.
                        MediaFile media = (MediaFile) message.getObject();
                        media.setIsBroken(true);
                        break;
                }
            }
        };
    }

    /**
     * Compares the group's total size from the database with the free space at the target folder.
     */
    private boolean hasSpace(Group group, String szTargetFolderPath) {
        long size = database.getGroupTotalFileSize(group);
        return FileUtils.hasEnoughSpace(size, szTargetFolderPath);
    }

    /**
     * Sends a ReadRequest naming databasePath and CameraDatabase.bin, then waits for 8549. It
     * returns 3 when the send is refused, otherwise waitCommand's result.
     */
    private int requestDatabase() {
        boolean status = sendRemote(new ReadRequest(
                PathConfig.databasePath, "CameraDatabase.bin"));
        if (status) {
            return waitCommand(8549);
        } else {
            log("downloadRemoteDatabase:FileServerDef.DENIED", 2);
            return 3;
        }
    }

    private void rebuildDatabase(CameraDbReader reader, ParseContext context) {
        // Records must arrive in order: each with index in group 1 opens a new group, and the
        // others join the last group. Example: indices 1, 2, 3, 1 make two groups, of three files
        // and one file.
        database.deleteByGallery(0);  // clear gallery 0 before it is rebuilt
        for (VideoRecord entry: reader.getRecords(context)){
            if (entry.getIndexInGroup() != 1){
                long groupIndex = database.getLastGroupIndex();
                database.add(entry.getFileDate(),entry.getMediaFile(),entry.getGroup(),groupIndex);
            }else{
                database.add(entry.getFileDate(),entry.getMediaFile(),entry.getGroup());
            }
        }
    }

    /**
     * Requests the file into sharePath under its camera file name, with type 0 and no .tmp rename.
     * It returns -1 for a null path, 3 for a refused send, or waitCommand's result.
     */
    private int downloadForShare(MediaFile media) {
        String filePath = media.getPath();
        if (filePath == null) {
            log("file path error", 0);
            return -1;
        }
        String fileName = FileUtils.getFileName(filePath);
        String folderPath = FileUtils.toRemotePath(filePath);
        boolean status = sendRemote(new DownloadRequest(
                0, folderPath,
                PathConfig.sharePath, fileName, 0, 0));
        if (status) {
            return waitCommand(8547);
        } else {
            log("downloadForShareTMP:FileServerDef.DENIED", 2);
            return 3;
        }
    }

    /**
     * Downloads one file to a local path chosen by image type and file type. It returns -1 for a
     * null path or file type -1, 3 for a refused send, or waitCommand's result.
     */
    private int downloadFile(Group group, MediaFile mediaFile, int imageType, String groupSuffix) {
        String filePath = mediaFile.getPath();
        if (filePath == null) {
            log("file path error", 0);
            return -1;
        }
        String fileName = FileUtils.getFileName(filePath);
        int fileType = group.getFileType();
        if (fileType == -1) {
            log("file type error", 0);
            return -1;
        }
        // Reset before the new target is computed, so the cancel case never sees the previous
        // file's path once a new target is chosen.
        currentPath = null;
        String downloadFolder = PathConfig.downloadPath;
        int downloadType;
        switch (imageType) {
            case 0:
                // Full downloads of file type 2 or 3 go into a per-group subfolder named with the
                // suffix; other types go straight into downloadPath.
                if (fileType == 2) {
                    String groupFolder = "TimeLapseGroup_" + groupSuffix;
                    currentPath = FileUtils.makeFilePath(downloadFolder + groupFolder + "/", fileName);
                    downloadType = 0;
                    break;
                }
                if (fileType == 3) {
                    String groupFolder = "BurstGroup_" + groupSuffix;
                    currentPath = FileUtils.makeFilePath(downloadFolder + groupFolder + "/", fileName);
                    downloadType = 0;
                    break;
                }
                currentPath = FileUtils.makeFilePath(downloadFolder, fileName);
                downloadType = 0;
                break;
            case 1:
                currentPath = PathConfig.quickViewPath + fileName;
                downloadType = 3;
                break;
            case 2:
                currentPath = PathConfig.thumbnailPath + fileName;
                downloadType = 2;
                break;
            // Previews use download type 1, except file types 1 and 5, which use 3.
            case 3:
                currentPath = PathConfig.previewPath + fileName;
                if (fileType != 1 && fileType != 5) {
                    downloadType = 1;
                    break;
                }
                downloadType = 3;
                break;
            default:
                log("Image Type Error", 0);
                downloadType = 0;
                break;
        }
        // The file arrives under a lower-case ".tmp" name and is renamed when complete.
        String folder = currentPath.substring(0, currentPath.lastIndexOf("/") + 1);
        // Example: "A001.JPG" becomes "a001.tmp", and for file types 1 and 5 "A002.MP4" becomes
        // "a002.tmp".
        if (fileType != 1 && fileType != 5) {
            currentPath = folder + fileName.toLowerCase().replace("jpg", "tmp");
        } else {
            currentPath = folder + fileName.toLowerCase().replace("mp4", "tmp");
        }
        log("downloadFile:" + currentPath + "," + downloadType, 2);
        // The request carries the camera path plus the local folder and .tmp name, split back out
        // of currentPath.
        boolean status = sendRemote(new DownloadRequest(downloadType, FileUtils.toRemotePath(filePath),
                currentPath.substring(0, currentPath.lastIndexOf("/") + 1),
                FileUtils.getFileName(currentPath), 0, 0));
        if (status) {
            return waitCommand(8547);
        } else {
            log("downloadFile:FileServerDef.DENIED", 2);
            return 3;
        }
    }

    /**
     * Waits for 8526 even while cancelled is set, because waitCommand keeps looping for that code
     * whatever the cancel flags say.
     */
    private int cancelDownload() {
        boolean status = sendRemote(new CancelRequest(null));
        log("downloadCancel:", 2);
        if (status) {
            return waitCommand(8526);
        } else {
            log("downloadCancel:FileServerDef.DENIED", 2);
            return 3;
        }
    }

    /**
     * Deletes one file on the camera. It returns waitCommand's result, where 0 means acknowledged,
     * or 3 when the send is refused.
     */
    private int deleteDscFile(String szRemoteFullpath) {
        int result;
        log("DeleteDscFile:" + szRemoteFullpath, 2);
        String szTargetFullPath = FileUtils.toRemotePath(szRemoteFullpath);
        final CommandMessage commandMessage = new DeleteRequest(szTargetFullPath);
        log("TargetFullPath:" + szTargetFullPath, 2);
        boolean status = sendRemote(commandMessage);
        if (status) {
            result = waitCommand(8550);
        } else {
            log("deleteDscFile:FileServerDef.DENIED", 2);
            result = 3;
        }
        return result;
    }

    // Waits for the given ack (or 8551): 0 when it arrives, 1 on disconnect, 2 when cancelled.
    private int waitCommand(int number) {
        // queueRemote drops every response while this is false, so acks that arrive when no
        // request or wait is running are discarded instead of satisfying a later wait.
        accepting = true;
        MessageWrapper message = null;
        boolean success = false;
        // Example: after a cancel event both cancelled and MODE_CANCEL_DOWNLOADING hold, so a wait
        // for 8547 leaves the loop with 2, while a wait for 8526 keeps polling until its code
        // arrives.
        while (!cancelled || getMode() != MODE_CANCEL_DOWNLOADING || number == 8526) {
            try {
                message = messageQueue.poll(50, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (message == null) {
                continue;
            }
            int code = message.getCode();
            // 8551 satisfies any wait. Other codes are logged and dropped, except 358, which ends
            // the wait with 1.
            if (code != number && code != 8551) {
                if (code == 358) {
                    log("getDisconnectMSG", 2);
                    accepting = false;
                    return 1;
                }
                log("WaitCommand not handle " + code, 3);
            } else {
                success = true;
            }
            if (success) {
                accepting = false;
                return 0;
            }
        }

        // Reached only when a cancel event has set both flags and the awaited code is not 8526;
        // accepting stays true here.
        return 2;
    }

    /**
     * Copies each file of the group into the target folder, and on full success deletes the
     * sources and updates paths and category in the database. Returns 0 on success or 1 after a
     * rollback.
     */
    private int moveFiles(MediaGroup mediaGroup, long category, String szTargetFolderPath) {
        int returnValue;
        String tmpSourcePath, newFilePath;
        ArrayList<String> tmpRenewFilePathList = new ArrayList<>();
        ArrayList<String> tmpSourceFilePathList = new ArrayList<>();

        int successCount = 0;
        int groupCount = mediaGroup.getFiles().size();
        for (MediaFile mediaFile : mediaGroup.getFiles()) {
            tmpSourcePath = mediaFile.getPath();
            newFilePath = szTargetFolderPath + FileUtils.getFileName(tmpSourcePath);
            // tmpRenewFilePathList holds the source paths and tmpSourceFilePathList the target
            // paths. Both are filled before each copy is tried, so a failed copy's target is still
            // listed for rollback.
            tmpRenewFilePathList.add(tmpSourcePath);
            tmpSourceFilePathList.add(newFilePath);
            if (!cancelled) {
                try {
                    FileUtils.copyFile(tmpSourcePath, newFilePath);
                    ++successCount;
                } catch (IOException e) {
                    log("IO exception at file:" + tmpSourcePath + ",group:" + mediaGroup.getGroup().getIndex() + ",file in group:" + mediaFile.getIndexOfParent(), 0);
                    e.printStackTrace();
                }
            } else {
                log("Move cancel", 1);
                break;
            }
        }

        // Example: three files where the second copy throws; the loop goes on, the third copies,
        // successCount is 2, so all three targets are deleted and the sources stay. A cancel
        // likewise leaves the count short and rolls back.
        if (successCount == groupCount) {
            for (int id = 0; id < successCount; ++id) {
                String sourcePath = tmpRenewFilePathList.get(id);
                String targetPath = tmpSourceFilePathList.get(id);
                FileUtils.deleteFile(sourcePath, context);
                // Database paths are updated by position, relying on getFiles returning the files
                // in the same order as the copy loop.
                database.modifyFilePath(mediaGroup.getFiles().get(id), targetPath);
            }

            database.modifyGroupCategory(mediaGroup.getGroup(),category);
            returnValue = 0;
        } else {
            log("Exception happened, delete files", 0);
            for (int i = 0; i < tmpSourceFilePathList.size(); ++i) {
                String targetPath = tmpSourceFilePathList.get(i);
                FileUtils.deleteFile(targetPath, context);
            }
            returnValue = 1;
        }

        return returnValue;
    }

    private int getMode() {
        return this.mode;
    }

    /**
     * Used for non-full downloads: the file is renamed and media-scanned with no database write
     * and no 13153 report.
     */
    private void handleResult(int result, Group group, MediaFile mediaFile) {
        handleResultDetail(result, group, mediaFile, false, false);
    }

    /**
     * Acts on a downloadFile result. 0 renames the .tmp file and, when needUpdate is set, queues a
     * database record; 1 reports state 13188; 2 sends a cancel to the camera; anything else,
     * including -1 and 3, is only logged.
     */
    private void handleResultDetail(int result, Group group, MediaFile mediaFile,
                                    boolean needUpdate, boolean hasNotUpdated) {
        switch (result) {
            case 0:
                if (verbose) {
                    Group belongGroup = mediaFile.getBelongToGroup();
                    if (belongGroup != null) {
                        log("Download Success:group " + belongGroup.getIndex() + ",file " + mediaFile.getIndexOfParent(), 2);
                    }
                }
                String mp4FilePath;
                int fileType;
                fileType = group.getFileType();
                // currentPath still holds the .tmp path set by downloadFile for this file.
                String folder = currentPath.substring(0, currentPath.lastIndexOf("/") + 1);
                if (fileType != 1 && fileType != 5) {
                    // Renames the file, so ".../a001.tmp" becomes ".../a001.jpg". File types 1
                    // and 5 get ".mp4" instead.
                    mp4FilePath = folder + FileUtils.getFileName(currentPath).replace("tmp", "jpg");
                } else {
                    mp4FilePath = folder + FileUtils.getFileName(currentPath).replace("tmp", "mp4");
                }

                // A failed rename is only logged; the steps below use the new path anyway.
                boolean status = new File(currentPath).renameTo(new File(mp4FilePath));
                log("renameTo:" + status, 1);

                String db_folder;

                if (needUpdate) {

                    // The folder is named after the base name of the .tmp path. mkdirs also
                    // returns false when the folder already exists, so the failure line is logged
                    // then as well.
                    db_folder = PathConfig.groupThumbnailPath + FileUtils.getBaseName(currentPath) + "/";
                    boolean isFolderExist = new File(db_folder).mkdirs();
                    if (!isFolderExist){
                        log("Timelapse Thm Folder mkdirs fail : "+db_folder,1);
                    }

                    // Only file type 2 gets a 1440 by 720 thumbnail saved into that folder.
                    if (fileType == 2) {
                        FileUtils.saveBitmap(FileUtils.createVideoThumbnail(mp4FilePath, 1440, 720),
                                db_folder + FileUtils.getFileName(mp4FilePath));
                    }

                    // A new MediaFile carries the renamed path and the current time, with the
                    // other fields copied from the downloaded entry.
                    MediaFile sorted = new MediaFile(mediaFile.getAttribute(), mediaFile.getCreateDateTime(), System.currentTimeMillis(),
                            mediaFile.getDuration(), mediaFile.getHeight(),mediaFile.getWidth(),
                            mediaFile.getOrientation(), mp4FilePath, mediaFile.getSize());
                    // dbWriter writes the record later; when it does, the callback reports the
                    // time it passes with 13166, which is why case 13058 waits for the pending
                    // count to reach zero.
                    dbWriter.add(sorted, group, hasNotUpdated, new DbWriter.Callback() {
                        @Override
                        public void onAdded(long time) {
                            listener.onResult(13166, time);
                        }
                    });
                }

                // Every successful download is media-scanned, whether or not a record was queued.
                dbWriter.scanFile(context, mp4FilePath);
                if (needUpdate) {
                    listener.onResult(13153, null);
                }
                break;
            case 1: {
                callback.onStateChanged(13188, null);
                break;
            }
            case 2: {
                // The cancel request's own result is only logged.
                int errorCode = cancelDownload();
                log("Download Cancel:" + errorCode, 2);
                break;
            }
            default:
                log("Download error", 2);
                break;
        }
    }

    /**
     * Reports a finished or cancelled download and sets mode back to MODE_IDLE. With needUpdate it
     * sends the gathered media group with 13160; otherwise it sends galleries 0 and 1 with 13161
     * in MODE_FORMAT, or gallery 1 alone with 13154.
     */
    private void finishDownload(boolean needUpdate, MediaGroup mediaGroup) {
        int errorCount = 0;
        if (pendingList != null) {
            errorCount = pendingList.size();
        }
        if (verbose) {
            log("download done, failure size:" + errorCount, 1);
        }
        if (needUpdate) {
            listener.onResult(13160, mediaGroup);
        } else {
            if (getMode() == MODE_FORMAT){
                ArrayList<Gallery> list = new ArrayList<>();
                list.add(database.getGallery(0));
                list.add(database.getGallery(1));
                listener.onResult(13161, list);
            }else{
                Gallery localDatabase = database.getGallery(1);
                listener.onResult(13154, localDatabase);
            }
        }

        mode = MODE_IDLE;
    }

    /**
     * Reports the gallery of the given category with 13157 after a delete and returns mode to
     * MODE_IDLE.
     */
    private void finishDelete(long category)
    {
        if (verbose)
        {
            log("delete done",1);
        }
        Gallery loadDatabase = database.getGallery(category);
        mode = MODE_IDLE;
        listener.onResult(13157, loadDatabase);
    }

    /**
     * Reports the group from the last delete with 13156, which may be null, and returns mode to
     * MODE_IDLE.
     */
    private void finishDeleteGroup(Group group)
    {
        if (verbose)
        {
            log("delete done",1);
        }
        mode = MODE_IDLE;
        listener.onResult(13156, group);
    }

    /**
     * Reports the end of a move with 13158 and returns mode to MODE_IDLE; it runs even when a
     * shortage stopped the move early.
     */
    private void notifyMoveDone() {
        if (verbose) {
            log("move done", 1);
        }
        mode = MODE_IDLE;
        listener.onResult(13158, null);
    }

    /**
     * A group index of 0 or less lets the database place the file in a new group; a positive index
     * adds it to that existing group.
     */
    private void addToDatabase(VideoRecord record) {
        long groupIndex = record.getGroupIndex();
        if (groupIndex <= 0){
            database.add(record.getFileDate(), record.getMediaFile(), record.getGroup());
        }else{
            database.add(record.getFileDate(), record.getMediaFile(), record.getGroup(), groupIndex);
        }
    }
}
