/*
 * Writes msg to Logcat under className, prefixed with a local HH:mm:ss.SSS time and a level label.
 * Level 0 uses error, 1 warning, 2 to 4 info priority; level 5 passes the outer check but matches
 * no branch, and negative or larger levels are dropped, so those log nothing.
 */
package com.cytaren.abilitysnsmanager.share;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

class Logger {

    public static void log(String className, String msg, int level) {
        if(level <= 5) {
            // A new formatter is built on each call, so no SimpleDateFormat instance is shared
            // between threads.
            String timeStamp = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(new Date());
            if(level== 0)
                Log.e(className, timeStamp+"[ERROR]"+msg);
            else if(level == 1)
                Log.w(className, timeStamp+"[WARNING]"+msg);
            else if(level == 2)
                Log.i(className, timeStamp+"[INFO]"+msg);
            else if(level == 3)
                Log.i(className, timeStamp+"[DEBUG]"+msg);
            else if(level == 4)
                Log.i(className, timeStamp+"[MASS_DEBUG]"+msg);
        }
    }
}
