/*
 * Shows access points as rows, each with its SSID and a signal icon chosen from encryption type
 * and signal strength. setApList sorts the given list in place by ApInfo's natural ordering, keeps
 * it, logs each entry and redraws. Tapping a row reports its adapter position to the item click
 * listener, which the scan page uses to index the same list.
 */
package ui_Controller.UI_Broadcast.wifi.scan.presenter;

import app.log.Logger;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.medion.panorama360.R;

import java.util.ArrayList;
import java.util.Collections;

import app.ability.network.wifi.model.ApInfo;
import ui_Controller.UI_Broadcast.wifi.scan.listener.ItemClickListener;

public class WifiListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Replaced by setApList; starts empty, so getItemCount is 0 before the first result.
     */
    private ArrayList<ApInfo> apList = new ArrayList<>();
    private ItemClickListener itemClickListener;
    /**
     * Compared with signalStrength by strict greater-than: above -67 gets the strongest icon,
     * above -70 the middle one, anything else the weakest.
     */
    private static int goodThreshold = -67;
    private static int fairThreshold = -70;
    private static int poorThreshold = -80;

    public void setItemClickListener(ItemClickListener l) {
        itemClickListener = l;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                         int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // This adapter does not override getItemViewType, whose default is 0, so rows use the item
        // layout; type 1 builds a header holder and any other type throws.
        if (viewType == 1) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.wifi_list_header_layout, parent, false);
            viewHolder = new HeaderViewHolder(v);
        }else if(viewType == 0) {
            View v2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.wifi_list_item_layout, parent, false);
            viewHolder = new ItemViewHolder(v2);
        }else {
            throw new RuntimeException("there is no type that matches the type "
                    + viewType + " + make sure your using types correctly");
        }
        return viewHolder;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast to ItemViewHolder matches the item-only view type produced in
        // onCreateViewHolder.
        ApInfo apInfo = apList.get(position);
        ((ItemViewHolder)holder).nameText.setText(apInfo.ssid);
        ((ItemViewHolder)holder).signalIcon.setImageResource(signalIcon(apInfo.encryptionType, apInfo.signalStrength));
    }

    // encryption types 0 and 1 use the first icon set, all others the second
    private int signalIcon(int encryptionType, int signalStrength) {
        switch (encryptionType) {
            case 0:
            case 1:
                // Example: strength -68 is not above -67 but is above -70, so it gets icon_wifi_2
                // here or icon_wifi_5 in the default branch; -70 itself falls to the weakest icon.
                return signalStrength > goodThreshold ? R.drawable.icon_wifi_3 :
                        signalStrength > fairThreshold ? R.drawable.icon_wifi_2 : R.drawable.icon_wifi_1;
            default:
                return signalStrength > goodThreshold ? R.drawable.icon_wifi_6 :
                        signalStrength > fairThreshold ? R.drawable.icon_wifi_5 : R.drawable.icon_wifi_4;
        }
    }

    @Override
    public int getItemCount() {
        return apList.size();
    }

    public void setApList(ArrayList<ApInfo> apList) {
        // Sorts the caller's list itself rather than a copy, so the scan page's reference sees the
        // same order; this needs ApInfo to be comparable and the list to be non-null.
        Collections.sort(apList);
        this.apList = apList;

        for (ApInfo ap_info_ : this.apList) {
            Logger.log("[Scan Wifi] ap_info: " + ap_info_.ssid, Logger.MISC);
            Logger.log("[Scan Wifi] ap_info: " + ap_info_.signalStrength, Logger.MISC);
            Logger.log("[Scan Wifi] ap_info: " + ap_info_.encryptionType, Logger.MISC);
        }
        // A full refresh, since the whole list may have been replaced and reordered.
        notifyDataSetChanged();
    }

    /**
     * Holds the header row's title view; created only for view type 1.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView headerName;
        public HeaderViewHolder(View itemView) {
            super(itemView);
            headerName = (TextView)itemView.findViewById(R.id.TV_headerName);
        }
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView nameText;
        ImageButton signalIcon;
        public ItemViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView)itemView.findViewById(R.id.TV_wifiListItemName);
            signalIcon = (ImageButton)itemView.findViewById(R.id.IB_signal);

            // The holder listens for taps on its whole row.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition gives the row's current index in apList, which the listener uses
            // to look up the ApInfo.
            if(itemClickListener != null)
                itemClickListener.onItemClick(getAdapterPosition());
        }
    }

}
