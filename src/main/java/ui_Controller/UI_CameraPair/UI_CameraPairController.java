/*
 * An Android activity lists nearby BLE cameras in two sections: devices whose address is stored in
 * the default preferences, and all others. Before connecting, it walks the user through location
 * permission, location providers, Bluetooth and Wi-Fi. onCreate wires the RecyclerView, adapter,
 * header decoration and presenter, loads the saved address set, and then starts the chain
 * requestLocationPermission → checkLocationProviders → presenter.checkBluetooth. The settings
 * screens opened with request codes 1, 2 and 3 come back through onActivityResult, which reruns
 * the matching check. List taps map adapter positions onto pairedDevices first and unpairedDevices
 * after it, then store the tapped address.
 */
package ui_Controller.UI_CameraPair;

import GeneralFunction.BaseActivity;
import GeneralFunction.Logger;
import GeneralFunction.events.EventMessage;
import GeneralFunction.prefs.PrefsUtil;

import app.ble.device.model.BleDevice;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.ArraySet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.medion.panorama360.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import ui_Controller.GeneralWidget.dialog.GeneralDialog;
import ui_Controller.UI_CameraPair.ui.DeviceListAdapter;
import ui_Controller.UI_CameraPair.ui.DeviceListListener;
import ui_Controller.UI_CameraPair.ui.HeaderDecoration;
import ui_Controller.UI_CameraPair.ui.PairPresenter;

