package GeneralFunction;

import GeneralFunction.events.EventBusHelper;
import GeneralFunction.events.EventMessage;

import android.app.Application;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base of every screen. It is on the event bus from onCreate to onDestroy, so subclasses only
 * override onEventMainThread (calling super), which hands each event code to handleMessage.
 *
 * @param <A> the application the screen runs in
 */
public class BaseActivity<A extends Application> extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBusHelper.register(this);
    }

    @Override
    protected void onDestroy() {
        EventBusHelper.unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventMessage event) {
        handleMessage(event.getCode());
    }

    /** Hook for the event codes a screen reacts to; the base reacts to none. */
    public void handleMessage(int messageId) {
    }

    /** Hook for redrawing a screen from its state; the base has nothing to redraw. */
    public void refreshUi() {
    }

    /** Full screen: hides the status and navigation bars until the user swipes them back. */
    public void hideSystemUi() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
    }
}
