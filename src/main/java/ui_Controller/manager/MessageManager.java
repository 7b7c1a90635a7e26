package ui_Controller.manager;

import GeneralFunction.e.bundle.ActivityMessage;
import GeneralFunction.e.request.ActionRequest;
import GeneralFunction.events.EventBusHelper;
import GeneralFunction.events.EventMessage;
import GeneralFunction.events.message.types.camera.setting.ImageSettingMessage;

import android.content.Context;
import android.content.Intent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ability.message.RemoteMessages;
import app.ability.AbilityInterface;
import app.ability.Protocol;
import ui_Controller.connection.CameraConnectionManager;
import ui_Controller.connection.ConnectionObserver;
import ui_Controller.connection.FileControlWorker;
import ui_Controller.connection.OnlineVideoLoader;
import ui_Controller.connection.RemoteResponseHandler;

/**
 * The app's router, made once by UI_ModeMain. Every bus event, and the init event 13056, comes to
 * handleEvent on the main thread; every camera response comes to handleResponse on the ability
 * thread.
 */
public class MessageManager {

    private static void log(String msg, int level) {
        GeneralFunction.Logger.log("MessageManager", msg, level);
    }

    private static MessageManager instance = null;

    private final Context context;

    private final CameraConnectionManager cameraConnection = new CameraConnectionManager();
    private final RemoteResponseHandler remoteResponses = new RemoteResponseHandler();
    private final FileControlWorker fileControl;
    private final ExecutorService fileResponses = Executors.newSingleThreadExecutor();
    private final OnlineVideoLoader onlineVideo = new OnlineVideoLoader();

    public static synchronized MessageManager getInstance(Context context) {
        if (instance == null) {
            instance = new MessageManager(context.getApplicationContext());
        }
        return instance;
    }

    private MessageManager(Context context) {
        this.context = context;
        // What the connection handlers report goes onto the bus as an event of that code with its
        // argument.
        ConnectionObserver.ConnectionState toBus = new ConnectionObserver.ConnectionState() {
            @Override
            public void onStateChanged(int event, Object arg) {
                postFileEvent(event, arg);
            }
        };
        cameraConnection.setStateListener(toBus);
        remoteResponses.setListener(toBus);
        remoteResponses.setCallback(new RemoteResponseHandler.Callback() {
            @Override
            public void onCallback(int event, Object arg) {
                postFileEvent(event, arg);
            }
        });
        // What the online video loader reports (14161-14172) goes onto the bus with its argument.
        onlineVideo.setCallback(new OnlineVideoLoader.Callback() {
            @Override
            public void onCallback(int event, Object arg) {
                postFileEvent(event, arg);
            }
        });
        // The camera file jobs: their results and states go onto the bus as events.
        fileControl = new FileControlWorker(context);
        fileControl.setListener(new FileControlWorker.ResultListener() {
            @Override
            public void onResult(int cmd, Object object) {
                postFileEvent(cmd, object);
            }
        });
        fileControl.setCallback(toBus);
    }

    private static void postFileEvent(int code, Object payload) {
        EventMessage event = new EventMessage(code);
        event.setPayload(payload);
        EventBusHelper.post(event);
    }

    public void handleEvent(EventMessage event) {
        switch (event.getCode()) {
            case 4353:
                if (event instanceof ActivityMessage) {
                    startScreen((ActivityMessage) event);
                }
                break;
            case 13313:
                // A camera mode switch. Type 0 (settings, gallery) puts the camera in its idle
                // mode, live view off (0x2010); its done event is answered in handleResponse.
                if (event instanceof ActionRequest && ((ActionRequest) event).type == 0) {
                    AbilityInterface.getInstance().sendMessage(new RemoteMessages.CommandMessage(0x2010));
                } else if (event instanceof ActionRequest && ((ActionRequest) event).type == 5) {
                    // The camera broadcast's start: the camera's Wi-Fi becomes a station to join an
                    // access point (connection type 1, "wifi"); its answer (8993) gives 12867.
                    AbilityInterface.getInstance().sendMessage(new Protocol.ConnectionTypeCommand(1));
                } else if (event instanceof ActionRequest) {
                    // Live view's modes: the camera switches with live view on and answers
                    // 13329 + the mode (handleResponse).
                    ActionRequest request = (ActionRequest) event;
                    AbilityInterface.getInstance().sendMessage(new ImageSettingMessage(request.type,
                            request.startTime, request.endTime, request.payload2));
                }
                break;
            case 13840:
                // The camera broadcast: the camera switches to broadcasting to the URL it was
                // given; it reports the start (8608), which the connection manager posts as 13841.
                AbilityInterface.getInstance().sendMessage(new Protocol.CameraModeMessage(7));
                break;
            case 13842:
            case 13844:
            case 13846:
                // Its stop, pause and resume (0x20A1-0x20A3); the camera's reports (8609-8611)
                // come back through the connection manager as 13843, 13845 and 13847.
                AbilityInterface.getInstance().sendMessage(
                        new RemoteMessages.CommandMessage(0x20A1 + (event.getCode() - 13842) / 2));
                break;
            default:
                // 0x32xx: the camera connection (BLE, Wi-Fi, camera-side broadcast settings).
                if ((event.getCode() & 0xFF00) == 0x3200) {
                    cameraConnection.handleRequest(event);
                }
                // 13056-13070: the camera file jobs.
                if (event.getCode() >= 13056 && event.getCode() <= 13070) {
                    fileControl.onEvent(event);
                }
                // 14081-14083: remote video playback. Other codes are for the screens alone.
                if (event.getCode() >= 14081 && event.getCode() <= 14083) {
                    onlineVideo.onEvent(event);
                }
                break;
        }
    }

