/*
 * Supplies the picker's icons: each item is a drawable resource id shown in an ImageView, and
 * tapping an icon smooth-scrolls the owning RecyclerView to that item's position. A single
 * selectable flag switches every bound icon between full alpha with a click handler and half alpha
 * with none. setSelectable rebinds all rows, so the switch takes effect at once.
 */
package ui_Controller.UI_LiveView.View.ShootingModePicker;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.medion.panorama360.R;

import java.util.List;

public class ShootingModeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Finds the item's ImageView by id once, so each later bind only swaps the image.
     */
    protected class ItemViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;

        public ItemViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.pickerIcon);
        }
    }

    private Context context;
    private List<Integer> items;
    private RecyclerView recyclerView;
    private boolean selectable = true;

    public ShootingModeAdapter(Context context, List<Integer> items, RecyclerView recyclerView) {
        this.context = context;
        this.items = items;
        this.recyclerView = recyclerView;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder is the only holder factory here.
        bindHolder((ItemViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public ItemViewHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context)
                .inflate(R.layout.shooting_mode_item, parent, false);
        return new ItemViewHolder(v);
    }

    public void bindHolder(ItemViewHolder holder, final int position) {
        holder.icon.setImageResource(items.get(position));
        if(selectable) {
            holder.icon.setAlpha(1f);
            holder.icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Scrolls rather than selecting directly: once the scroll settles with this
                    // item centred, the layout manager reports it as the selection.
                    if(recyclerView != null)
                        recyclerView.smoothScrollToPosition(position);
                }
            });
        }
        else {
            // Unselectable icons are drawn at half alpha and have their click listener cleared.
            holder.icon.setAlpha(0.5f);
            holder.icon.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Calls notifyDataSetChanged() after the flag changes, so the new value also reaches views that are already
     * bound.
     */
    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
        notifyDataSetChanged();
    }
}
