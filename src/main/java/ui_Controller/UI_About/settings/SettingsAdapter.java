/*
 * Builds the rows of a settings list from MenuItem entries. Each item's type picks the row layout,
 * and its id names the string resource used as the label. The constructor fixes one text size for
 * all rows from the screen width. getView inflates a fresh row on every call through
 * createItemView and stores a ViewHolder as the row's tag.
 */
package ui_Controller.UI_About.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.medion.panorama360.R;

import GeneralFunction.display.ScreenAdapter;
import ui_Controller.UI_About.menu.item.MenuItem;

import java.util.ArrayList;

public class SettingsAdapter extends BaseAdapter
{
    private class ViewHolder
    {
        TextView title;
        ImageView arrow;
    }

    private Context context;
    private ArrayList<MenuItem> items;
    private float textSize = 0;

    public SettingsAdapter(Context context, ArrayList<MenuItem> items)
    {
        this.context = context;
        this.items = items;

        // One twenty-fifth of the screen width in pixels, by integer division: a 1080-pixel-wide
        // screen gives 43, which pxToSp then turns into the sp size used for every title.
        int yPixel = this.context.getResources().getDisplayMetrics().widthPixels / 25;
        textSize = ScreenAdapter.pxToSp(context, yPixel);
    }

    @Override
    public int getCount()
    {
        return this.items.size();
    }

    @Override
    public Object getItem(int i)
    {
        return this.items.get(i);
    }

    @Override
    public long getItemId(int i)
    {
        return 0;
    }

    @Override
    public int getItemViewType(int position)
    {
        return this.items.get(position).getType();
    }

    @Override
    public int getViewTypeCount()
    {
        // Row types are 2 and 3, so the count must cover 0 to 3.
        return 4;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup)
    {
        // The recycled view passed in is not reused; each call inflates a new row.
        return this.createItemView(i);
    }

    private View createItemView(int i)
    {
        View convertView = null;
        ViewHolder vh = new ViewHolder();

        // Type 2 rows use the layout with a next arrow and type 3 rows the plain layout; both give
        // the title the same colour and text size.
        switch (this.items.get(i).getType())
        {
            case 2:
            {
                convertView = LayoutInflater.from(this.context).inflate(R.layout.settings_next_item,null);

                vh.title = (TextView) convertView.findViewById(R.id.TV_settings_next_item_title);
                // getId is used as a string resource id, so it must name a string resource or
                // getString throws.
                vh.title.setText(this.context.getString(this.items.get(i).getId()));
                vh.title.setTextColor(0xff2b2b2b);
                vh.title.setTextSize(textSize);

                vh.arrow = (ImageView) convertView.findViewById(R.id.IV_settings_next_item_nextArrow);
                vh.arrow.setImageResource(R.drawable.setup_arrow);

                break;
            }
            case 3:
            {
                convertView = LayoutInflater.from(this.context).inflate(R.layout.settings_normal_item,null);

                vh.title = (TextView) convertView.findViewById(R.id.TV_settings_normal_item_title);
                vh.title.setText(this.context.getString(this.items.get(i).getId()));
                vh.title.setTextColor(0xff2b2b2b);
                vh.title.setTextSize(textSize);

                break;
            }
        }

        convertView.setTag(vh);

        return convertView;
    }

}
