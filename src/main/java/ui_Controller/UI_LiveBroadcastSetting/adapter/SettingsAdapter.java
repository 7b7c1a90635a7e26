/*
 * Renders broadcast setting entries as list rows, choosing a detail layout or a radio layout from
 * each entry's type. The item list passed in by the caller is shared, and a new row is built from
 * it on every getView call. selectRadioItem checks one row and unchecks all the others, both in
 * the views and in the models, so a row rebuilt later shows the same state.
 */
package ui_Controller.UI_LiveBroadcastSetting.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.medion.panorama360.R;

import java.util.ArrayList;

import ui_Controller.UI_LiveBroadcastSetting.model.BroadcastItem;
import ui_Controller.UI_LiveBroadcastSetting.model.DetailItem;
import ui_Controller.UI_LiveBroadcastSetting.model.RadioItem;

public class SettingsAdapter extends BaseAdapter {
    private Activity activity;
    /**
     * Held by reference, so changes the caller makes to this list show up on the next getCount or
     * getView.
     */
    private ArrayList<BroadcastItem> items = null;
    private int selectedIndex = 0;

    public SettingsAdapter(Activity activity, ArrayList<BroadcastItem> broadcastItems) {
        this.activity = activity;
        this.items = broadcastItems;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every position reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is never reused, so each call inflates a new row and the row's state comes
        // only from the item models.
        return this.createItemView(position);
    }

    private View createItemView(int position) {
        ViewHolder viewHolder = new ViewHolder();
        View transformedView = null;
        // type 0 is a detail item, type 4 a radio item
        switch (this.items.get(position).getType()) {
            case 0:
                transformedView = LayoutInflater.from(this.activity).inflate(R.layout.settings_detail_item, null);
                viewHolder.titleView = (TextView) transformedView.findViewById(R.id.TV_settings_detail_item_title);
                viewHolder.titleView.setText(this.activity.getString(this.items.get(position).getTitleId()));
                viewHolder.titleView.setTextColor(this.activity.getColor(R.color.black));
                viewHolder.detailView = (TextView) transformedView.findViewById(R.id.TV_settings_detail_item_detail);
                // These casts need type 0 entries to be DetailItem instances. A null text falls
                // back to the string resource id, while any non-null text, even an empty one, is
                // shown as is.
                if (((DetailItem) this.items.get(position)).getText() == null) {
                    viewHolder.detailView.setText(this.activity.getString(((DetailItem) this.items.get(position)).getTextResId()));
                } else {
                    viewHolder.detailView.setText(((DetailItem) this.items.get(position)).getText());
                }
                viewHolder.arrowView = (ImageView) transformedView.findViewById(R.id.IV_settings_detail_item_nextArrow);
                viewHolder.arrowView.setImageResource(R.drawable.setup_arrow);
                break;
            case 4:
                transformedView = LayoutInflater.from(this.activity).inflate(R.layout.settings_radio_item, null);
                viewHolder.titleView = (TextView) transformedView.findViewById(R.id.TV_settings_radio_item_title);
                viewHolder.titleView.setText(this.activity.getString(this.items.get(position).getTitleId()));
                viewHolder.titleView.setTextColor(this.activity.getColor(R.color.black));
                viewHolder.radioView = (RadioButton) transformedView.findViewById(R.id.RB_settings_radio_item_radio);
                // These casts need type 4 entries to be RadioItem instances, and the radio's
                // checked state is read from the model's selected flag.
                viewHolder.radioView.setChecked(((RadioItem)this.items.get(position)).isSelected());
                break;
            default:
                break;
        }

        // The holder is only attached as a tag, and nothing in this class reads it back.
        transformedView.setTag(viewHolder);
        return transformedView;
    }

    /**
     * Requires every item to be a RadioItem and container to hold a child view at every index
     * other than position. For three items and position 1, children 0 and 2 are unchecked and v's
     * radio is checked. The model flags become false, true, false, which matches what a rebuilt
     * row will show.
     */
    public void selectRadioItem(int position, View v, ViewGroup container) {

        RadioButton radioButton;
        for (int i = 0; i < this.getCount(); i++) {
            if (i == position) {
                radioButton = (RadioButton) v.findViewById(R.id.RB_settings_radio_item_radio);
                radioButton.setChecked(true);
                ((RadioItem)this.items.get(position)).setSelected(true);
            } else {
                RadioButton cursorButton = (RadioButton) container.getChildAt(i)
                        .findViewById(R.id.RB_settings_radio_item_radio);
                cursorButton.setChecked(false);
                ((RadioItem)this.items.get(i)).setSelected(false);
            }
        }

    }

    private class ViewHolder {
        TextView titleView;
        TextView detailView;
        ImageView arrowView;
        RadioButton radioView;
    }
}
