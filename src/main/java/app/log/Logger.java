package app.log;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class Logger {

    /**
     * logAt indexes this array with logLevel, so entry i must match the constant with value i.
     * Reordering it mislabels messages.
     */
    private static LogLevel[] levels = new LogLevel[] {
            new LogLevel("[ERROR]", 0),
            new LogLevel("[WARN]", 1),
            new LogLevel("[INFO]", 2),
            new LogLevel("[DBG]", 3),
            new LogLevel("[MISC]", 4),
            new LogLevel("[NULL]", 5),
            new LogLevel("[LIVE]", 6)
    };

    /**
     * Messages with a level above this are dropped. At 5, ERROR through NONE pass the check; LIVE
     * (6) never does.
     */
    private static int level = 5;

    public final static int ERROR   = 0; // Error
    public final static int WARN    = 1; // Warning
    public final static int INFO    = 2; // Info

    public final static int DEBUG   = 3; // Debug
    public final static int MISC    = 4; // Miscellaneous

    public final static int NONE    = 5; // None
    public final static int LIVE    = 6; // live

    private static class LogLevel {
        public String label;
        public int value;

        public LogLevel (String label, int value) {
            this.label = label;
            this.value = value;
        }

        public String getLabel() {
            return label;
        }
    }

    /**
     * depth counts frames from the top of Thread.getStackTrace(). Adding or removing a wrapper
     * call changes which caller's file and line are printed.
     */
    public static void logVerbose(String message, int logLevel) {
        logAt(message, logLevel, 5);
    }

    public static void log(String message, int logLevel) {
        logAt(message, logLevel, 5);
    }

    public static void logVerbose(String message) {
        logAt(message, MISC, 5);
    }

    public static void logAt(String message, int logLevel, int depth) {
        // A negative logLevel passes this check and then indexes levels out of range.
        if(logLevel > level) return;

        StringBuilder sb = new StringBuilder();
        StackTraceElement[] eles = Thread.currentThread().getStackTrace();
        // A thread's own run method can sit closer to the top than depth.
        depth = Math.min(depth, eles.length - 1);
        sb.append(levels[logLevel].getLabel());
        sb.append("[");
        sb.append(eles[depth].getFileName());
        sb.append(" , ");
        sb.append(eles[depth].getMethodName());
        sb.append(" , ");
        sb.append(eles[depth].getLineNumber());
        sb.append("] ::: ");
        sb.append(message);

        String tag = "[ABC]";

        if (logLevel == LIVE) {
            Log.v(tag, sb.toString());
            return;
        }

        switch(logLevel) {
            case Logger.ERROR: { Log.e(tag, sb.toString()); break; }
            case Logger.WARN:  { Log.w(tag, sb.toString()); break; }
            case Logger.INFO:  { Log.i(tag, sb.toString()); break; }
            case Logger.DEBUG: { Log.d(tag, sb.toString()); break; }
            case Logger.MISC:  { Log.v(tag, sb.toString()); break; }
            // NONE (5) passes the level check but lands here, so nothing is printed.
            default: break;
        }
    }

    /**
     * Sleeps the current thread, logging if interrupted.
     * @param time milliseconds to sleep
     */
    public static void sleep(int time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            logVerbose ("ERROR! InterruptedException");
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Sums all bytes of the file modulo 256.
     * @param filePath the file to read
     * @return the byte sum modulo 256
     */
    public  static int fileChecksum(String filePath) {
        int size;
        File inputFile 	 = new File (filePath);
        // size is used only in the log line below.
        size = (int) inputFile.length();
        byte[] OneSize 	= new byte[512];
        long TcheckSum	= 0;

        BufferedInputStream bin = null;
        try {
            bin = new BufferedInputStream(new FileInputStream(inputFile));

            while (true) {
                int len = bin.read(OneSize, 0, OneSize.length);
                if (len == -1) {
                    logVerbose("get file end !! for check sum", MISC);
                    bin.close();
                    break;
                }

                for (int  i = 0;  i < len;  i++) {
                    // The mask adds byte 0xFF as 255 rather than -1.
                    TcheckSum = TcheckSum +(0xff & OneSize[i]);
                }
            }
        } catch (FileNotFoundException e) {
            // If the file cannot be opened, the sum stays 0 and the method returns 0, the same as
            // for an empty file.
            logVerbose ("ERROR! FileNotFoundException to get checksum from " + filePath, ERROR);
            e.printStackTrace();
        } catch (IOException e) {
            logVerbose ("ERROR! IOException to get checksum from " + filePath, ERROR);
            e.printStackTrace();
        } finally {
            if (bin != null) {
                try {
                    bin.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Example: bytes 0xFF and 0x02 sum to 257, and 257 % 256 = 1.
        long modSum = TcheckSum % 256;
        logVerbose(" size " + size + "The total Sume is " + TcheckSum + " TcheckSum = " + modSum,  Logger.INFO);

        return (int) modSum;

    }

    /**
     * Calculates the size of the specified file.
     *
     * @param filePath The path of the file
     * @return the size of the file, or 0 if the file does not exist, the passed-in file is
     * actually a directory, or an I/O error.
     */
    public static long fileSize(String filePath) {
        File file = new File(filePath);

        long fileSize = 0;
        FileInputStream fis = null;
        try {
            if (file.exists()) {
                fis = new FileInputStream(file);
                // available() returns an int, so the reported size never exceeds
                // Integer.MAX_VALUE.
                fileSize = fis.available();
                fis.close();
            } else {
                logVerbose ("WARNING!! there is no file named " + filePath, Logger.WARN);
            }
        } catch (IOException e) {
            logVerbose ("WARNING get file size failed for " + filePath, Logger.WARN);
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return fileSize;
    }

    /**
     * create output file ,if file exist remove it
     * @param path save file  path
     * @param fileName save file name
     * @return a stream to the new file, or null on failure
     */
    public static FileOutputStream createOutputFile(String path, String fileName) {
        //check if is already "/", if not update path
        File file = null;
        // A trailing '/' is ensured so path + fileName names a child, e.g. "logs" + "a.txt"
        // becomes "logs/a.txt".
        boolean flagcheck = path.lastIndexOf('/') == (path.length() - 1) ? true : false;

        if( flagcheck == true) {
            logVerbose("the file path has /  use it directly", MISC);
        } else {
            path = path + "/";
            logVerbose("the file path no /  update path as" + path, DEBUG);
        }

        //make a directory for file
        file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }

        //check if exist , if exist, remove, else create
        file = new File(path + fileName);
        if ( !file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        } else {
            // An existing file is deleted and recreated, so the returned stream always starts on
            // an empty file.
            file.delete();
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
               return null;
            }
        }

        FileOutputStream fos = null;
        try {
            // The caller owns the returned stream and must close it. Any failure above returns
            // null instead.
            fos = new FileOutputStream(path + fileName);
            return fos;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
