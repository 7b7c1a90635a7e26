/*
 * Base adapter for a RecyclerView menu of effect rows, each inflated from one layout that holds an
 * icon, a label and a checked-marker image. Subclasses supply the row count, the item ids and the
 * icon and label resource ids for each position. Binding here fills the icon and label, and
 * subclasses draw the marker. A row click reports the adapter position and the row's item id to
 * the registered listener. The selection is kept as an item id, and changing it rebinds every row.
 */
package ui_Controller.UI_LiveView.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.medion.panorama360.R;

public abstract class EffectMenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private OnItemClickListener listener;
    /**
     * Holds an item id, not a position. The default of -1 matches none of the ids the subclasses
     * here return, so no row is marked.
     */
    private int selected = -1;

    public interface OnItemClickListener {
        void onItemClick(int position, int id);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_effectmenu_item, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder vh = (ItemViewHolder) holder;
        vh.iconView.setImageResource(iconFor(position));
        // A label id of 0 means no label, and the text view is then left as it is.
        if (labelFor(position) != 0) {
            vh.labelView.setText(labelFor(position));
        }
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView checkedView, iconView;
        TextView labelView;

        ItemViewHolder(View view) {
            super(view);
            iconView = (ImageView) view.findViewById(R.id.item_img);
            labelView = (TextView) view.findViewById(R.id.item_tv);
            checkedView = (ImageView) view.findViewById(R.id.checked_img);

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(getAdapterPosition(), (int) getItemId());
            }
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
        // Rebinds every row so that both the old and the new selection redraw their marker.
        notifyDataSetChanged();
    }

    protected abstract int iconFor(int position);

    protected abstract int labelFor(int position);

}
