/*
 * Runs the camera pairing screen for UI_CameraPairController. It checks Bluetooth and then Wi-Fi,
 * posts EventBus codes to start scanning or connecting, and reacts to the events that come back. A
 * PairState holds the next step code, which starts at 28672, and the Bundle given to restoreState.
 * connectDevice and goBack each post 12820. When event 12821 arrives, dispatchStep reads the step
 * and posts an ActivityMessage for it. It also builds the HeaderProvider that labels the paired
 * and available sections of the device list.
 */
package ui_Controller.UI_CameraPair.ui;

import app.ble.device.model.BleDevice;
import ability.message.NetworkStatusMessages;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;

import com.medion.panorama360.R;

import GeneralFunction.Logger;
import GeneralFunction.events.EventBusHelper;
import GeneralFunction.events.EventMessage;
import GeneralFunction.e.bundle.ActivityMessage;
import ui_Controller.UI_CameraPair.UI_CameraPairController;
import ui_Controller.UI_CameraPair.model.PairState;
import ui_Controller.settings.CameraSession;

import java.util.ArrayList;

public class PairPresenter {
	private UI_CameraPairController view;
	private PairState state = null;
	private BleDevice device;


	public PairPresenter(UI_CameraPairController view) {
		this.view = view;
		state = new PairState();
	}


	public void connectDevice(BleDevice device) {
		Logger.log(getClass().getSimpleName(), "Connect to device: " + device.name, 3);
		EventBusHelper.post(new EventMessage(12820));
		// The device is only stored here. dispatchStep hands it to CameraSession later, when the
		// step is still 28672.
		this.device = device;
	}


	public void onViewClick(int id) {
		if (id == R.id.IB_CameraPairBack) {
			goBack();
		}
	}


	/**
	 * Returns true when a notice dialog was shown for the device's operation code; 21 and unlisted
	 * codes show nothing and return false.
	 */
	public boolean handleDeviceStatus(BleDevice b) {
		int status = b.status.operation;
		switch (status) {
		case 17:
			view.showNotice05Dialog();
			return true;
		case 18:
			view.showNotice07Dialog();
			return true;
		case 19:
			view.showNotice08Dialog();
			return true;
		case 20:
			view.showNotice09Dialog();
			return true;
		case 21:
			return false;

		case 22:
			view.showNotice10Dialog();
			return true;
		case 23:

			view.showNotice11Dialog();
			return true;

		default:
			return false;

		}
	}


	public void goBack() {
		// restoreState must have been called with a Bundle holding "previousActivity", because
		// getExtras returns null until then. The step set here is used later, by exit or by event
		// 12821.
		state.setStep(state.getExtras().getInt("previousActivity"));
		EventBusHelper.post(new EventMessage(12820));
	}


	public void exit() {
		goBack();
		// exit sets the step and dispatches it at once, instead of waiting for event 12821.
		dispatchStep();
	}


	public void restoreState(Bundle bundle) {
		state.setExtras(bundle);
	}


	public void checkBluetooth() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// Each check moves on to the next only when it passes. Bluetooth is checked, then Wi-Fi,
		// then the session state; a failed check shows its dialog and stops there.
		if (!adapter.isEnabled()) {
			view.showBluetoothDisabledDialog();
		} else {
			checkWifi();
		}
	}


	public void checkWifi() {
		WifiManager manager = (WifiManager) view.getApplicationContext().getSystemService(
				Context.WIFI_SERVICE);
		if (!manager.isWifiEnabled()) {
			view.showWifiDisabledDialog();
		} else {
			onWifiEnabled();
		}
	}


	private void onWifiEnabled() {
		if (CameraSession.getInstance().isConnected()) {
			// An existing session goes straight to 12818; otherwise 12816 is posted and the screen
			// waits for 12817.
			EventBusHelper.post(new EventMessage(12818));
		} else {
			EventBusHelper.post(new EventMessage(12816));
		}
		view.showBusyIndicator();
	}


	public void onEvent(EventMessage message) {
		switch (message.getCode()) {
		case 12817:
			// Marks the session connected before posting 12818, so a later onWifiEnabled takes the
			// connected path.
			CameraSession.getInstance().setConnected(true);
			EventBusHelper.post(new EventMessage(12818));
			break;
		case 12819:
			// the payload carries the device to connect to
			BleDevice dev = ((NetworkStatusMessages.DeviceEvent) message.getPayload()).getDevice();
			view.updateDevice(dev);
			break;
		case 12821:
			dispatchStep();
			break;
		}
	}


	private void dispatchStep() {
		int step = state.getStep();

		// Step codes other than these three post nothing.
		switch (step) {
		case 8192:
			EventBusHelper.post(new ActivityMessage(view, 8192, null));
			break;
		case 12288:
			EventBusHelper.post(new ActivityMessage(view, 12288, state.getExtras()));
			break;
		case 28672:
			CameraSession.getInstance().setDevice(device);
			EventBusHelper.post(new ActivityMessage(view, 28672,
					state.getExtras()));
			break;
		}
	}


	public HeaderDecoration.HeaderProvider createHeaderProvider(final ArrayList<BleDevice> paired, final ArrayList<BleDevice> available) {
		return new HeaderDecoration.HeaderProvider() {

			@Override
			public boolean isHeaderStart(int atPosition) {
				// Sections start at position 0 and at the paired count. With 2 paired devices,
				// headers start at 0 and 2; with none paired, both checks hit 0, so there is a
				// single header.
				if (atPosition == 0 || atPosition == getCount()) {
					return true;
				}
				return false;
			}


			@Override
			public CharSequence getHeaderTitle(int atPosition) {
				// Positions inside the paired range get the first title and all later positions
				// the second, matching how DeviceListAdapter orders its rows.
				if (atPosition < paired.size()) {
					return view.getResources().getString(R.string.connection_02_00);
				} else {
					return view.getResources().getString(R.string.connection_02_01);
				}
			}


			public int getCount() {
				return paired.size();
			}
		};

	}

}
