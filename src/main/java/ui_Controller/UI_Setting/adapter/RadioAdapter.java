/*
 * Backs a single-choice list in which each row shows an item's title string resource (getMin) and
 * a radio button checked from the item's enabled flag. getView inflates a new row or rebinds a
 * recycled one. selectItem is called with the tapped row and its list; it enables only that item,
 * unchecks the other visible rows and notifies the optional listener. The items list is held by
 * reference, so selection changes are written into the caller's own SettingItem objects.
 */
package ui_Controller.UI_Setting.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.medion.panorama360.R;

import java.util.ArrayList;

import ui_Controller.UI_Setting.setting.model.SettingItem;

public class RadioAdapter extends BaseAdapter
{
    private Context context;
    /**
     * selectItem writes enabled flags into these objects, so the selection stays in the list the
     * caller passed in.
     */
    private ArrayList<SettingItem> items;
    /**
     * Optional; while null, selectItem only updates rows and items.
     */
    private OnRadioSelectedListener listener = null;

    public interface OnRadioSelectedListener
    {
        void onRadioSelected(int position);
    }

    public RadioAdapter(Context context, ArrayList<SettingItem> items)
    {
        this.context = context;
        this.items = items;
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
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view;
        // A new view is bound to its item in buildView; a passed-in convertView is bound here.
        if (convertView == null)
        {
            view = buildView(position);
        }
        else
        {
            view = convertView;
            // The holder tagged in buildView lets a recycled row be rebound without looking its
            // views up again.
            ViewHolder holder = (ViewHolder) view.getTag();
            holder.title.setText(context.getString(items.get(position).getMin()));
            holder.radio.setChecked(items.get(position).isEnabled());
        }
        return view;
    }

    private View buildView(int position)
    {
        ViewHolder holder = new ViewHolder();

        View view = LayoutInflater.from(context).inflate(R.layout.settings_radio_item, null);

        holder.title = (TextView) view.findViewById(R.id.TV_settings_radio_item_title);
        holder.title.setText(context.getString(items.get(position).getMin()));


        holder.radio = (RadioButton) view.findViewById(R.id.RB_settings_radio_item_radio);
        holder.radio.setChecked(items.get(position).isEnabled());

        view.setTag(holder);
        return view;
    }

    /**
     * view is the tapped row. Every other position i is looked up among the rows shown; a row not
     * shown is bound from its item when it is shown.
     */
    public void selectItem(int position, View view, ViewGroup parent)
    {
        // Walks every item, not just visible rows, so the enabled flags of off-screen items are
        // cleared too.
        for (int i=0;i<getCount();i++)
        {
            if (i == position)
            {
                ((RadioButton) view.findViewById(R.id.RB_settings_radio_item_radio)).setChecked(true);
                items.get(position).setEnabled(true);
                // Fires inside the loop, so items after this position are still unchanged when the
                // listener runs.
                if(listener != null) listener.onRadioSelected(position);
            }
            else
            {
                // Turns an adapter position into a child index: with first visible position 5,
                // item 7 is child 2. An off-screen position gives an out-of-range index, for which
                // getChildAt returns null.
                View child = parent.getChildAt(i - ((AdapterView<?>) parent).getFirstVisiblePosition());
                if (child != null) ((RadioButton) child.findViewById(R.id.RB_settings_radio_item_radio)).setChecked(false);
                items.get(i).setEnabled(false);
            }
        }
    }

    public void setListener(OnRadioSelectedListener listener)
    {
        this.listener = listener;
    }

    private class ViewHolder
    {
        TextView title;
        RadioButton radio;
    }
}
