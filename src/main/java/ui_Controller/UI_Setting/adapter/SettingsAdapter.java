/*
 * Builds the rows of the settings list, choosing one of four layouts from each item's getMax
 * value: 0 is an icon, title, detail text and arrow; 1 is an icon with a labelled switch; 2 is an
 * icon, title and arrow; 3 is an icon and title. Colors and the switch's enabled state depend on
 * the unlocked flag and on each item's isLocked. unlocked is read at construction from
 * AbilityInterface.isWifiOrWfdConnected() and can be changed with setUnlocked. Switch changes go
 * through a cached CheckedListener per item, which updates the item and reports to a listener
 * shared by all instances. Every getView call inflates a new row.
 */
package ui_Controller.UI_Setting.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import app.ability.AbilityInterface;

import com.medion.panorama360.R;

import ui_Controller.UI_Setting.setting.model.SettingItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SettingsAdapter extends BaseAdapter
{
    private Context context;
    private ArrayList<SettingItem> items;
    /**
     * When true, every row gets the first color set and every switch is enabled, whatever isLocked
     * says. Call refresh after setUnlocked so rows already on screen change.
     */
    private boolean unlocked = false;
    /**
     * Set once here: the screen width in pixels divided by 25 with integer division, then
     * converted to sp. For example, 1080 px wide gives 43 px before the conversion.
     */
    private float textSize = 0;
    /**
     * Static, so whichever listener was set last, by any SettingsAdapter, receives switch changes
     * from the rows of every instance. CheckedListener calls it directly, so it must be set before
     * any switch is toggled.
     */
    private static OnValueChangedListener listener;

    public interface OnValueChangedListener
    {
        void onValueChanged(int action, boolean isOn);
    }

    public SettingsAdapter(Context context, ArrayList<SettingItem> items)
    {
        this.context = context;
        this.items = items;
        this.unlocked = AbilityInterface.getInstance().isWifiOrWfdConnected();
        textSize = GeneralFunction.display.ScreenAdapter.pxToSp(context, context.getResources().getDisplayMetrics().widthPixels / 25);
    }

    public void setUnlocked(boolean unlocked)
    {
        this.unlocked = unlocked;
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public Object getItem(int position)
    {
        return items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public int getItemViewType(int position)
    {
        // The view type is the row kind, which must lie in 0 to 3 to fit getViewTypeCount.
        return items.get(position).getMax();
    }

    @Override
    public int getViewTypeCount()
    {
        // Row types 0 to 3, as in buildView.
        return 4;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // convertView is ignored; each call inflates and binds a new row.
        return buildView(position);
    }

    private View buildView(int position)
    {
        View view = null;
        ViewHolder holder = new ViewHolder();

        // getMax picks the layout, getType supplies the icon drawable resource and getMin the
        // title string resource.
        switch (items.get(position).getMax())
        {
            case 0:
                view = LayoutInflater.from(context).inflate(R.layout.settings_detail_item_icon, null);

                holder.icon = (ImageView) view.findViewById(R.id.IV_settings_detail_item_icon);
                holder.icon.setImageResource(items.get(position).getType());
                holder.icon.setColorFilter(Color.parseColor(getIconColor(position)));

                holder.title = (TextView) view.findViewById(R.id.TV_settings_detail_item_title);
                holder.title.setText(context.getString(items.get(position).getMin()));
                holder.title.setTextColor(getTitleColor(position));
                holder.title.setTextSize(textSize);

                holder.detail = (TextView) view.findViewById(R.id.TV_settings_detail_item_detail);
                // The detail line shows the string resource stored in getSelectedValue.
                holder.detail.setText(context.getString(items.get(position).getSelectedValue()));
                holder.detail.setTextColor(getDetailColor(position));
                holder.detail.setTextSize(textSize);

                holder.arrow = (ImageView) view.findViewById(R.id.IV_settings_detail_item_nextArrow);
                holder.arrow.setImageResource(R.drawable.setup_arrow);
                break;

            case 1:                 //switch
                view = LayoutInflater.from(context).inflate(R.layout.settings_switch_item_icon, null);

                holder.icon = (ImageView) view.findViewById(R.id.IV_settings_switch_item_icon);
                holder.icon.setImageResource(items.get(position).getType());
                holder.icon.setColorFilter(Color.parseColor(getIconColor(position)));

                holder.toggle = (Switch) view.findViewById(R.id.SW_settings_switch_item_title);
                holder.toggle.setText(context.getString(items.get(position).getMin()));
                holder.toggle.setTextColor(getTitleColor(position));
                holder.toggle.setTextSize(textSize);
                // Only an index of 0 shows the switch as on.
                holder.toggle.setChecked(isOn(items.get(position).getIndex()));
                // Attached after setChecked, so the initial binding does not fire the listener.
                holder.toggle.setOnCheckedChangeListener(CheckedListener.getInstance(items.get(position)));

                // While locked, only items whose isLocked is true keep an enabled switch; once
                // unlocked, all switches are enabled.
                if(!unlocked)
                {
                    if(items.get(position).isLocked())
                        holder.toggle.setEnabled(true);
                    else
                        holder.toggle.setEnabled(false);
                }
                else
                {
                    holder.toggle.setEnabled(true);
                }
                break;

            case 2:
                view = LayoutInflater.from(context).inflate(R.layout.settings_next_item_icon, null);

                holder.icon = (ImageView) view.findViewById(R.id.IV_settings_next_item_icon);
                holder.icon.setImageResource(items.get(position).getType());
                holder.icon.setColorFilter(Color.parseColor(getIconColor(position)));

                holder.title = (TextView) view.findViewById(R.id.TV_settings_next_item_title);
                holder.title.setText(context.getString(items.get(position).getMin()));
                holder.title.setTextColor(getTitleColor(position));
                holder.title.setTextSize(textSize);

                holder.arrow = (ImageView) view.findViewById(R.id.IV_settings_next_item_nextArrow);
                holder.arrow.setImageResource(R.drawable.setup_arrow);
                break;

            case 3:
                view= LayoutInflater.from(context).inflate(R.layout.settings_normal_item_icon, null);

                holder.icon = (ImageView) view.findViewById(R.id.IV_settings_normal_item_icon);
                holder.icon.setImageResource(items.get(position).getType());
                holder.icon.setColorFilter(Color.parseColor(getIconColor(position)));

                holder.title = (TextView) view.findViewById(R.id.TV_settings_normal_item_title);
                holder.title.setText(context.getString(items.get(position).getMin()));
                holder.title.setTextSize(textSize);

                holder.title.setTextColor(getTitleColor(position));
                break;

            default:
                break;
        }
        // Only getMax values 0 to 3 inflate a row; for any other value, view is still null at this
        // point.
        view.setTag(holder);
        return view;
    }

    /**
     * Same rule as getTitleColor and getDetailColor: the first color when unlocked or when the
     * item's isLocked is true, otherwise the second.
     */
    private String getIconColor(int position)
    {
        if(unlocked||items.get(position).isLocked())
            return "#28A7E1";
        else
            return "#E2E2E2";
    }

    private int getTitleColor(int position)
    {
        if(unlocked||items.get(position).isLocked())
            return 0xFF2B2B2B;
        else
            return 0xFFC0C0C0;
    }

    private int getDetailColor(int position)
    {
        if(unlocked||items.get(position).isLocked())
            return 0xFFB7B7B7;
        else
            return 0xFFC0C0C0;
    }

    /**
     * Receives an item's index. Returns true only for 0.
     */
    private Boolean isOn(int index)
    {
        return index == 0;
    }

    /**
     * Ties a switch to its SettingItem so toggling writes back to that item.
     */
    private static class CheckedListener implements CompoundButton.OnCheckedChangeListener
    {
        private SettingItem item;
        /**
         * Static map keyed by SettingItem, so the same item object gets the same listener across
         * rebuilds and across adapters. Keys follow SettingItem's equals and hashCode, and nothing
         * removes entries.
         */
        private static Map<SettingItem, CheckedListener> cache = new HashMap<SettingItem, CheckedListener>();

        private CheckedListener(SettingItem item)
        {
            this.item = item;
        }

        public static CheckedListener getInstance(SettingItem item)
        {
            CheckedListener listener = cache.get(item);
            if (listener == null)
            {
                listener = new CheckedListener(item);
                cache.put(item, listener);
            }
            return listener;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            item.setIndex(isChecked ? 1 : 0);
            // Passes the item's getCurrent value as the action, together with the new checked
            // state.
            listener.onValueChanged(item.getCurrent(), isChecked);
        }
    }

    private class ViewHolder
    {
        ImageView icon;
        TextView title;
        TextView detail;
        ImageView arrow;
        Switch toggle;
    }

    public void refresh()
    {
        // Makes the list call getView again, which rebuilds every shown row with the current
        // unlocked state and item values.
        notifyDataSetChanged();
    }

    public void setValueChangedListener(OnValueChangedListener listener)
    {
        // Assigns the static field, which replaces the listener for every SettingsAdapter
        // instance.
        this.listener = listener;
    }
}
