package ui_Controller.UI_Broadcast.wifi.scan.listener;

/**
 * Receives the adapter position of the tapped access-point row.
 */
public interface ItemClickListener {
    void onItemClick(int position);
}
