package ui_Controller.UI_Broadcast;

import android.app.Activity;

/**
 * Caches one service per mode in static fields.
 */
public class BroadcastControllerFactory {
    private static BroadcastService liveInstance;
    private static BroadcastService demoInstance;
    private static boolean useDemoImpl = false;

    /**
     * Only the first call's activity is used; later calls return the cached instance. While
     * useDemoImpl is false, as it starts, this returns a LiveBroadcastPresenter.
     */
    public static BroadcastService getInstance(Activity activity){
        if(useDemoImpl){
            if(demoInstance == null){
                demoInstance = new BroadcastControllerImpl(activity);
            }
            return demoInstance;
        }else{
            if(liveInstance == null){
                liveInstance = new LiveBroadcastPresenter(activity);
            }
            return liveInstance;
        }
    }

    /**
     * Reports only on the LiveBroadcastPresenter instance.
     */
    public static boolean isLiveCreated(){
        return liveInstance != null;
    }
}
