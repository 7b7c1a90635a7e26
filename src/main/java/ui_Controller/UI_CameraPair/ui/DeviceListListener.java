package ui_Controller.UI_CameraPair.ui;

/**
 * Receives row clicks by position and unpair taps by device address.
 */
public interface DeviceListListener {

	public void onPositionClick(int position);

	public void onAddressClick(String address);

}
