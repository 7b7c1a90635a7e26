/*
 * Lists nearby access points and lets the user pick one for the camera. onViewCreated builds the
 * list with a fresh WifiConnectPresenter and WifiListAdapter, then starts the presenter, which
 * shows a busy animation and posts event code 12880 on the event bus. A later event 12881 carrying
 * an ApInfo list comes back through the presenter to showApList, and a tapped row goes to the
 * presenter's connect, which stores the network in the session and then calls goToNextPage or
 * goToZeroStep. The host must implement FirstStepCallback, PageCallback and
 * BroadcastControllerListener, and onAttach registers this fragment as its back-press handler.
 */
package ui_Controller.UI_Broadcast.wifi;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.medion.panorama360.R;

import java.util.ArrayList;

import app.ability.network.wifi.model.ApInfo;
import app.log.Logger;
import ui_Controller.UI_Broadcast.BroadcastControllerFactory;
import ui_Controller.UI_Broadcast.BroadcastControllerListener;
import ui_Controller.UI_Broadcast.UI_BroadcastController;
import ui_Controller.UI_Broadcast.firststep.FirstStepCallback;
import ui_Controller.UI_Broadcast.wifi.scan.listener.ItemClickListener;
import ui_Controller.UI_Broadcast.wifi.scan.presenter.WifiConnectPresenter;
import ui_Controller.UI_Broadcast.wifi.scan.presenter.WifiListAdapter;
import ui_Controller.UI_CameraPair.ui.HeaderDecoration;

public class WifiScanFragment extends Fragment implements View.OnClickListener, UI_BroadcastController.BackPressHandler, ItemClickListener  {
    private View rootView;
    private RecyclerView wifiList;
    /**
     * After showApList this is the same list object the adapter holds, so positions reported by
     * the adapter index the same sorted order here.
     */
    private ArrayList<ApInfo> apInfoList = new ArrayList<>();
    private WifiListAdapter adapter;
    private TextView noWifiText;
    private ImageView busyIcon;
    /**
     * Created in setupRecyclerView and released in onDetach.
     */
    private WifiConnectPresenter wifiPresenter;

    private FirstStepCallback zeroStepCallback;
    private PageCallback pageCallback;
    /**
     * The host, handed this fragment in onAttach so that its back key calls handleBackPress.
     */
    private BroadcastControllerListener backPressRegistrar;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ui_wifi_pair, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        rootView = view;
        noWifiText = (TextView)rootView.findViewById(R.id.no_wifi_found);

        rootView.findViewById(R.id.IB_WifiPairBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigateBack();
            }
        });

        wifiList = (RecyclerView) rootView.findViewById(R.id.RV_wifiList);
        busyIcon = (ImageView) rootView.findViewById(R.id.IV_connection_busy);

        // Must run before onConnectStarted, because setupRecyclerView is where the presenter is
        // created, and busyIcon must already be found since onConnectStarted animates it.
        setupRecyclerView();
        wifiPresenter.onConnectStarted();
    }

    @Override
    public boolean handleBackPress() {
        // The host's back key returns to page 0, the same as the on-screen back button.
        navigateBack();
        return true;
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onItemClick(int position) {
        // The position comes from the adapter row, which indexes apInfoList because showApList
        // gave both the same list.
        ApInfo itemSelect = apInfoList.get(position);
        Logger.log("WifiScanPage_deviceList_SSID" + itemSelect.ssid, Logger.DEBUG);
        Logger.log("WifiScanPage_deviceList_macAddress" + itemSelect.macAddress, Logger.DEBUG);
        wifiPresenter.connect(apInfoList.get(position));
    }

    public void showApList(ArrayList<ApInfo> apList) {
        // A null result leaves the current list and the no-network text as they are.
        if(apList == null) {
            Logger.log("WifiScanPage_deviceList is null!!", Logger.DEBUG);
            return;
        }
        apInfoList = apList;
        // The adapter sorts this list in place, so apInfoList follows the order shown on screen.
        adapter.setApList(apInfoList);
        noWifiText.setVisibility(View.INVISIBLE);
    }

    public void showBusyIndicator() {
        // The cast below holds only if anim_connection_busy inflates to an AnimationDrawable, and
        // the animation has to be started explicitly after the drawable is set.
        busyIcon.setImageResource(R.drawable.anim_connection_busy);
        busyIcon.setVisibility(View.VISIBLE);
        AnimationDrawable frameAnimation =
                (AnimationDrawable) busyIcon.getDrawable();
        frameAnimation.start();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Unregisters the presenter from the event bus so later results are not delivered to a
        // detached fragment.
        wifiPresenter.release();
        wifiPresenter = null;
    }

    void setupRecyclerView() {
        wifiList.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(FacebookSdk.getApplicationContext());
        wifiList.setLayoutManager(layoutManager);
        // A presenter from an earlier view is released first, keeping a single event subscriber.
        if (wifiPresenter != null) {
            wifiPresenter.release();
        }
        wifiPresenter = new WifiConnectPresenter(this, BroadcastControllerFactory.getInstance(getActivity()));

        adapter = new WifiListAdapter();
        adapter.setItemClickListener(this);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        // The provider does not read the list it is given; it marks only position 0 as a header
        // start, titled from a string resource.
        HeaderDecoration decorator = new HeaderDecoration(true, wifiPresenter.createPageDecorator(apInfoList));
        wifiList.addItemDecoration(decorator);
        wifiList.setAdapter(adapter);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Each cast fails fast with a ClassCastException naming the host if it lacks that
        // interface.
        try {
            zeroStepCallback = (FirstStepCallback) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement ZeroStepCallback");
        }
        try {
            pageCallback = (PageCallback) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement pageCallback");
        }
        try {
            backPressRegistrar = (BroadcastControllerListener) context;
            // Registration makes the host route its back key to handleBackPress.
            backPressRegistrar.setBackPressHandler(this);
        } catch (ClassCastException e) {
            throw new ClassCastException(
                    context.toString() + " must implement SetOnBackPressedListener");
        }
    }

    public void goToZeroStep() {
        // Reached from the presenter for networks whose encryption type is not 0 or 1; passes 32
        // to the first-step callback.
        zeroStepCallback.advance2(32);
    }

    public void navigateBack() {
        // Page 0 is requested from the host for both back routes.
        pageCallback.goToPage(0);
    }

    public void goToNextPage() {
        // Reached from the presenter for encryption types 0 and 1, after the chosen network is
        // stored in the session.
        pageCallback.goToPage(1);
    }
}
