/*
 * Shows a fixed four-row settings list: title, description, privacy and resolution. Each row has
 * an icon, a string label and a detail text taken from one slot of a four-entry list. The setters
 * write a slot, and row clicks are reported by adapter position to an optional listener.
 */
package ui_Controller.UI_Broadcast.settings.list;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.medion.panorama360.R;

import java.util.ArrayList;

public class SettingsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public interface OnItemClickListener {
        void onItemClick(int pos);
    }

    /**
     * The whole row is the click target, because the listener is set on itemView.
     */
    private class SettingsViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener {
        ImageView iconView;
        TextView titleView;
        TextView detailView;
        ImageView arrowView;

        SettingsViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);

            iconView = (ImageView)itemView.findViewById(R.id.IV_settings_detail_item_titleIcon);
            titleView = (TextView)itemView.findViewById(R.id.TV_settings_detail_item_title);
            detailView = (TextView)itemView.findViewById(R.id.TV_settings_detail_item_detail);
            arrowView = (ImageView)itemView.findViewById(R.id.IV_settings_detail_item_nextArrow);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while the adapter is
            // updating, and that value is passed on as is.
            if (itemClickListener != null)
                itemClickListener.onItemClick(getAdapterPosition());
        }
    }

    /**
     * Slot 0 is the title, 1 the description, 2 the privacy and 3 the resolution. The constructor
     * fills all four with empty strings, so set never goes out of range and an unset row shows
     * blank text.
     */
    private ArrayList<String> titles = new ArrayList<>(4);
    private OnItemClickListener itemClickListener;

    public SettingsListAdapter() {
        for (int i = 0; i < 4; ++i)
            titles.add("");
    }

    public void setItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setTitle(String title) {
        titles.set(0, title);
        notifyDataSetChanged();
    }

    public void setDescription(String description) {
        titles.set(1, description);
        notifyDataSetChanged();
    }

    public void setPrivacy(String privacy) {
        titles.set(2, privacy);
        notifyDataSetChanged();
    }

    public void setResolution(String resolution) {
        // There is no notifyDataSetChanged call here. The new resolution appears only when row 3
        // is next bound, for example after another setter refreshes the list.
        titles.set(3, resolution);
    }

    @Override
    public int getItemCount() {
        // Fixed at 4 to match the slots. Changing the count also means changing the constructor
        // and the bind switch.
        return 4;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                                      .inflate(R.layout.ui_broadcast_settings_list_item, parent, false);
        return new SettingsViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof SettingsViewHolder) {
            SettingsViewHolder holder = (SettingsViewHolder)viewHolder;
            // Holders are recycled and row 3 hides its arrow, so the arrow is made visible first.
            // Without this, a reused holder could stay arrowless in another row.
            holder.arrowView.setVisibility(View.VISIBLE);
            switch (position) {
                case 0: {
                    holder.iconView.setImageResource(R.drawable.platform_title);
                    holder.titleView.setText(R.string.broadcast_04_01);
                    holder.detailView.setText(titles.get(0));
                }
                break;

                case 1: {
                    holder.iconView.setImageResource(R.drawable.platform_description);
                    holder.titleView.setText(R.string.broadcast_04_02);
                    holder.detailView.setText(titles.get(1));
                }
                break;

                case 2: {
                    holder.iconView.setImageResource(R.drawable.platform_privacy);
                    holder.titleView.setText(R.string.broadcast_04_03);
                    holder.detailView.setText(titles.get(2));
                }
                break;

                case 3: {
                    holder.iconView.setImageResource(R.drawable.platform_resolution);
                    holder.titleView.setText(R.string.broadcast_04_04);
                    holder.detailView.setText(titles.get(3));
                    // INVISIBLE keeps the arrow's space, so the detail text lines up with the rows
                    // above.
                    holder.arrowView.setVisibility(View.INVISIBLE);
                }
                break;
            }
        }
    }
}
