/*
 * Application subclass that sets up the app when the process starts. onCreate registers with
 * EventBus, gets the MessageManager, registers a broadcast receiver and stores the process pid and
 * uid in DisplayConfig. It then sends an initial event to the manager, initializes
 * AbilityInterface so remote responses reach the manager, and logs version info. When audio is
 * becoming noisy, the receiver posts an event that comes back through EventBus to
 * onEventMainThread and on to the manager; the other broadcast actions are only logged.
 * startAutoDump starts a background thread once; the thread reads optional config files, creates
 * an AutoDump, installs CrashHandler and then dumps in a loop.
 */
package ui_Controller.UI_StartMode;

import GeneralFunction.dump.AutoDump;
import GeneralFunction.events.EventBusHelper;
import GeneralFunction.events.EventMessage;

import app.ability.AbilityInterface;
import ability.message.RemoteMessages;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class UI_ModeMain extends android.app.Application {

    private static void log(String msg, int severity)
    {
        GeneralFunction.Logger.log("UI_ModeMain", msg, severity);
    }

    /**
     * Assigned in onCreate before the receiver is registered and before AbilityInterface starts,
     * since both route work through it.
     */
    private ui_Controller.manager.MessageManager manager = null;
    @Override
    public void onCreate()
    {
        super.onCreate();

        EventBusHelper.register(this);
        manager = ui_Controller.manager.MessageManager.getInstance(this);
        registerActions(receiver);
        ui_Controller.settings.DisplayConfig.setFirst(android.os.Process.myPid());
        ui_Controller.settings.DisplayConfig.setSecond(android.os.Process.myUid());

        // Needs the manager assigned above.
        sendInitEvent();

        AbilityInterface.initialize(this, new app.ability.AbilityListener() {
            @Override
            public void onResponse(RemoteMessages.Response response) {
                manager.handleResponse(response);
            }
        });
        logVersionInfo();
    }


    private void logVersionInfo()
    {
        GeneralFunction.Logger.log("UI_ModeMain", "APP ver. info: " + GeneralFunction.Logger.getAppVersionInfo(this), 3);
        GeneralFunction.Logger.log("UI_ModeMain", "Device info: " + GeneralFunction.Logger.getDeviceInfo(), 3);

    }

    private void sendInitEvent()
    {
        // Handed straight to the manager in the same call, without going through EventBus.
        EventMessage initEvent = new EventMessage(13056);
        manager.handleEvent(initEvent);
    }

    private void registerActions(BroadcastReceiver receiver)
    {
        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
        intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
        intentFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);

        // Custom action; its handler reads the long array extra "MsgId" and only logs the first
        // value.
        intentFilter.addAction("DEBUG_MSG");

        this.registerReceiver(receiver, intentFilter);
    }


    private void postEvent(int eventId, Object payload)
    {
        // Goes through EventBus. onEventMainThread then passes it to the manager.
        EventMessage event = new EventMessage(eventId);
        event.setPayload(payload);
        EventBusHelper.post(event);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            switch (intent.getAction())
            {
            case Intent.ACTION_LOCALE_CHANGED:
            {
                log("ACTION_LOCALE_CHANGED", 2);

            }
            break;
            case AudioManager.ACTION_AUDIO_BECOMING_NOISY:
                // Goes through EventBus instead of calling the manager directly; onEventMainThread
                // passes it on.
                postEvent(4354, null);
                break;

            case Intent.ACTION_TIME_CHANGED:
            {
                log("ACTION_TIME_CHANGED", 2);
            }
            break;
            case "DEBUG_MSG":
            {
                long[] msgIds = intent.getLongArrayExtra("MsgId");
                // A missing or empty extra is logged and skipped; when several ids are present,
                // only the first is used.
                if (msgIds == null || msgIds.length == 0)
                {
                    log("DEBUG_MSG without MsgId, ignore", 1);
                    break;
                }
                long msgId = msgIds[0];
                log("DEBUG_MSG : " + msgId, 2);
            }
            break;
            }
        }
    };

    /**
     * ThreadMode.MAIN delivers on the main thread.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    public void onEventMainThread(EventMessage eventMessage)
    {
        manager.handleEvent(eventMessage);
    }

    /**
     * Starts true and is changed only by the app config read on the AutoDumpThread background
     * thread.
     */
    public boolean forceCameraUpgrade = true;
    /**
     * Set by the first startAutoDump call and never cleared, so later calls return early.
     */
    private boolean dumpStarted = false;
    private AutoDump autoDump = null;
    /**
     * Both paths sit under the same AutoDump folder in the storage root given by FileUtils.
     */
    private final String appConfigPath = GeneralFunction.file.FileUtils.getRootPath() + "/AutoDump/app_config.txt";
    private final String autoDumpConfigPath = GeneralFunction.file.FileUtils.getRootPath() + "/AutoDump/config.txt";

    public void startAutoDump() {
        log("CreateAutoDumpInstance", 3);

        if (dumpStarted)
            return;

        dumpStarted = true;
        // 3000 ms pause between periodic dumps.
        AutoDumpThread thread = new AutoDumpThread(3000);
        thread.start();
    }

    private class AutoDumpThread extends Thread {

        /**
         * Pause between dumps in milliseconds; the constructor always replaces this default.
         */
        private int delayMillis = 1000;
        AutoDumpThread(int delayMillis) {
            this.delayMillis = delayMillis;
        }

        @Override
        public void run() {

            try {

                if (new File(appConfigPath).exists()) {

                    try (FileReader fr = new FileReader(appConfigPath);
                         BufferedReader br = new BufferedReader(fr)) {
                    String mLine;
                    while ((mLine = br.readLine()) != null) {

                        // Lines must match exactly, spaces around '=' included; for example,
                        // "force_camera_upgrade=off" falls to default and is ignored. When several
                        // lines match, the last one wins.
                        switch (mLine) {
                            case "force_camera_upgrade = on":
                                forceCameraUpgrade = true;
                                break;
                            case "force_camera_upgrade = off":
                                forceCameraUpgrade = false;
                                break;
                            default:
                                log("Unknown config, ignore: " + mLine, 1);
                                break;
                        }
                    }
                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
            }

            // auto dump session
            try {

                if (new File(autoDumpConfigPath).exists())
                {
                    try (FileReader fr = new FileReader(autoDumpConfigPath);
                         BufferedReader br = new BufferedReader(fr)) {
                    // The first line picks the mode. OFF ends the thread with no AutoDump and no
                    // crash handler. ON reads host, port and log count from the next three lines.
                    // Anything else, an empty file included, creates a default AutoDump.
                    String mLine = br.readLine();
                    if("OFF".equals(mLine))
                    {
                        return;
                    }

                    if("ON".equals(mLine))
                    {
                        String sIpHost = br.readLine();
                        String sIpPort = br.readLine();
                        String sLogCount = br.readLine();

                        double ipPort;
                        try
                        {
                            // The port is parsed as a double; a missing line or non-number makes
                            // Double.valueOf throw, which falls back to AutoDump's default.
                            ipPort = Double.valueOf(sIpPort);
                        }
                        catch (Exception e)
                        {
                            ipPort = AutoDump.getDefaultIpPort();
                        }

                        long logCount;
                        try
                        {
                            // Same fallback for the log count: "abc" or a missing line gives
                            // getDefaultLogCount().
                            logCount = Long.valueOf(sLogCount);
                        }
                        catch (Exception e)
                        {
                            logCount = AutoDump.getDefaultLogCount();
                        }

                        autoDump = new AutoDump(UI_ModeMain.this, sIpHost, ipPort, logCount);
                    } else
                    {
                        autoDump = new AutoDump(UI_ModeMain.this);
                    }
                    }

                } else {
                    // With no config file, a default AutoDump is used.
                    autoDump = new AutoDump(UI_ModeMain.this);
                }

                // Installed only after an AutoDump exists, so a crash before this point goes to
                // whichever default handler was set earlier.
                CrashHandler.install(UI_ModeMain.this, autoDump);

            } catch (IOException e) {
                e.printStackTrace();
                // After an IO error, the dump loop still runs if an AutoDump was already created.
                if (autoDump == null) {
                    return;
                }
            }

            // Each pass clears the crashed flag before dumping, so periodic dumps run with it
            // false, unlike the dump CrashHandler makes.
            while (!Thread.interrupted()) {
                autoDump.setCrashed(false);
                autoDump.dump();

                try {
                    Thread.sleep(delayMillis);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // The exception clears the interrupt flag, so setting it again lets the while
                    // check end the loop.
                    Thread.currentThread().interrupt();
                }
            }
        }
    }
}
