/*
 * Shows a single-choice list of privacy options for one of two request codes, 4100 or 4101, passed
 * in the "requestCode" extra. On open it pushes the stored privacy index into the matching
 * LiveViewRegistry entry and fills the list from PrivacyPresenter. A tap writes the tapped
 * position to that same entry and returns it to the caller in the "result" extra of the starting
 * intent.
 */
package ui_Controller.UI_LiveBroadcastSetting;

import GeneralFunction.BaseActivity;
import GeneralFunction.events.EventMessage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.medion.panorama360.R;

import ui_Controller.GeneralWidget.GeneralTitleBar;
import ui_Controller.UI_Broadcast.model.BroadcastInfo;
import ui_Controller.UI_LiveBroadcastSetting.adapter.SettingsAdapter;
import ui_Controller.UI_LiveBroadcastSetting.presenter.PrivacyPresenter;
import ui_Controller.UI_LiveView.callbacks.LiveViewRegistry;
import ui_Controller.settings.AppState;

public class UI_LiveBroadcastPrivacySettingController extends BaseActivity implements AdapterView.OnItemClickListener {
    private GeneralTitleBar titleBar = null;
    private ListView menuList = null;

    private Intent requestIntent = null;
    /**
     * Stays -1 until onCreate reads the extra; onItemClick switches on this copy.
     */
    private int requestCode = -1;

    private SettingsAdapter menuAdapter = null;
    private PrivacyPresenter presenter;

    private void setupViews(int requestCode) {
        titleBar = (GeneralTitleBar) findViewById(R.id.GT_broadcast_privacy_setting_titleBar);
        menuList = (ListView) findViewById(R.id.LV_broadcast_privacy_setting_menu);
        menuList.setOnItemClickListener(this);

        titleBar.showBackButton();
        titleBar.setTitleText(getResources().getString(R.string.broadcast_04_03));

        titleBar.setLeftKeyListener(new GeneralTitleBar.LeftKeyListener() {
            @Override
            public void onLeftKeyClick() {
                // -1 means no choice was made; finishWithResult turns it into RESULT_OK.
                finishWithResult(-1);
            }

        });

        // The registry entry is given the stored privacy index before the adapter is built. 4100
        // reads AppState's extra (YouTube) and 4101 its tag (Facebook); both must hold a
        // BroadcastInfo or the cast throws.
        switch (requestCode) {
            case 4100:
                int selected = ((BroadcastInfo) AppState.getInstance().getExtra()).getPrivacyIndex();
                LiveViewRegistry.getInstance().getFirst().selectIndex(selected);

                menuAdapter = new SettingsAdapter(this, presenter.buildModeItems());
                menuList.setAdapter(menuAdapter);
                break;
            case 4101:
                selected = ((BroadcastInfo) AppState.getInstance().getTag()).getPrivacyIndex();
                LiveViewRegistry.getInstance().getSecond().selectIndex(selected);

                menuAdapter = new SettingsAdapter(this, presenter.buildDetailItems());
                menuList.setAdapter(menuAdapter);
                break;
            // Other codes leave the list with no adapter, so it shows no rows and onItemClick
            // cannot fire.
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Marks the tapped row in the adapter before the screen closes.
        menuAdapter.selectRadioItem(position, view, parent);

        switch (requestCode) {
            case 4100:
                LiveViewRegistry.getInstance().getFirst().selectIndex(position);
                break;
            case 4101:
                LiveViewRegistry.getInstance().getSecond().selectIndex(position);
                break;
            default:
                break;
        }

        finishWithResult(position);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ui_live_broadcast_privacy_setting);

        requestIntent = getIntent();
        // A missing extra gives -1, which matches no case in setupViews or onItemClick.
        requestCode = getIntent().getIntExtra("requestCode", -1);

        // The presenter must exist before setupViews, which builds the list items from it.
        presenter = new PrivacyPresenter(this);
        setupViews(requestCode);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onEventMainThread(EventMessage e) {
        super.onEventMainThread(e);
    }

    @Override
    public void handleMessage(int messageId) {
        super.handleMessage(messageId);
    }

    @Override
    public void refreshUi() {
        super.refreshUi();
    }

    @Override
    public void onBackPressed() {
        // Stores the -1 result before super runs; finishWithResult has already called finish.
        finishWithResult(-1);

        super.onBackPressed();
    }

    public void finishWithResult(int result) {
        Bundle bundle = new Bundle();
        bundle.putInt("result", result);

        // Extras are added to the intent that started this screen. The caller therefore gets its
        // own extras, such as "requestCode", back alongside "result".
        requestIntent.putExtras(bundle);

        // Example: back gives RESULT_OK with result -1, while tapping row 2 gives RESULT_CANCELED
        // with result 2. Callers tell the two apart by the "result" value, not by the result code.
        if (result == -1) {
            this.setResult(RESULT_OK, requestIntent);
        } else {
            this.setResult(RESULT_CANCELED, requestIntent);
        }
        finish();
    }
}