    /**
     * Called on the ability thread, which waits for it, so it only hands the response on and
     * returns.
     */
    public void handleResponse(final RemoteMessages.Response response) {
        // The camera is in its idle mode: a mode switch of type 0 is done (13329 + type).
        if (response.getMessageId() == 0x2110) {
            EventBusHelper.post(new EventMessage(13329));
        }
        cameraConnection.handleEvent(response);
        remoteResponses.onRemoteMessage(response);
        // The file worker writes the camera's file lists into the database, longer than this thread
        // may be held, so it gets the responses, in order, on a thread of its own.
        fileResponses.execute(new Runnable() {
            @Override
            public void run() {
                fileControl.handleRemote(response);
            }
        });
        onlineVideo.onRemoteMessage(response);
        postShootingEvent(response);
    }

    /** The camera's answers and events for live view and shooting go onto the bus by code. */
    private static void postShootingEvent(RemoteMessages.Response response) {
        int code;
        switch (response.getMessageId()) {
            case 0x2011: code = 13329 + ((Protocol.ModeResponse) response).getMode(); break; // mode switched
            case 0x2133: code = 13826; break; // photo taken, its quick view saved
            case 0x2134: code = 13830; break; // quick view saved; in video mode recording started
            case 0x2132: code = 13828; break; // recording stopped
            case 0x22E0: code = 13837; break; // storage (StorageInfo)
            case 0x2111: code = 13834; break; // camera status: battery (ModeEvent)
            case 0x2112: code = 13833; break; // memory full
            default: return;
        }
        EventMessage event = new EventMessage(code);
        event.setPayload(response);
        EventBusHelper.post(event);
        if (code == 13335 || code == 13330) {
            // The broadcast's own live view switch (EnableSpecificLiveView: app broadcast,
            // DisableSpecificLiveView: back to remote) is answered as 13831 or 13832.
            EventMessage answer = new EventMessage(code == 13335 ? 13831 : 13832);
            answer.setPayload(response);
            EventBusHelper.post(answer);
        }
    }

    /** The screen each ActivityMessage request code opens. */
    private static String screenFor(int requestCode) {
        switch (requestCode) {
            case 8192: return "ui_Controller.UI_LiveView.UI_LiveViewController";
            case 12288: return "ui_Controller.UI_Gallery.UI_PhoneGallery.UI_PhoneGalleryController";
            case 12544: return "ui_Controller.UI_Gallery.UI_SingleGallery.UI_SingleGalleryController";
            // The editors' own mode numbers start at their screen's code: 0x3200 cut, 0x3300 make.
            case 12800: return "ui_Controller.UI_Gallery.UI_EditorGallery.UI_VideoCut.View.UI_VideoCutController";
            case 13056: return "ui_Controller.UI_Gallery.UI_EditorGallery.UI_MakeVideo.View.UI_MakeVideoController";
            case 16384: return "ui_Controller.UI_Setting.UI_SettingsController";
            case 17152: return "ui_Controller.UI_About.UI_AboutController";
            case 24576: return "ui_Controller.UI_CameraPair.UI_CameraPairController";
            case 28672: return "ui_Controller.UI_CameraConnection.UI_CameraConnectionController";
            default: return null;
        }
    }

    /**
     * Starts the screen for the request code with the message's extras and finishes the screen
     * that asked. A code with no screen, or whose screen is not in the build, is logged and
     * ignored.
     */
    private void startScreen(ActivityMessage message) {
        String name = screenFor(message.requestCode);
        Class<?> screen = null;
        try {
            if (name != null) {
                screen = Class.forName(name);
            }
        } catch (ClassNotFoundException e) {
            screen = null;
        }
        if (screen == null) {
            log("No screen for request " + message.requestCode + ", ignored", 1);
            return;
        }

        Intent intent = new Intent(context, screen);
        if (message.extras != null) {
            intent.putExtras(message.extras);
        }
        if (message.target != null) {
            message.target.startActivity(intent);
            message.target.finish();
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
