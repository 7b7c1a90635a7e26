/*
 * Opens the socket lazily on the first write and starts one reader thread for each socket. That
 * thread sorts incoming lines by their first field: XML replies go to a queue that request drains,
 * F and V frames go to the listeners WifiXmlProcess holds, and every other line is parsed into a
 * typed Response. send turns an outgoing message either into a hand-off to WifiXmlProcess on a
 * single worker thread or into a hex-id line built by reflection from the payload's fields.
 * Callbacks wait in a map keyed by message id until a reply with that id arrives or the link
 * closes. Download, read and quick-photo requests each set the single target file that later
 * 0x2162 frames append to.
 */
package ability.events;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import ability.message.BatteryMessages.BatteryStatusResponse;
import ability.message.NetworkStatusMessages.ConnectResult;
import ability.message.NetworkStatusMessages.ResultEvent;
import ability.message.RemoteMessages;
import ability.message.RemoteMessages.CommandMessage;
import ability.message.RemoteMessages.Response;
import ability.message.ble.ExchangeResponse;
import ability.message.ble.MacResponse;
import ability.message.ble.PasswordResponse;
import ability.message.ble.SsidResponse;
import ability.message.ble.WfdStatusResponse;
import ability.message.protocol.DisconnectReason;
import ability.message.protocol.FwFileRequest;
import ability.message.protocol.InternetCapability;
import ability.message.protocol.ScanResults;
import ability.message.protocol.SentSize;
import ability.message.protocol.StationConnectResult;
import ability.message.status.BleScanUpdate;
import ability.message.status.WfdInitEvent;
import ability.remote.protocol.CommandRequest;
import ability.remote.protocol.CutDataResponse;
import ability.remote.protocol.CutHeaderResponse;
import android.util.Base64;
import app.ability.MessageConverter;
import app.ability.Protocol;
import app.ability.Protocol.DisconnectEvent;
import app.ability.network.wifi.model.ApInfo;
import app.ability.protocol.StorageInfo;
import app.ability.remote.core.FileEntry;
import app.ability.remote.message.DownloadRequest;
import app.ability.remote.message.FileListMessage;
import app.ability.remote.message.FileListUpdateMessage;
import app.ability.remote.message.ProgressMessage;
import app.ability.remote.message.ReadRequest;
import app.ability.callback.ResponseCallback;
import app.ability.message.Notification;
import app.ble.device.model.BleDevice;
import app.log.Logger;
import app.wifi.control.RequestSender;
import app.wifi.control.WifiXmlProcess;
import com.medion.panorama360.R;

/**
 * The camera link. The camera's radio steps (BLE, Wi-Fi Direct, access point) are not reached
 * from here: everything goes over one TCP socket to the camera, at the host and port of the
 * "camera_link" preferences (defaults in res/values/camera_link.xml).
 *
 * Framing: UTF-8 text, one frame a line, fields split by TAB.
 * - app to camera, a command: hex id, then name=value for each field of the command.
 * - app to camera, an XML settings request: "X", then the request's XML.
 * - camera to app, a reply or event: hex id, result code, then name=value fields. A reply to a
 *   command carries the command's id and goes to the callback sent with it, if any; events carry
 *   the command id | 0x100 and go to the EventSink, as do replies to queries and settings.
 * - camera to app, the reply to an XML request: "X", then the reply's XML.
 * - camera to app, a live view frame: "F", type (1 H.264, 2 audio), index, pts, data; a frame of
 *   a remotely played video: "V", type, pts, data.
 * Binary fields (file and frame data, parameter sets) are Base64. A download's or read's data
 * comes in 0x2162 frames and is written to the file the request named.
 * App Wi-Fi ids that are XML settings (MessageConverter.toXmlId) go through WifiXmlProcess. When
 * the socket drops, a DisconnectEvent and a BLE disconnect (0x128, result 1) go to the EventSink.
 */
public class ResponseCallbacks {

    /** Receives the reply to one sent message. */
    public interface Callback {
        void onResponse(Response response);
    }

    private final Context context;
    private final EventSink sink;
    private final WifiXmlProcess xmlProcess;
    /**
     * A single thread, so XML requests reach WifiXmlProcess one after another in the order they
     * were sent, and never on the caller's thread.
     */
    private final ExecutorService xmlThread = Executors.newSingleThreadExecutor();
    /**
     * Keyed by message id and guarded by this. A second send of the same id before its reply
     * arrives replaces the first callback.
     */
    private final Map<Integer, Callback> pending = new HashMap<>();
    /**
     * Holds XML reply lines. request clears the queue before it writes, and read offers an empty
     * string on close to wake a request that is still waiting.
     */
    private final LinkedBlockingQueue<String> xmlReplies = new LinkedBlockingQueue<>();
    private Socket socket;
    private OutputStream out;
    /**
     * volatile because send sets it on the caller's thread while the reader thread appends data to
     * it.
     */
    private volatile File downloadFile;

