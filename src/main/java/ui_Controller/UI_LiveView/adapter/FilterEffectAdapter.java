/*
 * Feeds the effect menu nine filter rows from three parallel lists read by position: icon, label
 * and id, where each id equals its position. Binding marks the row whose id equals the adapter's
 * selected id and sets the label size. Ids 0 and 3 get calculated sizes, and every other row is
 * reset to the layout's size, which is captured on the first bind. selectedIndex turns the
 * selected id back into a position.
 */
package ui_Controller.UI_LiveView.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;

import com.medion.panorama360.R;

import GeneralFunction.text.TextSizeCalculator;

import java.util.ArrayList;

public class FilterEffectAdapter extends EffectMenuAdapter {

    /**
     * The three lists must stay the same length and order. The count comes from this list, so if
     * another list is shorter, get throws for the missing positions.
     */
    private ArrayList<Integer> filterIcons = new ArrayList<>();
    private ArrayList<Integer> filterLabels = new ArrayList<>();
    private ArrayList<Integer> filterIds = new ArrayList<>();
    /**
     * -1 means not yet captured. Once set, it holds pixels, since that is the unit getTextSize
     * returns.
     */
    private float defaultLabelSize = -1f;

    public FilterEffectAdapter() {

        // filter icons
        filterIcons.add(R.drawable.shooting_effectimage_filter_original);
        filterIcons.add(R.drawable.shooting_effectimage_filter_ueno);
        filterIcons.add(R.drawable.shooting_effectimage_filter_fairy);
        filterIcons.add(R.drawable.shooting_effectimage_filter_blacktea);
        filterIcons.add(R.drawable.shooting_effectimage_filter_nightingale);
        filterIcons.add(R.drawable.shooting_effectimage_filter_aqua);
        filterIcons.add(R.drawable.shooting_effectimage_filter_bronze);
        filterIcons.add(R.drawable.shooting_effectimage_filter_b_and_w);
        filterIcons.add(R.drawable.shooting_effectimage_filter_yogurt);

        // filter labels
        filterLabels.add(R.string.shooting_01_00);
        filterLabels.add(R.string.shooting_01_01);
        filterLabels.add(R.string.shooting_01_02);
        filterLabels.add(R.string.shooting_01_03);
        filterLabels.add(R.string.shooting_01_04);
        filterLabels.add(R.string.shooting_01_05);
        filterLabels.add(R.string.shooting_01_06);
        filterLabels.add(R.string.shooting_01_07);
        filterLabels.add(R.string.shooting_01_08);

        // map idx to filter id
        filterIds.add(0);
        filterIds.add(1);
        filterIds.add(2);
        filterIds.add(3);
        filterIds.add(4);
        filterIds.add(5);
        filterIds.add(6);
        filterIds.add(7);
        filterIds.add(8);

        // Stable ids let clicks report the filter id, and let the selection be compared by id
        // rather than by position.
        setHasStableIds(true);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        EffectMenuAdapter.ItemViewHolder vh = (EffectMenuAdapter.ItemViewHolder) holder;

        // The int selection is widened to long for this compare, so -1 marks no row.
        if (getItemId(position) == getSelected()) {
            vh.checkedView.setImageResource(R.drawable.seleted_border);
        } else {
            // Resource 0 clears any marker a recycled holder kept from a selected row.
            vh.checkedView.setImageResource(0);
        }

        // Ids 0 and 3 get their label size from a calculator based on 10. Id 0 has a minimum of 8
        // (0.8 × 10) and id 3 a maximum of 8. Other rows get the layout's default size back.
        if (defaultLabelSize < 0) {
            // The first bind gets a freshly inflated holder, so this is the layout's own size.
            defaultLabelSize = vh.labelView.getTextSize();
        }
        if (getItemId(position) == 0) {
            int MAX = 10;
            TextSizeCalculator sizeCalculator = new TextSizeCalculator(MAX).setMinimum((int) (0.8 * MAX));
            vh.labelView.setTextSize(sizeCalculator.getSize());
        } else if (getItemId(position) == 3) {
            int MAX = 10;
            TextSizeCalculator sizeCalculator = new TextSizeCalculator(MAX).setMaximum((int) (0.8 * MAX));
            vh.labelView.setTextSize(sizeCalculator.getSize());
        } else {
            // The pixel unit matches what getTextSize returned. This undoes a size a recycled
            // holder kept from row 0 or row 3.
            vh.labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultLabelSize);
        }

    }

    @Override
    public int getItemCount() {
        return filterIcons.size();
    }

    @Override
    public long getItemId(int position) {
        return filterIds.get(position);
    }

    @Override
    protected int iconFor(int position) {
        return filterIcons.get(position);
    }

    @Override
    protected int labelFor(int position) {
        return filterLabels.get(position);
    }

    public int selectedIndex() {
        // The int is boxed and matched with equals. For example, selected 3 gives index 3, while
        // -1 or an unknown id gives -1.
        return filterIds.indexOf(getSelected());
    }

}
