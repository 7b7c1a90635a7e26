package GeneralFunction.dump;

import GeneralFunction.Logger;
import GeneralFunction.file.FileUtils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Diagnostic dump. Each dump() writes the app and device lines, memory use and the process's last
 * log lines to <root>/AutoDump/autodump.txt, replacing the previous dump; a dump after a crash goes
 * to its own crash_<time>.txt so it is kept. When a log host was configured (AutoDump/config.txt)
 * the same text is also sent to it over TCP.
 */
public class AutoDump {

    private static final double DEFAULT_IP_PORT = 5000;
    private static final long DEFAULT_LOG_COUNT = 500;
    private static final int CONNECT_TIMEOUT_MS = 1000;

    private final Context context;
    private final String host;
    private final int port;
    private final long logCount;
    private boolean crashed = false;

    /** Dumps to the file only. */
    public AutoDump(Context context) {
        this(context, null, DEFAULT_IP_PORT, DEFAULT_LOG_COUNT);
    }

    /**
     * @param host     the log host from the config, or null for the file only
     * @param logCount how many of the last log lines each dump carries
     */
    public AutoDump(Context context, String host, double port, long logCount) {
        this.context = context;
        this.host = host;
        this.port = (int) port;
        this.logCount = logCount;
    }

    public static double getDefaultIpPort() {
        return DEFAULT_IP_PORT;
    }

    public static long getDefaultLogCount() {
        return DEFAULT_LOG_COUNT;
    }

    public void setCrashed(boolean crashed) {
        this.crashed = crashed;
    }

    public synchronized void dump() {
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        Runtime runtime = Runtime.getRuntime();
        String text = "time: " + time + (crashed ? " CRASHED" : "") + "\n"
                + Logger.getAppVersionInfo(context) + "\n"
                + Logger.getDeviceInfo() + "\n"
                + "memory: " + (runtime.totalMemory() - runtime.freeMemory()) / 1024 + " KB used of "
                + runtime.maxMemory() / 1024 + " KB\n"
                + readLog();
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);

        File dir = new File(FileUtils.getRootPath() + "/AutoDump");
        dir.mkdirs();
        File file = new File(dir, crashed ? "crash_" + time + ".txt" : "autodump.txt");
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        } catch (IOException e) {
            Logger.log("AutoDump", "write " + file + " failed: " + e, 1);
        }

        if (host != null) {
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
                socket.getOutputStream().write(bytes);
            } catch (IOException e) {
                Logger.log("AutoDump", "send to " + host + ":" + port + " failed: " + e, 1);
            }
        }
    }

    /** The process's last log lines, from logcat; a note when logcat can't be read. */
    private String readLog() {
        StringBuilder log = new StringBuilder("log:\n");
        try {
            Process process = new ProcessBuilder("logcat", "-d", "-t", String.valueOf(logCount),
                    "--pid=" + android.os.Process.myPid()).redirectErrorStream(true).start();
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    log.append(line).append('\n');
                }
            }
        } catch (IOException e) {
            log.append("(logcat unavailable: ").append(e.getMessage()).append(")\n");
        }
        return log.toString();
    }
}
