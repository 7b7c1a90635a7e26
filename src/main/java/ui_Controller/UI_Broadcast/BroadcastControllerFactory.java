package ui_Controller.UI_Broadcast;

import android.app.Activity;

/**
 * Caches one service per mode in static fields.
 */
public class BroadcastControllerFactory {
    private static BroadcastService demoInstance;
    private static BroadcastService liveInstance;
    private static boolean useLiveImpl = false;

    /**
     * Only the first call's activity is used; later calls return the cached instance. While
     * useLiveImpl is false, as it starts, this returns a LiveBroadcastPresenter.
     */
    public static BroadcastService getInstance(Activity activity){
        if(useLiveImpl){
            if(liveInstance == null){
                liveInstance = new BroadcastControllerImpl(activity);
            }
            return liveInstance;
        }else{
            if(demoInstance == null){
                demoInstance = new LiveBroadcastPresenter(activity);
            }
            return demoInstance;
        }
    }

    /**
     * Reports only on the LiveBroadcastPresenter instance.
     */
    public static boolean isDemoCreated(){
        return demoInstance != null;
    }
}