    public ResponseCallbacks(Context context, EventSink sink) {
        // Prefers the application context and falls back to the given context when
        // getApplicationContext returns null.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.sink = sink;
        this.xmlProcess = new WifiXmlProcess(sink);
    }

    public void initialize() {
        RequestSender.getInstance().setLink(this);
    }

    public synchronized boolean isConnected() {
        return socket != null && !socket.isClosed();
    }

    /** Sends a CommandMessage or a Message holding one; the Message's obj may be a Callback. */
    public void send(Object message) {
        Message msg;
        if (message instanceof Message) {
            msg = (Message) message;
        } else {
            // Any object that is not a Message must be a CommandMessage; anything else makes this
            // cast throw ClassCastException.
            CommandMessage command = (CommandMessage) message;
            MessageConverter converter = new MessageConverter(command.getMessageType());
            converter.setPayload(command);
            msg = converter.toMessage();
        }
        // The callback is taken here because the XML path gives its copy of the message a Reply as
        // obj.
        final Callback callback = msg.obj instanceof Callback ? (Callback) msg.obj : null;
        Object payload = MessageConverter.parse(msg);
        // The payload's side effects run before any routing, so a frame listener or a download
        // target is already in place when the camera answers.
        if (payload instanceof Protocol.LiveViewCommand) {
            // A switch naming no listener (the broadcast's EnableSpecificLiveView) leaves the
            // frames going where they went.
            if (((Protocol.LiveViewCommand) payload).getListener() != null) {
                xmlProcess.setVideoListener(((Protocol.LiveViewCommand) payload).getListener());
            }
        } else if (payload instanceof CommandRequest) {
            xmlProcess.registerOnlineVideoListener(((CommandRequest) payload).listener);
        } else if (payload instanceof DownloadRequest) {
            startDownload(((DownloadRequest) payload).localDir, ((DownloadRequest) payload).localName);
        } else if (payload instanceof ReadRequest) {
            startDownload(((ReadRequest) payload).localDir, ((ReadRequest) payload).name);
        } else if (payload instanceof Protocol.QuickPhotoRequest) {
            startDownload(((Protocol.QuickPhotoRequest) payload).folder, ((Protocol.QuickPhotoRequest) payload).name);
        }
        // Ids above 0xFFFF are taken as XML ids as they are, and smaller ids are mapped by
        // toXmlId. A result of 0 means the message goes out as a text command line instead: for
        // example 0x10001 stays 0x10001, while an id that maps to 0 takes the socket path.
        int xmlId = msg.what > 0xFFFF ? msg.what : MessageConverter.toXmlId(msg.what);
        if (xmlId != 0) {
            // Message.obtain(msg) makes a copy, so setting what and obj below leaves the caller's
            // message untouched.
            final Message xml = Message.obtain(msg);
            xml.what = xmlId;
            xml.obj = new Reply(callback);
            xmlThread.execute(new Runnable() {
                @Override
                public void run() {
                    xmlProcess.dispatchMessage(xml);
                }
            });
            return;
        }
        // The line starts with the id in hex, with no 0x prefix. An id of 0x2250 whose payload has
        // a field level of 3 becomes 2250, a TAB, then level=3.
        StringBuilder line = new StringBuilder(Integer.toHexString(msg.what));
        if (payload != null) {
            appendFields(line, "", payload, payload.getClass());
        }
        // A firmware upload carries the whole file inline as one Base64 data field. If the file
        // can't be read, the command is still sent without that field.
        if (payload instanceof FwFileRequest) {
            try {
                line.append("\tdata=").append(base64(Files.readAllBytes(new File(((FwFileRequest) payload).path).toPath())));
            } catch (IOException e) {
                Logger.log("firmware file unreadable: " + e, Logger.ERROR);
            }
        }
        // The callback is registered before the write, so a fast reply on the reader thread
        // already finds it.
        synchronized (this) {
            if (callback != null) {
                pending.put(msg.what, callback);
            }
        }
        try {
            write(line.toString());
        } catch (IOException e) {
            Logger.log("camera link down, 0x" + Integer.toHexString(msg.what) + " not sent: " + e, Logger.WARN);
            // The callback is dropped so it can't fire later. The sender learns of the failure
            // only through the EventSink.
            synchronized (this) {
                pending.remove(msg.what);
            }
            // A disconnect asked for while the link is down is already done.
            boolean disconnect = msg.what == 0x66 || msg.what == 0x73 || msg.what == 0x28;
            // A type-0 id is reported under its event id, id | 0x100: 0x28 becomes 0x128, the id
            // that read also sends when the socket drops. Ids of any other type are reported as
            // they are.
            int done = RemoteMessages.getType(msg.what) == 0 ? msg.what | 0x100 : msg.what;
            // The three disconnect ids report result 0 and every other id reports 255.
            sink.onEvent(new Response(done, disconnect ? 0 : 255));
        }
    }

