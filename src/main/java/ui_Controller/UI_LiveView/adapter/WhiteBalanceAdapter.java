/*
 * Feeds the effect menu five white-balance rows from parallel icon, id and label lists read by
 * position, and marks the row whose id equals the selected id.
 */
package ui_Controller.UI_LiveView.adapter;

import android.support.v7.widget.RecyclerView;

import com.medion.panorama360.R;

import java.util.ArrayList;

public class WhiteBalanceAdapter extends EffectMenuAdapter {

    private ArrayList<Integer> wbIcons = new ArrayList<>();
    /**
     * Ids run one above positions: position 0 is id 1. Marking the third row therefore takes
     * setSelected(3), and the default of -1 marks none.
     */
    private ArrayList<Integer> wbIds = new ArrayList<>();
    private ArrayList<Integer> wbLabels = new ArrayList<>();

    public WhiteBalanceAdapter() {

        // white balance icons
        wbIcons.add(R.drawable.shooting_effectimage_wb_awb);
        wbIcons.add(R.drawable.shooting_effectimage_wb_daylight);
        wbIcons.add(R.drawable.shooting_effectimage_wb_cloudy);
        wbIcons.add(R.drawable.shooting_effectimage_wb_tungsten);
        wbIcons.add(R.drawable.shooting_effectimage_wb_fluorescent);

        // idx to id
        wbIds.add(1);
        wbIds.add(2);
        wbIds.add(3);
        wbIds.add(4);
        wbIds.add(5);

        // white balance labels
        wbLabels.add(R.string.gallery_06_00);
        wbLabels.add(R.string.gallery_06_01);
        wbLabels.add(R.string.gallery_06_02);
        wbLabels.add(R.string.gallery_06_03);
        wbLabels.add(R.string.gallery_06_04);

        // Clicks report these ids through getItemId, so they must be stable.
        setHasStableIds(true);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        EffectMenuAdapter.ItemViewHolder vh = (EffectMenuAdapter.ItemViewHolder) holder;

        if (getItemId(position) == getSelected()) {
            vh.checkedView.setImageResource(R.drawable.seleted_border);
        } else {
            // Clears any marker a recycled holder kept from a selected row.
            vh.checkedView.setImageResource(0);
        }

    }

    @Override
    public int getItemCount() {
        // All three lists must stay the same length, because the count comes from the icons alone.
        return wbIcons.size();
    }

    @Override
    public long getItemId(int position) {
        return wbIds.get(position);
    }

    @Override
    protected int iconFor(int position) {
        return wbIcons.get(position);
    }

    @Override
    protected int labelFor(int position) {
        return wbLabels.get(position);
    }
}