public class UI_CameraPairController
    extends BaseActivity
    implements View.OnClickListener,
               DeviceListListener
    {
    private RecyclerView deviceRecycler;
    private DeviceListAdapter deviceAdapter;
    private TextView noCameraLabel;
    /**
     * Created in onCreate before the header decoration, because createHeaderProvider is called on
     * it. Every event, view click and back press is handed to it.
     */
    private PairPresenter presenter;

    /**
     * Addresses the user has connected to. Membership decides which list updateDevice files a
     * device under and whether onAddressClick offers removal. It is rewritten to preferences on
     * every change.
     */
    private Set<String> savedAddresses;
    /**
     * getClass() runs at instance creation, so the prefix is the runtime class name. The first key
     * holds the address set in the default prefs. The second holds, in the dialog prefs, whether
     * the location rationale dialog was confirmed.
     */
    private final String savedAddressesKey = getClass().getName() + ".MY_PREFERENCE_KEY_1";
    private final String locationAskedKey = getClass().getName() + ".MY_PREFERENCE_KEY_2";

    /**
     * Both lists are created once and never reassigned, only mutated. The header provider built in
     * onCreate therefore keeps seeing their current contents. The adapter indexes pairedDevices
     * first, then unpairedDevices offset by pairedDevices.size().
     */
    private ArrayList<BleDevice> unpairedDevices = new ArrayList<BleDevice>();
    private ArrayList<BleDevice> pairedDevices = new ArrayList<BleDevice>();

    /**
     * Tags every message with the simple class name.
     */
    void log(String text, int level)
        {
        Logger.log(getClass().getSimpleName(), text, level);
        }

    @Override
    public void onCreate(Bundle savedInstanceState)
        {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_camera_pair);

        noCameraLabel = (TextView) findViewById(R.id.no_camera_found);
        deviceRecycler = (RecyclerView) findViewById(R.id.RV_bleList);
        deviceRecycler.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getApplicationContext());
        deviceRecycler.setLayoutManager(llm);

        presenter = new PairPresenter(this);

        // The presenter reads whatever it needs from the launching intent's extras before the list
        // is set up.
        presenter.restoreState(getIntent().getExtras());

        deviceAdapter = new DeviceListAdapter();
        deviceAdapter.setListener(this);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // Receives the live list instances, not copies, so the section headers track later
        // updateDevice and removePairedAddress changes.
        HeaderDecoration headerDecoration = new HeaderDecoration(true,
                                                                 presenter.createHeaderProvider(pairedDevices, unpairedDevices));
        deviceRecycler.addItemDecoration(headerDecoration);

        deviceRecycler.setAdapter(deviceAdapter);

        findViewById(R.id.IB_CameraPairBack).setOnClickListener(this);

        // getStringSet returns null when the key was never written. The empty ArraySet fallback
        // lets the loops over savedAddresses run without null checks.
        savedAddresses = PrefsUtil.getDefaultPrefs(this).getStringSet(savedAddressesKey, null);
        if (savedAddresses == null)
            {
            savedAddresses = new ArraySet<String>();
            }

        // Runs last, after savedAddresses is loaded, because the chain it starts can lead to
        // device updates that read the set.
        requestLocationPermission();
        }

    /**
     * When permission is missing, the request uses code 0, which is the only code
     * onRequestPermissionsResult handles. When it is already granted, the flow takes the same path
     * as a granted result.
     */
    public void requestLocationPermission()
        {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            {
            ActivityCompat.requestPermissions(this,
                                              new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION},
                                              0);
            }
        else
            {
            // Permission granted: show the rationale dialog until it was confirmed, then check the location providers
            boolean locationDialogHasAlreadyBeenAsked =
                PrefsUtil.getDialogPrefs(this).getBoolean(locationAskedKey, false);
            if (! locationDialogHasAlreadyBeenAsked)
                {
                showLocationPermissionRationale();
                }
            else
                {
                checkLocationProviders();
                }
            }
        }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[],
                                           @NonNull int[] grantResults)
        {
        switch (requestCode)
            {
            case 0:
                {
                // An empty grantResults array, as delivered when the request is interrupted,
                // counts as a denial and shows the dialog below.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
                    {
                    boolean locationDialogHasAlreadyBeenAsked = PrefsUtil.getDialogPrefs(this).getBoolean(locationAskedKey, false);
                    if (! locationDialogHasAlreadyBeenAsked)
                        {
                        showLocationPermissionRationale();
                        }
                    else
                        {
                        checkLocationProviders();
                        }
                    }
                else
                    {
                    // The dialog cannot be cancelled. The positive button exits, and the negative
                    // button opens this app's system details screen so the user can grant the
                    // permission there.
                    new GeneralDialog.Builder(this)
                        .setTitle(R.string.dialog_01_00)
                        .setMessage(R.string.dialog_01_01)
                        .setCancelable(false)
                        .setPositiveButton(R.string.dialog_01_03, new DialogInterface.OnClickListener()
                            {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                                {
                                presenter.exit();
                                }
                            })
                        .setNegativeButton(R.string.dialog_01_02, new DialogInterface.OnClickListener()
                            {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                                {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                                           Uri.fromParts("package", getPackageName(), null));
                                startActivityForResult(intent, 500);
                                }
                            })
                        .create()
                        .show(getSupportFragmentManager(), null);
                    }
                }
            }
        }

    /**
     * Either the network or the GPS provider is enough to continue to the presenter's Bluetooth
     * check. If both are off, the dialog's settings button returns with request code 1, which
     * calls this method again. The user is asked until a provider is enabled or they exit.
     */
    public void checkLocationProviders()
        { // check availability of location providers
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        if (locationManager != null)
            {
            boolean networkProviderAvailable =
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            boolean gpsProviderAvailable =
                locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            if (networkProviderAvailable || gpsProviderAvailable)
                {
                presenter.checkBluetooth();
                }
            else
                {
                showLocationServiceDisabledDialog();
                }
            }
        else
            {
            // A missing LocationManager aborts the activity with an unchecked exception rather
            // than continuing without a location check.
            throw new RuntimeException("LocationManager is null");
            }
        }

    /**
     * Not cancellable, so the user must exit or open Bluetooth settings. Returning from settings
     * with request code 2 makes onActivityResult rerun presenter.checkBluetooth.
     */
    public void showBluetoothDisabledDialog()
        {
        new GeneralDialog.Builder(this)
            .setTitle(R.string.dialog_42_00)
            .setMessage(R.string.dialog_42_01)
            .setCancelable(false)
            .setPositiveButton(R.string.dialog_42_03, new DialogInterface.OnClickListener()
                {
                @Override
                public void onClick(DialogInterface dialog, int which)
                    {
                    presenter.exit();
                    }
                })
            .setNegativeButton(R.string.dialog_42_02, new DialogInterface.OnClickListener()
                {
                @Override
                public void onClick(DialogInterface dialog, int which)
                    {
                    startActivityForResult(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS), 2);
                    }
                })
            .create()
            .show(getSupportFragmentManager(), null);
        }

    /**
     * Same shape as the Bluetooth dialog. Returning from Wi-Fi settings with request code 3 reruns
     * presenter.checkWifi.
     */
    public void showWifiDisabledDialog()
        {
        new GeneralDialog.Builder(this)
            .setTitle(R.string.dialog_43_00)
            .setMessage(R.string.dialog_43_01)
            .setCancelable(false)
            .setPositiveButton(R.string.dialog_43_03, new DialogInterface.OnClickListener()
                {
                @Override
                public void onClick(DialogInterface dialog, int which)
                    {
                    presenter.exit();
                    }
                })
            .setNegativeButton(R.string.dialog_43_02, new DialogInterface.OnClickListener()
                {
                @Override
                public void onClick(DialogInterface dialog, int which)
                    {
                    startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 3);
                    }
                })
            .create()
            .show(getSupportFragmentManager(), null);
        }

    // the positive button stores that this dialog was confirmed, so it is not shown again
    private void showLocationPermissionRationale()
        {
        // Only the positive button records the confirmation. The negative button continues to the
        // provider check without recording it, so the dialog shows again on the next permission
        // check, and the neutral button exits.
        new GeneralDialog.Builder(this)
            .setTitle(R.string.dialog_00_00)
            .setMessage(R.string.dialog_00_01)
            .setPositiveButton(R.string.dialog_00_04, new DialogInterface.OnClickListener()
                {
                @Override
                public void onClick(DialogInterface dialog, int which)
                    {
                    // commit writes synchronously, so the flag is stored before the provider check
                    // continues the flow.
                    PrefsUtil.getDialogPrefsEditor(getApplication())
                        .putBoolean(locationAskedKey, true)
                        .commit();
                    checkLocationProviders();
                    }
                })
            .setNegativeButton(R.string.dialog_00_03, new DialogInterface.OnClickListener()
                {
                @Override
                public void onClick(DialogInterface dialog, int which)
                    {
                    checkLocationProviders();
                    }
                })
            .setNeutralButton(R.string.dialog_00_02, new DialogInterface.OnClickListener()
                {
                @Override
                public void onClick(DialogInterface dialog, int which)
                    {
                    presenter.exit();
                    }
                })
            .create()
            .show(getSupportFragmentManager(), null);
        }

    //show location service disabled dialog
    private void showLocationServiceDisabledDialog()
        {
        new GeneralDialog.Builder(this)
            .setTitle(R.string.dialog_03_00)
            .setMessage(R.string.dialog_03_01)
            .setCancelable(false)
            .setPositiveButton(R.string.dialog_03_03, new DialogInterface.OnClickListener()
                {
                @Override
                public void onClick(DialogInterface dialog, int which)
                    {
                    presenter.exit();
                    }
                })
            .setNegativeButton(R.string.dialog_03_02, new DialogInterface.OnClickListener()
                {
                @Override
                public void onClick(DialogInterface dialog, int which)
                    {
                    // Request code 1 brings control back to checkLocationProviders once the user
                    // leaves the location settings.
                    startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 1);
                    }
                })
            .create()
            .show(getSupportFragmentManager(), null);
        }

    /**
     * Check the result of the activities we start.
     */
    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode,
                                    Intent intent)
        {
        // Only the request code matters here. resultCode and the returned intent are ignored,
        // because each check re-reads the real system state.
        switch (requestCode)
            {
            case 1:
                {
                checkLocationProviders();
                break;
                }
            case 2:
                {
                presenter.checkBluetooth();
                break;
                }
            case 3:
                {
                presenter.checkWifi();
                break;
                }
            }
        }

    @Override
    public void onDestroy()
        {
        super.onDestroy();
        }

    @Override
    public void onResume()
        {
        super.onResume();
        }

    @Override
    public void onEventMainThread(EventMessage event)
        {
        // Delivered on the main thread, so the presenter's reactions can touch views directly.
        presenter.onEvent(event);
        }

    /**
     * Devices with a null address are dropped. Otherwise any older entry with the same address is
     * removed from the target list and the new object is appended, so an updated device moves to
     * the end of its section. Example: paired [A, B] plus an update for A gives [B, A].
     */
    public void updateDevice(BleDevice device)
        {
        if(device.address == null)
            {
            return;
            }
        boolean inSet = false;
        // The loop has no break; finding a match only sets inSet.
        for (String deviceInSet : savedAddresses)
            {
            log("deviceInSet:" + device.address , Log.DEBUG);
            if (deviceInSet.equals(device.address))
                {
                inSet = true;
                }
            }
        log("device:" + device.address + " isPaired:" + inSet + " OperationStatus:" + device.status.operationStatus, Log.DEBUG);
        if (inSet)
            {
            // Matches are collected first and removed afterwards, because removing inside the
            // for-each would throw ConcurrentModificationException.
            List<BleDevice> tmpList = new ArrayList<BleDevice>();
            for(BleDevice it : pairedDevices)
                {
                if(it.address.equals(device.address))
                    {
                    tmpList.add(it);
                    }
                }
            pairedDevices.removeAll(tmpList);
            pairedDevices.add(device);
            }
        else
            {
            List<BleDevice> tmpList = new ArrayList<BleDevice>();
            for(BleDevice it : unpairedDevices)
                {
                if(it.address.equals(device.address))
                    {
                    tmpList.add(it);
                    }
                }
            unpairedDevices.removeAll(tmpList);
            unpairedDevices.add(device);
            }
        // Passes both lists to the adapter so it can rebuild the rows.
        deviceAdapter.setDevices(pairedDevices, unpairedDevices);
        // INVISIBLE hides the label but keeps its layout space.
        noCameraLabel.setVisibility(View.INVISIBLE);
        }

    /**
     * The cast only succeeds if anim_busy_white is an animation-list drawable. The animation is
     * started after the view is made visible.
     */
    public void showBusyIndicator()
        {
        ImageView iv = (ImageView) findViewById(R.id.IV_connection_busy);
        iv.setImageResource(R.drawable.anim_busy_white);
        iv.setVisibility(View.VISIBLE);
        AnimationDrawable ad = (AnimationDrawable) iv.getDrawable();
        ad.start();
        }

    @Override
    public void onClick(View view)
        {
        // Only the back button is registered with this listener in this file; the presenter
        // decides what each view id does.
        presenter.onViewClick(view.getId());
        }

    @Override
    public void onBackPressed()
        {
        // super.onBackPressed is not called, so leaving the screen is entirely up to the
        // presenter.
        presenter.goBack();
        }

    @Override
    public void onPositionClick(int position)
        {
        // Positions below pairedDevices.size() index the paired list; the rest index the unpaired
        // list shifted by that size. Example: with 2 paired and 3 unpaired, position 3 selects
        // unpairedDevices.get(1). If handleDeviceStatus returns true, the tap is consumed without
        // connecting or saving.
        if(position - pairedDevices.size() < 0)
            {
            if(presenter.handleDeviceStatus(pairedDevices.get(position)))
                {
                return;
                }
            presenter.connectDevice(pairedDevices.get(position));
            // The address is persisted only if it is not already in the set. The early return
            // skips the save for a known device.
            for (String deviceInSet : savedAddresses)
                {
                if (deviceInSet.equals(pairedDevices.get(position).address))
                    {
                    return;
                    }
                }
            log("addPreference:" + pairedDevices.get(position).address , Log.DEBUG);
            savePairedAddress(pairedDevices.get(position).address);
            }
        else
            {
            if(presenter.handleDeviceStatus(unpairedDevices.get(position - pairedDevices.size())))
                {
                return;
                }
            // After the save, savedAddresses holds this address, so later updateDevice calls file
            // it under pairedDevices.
            presenter.connectDevice(unpairedDevices.get(position - pairedDevices.size()));
            for (String deviceInSet : savedAddresses)
                {
                if (deviceInSet.equals(unpairedDevices.get(position - pairedDevices.size()).address))
                    {
                    return;
                    }
                }
            log("addPreference:" + unpairedDevices.get(position - pairedDevices.size()).address , Log.DEBUG);
            savePairedAddress(unpairedDevices.get(position - pairedDevices.size()).address);
            }
        }

    /**
     * Updates the in-memory set, then makes two synchronous commits on the same editor: one
     * removes the key and one writes the whole set back. The stored key is absent between the two
     * commits.
     */
    private void savePairedAddress(String address)
        {
        savedAddresses.add(address);
        SharedPreferences.Editor editor = PrefsUtil.getDefaultPrefsEditor(this);
        editor.remove(savedAddressesKey).commit();
        editor.putStringSet(savedAddressesKey, savedAddresses).commit();
        }

    /**
     * Persists the reduced set the same way as savePairedAddress. It then moves the first paired
     * device with this address to the end of the unpaired list. If no paired entry matches, only
     * the stored set changes before the adapter refresh.
     */
    private void removePairedAddress(String address)
        {
        log("removePreference:" + address , Log.DEBUG);
        savedAddresses.remove(address);
        SharedPreferences.Editor editor = PrefsUtil.getDefaultPrefsEditor(this);
        editor.remove(savedAddressesKey).commit();
        editor.putStringSet(savedAddressesKey, savedAddresses).commit();

        BleDevice target = null;
        for(BleDevice it : pairedDevices)
            {
            if(it.address.equals(address))
                {
                target = it;
                break;
                }
            }

        if (target != null)
            {
            pairedDevices.remove(target);
            unpairedDevices.add(target);
            }

        deviceAdapter.setDevices(pairedDevices, unpairedDevices);
        }

    /**
     * Only addresses present in savedAddresses open the removal dialog. Because a Set holds no
     * duplicates, the dialog opens at most once per click.
     */
    @Override
    public void onAddressClick(String address)
        {
        for (String s : savedAddresses)
            {
            if(s.equals(address))
                {
                showRemovePairingDialog(address);
                }
            }
        }

    /**
     * The dialog can be cancelled, and the negative button has no listener, so it just dismisses.
     * Only the positive button removes the pairing.
     */
    private void showRemovePairingDialog(final String address)
        {
        new GeneralDialog.Builder(this)
                .setTitle(R.string.dialog_04_00)
                .setMessage(R.string.dialog_04_01)
                .setCancelable(true)
                .setPositiveButton(R.string.dialog_04_03, new DialogInterface.OnClickListener()
                    {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                        {
                        removePairedAddress(address);
                        }
                    })
                .setNegativeButton(R.string.dialog_04_02, null)
                .create()
                .show(getSupportFragmentManager(), null);
        }

    /**
     * The notice dialogs below all take the same shape. Each is cancellable and has one positive
     * button with a null listener, which only dismisses it.
     */
    public void showNotice09Dialog()
        {
        new GeneralDialog.Builder(this)
                .setTitle(R.string.dialog_09_00)
                .setMessage(R.string.dialog_09_01)
                .setCancelable(true)
                .setPositiveButton(R.string.dialog_09_02, null)
                .create()
                .show(getSupportFragmentManager(), null);
        }

    public void showNotice10Dialog()
        {
        new GeneralDialog.Builder(this)
                .setTitle(R.string.dialog_10_00)
                .setMessage(R.string.dialog_10_01)
                .setCancelable(true)
                .setPositiveButton(R.string.dialog_10_02, null)
                .create()
                .show(getSupportFragmentManager(), null);
        }

    /**
     * setCancelable is called after setPositiveButton here; the dialog it builds has the same
     * shape as the other notice dialogs.
     */
    public void showNotice11Dialog()
        {
        new GeneralDialog.Builder(this)
                .setTitle(R.string.dialog_11_00)
                .setMessage(R.string.dialog_11_01)
                .setPositiveButton(R.string.dialog_11_02, null)
                .setCancelable(true)
                .create()
                .show(getSupportFragmentManager(), null);
        }

    public void showNotice05Dialog()
        {
        new GeneralDialog.Builder(this)
                .setTitle(R.string.dialog_05_00)
                .setMessage(R.string.dialog_05_01)
                .setCancelable(true)
                .setPositiveButton(R.string.dialog_05_02, null)
                .create()
                .show(getSupportFragmentManager(), null);
        }

    public void showNotice07Dialog()
        {
        new GeneralDialog.Builder(this)
                .setTitle(R.string.dialog_07_00)
                .setMessage(R.string.dialog_07_01)
                .setCancelable(true)
                .setPositiveButton(R.string.dialog_07_02, null)
                .create()
                .show(getSupportFragmentManager(), null);
        }

    /**
     * Like the other notices, this dialog changes no state; only its string resources differ.
     */
    public void showNotice08Dialog()
        {
        new GeneralDialog.Builder(this)
                .setTitle(R.string.dialog_08_00)
                .setMessage(R.string.dialog_08_01)
                .setCancelable(true)
                .setPositiveButton(R.string.dialog_08_02, null)
                .create()
                .show(getSupportFragmentManager(), null);
        }
    }