    private void startDownload(String dir, String name) {
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        // Any older file with that name is removed first, because 0x2162 data is appended to the
        // file rather than written over it.
        file.delete();
        // Only one target exists at a time, so a later request sends all later 0x2162 data to its
        // own file.
        downloadFile = file;
    }

    private static String base64(byte[] data) {
        // NO_WRAP leaves out line breaks, since a newline would end the frame.
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    private static byte[] bytes(String base64) {
        // A missing field gives null instead of an exception.
        return base64 == null ? null : Base64.decode(base64, Base64.DEFAULT);
    }

    /**
     * Walks the payload's class and its superclasses, stopping before CommandMessage and Object,
     * so fields declared there are never sent. Null, String, Number and Boolean values are written
     * as TAB name=value, and a null is written as the text null. Any other value recurses with a
     * dotted prefix: a field info holding an object whose port is 80 gives info.port=80. Field
     * order follows getDeclaredFields, which promises no order.
     */
    private static void appendFields(StringBuilder line, String prefix, Object value, Class<?> type) {
        for (Class<?> c = type; c != null && c != CommandMessage.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || Modifier.isTransient(field.getModifiers())
                        || field.isSynthetic()) {
                    continue;
                }
                // setAccessible lets private fields be read. If access still fails, only that
                // field is skipped.
                field.setAccessible(true);
                Object v;
                try {
                    v = field.get(value);
                } catch (IllegalAccessException e) {
                    continue;
                }
                if (v == null || v instanceof String || v instanceof Number || v instanceof Boolean) {
                    line.append('\t').append(prefix).append(field.getName()).append('=').append(v);
                } else {
                    appendFields(line, prefix + field.getName() + ".", v, v.getClass());
                }
            }
        }
    }

    /** Exchanges one XML request for the camera's XML reply. */
    public String request(String xml) throws IOException {
        // Locking the queue lets only one XML exchange run at a time, so each request takes its
        // own reply. Replies left over from an earlier timeout are cleared first.
        synchronized (xmlReplies) {
            xmlReplies.clear();
            // Newlines become spaces because a newline ends the frame.
            write("X\t" + xml.replace('\n', ' '));
            try {
                // Waits up to 5 seconds. A timeout (null) and the empty string that read offers on
                // close both end as an IOException.
                String reply = xmlReplies.poll(5, TimeUnit.SECONDS);
                if (reply == null || reply.isEmpty()) {
                    throw new IOException("no reply from the camera");
                }
                return reply;
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        }
    }

    private void write(String line) throws IOException {
        // connect opens the socket when there is none, so any write may be the one that connects.
        OutputStream stream = connect();
        // Locking the stream keeps lines written by different threads from mixing into each other.
        synchronized (stream) {
            stream.write((line + "\n").getBytes(StandardCharsets.UTF_8));
            stream.flush();
        }
    }

    /**
     * Synchronized so two threads can't open two sockets at once. Host and port come from the
     * camera_link preferences or the resource defaults, and the connect gives up after 2000 ms.
     */
    private synchronized OutputStream connect() throws IOException {
        if (isConnected()) {
            return out;
        }
        SharedPreferences prefs = context.getSharedPreferences("camera_link", Context.MODE_PRIVATE);
        String host = prefs.getString("host", context.getString(R.string.camera_link_host));
        int port = prefs.getInt("port", context.getResources().getInteger(R.integer.camera_link_port));
        Socket s = new Socket();
        s.connect(new InetSocketAddress(host, port), 2000);
        // socket is set before the reader starts, so the close step in read can tell whether a
        // newer socket has replaced this one.
        socket = s;
        out = s.getOutputStream();
        final BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
        Thread reader = new Thread("camera link") {
            @Override
            public void run() {
                read(s, in);
            }
        };
        // As a daemon, the reader thread does not keep the process alive.
        reader.setDaemon(true);
        reader.start();
        return out;
    }

    /**
     * Loops until end of stream or an error, then tears the link down: it closes this socket, and
     * clears socket only if it is still this one. It then drops every pending callback without
     * calling it, wakes a waiting request and reports the disconnect to the EventSink.
     */
    private void read(Socket s, BufferedReader in) {
        try {
            String line;
            while ((line = in.readLine()) != null) {
                if (line.startsWith("X\t")) {
                    xmlReplies.offer(line.substring(2));
                } else if (line.startsWith("F\t")) {
                    // F fields are type, index, pts and data in f[1] to f[4], reordered here into
                    // the FrameData arguments type, data, index, pts. Frames that arrive while no
                    // listener is set are dropped.
                    String[] f = line.split("\t");
                    Protocol.FrameListener listener = xmlProcess.getVideoListener();
                    if (listener != null) {
                        listener.onFrame(new Protocol.FrameData(Integer.parseInt(f[1]), bytes(f[4]),
                                Integer.parseInt(f[2]), Long.parseLong(f[3])));
                    }
                } else if (line.startsWith("V\t")) {
                    // V fields are type, pts and data in f[1] to f[3].
                    String[] f = line.split("\t");
                    Protocol.OnlineVideoFrameListener listener = xmlProcess.getOnlineVideoListener();
                    if (listener != null) {
                        listener.onFrame(new Protocol.Frame(Integer.parseInt(f[1]), bytes(f[3]), Long.parseLong(f[2])));
                    }
                } else if (!line.isEmpty()) {
                    onFrame(line.split("\t"));
                }
            }
        } catch (IOException | RuntimeException e) {
            // A RuntimeException thrown while parsing any line also ends the loop and leads to the
            // teardown below.
            Logger.log("camera link read: " + e, Logger.WARN);
        }
        synchronized (this) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
            if (socket == s) {
                socket = null;
            }
            pending.clear();
        }
        // The empty string wakes a blocked request, which treats it as no reply.
        xmlReplies.offer("");
        Logger.log("camera socket closed", Logger.WARN);
        // Listeners hear of the disconnect only after the pending callbacks are cleared.
        sink.onEvent(new DisconnectEvent());
        // The socket carried the BLE link too.
        sink.onEvent(new Response(0x128, 1));
    }

    private void onFrame(String[] fields) {
        int id = Integer.parseInt(fields[0], 16);
        int result = fields.length > 1 ? Integer.parseInt(fields[1]) : 0;
        Map<String, String> values = new HashMap<>();
        for (int i = 2; i < fields.length; i++) {
            int eq = fields[i].indexOf('=');
            values.put(fields[i].substring(0, eq), fields[i].substring(eq + 1));
        }
        // Data frames are appended to the target file before the frame is decoded. A failed write
        // turns the progress result into 255.
        if (id == 0x2162 && values.containsKey("data") && downloadFile != null) {
            try (FileOutputStream file = new FileOutputStream(downloadFile, true)) {
                file.write(bytes(values.get("data")));
            } catch (IOException e) {
                Logger.log("download write: " + e, Logger.ERROR);
                result = 255;
            }
        }
        deliver(id, decode(id, result, values));
    }

    /**
     * A waiting callback takes the reply, and the EventSink then does not see it. Without a
     * callback, only ids whose type is not 0 reach the sink, so an unclaimed type-0 reply is
     * dropped.
     */
    private void deliver(int id, Response response) {
        Callback callback;
        synchronized (this) {
            callback = pending.remove(id);
        }
        if (callback != null) {
            callback.onResponse(response);
        } else if (RemoteMessages.getType(id) != 0) {
            sink.onEvent(response);
        }
    }

    /**
     * Known ids become typed responses built from their name=value fields, and unknown ids become
     * a plain Response. A numeric field that is absent makes parseInt throw NumberFormatException,
     * which the reader loop catches.
     */
    private static Response decode(int id, int result, Map<String, String> v) {
        switch (id) {
            case 0x124: {
                BleDevice device = new BleDevice();
                device.name = v.get("name");
                device.address = v.get("address");
                device.status.operation = Integer.parseInt(v.get("operation"));
                device.status.operationStatus = Integer.parseInt(v.get("operationStatus"));
                device.info.host = v.get("host");
                device.info.port = Integer.parseInt(v.get("port"));
                return new BleScanUpdate(device);
            }
            case 0x11E0:
                return new ExchangeResponse(result, v.get("fwVersion"), v.get("guid"),
                        Integer.parseInt(v.get("battery")), Integer.parseInt(v.get("state")),
                        ids(v.get("bleFeatures")), ids(v.get("wifiFeatures")));
            case 0x11EF:
                return new WfdStatusResponse(result, Boolean.parseBoolean(v.get("enabled")));
            case 0x1202:
                return new SsidResponse(result, v.get("ssid"));
            case 0x1201:
                return new PasswordResponse(result, v.get("password"));
            case 0x11E2:
                return new MacResponse(result, v.get("mac"));
            case 0x160:
                return new WfdInitEvent(result, v.get("address"));
            case 0x172:
                return new ResultEvent(result);
            case 0x17E:
                return new ConnectResult(result);
            case 0x2250:
                return new BatteryStatusResponse(result, Integer.parseInt(v.get("level")));
            case 0x2102:
                return new DisconnectReason(result, Integer.parseInt(v.get("reason")));
            case 0x2111:
                return new Protocol.ModeEvent(Integer.parseInt(v.get("mode")));
            case 0x2131:
            case 0x2138: {
                // 0x2138 builds the update subclass, and both ids parse their entries the same
                // way.
                FileListMessage list = id == 0x2131 ? new FileListMessage(result) : new FileListUpdateMessage(result);
                // Entries are numbered from 0 and read until the first missing path.i, so a gap
                // ends the list: path.0 and path.2 give only one entry.
                for (int i = 0; v.containsKey("path." + i); i++) {
                    FileEntry entry = new FileEntry();
                    entry.path = v.get("path." + i);
                    entry.date = v.get("date." + i);
                    entry.time = v.get("time." + i);
                    entry.attribute = Integer.parseInt(v.get("attribute." + i));
                    entry.duration = Integer.parseInt(v.get("duration." + i));
                    entry.width = Integer.parseInt(v.get("width." + i));
                    entry.height = Integer.parseInt(v.get("height." + i));
                    entry.orientation = Integer.parseInt(v.get("orientation." + i));
                    entry.size = Long.parseLong(v.get("size." + i));
                    entry.fileType = Integer.parseInt(v.get("fileType." + i));
                    list.getEntries().add(entry);
                    // The entry whose path equals the quickView field becomes the list's quick
                    // view entry.
                    if (entry.path.equals(v.get("quickView"))) {
                        list.setQuickViewEntry(entry);
                    }
                }
                return list;
            }
            case 0x2142:
                return new CutDataResponse(result, bytes(v.get("data")));
            case 0x2143:
                return new CutHeaderResponse(result, bytes(v.get("header")), bytes(v.get("sps")),
                        bytes(v.get("pps")), bytes(v.get("vps")), bytes(v.get("extra")),
                        new CutHeaderResponse.Profile(Integer.parseInt(v.get("profileIdc")),
                                Integer.parseInt(v.get("compatibility")), Integer.parseInt(v.get("level"))));
            case 0x2160:
                return new SentSize(result, Long.parseLong(v.get("sent")));
            case 0x2162:
                return new ProgressMessage(result, Long.parseLong(v.get("received")));
            case 0x21A4:
                return new StationConnectResult(result, Integer.parseInt(v.get("status")));
            case 0x21A8: {
                ScanResults scan = new ScanResults(result);
                // Access points are read the same way, from ssid.0 up to the first missing index.
                for (int i = 0; v.containsKey("ssid." + i); i++) {
                    ApInfo ap = new ApInfo();
                    ap.ssid = v.get("ssid." + i);
                    ap.macAddress = v.get("mac." + i);
                    ap.signalStrength = Integer.parseInt(v.get("signal." + i));
                    ap.encryptionType = Integer.parseInt(v.get("encryption." + i));
                    scan.aps.add(ap);
                }
                return scan;
            }
            case 0x225A:
                return new InternetCapability(result);
            case 0x22E0:
                return new StorageInfo(result, Long.parseLong(v.get("free")));
            default:
                return new Response(id, result);
        }
    }

    /**
     * Parses a comma-separated list of hex ids: "1a,2b" gives 26 and 43. Null or an empty string
     * gives an empty list.
     */
    private static List<Integer> ids(String list) {
        List<Integer> ids = new ArrayList<>();
        if (list != null && !list.isEmpty()) {
            for (String id : list.split(",")) {
                ids.add(Integer.parseInt(id, 16));
            }
        }
        return ids;
    }

    /** Passes what an XML handler answers to the sender's callback, or else to the EventSink. */
    private class Reply implements Callback, ResponseCallback {
        private final Callback callback;

        Reply(Callback callback) {
            this.callback = callback;
        }

        @Override
        public void onResponse(Response response) {
            if (callback != null) {
                callback.onResponse(response);
            } else {
                sink.onEvent(response);
            }
        }

        @Override
        public void onResponse(Notification notification) {
            // A notification takes the same route once it is cast to Response.
            onResponse((Response) notification);
        }
    }
}
