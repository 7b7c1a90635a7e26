/*
 * Drives a remote online-video session and downloads a video cut into a local file. onEvent turns
 * three UI event codes into command, setting or stop requests sent through AbilityInterface, and
 * remembers whether the send succeeded. onRemoteMessage routes control feedback to handleCallback,
 * which maps it to callback codes, and cut messages to handleCutResponse. A cut arrives as a
 * header, then data chunks, then a done or cancel message. Each header installs a single-thread
 * executor, so opening the file, writing it and the final release all run in arrival order on one
 * thread, and the release muxes the written data into the result file through MuxFacade.
 */
package ui_Controller.connection;

import GeneralFunction.Logger;
import GeneralFunction.events.EventMessage;
import GeneralFunction.e.request.OnlineVideoRequest;
import GeneralFunction.mp4mux.MuxFacade;
import GeneralFunction.mp4mux.MuxRequest;
import app.ability.AbilityInterface;
import ability.message.RemoteMessages.Response;
import ability.remote.protocol.CommandRequest;
import ability.remote.protocol.CutDataResponse;
import ability.remote.protocol.CutHeaderResponse;
import app.ability.Protocol.OnlineVideoFrameListener;
import ability.remote.protocol.SettingRequest;
import ability.remote.protocol.StopRequest;
import ui_Controller.config.PathConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class OnlineVideoLoader implements ConnectionObserver {

    /**
     * Last control event received; handleCallback sends it again through changeControl when the
     * previous send failed.
     */
    private OnlineVideoRequest controlEvent;

    /**
     * Created on the first setListener call; it only holds the listener passed there.
     */
    private CallbackHolder callbackHolder = null;
    private Callback callback = null;

    /**
     * Single-thread executor of the current cut. Each header (8515) replaces it, and the release
     * or cancel task sets it back to null only if no newer header has replaced it in the meantime.
     */
    private ExecutorService executor = null;
    /**
     * Cut data file stream; it is opened, written and closed only by tasks running on the executor
     * thread.
     */
    private FileOutputStream outputStream = null;
    /**
     * Mux parameters built from the latest header and handed to MuxFacade when the cut finishes.
     */
    private MuxRequest cutData = null;
    /**
     * Expected byte count of the cut, derived from the header tables; the progress percentage is
     * computed against it.
     */
    private int totalSize = 0;
    private int downloadedSize = 0;
    /**
     * Last percentage reported, so each whole-percent change is reported only once.
     */
    private int progress = 0;
    /**
     * Set when the file cannot be opened or a write fails; the release then skips muxing and
     * reports 14172 instead.
     */
    private boolean writeFailed = false;

    /**
     * True when sendMessage accepted the last control request; checked before 8529 and 8530
     * responses are forwarded.
     */
    private boolean controlEnabled = false;

    private void log(String stringValue, int levelValue) {
        Logger.log("OnlineVideoLoader", stringValue, levelValue);
    }

    /* ================================================= ConnectionObserver - setListener ================================= */

    @Override
    public void setListener(ConnectionObserver.ConnectionState listener) {
        getCallbackHolder().listener = listener;
    }


    /* ================================================= ConnectionObserver - putRemoteMessage ================================= */

    @Override
    public void onRemoteMessage(Response response) {
        // Ids 8512 to 8516 belong to the cut download and 8528 to 8533 to control feedback; any
        // other id is ignored.
        int remoteMessageId = response.getMsgId();
        switch (remoteMessageId) {
            case 8512:
            case 8513:
            case 8514:
            case 8515:
            case 8516:
                handleCutResponse(response);
                break;

            case 8528:
            case 8529:
            case 8530:
            case 8531:
            case 8532:
            case 8533:
                handleCallback(response);
                break;
        }

    }

    /* ================================================= ConnectionObserver - putEvent ================================= */

    @Override
    public void onEvent(EventMessage event) {
        log("putEvent:" + event.getCode(), 2);
        // All three codes store the event and send the matching request. controlEnabled keeps the
        // send result, so a failed send is tried again when the next 8529 or 8530 response
        // arrives.
        switch (event.getCode()) {
            case 14081:
                controlEvent = (OnlineVideoRequest) event;
                controlEnabled = changeControl();
                break;
            case 14082:
                controlEvent = (OnlineVideoRequest) event;
                controlEnabled = changeControl();
                break;
            case 14083:
                controlEvent = (OnlineVideoRequest) event;
                controlEnabled = changeControl();
                break;
        }
    }

    /* ================================================= My own functions ================================= */

    private boolean changeControl() {

        // Dispatches on the stored event's code; a code without a case sends nothing and returns
        // false.
        log("changeOnlineVideoControl:" + controlEvent.getCode(), 2);

        boolean commandStatus = false;

        switch (controlEvent.getCode()) {
            case 14081:
                commandStatus = sendCommand(controlEvent.getInputPath(), controlEvent.getListener());
                break;

            case 14082:
                commandStatus = sendSetting(controlEvent.isTimeOffsetEnabled(), controlEvent.getTimeOffset(), controlEvent.getAction());
                break;

            case 14083:
                commandStatus = sendStop();
                break;
        }

        return commandStatus;
    }

    /**
     * Wraps the event's input path and frame listener in a CommandRequest of type 1 and returns
     * whether AbilityInterface accepted it.
     */
    private boolean sendCommand(String command, OnlineVideoFrameListener listener) {
        CommandRequest request = new CommandRequest(command, listener);
        request.setType(1);

        return AbilityInterface.getInstance().sendMessage(request);
    }

    /**
     * The offset flag, the offset time and the event's action value become the request's enabled
     * flag, timestamp and mode.
     */
    private boolean sendSetting(boolean enabled, long time, int strength) {

        SettingRequest request = new SettingRequest();
        request.setEnabled(enabled);
        request.setTimestamp(time);
        request.setMode(strength);

        return AbilityInterface.getInstance().sendMessage(request);
    }

    private boolean sendStop() {
        StopRequest request = new StopRequest();
        return AbilityInterface.getInstance().sendMessage(request);
    }

    /**
     * Maps a control response id to a callback code. what stays -1 and arg stays null for ids
     * without a case, and ids 8531 and 8533 carry no argument.
     */
    private void handleCallback(Response response) {

        log("handleRemoteCallback:" + response.getMsgId() + "," + response.getResult(), 2);

        int what = -1;
        Integer arg = null;

        switch (response.getMsgId()) {
            case 8528:
                what = 14161;
                arg = response.getResult();
                break;
            case 8529:
                // Forwards only while the last control send succeeded. Otherwise the stored event
                // is sent again, the callback below still runs with what -1 and a null arg, and
                // controlEnabled keeps its old value.
                if (!controlEnabled) changeControl(); else {
                    what = 14164;
                    arg = response.getResult();
                }
                break;
            case 8530:
                if (!controlEnabled) changeControl(); else {
                    what = 14167;
                    arg = response.getResult();
                }
                break;
            case 8531:
                what = 14166;
                break;
            case 8532:
                what = 14168;
                arg = response.getResult();
                break;
            case 8533:
                what = 14169;
                break;
        }


        callback.onCallback(what, arg);
    }

    /* ================================================= Cut video ================================= */

    private void handleCutResponse(Response response) {

        // Both paths are fixed names under PathConfig.directory, so every cut reuses the same two
        // files.
        final String resultVideoPath = PathConfig.directory + "VideoCutResultVideo.tmp";
        final String cutDataPath = PathConfig.directory + "VideoCutData.tmp";

        switch (response.getMsgId()) {

            // 8512 is only logged; the file work waits for 8513.
            case 8512:
                log("cut done", 3);
                break;

            case 8513:

                log("cut file done , Size :" + downloadedSize + " / " + totalSize, 3);

                // Captured so the task releases the executor and mux request of this cut, even if
                // a new header replaces the fields before the task runs.
                final ExecutorService releaseExecutor = executor;
                final MuxRequest releaseData = cutData;
                // Submitted behind every write already queued, so it runs only after all chunks of
                // this cut have reached the stream.
                executor.submit(new Runnable() {
                    @Override
                    public void run() {

                        log("download video cut release start, Size :" + downloadedSize + " / " + totalSize, 3);

                        // This runs on the executor's own thread. shutdown refuses new tasks, and
                        // shutdownNow drops any task still queued behind this one, such as chunks
                        // that arrive after the done message.
                        releaseExecutor.shutdown();
                        releaseExecutor.shutdownNow();
                        synchronized (OnlineVideoLoader.this) {
                            // Clears the field only when no newer header has installed another
                            // executor.
                            if (executor == releaseExecutor) executor = null;
                        }

                        try {
                            if (outputStream != null) outputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        log("download video cut release done", 3);

                        if (writeFailed) {
                            log("download video cut data incomplete, mux skipped", 3);
                            callback.onCallback(14172, resultVideoPath);
                            return;
                        }

                        MuxFacade muxFacade = new MuxFacade();

                        // Only result 0 deletes the intermediate data file and reports 14171 with
                        // the result path; any other result reports nothing.
                        muxFacade.mux(releaseData, new MuxFacade.ResultCallback() {
                            @Override
                            public void onResult(int result) {

                                log("VideoCutFunction done", 3);

                                if (result == 0) {
                                    File cutDataFile = new File(cutDataPath);
                                    cutDataFile.delete();

                                    callback.onCallback(14171, resultVideoPath);
                                }
                            }
                        });
                    }
                });
                break;

            case 8514: {

                // The cast assumes every 8514 response is a CutDataResponse.
                log("get data size: " + ((CutDataResponse) response).getSize(), 3);

                // Each chunk becomes its own task, so chunks are written in the order their
                // messages arrive.
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // The data is already incomplete, or the file never opened.
                        if (writeFailed) return;
                        try {
                            CutDataResponse cutDataResponse = (CutDataResponse) response;
                            byte[] data = cutDataResponse.getData();
                            outputStream.write(data);
                            downloadedSize += data.length;

                            // Long arithmetic keeps downloadedSize * 100 from overflowing int; for
                            // example, 512 of 2048 bytes gives 25. totalSize must be non-zero,
                            // because only IOException is caught here.
                            int percent = (int) (downloadedSize * 100L / totalSize);

                            if (percent != progress) {
                                progress = percent;
                                callback.onCallback(14170, progress);
                            }
                        } catch (IOException e) {
                            // Later chunk tasks return early once this is set, so the file stays
                            // incomplete and the release skips muxing.
                            writeFailed = true;
                            e.printStackTrace();
                        }
                    }
                });
                break;
            }

            case 8515: {
                CutHeaderResponse cutHeaderResponse = (CutHeaderResponse) response;
                log("video header: " + toHex(cutHeaderResponse.getHeader()), 3);

                // A new single-thread executor per header keeps writes in arrival order. Opening
                // the file is queued first, so every later write finds the stream, or writeFailed
                // set if it could not be opened.
                final ExecutorService previousExecutor;
                // The swap is synchronized with the release and cancel tasks, which compare this
                // field before clearing it.
                synchronized (this) {
                    previousExecutor = executor;
                    executor = Executors.newFixedThreadPool(1);
                }
                // shutdown rather than shutdownNow, so chunks still queued on the old executor are
                // written before the new task closes the stream.
                if (previousExecutor != null) previousExecutor.shutdown();
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Lets the previous cut's queued tasks finish, then closes its stream.
                        if (previousExecutor != null) {
                            try {
                                previousExecutor.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
                                if (outputStream != null) outputStream.close();
                            } catch (InterruptedException | IOException e) {
                                e.printStackTrace();
                            }
                        }
                        // Reset on the executor thread after the previous cut's tasks have
                        // finished, so their failure does not carry into this cut.
                        writeFailed = false;
                        try {
                            File cutDataFile = new File(cutDataPath);
                            if (cutDataFile.exists()) {
                                cutDataFile.delete();
                            }

                            // Opened after any old file has been deleted, so writing starts from
                            // an empty file.
                            outputStream = new FileOutputStream(cutDataFile);
                        } catch (IOException e) {
                            writeFailed = true;
                            e.printStackTrace();
                        }
                    }
                });

                // Built on the calling thread while the file is still being opened on the
                // executor. The profile values fill the three audio bytes, the sps, pps, vps and
                // extra tables fill the four timing and size tables, and the header itself becomes
                // codecConfig.
                cutData = new MuxRequest();
                cutData.audioProfile = (byte) cutHeaderResponse.getProfile().getProfileIdc();
                cutData.audioSampleRateIndex = (byte) cutHeaderResponse.getProfile().getCompatibility();
                cutData.audioChannels = (byte) cutHeaderResponse.getProfile().getLevel();
                cutData.videoTimes = cutHeaderResponse.getSps();
                cutData.videoSizes = cutHeaderResponse.getPps();
                cutData.audioTimes = cutHeaderResponse.getVps();
                cutData.audioSizes = cutHeaderResponse.getExtra();
                cutData.codecConfig = cutHeaderResponse.getHeader();
                cutData.framePath = cutDataPath;
                cutData.outputPath = resultVideoPath;

                // expected download size, derived from the offsets stored in the header tables
                int vpsOffset = readInt(cutData.audioTimes, 0);
                int spsOffset = readInt(cutData.videoTimes, 0);
                // Start is the smaller of the two first offsets; both offset tables hold
                // big-endian 4-byte entries read with readInt.
                int vpsStartOffset = vpsOffset < spsOffset ? vpsOffset : spsOffset;

                vpsOffset = readInt(cutData.audioTimes, cutData.audioTimes.length - 4);
                spsOffset = readInt(cutData.videoTimes, cutData.videoTimes.length - 4);
                // End is the larger last offset plus the last entry of its matching size table; on
                // a tie the videoTimes side is used. Example: first offsets 100 and 40, last
                // offsets 900 and 1000, and a last videoSizes entry of 50 give start 40, end 1050
                // and totalSize 1010.
                int vpsEndOffset = vpsOffset > spsOffset ? vpsOffset + readInt(cutData.audioSizes, cutData.audioSizes.length - 4) : spsOffset + readInt(cutData.videoSizes, cutData.videoSizes.length - 4);

                totalSize = vpsEndOffset - vpsStartOffset;

                // Counters restart with each header, before any chunk of the new cut is queued.
                progress = 0;
                downloadedSize = 0;

                break;
            }

            case 8516:

                log("EVENT_CANCEL_VIDEO_CUT_DONE, Size :" + downloadedSize + " / " + totalSize, 3);

                // With no executor, no header has arrived or the cut has already been released, so
                // only the callback below runs.
                final ExecutorService cancelExecutor = executor;
                if (cancelExecutor != null) {
                    // Queued behind pending writes, so the stream is closed after them;
                    // shutdownNow then drops anything queued after the cancel.
                    cancelExecutor.submit(new Runnable() {
                        @Override
                        public void run() {

                            log("download video cut cancel start, Size :" + downloadedSize + " / " + totalSize, 3);

                            cancelExecutor.shutdown();
                            cancelExecutor.shutdownNow();
                            synchronized (OnlineVideoLoader.this) {
                                if (executor == cancelExecutor) executor = null;
                            }

                            try {
                                if (outputStream != null) outputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            // Only the partial data file is removed; the result video path is left
                            // untouched.
                            File cutDataFile = new File(cutDataPath);
                            if (cutDataFile.exists()) {
                                cutDataFile.delete();
                            }

                            log("download video cut cancel done", 3);
                        }
                    });
                } else {
                    log("cancel download video cut when objFileExecutorService not init", 3);
                }


                // Reported at once on the calling thread, before the queued cleanup has run.
                callback.onCallback(14172, resultVideoPath);

                break;
        }
    }

    private final static char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * Writes two uppercase hex digits per byte, high nibble first; the byte 0x1F becomes "1F", and
     * an empty array gives an empty string.
     */
    private static String toHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = HEX_DIGITS[v >>> 4];
            hexChars[j * 2 + 1] = HEX_DIGITS[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Reads four bytes big-endian starting at offset; bytes 00 00 01 02 give 258. The array needs
     * at least offset + 4 bytes, or indexing throws ArrayIndexOutOfBoundsException.
     */
    public static int readInt(byte[] data, int offset)
    {
        return (data[offset + 3] & 0xff)
                | (data[offset + 2] & 0xff) << 8
                | (data[offset + 1] & 0xff) << 16
                | (data[offset + 0] & 0xff) << 24;
    }

    /* ================================================= Callback ================================= */

    private static class CallbackHolder {
        protected ConnectionObserver.ConnectionState listener;
    }

    /**
     * Receives the event codes chosen above, with an argument that may be null, an Integer result,
     * a progress percentage or the result video path.
     */
    public interface Callback {
        public void onCallback(int event, Object arg);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Creates the holder on first use and returns the same one afterwards.
     */
    private CallbackHolder getCallbackHolder() {
        if (null != callbackHolder) return callbackHolder;
        callbackHolder = new CallbackHolder();
        return callbackHolder;
    }

}
