/*
 * Shows Bluetooth devices in a RecyclerView, with paired devices first and available devices after
 * them. Device rows have a name, a status light, and an unpair button that is shown only on paired
 * rows. Row taps are reported to a DeviceListListener by adapter position, and unpair taps by
 * device address. setDevices replaces both lists and redraws the whole list.
 */
package ui_Controller.UI_CameraPair.ui;

import app.ble.device.model.BleDevice;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.medion.panorama360.R;

import java.util.ArrayList;
import java.util.Collections;

public class DeviceListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	/**
	 * Keeps the list passed to setDevices, not a copy, so later changes by the caller show up
	 * here.
	 */
	private ArrayList<BleDevice> pairedDevices = new ArrayList<BleDevice>();
	private ArrayList<BleDevice> availableDevices = new ArrayList<BleDevice>();
	private DeviceListListener listener;


	public void setListener(DeviceListListener l) {
		listener = l;
	}


	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Type 1 inflates the header layout, and type 0 inflates the device row. getItemViewType
		// is not overridden, so RecyclerView asks for type 0.
		if (viewType == 1) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ble_list_header_layout, parent, false);
			return new HeaderViewHolder(view);
		} else if (viewType == 0) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ble_list_item_layout, parent, false);
			return new DeviceViewHolder(view);
		} else {
			throw new RuntimeException("there is no type that matches the type " + viewType
					+ " + make sure your using types correctly");
		}

	}


	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

		if (holder instanceof DeviceViewHolder) {
			final BleDevice element;
			DeviceViewHolder groupHolder;
			// Positions below the paired count map straight into pairedDevices. Later positions
			// are shifted by that count: with 2 paired and 3 available, position 3 reads
			// availableDevices index 1.
			if (position < pairedDevices.size()) {
				element = pairedDevices.get(position);
				groupHolder = (DeviceViewHolder) holder;
				groupHolder.nameView.setText(element.name);
				groupHolder.unpairButton.setVisibility(View.VISIBLE);

				// The listener captures this row's device, so a rebound holder gets a fresh
				// listener with its new address.
				View.OnClickListener l = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// setListener must run before the button can be tapped.
						listener.onAddressClick(element.address);
					}
				};

				groupHolder.unpairButton.setOnClickListener(l);
			} else {
				element = availableDevices.get(position - pairedDevices.size());
				groupHolder = (DeviceViewHolder) holder;
				groupHolder.nameView.setText(element.name);
				// INVISIBLE rather than GONE keeps the button's space, so paired and available
				// rows line up.
				groupHolder.unpairButton.setVisibility(View.INVISIBLE);

			}
			// red light for operation codes 17 to 23 except 21, green otherwise
			if (element.status.operation > 16 && element.status.operation < 24
					&& element.status.operation != 21) {
				groupHolder.statusIcon.setImageResource(R.drawable.connection_status_red);
			} else {
				groupHolder.statusIcon.setImageResource(R.drawable.connection_status_green);
			}
		}

	}


	@Override
	public int getItemCount() {
		// Headers are not counted, because HeaderDecoration draws them over the rows.
		return pairedDevices.size() + availableDevices.size();
	}


	public void setDevices(ArrayList<BleDevice> paired, ArrayList<BleDevice> available) {
		// Both lists are sorted in place, so the caller's lists are reordered too and BleDevice
		// must be Comparable.
		Collections.sort(paired);
		Collections.sort(available);
		pairedDevices = paired;
		availableDevices = available;
		notifyDataSetChanged();
	}


	private class HeaderViewHolder extends RecyclerView.ViewHolder {
		TextView headerName;


		public HeaderViewHolder(View itemView) {
			super(itemView);
			headerName = (TextView) itemView.findViewById(R.id.TV_headerName);
		}
	}

	private class DeviceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		TextView nameView;
		ImageButton unpairButton;
		ImageView statusIcon;


		public DeviceViewHolder(View itemView) {
			super(itemView);
			nameView = (TextView) itemView.findViewById(R.id.TV_bleListItemName);
			unpairButton = (ImageButton) itemView.findViewById(R.id.IB_unpair);
			statusIcon = (ImageView) itemView.findViewById(R.id.IV_busy_light);
			itemView.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			if (listener != null) {
				// getAdapterPosition spans both lists, so the receiver must subtract the paired
				// count to index the available devices.
				listener.onPositionClick(getAdapterPosition());
			}
		}

	}
}
