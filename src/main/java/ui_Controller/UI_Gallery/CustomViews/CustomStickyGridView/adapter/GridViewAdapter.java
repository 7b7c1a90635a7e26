/*
 * Lays out a gallery as a grid with sticky date headers. buildItems turns each FileDate into one
 * section: its header state goes into headers, its Groups become GalleryItem entries tagged with
 * that section index, and gridPositionMap records which item each grid cell belongs to.
 * getHeaderView and getView bind cells on demand. Bound item holders are kept in holderMap so
 * refreshGroup can reload one thumbnail later, and header views are kept in headerIndexByHash so a
 * long press can find its section. Selection lives in each item's selected flag, and the selection
 * methods keep each header's active flag in step with whether its section's items are all
 * selected.
 */
package ui_Controller.UI_Gallery.CustomViews.CustomStickyGridView.adapter;

import GeneralFunction.GreenDAO.FileDate;
import GeneralFunction.GreenDAO.Gallery;
import GeneralFunction.GreenDAO.Group;
import GeneralFunction.GreenDAO.MediaFile;
import GeneralFunction.ImageLoader;
import GeneralFunction.Logger;
import GeneralFunction.events.EventBusHelper;
import GeneralFunction.events.EventMessage;
import GeneralFunction.file.FileUtils;
import GeneralFunction.display.ScreenAdapter;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.medion.panorama360.R;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import ui_Controller.UI_Gallery.CustomViews.CustomStickyGridView.View.CustomStickyGridHeadersGridView;
import ui_Controller.UI_Gallery.CustomViews.CustomStickyGridView.model.GalleryIcons;
import ui_Controller.UI_Gallery.CustomViews.CustomStickyGridView.model.GalleryItem;
import ui_Controller.UI_Gallery.CustomViews.CustomStickyGridView.model.HeaderHolder;
import ui_Controller.UI_Gallery.CustomViews.CustomStickyGridView.model.ItemHolder;
import ui_Controller.UI_Gallery.CustomViews.CustomStickyGridView.model.StickyState;
import ui_Controller.settings.GallerySelection;

/**
 * The header library groups items by the ids that getHeaderId returns and asks getHeaderView for
 * each group's header; getCount counts items only.
 */
public class GridViewAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter
{
    /**
     * Holds the current mode through setPosition/getPosition and also supplies the drawable
     * resource ids used for badges, checkboxes, loading and error images.
     */
    private GalleryIcons selectionState;

    /**
     * Grid column count; it sets the width of a header row and the padding in gridPositionMap, and
     * a value of 1 switches to the 1xn loading, error and phone checkbox drawables.
     */
    private int columns;
    /**
     * Cell image height in pixels; every badge size, margin and text size in getView is scaled
     * from it.
     */
    private int imageSize;
    /**
     * Notified by setMode; it is null until setModeListener is called, so the constructor's
     * setMode(0) reaches no listener.
     */
    private ModeListener modeListener;

    /**
     * Sends msg to Logger under this adapter's tag; level passes through unchanged (1 for an
     * unmapped grid cell, 2 for a failed image load).
     */
    private void logMessage(String msg, int level){
        Logger.log("GridViewAdapter",msg,level);
    }

    /**
     * Called on every setMode with the same mode number the adapter just stored.
     */
    public interface ModeListener {
        void onModeChanged(int mode);
    }

    /**
     * The owning grid; supplies context and resources, and is told to refresh its select count
     * after a header long press.
     */
    private CustomStickyGridHeadersGridView gridView;
    private LayoutInflater inflater;
    /**
     * One StickyState per FileDate in gallery order, so a section number is an index into this
     * list; active picks the selected header icon in mode 1.
     */
    private ArrayList<StickyState> headers;
    /**
     * Item position -> the holder getView last bound to it, kept one-to-one by putHolder so
     * refreshGroup can find the view showing a group; emptied by clear.
     */
    private HashMap<Integer,ItemHolder> holderMap;
    /**
     * Filled by getHeaderView with the restSpace view's hash and read back by longClickListener
     * with the pressed view's hash; a recycled header view overwrites its own entry with its new
     * section.
     */
    private HashMap<Integer, Integer> headerIndexByHash; // headerHash -> headerIndex

    /**
     * Maps grid cell number to item index, filled only by buildItems. Each section takes one
     * header row of one cell per column, then its items, then padding up to the row's end.
     */
    private HashMap<Integer, Integer> gridPositionMap;

    /**
     * Flat list of all groups, in date order and then group order; getView, selection and
     * holderMap all use indexes into it.
     */
    private ArrayList<GalleryItem> items;

    /**
     * Items and headers are built only here, so the gallery passed in is the adapter's only data;
     * a null gallery leaves the grid empty. The mode starts at 0, which hides checkboxes.
     */
    @SuppressLint("UseSparseArrays")
    public GridViewAdapter(CustomStickyGridHeadersGridView gridView, Gallery gallery, int imageSize, int columns )
    {
        this.gridView = gridView;
        this.imageSize = imageSize;
        this.columns = columns;

        inflater = LayoutInflater.from(gridView.getContext());

        headers = new ArrayList<>();
        holderMap = new HashMap<>();
        selectionState = new GalleryIcons();
        headerIndexByHash = new HashMap<>();
        gridPositionMap = new HashMap<>();

        // buildItems also fills headers and gridPositionMap, so those collections must be created
        // before this call.
        items = buildItems(gallery);

        setMode(0);
    }

    /**
     * Scans the whole list, so each header bind costs one pass over items; a section with no items
     * gives 0.
     */
    private int countInSection(int section){
        int count = 0;
        for (int i = 0; i < items.size(); i++)
        {
            if (items.get(i).getSection() == section)
            {
                count++;
            }
        }
        return count;
    }

    /**
     * dateIndex serves as both the header index and each item's section, and itemIndex always
     * equals items.size() before an add, so every value in gridPositionMap is a valid item
     * position. A null gallery returns an empty list and leaves headers and gridPositionMap
     * untouched.
     */
    private ArrayList<GalleryItem> buildItems(Gallery gallerys) {
        ArrayList<GalleryItem> items = new ArrayList<>();
        if(gallerys == null){
            return items;
        }

        List<FileDate> all_FileDateList = gallerys.getFileDateList();
        int itemIndex = 0;
        int gridPosition = 0;
        for (int dateIndex = 0; dateIndex < all_FileDateList.size(); dateIndex++)
        {
            List<Group> groups = all_FileDateList.get(dateIndex).getGroupList();
            StickyState stickyState = new StickyState();
            // The StickyState stores the FileDate's date through setLastScrollTime; it starts
            // inactive because no item is selected yet.
            stickyState.setLastScrollTime(all_FileDateList.get(dateIndex).getDate());
            stickyState.setActive(false);
            headers.add(stickyState);
            // The header row points at the index of the section's first item. Example: with three
            // columns, a date with 2 groups puts header cell 0 -> item 0 and items at cells 3 -> 0 and 4 -> 1, then
            // pads to 6, so the next header starts at cell 6 -> item 2.
            gridPositionMap.put(gridPosition,itemIndex);
            // Only the first cell of the header row was mapped, so the other columns-1 cells have
            // no entry and getGridPosition returns 0 for them.
            gridPosition+=columns;
            // A date with no groups still adds a header and a header row; its mapped cell then
            // holds the index of the next section's first item.
            for(Group group :groups){
                GalleryItem item = new GalleryItem(group);
                item.setSection(dateIndex);

                items.add(item);
                gridPositionMap.put(gridPosition,itemIndex);
                gridPosition++;
                itemIndex++;
            }
            // pad the grid position up to a full row
            while( gridPosition % columns != 0){
                gridPosition++;
            }

        }
        return items;
    }

    /**
     * Empties the adapter; the mode is 3 while this runs and -1 afterward, and the listener hears
     * both changes. buildItems is called only from the constructor, so the adapter stays empty
     * afterward.
     */
    public void clear() {
        setMode(3);

        Set<Map.Entry<Integer, ItemHolder>> holderSet = holderMap.entrySet();
        // Keys are copied first so holders can be removed from holderMap inside the loop without
        // changing the map being iterated.
        ArrayList<Integer> keyList = new ArrayList<>();
        for (Map.Entry<Integer, ItemHolder> integerItemHolderEntry : holderSet) {
            keyList.add(integerItemHolderEntry.getKey());
        }

        int holderSize = holderMap.size();
        // holderSize is read before any removal, so the loop visits each copied key once even as
        // the map shrinks.
        for (int aSection = 0; aSection < holderSize; aSection++) {
            Integer key = keyList.get(aSection);
            if(holderMap.get(key)!= null){
                ItemHolder holder = holderMap.get(key);
                if (holder.image.getDrawable() != null) {
                    // Clearing the drawable's callback stops it from calling back into this
                    // ImageView once the view is blanked.
                    holder.image.getDrawable().setCallback(null);
                }
                holder.image.setImageBitmap(null);
                holder.image.setImageResource(android.R.color.transparent);
                holder.movieIcon.setImageResource(android.R.color.transparent);
                holder.burstIcon.setImageResource(android.R.color.transparent);
                holder.timelapseIcon.setImageResource(android.R.color.transparent);
                holder.panoramaIcon.setImageResource(android.R.color.transparent);
                holder.gifIcon.setImageResource(android.R.color.transparent);
                holder.sisIcon.setImageResource(android.R.color.transparent);
                holder.checkbox.setImageResource(android.R.color.transparent);
                holder.video360Icon.setImageResource(android.R.color.transparent);
                holder.videoTime.setText("");
                holderMap.remove(key);
            }
        }

        // With items empty, getCount returns 0, so the notify below redraws an empty grid.
        items.clear();
        headers.clear();

        headerIndexByHash.clear();
        notifyDataSetChanged();
        // Once the views are blank, the grid's context is passed to ImageLoader.clearMemory and
        // ImageLoader.clearDiskCache.
        ImageLoader.clearMemory(gridView.getContext());
        ImageLoader.clearDiskCache(gridView.getContext());
        setMode(-1);
    }

    /**
     * Keeps positions and holders one-to-one: a recycled holder is first
     * unmapped from its previous position before being mapped to the new one.
     */
    private void putHolder(int aNumber, ItemHolder aHolder) {
        // The search for the old key is linear in the number of live holders; the removal inside
        // the loop is followed by break, so iteration never continues over the changed map.
        if (holderMap.containsValue(aHolder)) {
            Set<Map.Entry<Integer, ItemHolder>> entry = holderMap.entrySet();
            for (Map.Entry<Integer, ItemHolder> integerItemHolderEntry : entry) {
                if (integerItemHolderEntry.getValue().equals(aHolder)) {
                    holderMap.remove(integerItemHolderEntry.getKey());
                    break;
                }
            }

        }
        if (holderMap.containsKey(aNumber)) {
            holderMap.remove(aNumber);
        }
        holderMap.put(aNumber,aHolder);
    }

    /**
     * Flips the section's header state and forces every item in the section to match; for example,
     * an inactive header with some items selected becomes a fully selected section. Each
     * setItemChecked call also rewrites the header and redraws, so the header is set again after
     * the loop.
     */
    public void toggleSection(int aSection)
    {
        boolean isActive = !headers.get(aSection).getActive();
        for (int i = 0; i < items.size(); i++)
        {
            if (items.get(i).getSection() == aSection)
            {
                setItemChecked(i,isActive);
            }
        }
        headers.get(aSection).setActive(isActive);
        notifyDataSetChanged();
    }

    /**
     * p is an item position, not a grid cell. After one item changes, the header is recomputed
     * from its whole section, so unchecking any item makes the header inactive.
     */
    public void setItemChecked(int p, boolean aChecked)
    {
        int section = items.get(p).getSection();
        items.get(p).setSelected(aChecked);
        if(isSectionFullySelected(section))
        {
            headers.get(section).setActive(true);
        }
        else
        {
            headers.get(section).setActive(false);
        }

        notifyDataSetChanged();
    }

    public boolean isItemChecked(int p)
    {
        return items.get(p).isSelected();
    }

    /**
     * Returns false on the first unselected item of the section; a section with no items counts as
     * fully selected.
     */
    private boolean isSectionFullySelected(int section)
    {
        for (int i = 0; i < items.size(); i++)
        {
            if (items.get(i).getSection() == section && !items.get(i).isSelected())
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Asking for selection mode while already in mode 1 returns early with no listener call or
     * redraw. Leaving sets mode 0, which hides the checkboxes but keeps every item's selected
     * flag.
     */
    public void setSelectionMode(boolean isSelectionMode) {
        if (isSelectionMode) {
            if (getMode() == 1) {
                return;
            }
            setMode(1);

        } else {
            setMode(0);
        }
        notifyDataSetChanged();
    }

    public int getSelectedCount()
    {
        // Counts selected items across all sections in one scan; header flags are not consulted.
        int count = 0;
        for (int i = 0; i < items.size(); i++)
        {
            if (items.get(i).isSelected())
            {
                count++;
            }
        }
        return count;
    }

    public void selectAll(boolean isSelectAll)
    {
        // Sets every item and every header directly, so they stay in step without recomputing each
        // section, then redraws once.
        for (GalleryItem item : items) {
            item.setSelected(isSelectAll);
        }
        for (StickyState header : headers) {
            header.setActive(isSelectAll);
        }
        notifyDataSetChanged();
    }

    public ArrayList<Group> getSelectedGroups(){
        // Groups come back in item order: date order, then group order within a date.
        ArrayList<Group> groups = new ArrayList<>();
        for (GalleryItem item : items) {
            if(item.isSelected()){
                groups.add(item.getGroup());
            }
        }
        return groups;
    }

    public void setMode(int aMode) {
        // The mode is stored before the listener runs, so a listener that calls getMode sees the
        // new value; getView and getHeaderView test only for mode 1.
        selectionState.setPosition(aMode);
        if (modeListener != null) {
            modeListener.onModeChanged(aMode);
        }
    }

    public int getMode() {
        return selectionState.getPosition();
    }

    /**
     * refresh group if it has a holder.
     * @param group Group to update
     */
    public void refreshGroup(final Group group) {
        // Matches the first item whose group index equals the given group's through
        // Objects.equals, so two null indexes also match. If nothing matches, uPosition stays -1,
        // holderMap has no such key, and the method returns before loading.
        int uPosition = -1;
        for (int i = 0 ; i < items.size();i++){
          if(Objects.equals(items.get(i).getGroup().getIndex(), group.getIndex())){
              uPosition = i;
              break;
          }
        }

        // The holder putHolder last mapped to this item position; if no view currently shows the
        // position, nothing is reloaded.
        ItemHolder uHolder = holderMap.get(uPosition);

        final String thumbPath = resolveThumbPath(group);

        if(thumbPath == null){
            return;
        }

        if(uHolder == null){
            return;
        }
        // load the thumbnail only for a selected position
        if(GallerySelection.getInstance().isSelected(uPosition)){
            loadThumbnail(thumbPath, group, uHolder);
        }
    }

    public void setModeListener(ModeListener modeListener) {
        // Replaces any earlier listener; setMode skips a null listener.
        this.modeListener = modeListener;
    }

    /**
     * Reads the group's first file, so the group needs at least one file. The SIS badge appears
     * only for category 1 files that FileUtils supports and marks as SISed; otherwise the slot is
     * set transparent so a recycled holder drops its old badge.
     */
    private void bindSisIcon(ItemHolder holder,int aPosition) {
        long iCategory = items.get(aPosition).getGroup().getCategory();
        MediaFile iMedia = items.get(aPosition).getGroup().getFileList().get(0);
        if (iCategory == 1L
                && FileUtils.isSupported(iMedia) && iMedia.getIsSISed()) {
            holder.sisIcon.setImageResource(R.drawable.gallery_nxn_sis);
        } else {
            holder.sisIcon.setImageResource(R.color.transparent);
        }
    }

    /**
     * Every branch sets all six type icons and the time text, so a recycled holder never keeps the
     * previous item's badges; the SIS icon is left to bindSisIcon. Types 1 and 5 show the movie
     * icon with the first file's duration, type 2 shows the timelapse icon, and every other type
     * clears them all.
     */
    private void bindTypeIcons(ItemHolder aHolder, int aPosition) {
        int type = items.get(aPosition).getGroup().getFileType();
        switch (type) {
            case 0:
                aHolder.movieIcon.setImageResource(R.color.transparent);
                aHolder.timelapseIcon.setImageResource(R.color.transparent);
                aHolder.burstIcon.setImageResource(R.color.transparent);
                aHolder.panoramaIcon.setImageResource(R.color.transparent);
                aHolder.gifIcon.setImageResource(R.color.transparent);
                aHolder.video360Icon.setImageResource(R.color.transparent);
                aHolder.videoTime.setText("");
                break;
            case 1:
            case 5:
                aHolder.movieIcon.setImageResource(selectionState.videoIconNormal);
                aHolder.timelapseIcon.setImageResource(R.color.transparent);
                aHolder.burstIcon.setImageResource(R.color.transparent);
                aHolder.panoramaIcon.setImageResource(R.color.transparent);
                aHolder.gifIcon.setImageResource(R.color.transparent);
                aHolder.video360Icon.setImageResource(R.color.transparent);
                // The duration is split into minutes and seconds and shown as mm:ss: 125 gives
                // "02:05". Minutes are not capped, so 6000 gives "100:00".
                int time = items.get(aPosition).getGroup().getFileList().get(0).getDuration();
                int min = time / 60;
                int sec = time % 60;
                String timeStr = String.format("%02d:%02d", min, sec);
                aHolder.videoTime.setText(timeStr);
                break;
            case 2:
                aHolder.movieIcon.setImageResource(R.color.transparent);
                aHolder.timelapseIcon.setImageResource(selectionState.timelapseIcon);
                aHolder.burstIcon.setImageResource(R.color.transparent);
                aHolder.panoramaIcon.setImageResource(R.color.transparent);
                aHolder.gifIcon.setImageResource(R.color.transparent);
                aHolder.video360Icon.setImageResource(R.color.transparent);
                aHolder.videoTime.setText("");
                break;
            case 3:
                aHolder.movieIcon.setImageResource(R.color.transparent);
                aHolder.timelapseIcon.setImageResource(R.color.transparent);
                aHolder.burstIcon.setImageResource(R.color.transparent);
                aHolder.panoramaIcon.setImageResource(R.color.transparent);
                aHolder.gifIcon.setImageResource(R.color.transparent);
                aHolder.video360Icon.setImageResource(R.color.transparent);
                aHolder.videoTime.setText("");
                break;
            case 4:
                aHolder.movieIcon.setImageResource(R.color.transparent);
                aHolder.timelapseIcon.setImageResource(R.color.transparent);
                aHolder.burstIcon.setImageResource(R.color.transparent);
                aHolder.panoramaIcon.setImageResource(R.color.transparent);
                aHolder.gifIcon.setImageResource(R.color.transparent);
                aHolder.video360Icon.setImageResource(R.color.transparent);

                aHolder.videoTime.setText("");
                break;
            case 6:
                aHolder.movieIcon.setImageResource(R.color.transparent);
                aHolder.timelapseIcon.setImageResource(R.color.transparent);
                aHolder.burstIcon.setImageResource(R.color.transparent);
                aHolder.panoramaIcon.setImageResource(R.color.transparent);
                aHolder.gifIcon.setImageResource(R.color.transparent);
                aHolder.video360Icon.setImageResource(R.color.transparent);

                aHolder.videoTime.setText("");
                break;
            default:
                aHolder.movieIcon.setImageResource(R.color.transparent);
                aHolder.timelapseIcon.setImageResource(R.color.transparent);
                aHolder.burstIcon.setImageResource(R.color.transparent);
                aHolder.panoramaIcon.setImageResource(R.color.transparent);
                aHolder.gifIcon.setImageResource(R.color.transparent);
                aHolder.video360Icon.setImageResource(R.color.transparent);

                aHolder.videoTime.setText("");
                break;
        }
    }

    // implement required interface methods
    @Override
    public long getHeaderId(int position)
    {
        return items.get(position).getSection();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getHeaderView(final int position, View convertView, ViewGroup parent) {
        if (items == null)
        {
            return null;
        }

        HeaderHolder holder;
        if (convertView == null) {
            DisplayMetrics dmm = gridView.getResources().getDisplayMetrics();
            // squarePx is one fifth of the longer screen side. On a 1920 x 1080 screen it is 384,
            // so the title text is 42 px converted to sp, the select icon is 64 px square and the
            // header row is 96 px tall.
            int squarePx = Math.max(dmm.widthPixels, dmm.heightPixels) / 5;
            holder = new HeaderHolder();
            convertView = inflater.inflate(R.layout.style_grid_header, parent, false);
            holder.selectIcon = convertView.findViewById(R.id.grid_header_selectIcon);
            holder.title = convertView.findViewById(R.id.grid_header_title);
            holder.restSpace = convertView.findViewById(R.id.grid_header_restSpace);
            holder.title.setTextSize(ScreenAdapter.pxToSp(gridView.getContext(), squarePx / 9));

            holder.selectIcon.getLayoutParams().width = squarePx / 6;
            holder.selectIcon.getLayoutParams().height = squarePx / 6;

            holder.title.getLayoutParams().height = squarePx / 4;
            LinearLayout parents = (LinearLayout) holder.selectIcon.getParent();
            parents.getLayoutParams().height = squarePx / 4;

            // Only the restSpace area takes long presses, and its hash is the key recorded below.
            holder.restSpace.setOnLongClickListener(longClickListener);
            convertView.setTag(holder);
        } else {
            holder = (HeaderHolder) convertView.getTag();
        }

        GalleryItem item = items.get(position);

        int section = item.getSection();
        // This is recorded on every bind, not only when the view is created, so a recycled header
        // maps to the section it now shows.
        headerIndexByHash.put(holder.restSpace.hashCode(), section);

        // set header active icon
        if (getMode() == 1) {
            holder.selectIcon.setVisibility(View.VISIBLE);
            if (headers.get(section).getActive()) {
                holder.selectIcon.setImageResource(selectionState.selectDateYes);
            } else {
                holder.selectIcon.setImageResource(selectionState.selectDateNo);
            }
        } else {
            holder.selectIcon.setVisibility(View.INVISIBLE);
        }

        // The group's getFDate number is parsed as yyyyMMdd and reformatted as "MMM dd, yyyy" in
        // the UK locale; if parsing fails, the stack trace is printed and s stays null.
        long date = items.get(position).getGroup().getFDate();
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.UK);
        SimpleDateFormat display_format = new SimpleDateFormat("MMM dd, yyyy", Locale.UK);
        Date date1 = null;
        String s = null;
        try {
            date1 = format.parse(String.valueOf(date));
            s =  display_format.format(date1);
        } catch (ParseException aE) {
            aE.printStackTrace();
        }

        // The title is the formatted date followed by the section's item count, recounted on each
        // bind.
        holder.title.setText(" " + s + " (" + countInSection(section) + ")");

        return convertView;
    }

    /**
     * INVISIBLE rather than GONE keeps the overlay's space in the cell layout.
     */
    private void setLoadingVisible(ItemHolder holder, boolean isVisible) {
        if (isVisible) {
            holder.loadingLayout.setVisibility(View.VISIBLE);
        } else {
            holder.loadingLayout.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Outside mode 1, a long press on a header switches to mode 1 and toggles that header's
     * section; in mode 1 it does nothing. Returning false leaves the event unconsumed.
     */
    private View.OnLongClickListener longClickListener = new View.OnLongClickListener(){

        @Override
        public boolean onLongClick(View v) {
                if(getMode() != 1){
                    setSelectionMode(true);
                    toggleSection(headerIndexByHash.get(v.hashCode()));
                    gridView.updateSelectCount();
                }
            return false;
        }
    };

    // implement required adapter methods
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Binds one item cell. A new view is inflated and sized once, while a recycled view reuses its
     * tagged holder; either way putHolder maps this position to the holder before its content is
     * reset and reloaded.
     */
    @SuppressLint({"InflateParams", "RtlHardcoded"})
    @Override
    public View getView(final int position, View convertView,
                        ViewGroup parent) {

        ItemHolder holder;
        if (convertView == null) {
            holder = new ItemHolder();
            // Inflating without a parent ignores the layout root's params, so every size the cell
            // needs is set explicitly below.
            convertView = inflater.inflate(R.layout.style_grid, null);
            holder.image = convertView.findViewById(R.id.grid_img);
            holder.movieIcon = convertView.findViewById(R.id.grid_movieIcon);
            holder.burstIcon = convertView.findViewById(R.id.grid_BurstIcon);
            holder.timelapseIcon = convertView.findViewById(R.id.grid_TimelapseIcon);
            holder.panoramaIcon = convertView.findViewById(R.id.grid_panoramaIcon);
            holder.gifIcon = convertView.findViewById(R.id.grid_GifIcon);
            holder.sisIcon = convertView.findViewById(R.id.grid_SISIcon);
            holder.checkbox = convertView.findViewById(R.id.grid_checkbox);

            holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.image.getLayoutParams().height = imageSize;

            holder.video360Icon = convertView.findViewById(R.id.grid_video360Icon);
            holder.videoTime = convertView.findViewById(R.id.grid_tv_videoTime);
            holder.videoTime.setTextSize(ScreenAdapter.pxToSp(gridView.getContext(), imageSize / 10));


            // loading icon
            holder.loadingLayout = convertView.findViewById(R.id.grid_loadingLayout);
            // A single-column grid uses the 1xn loading background; wider grids use the shared
            // one.
            if(columns == 1){
                holder.loadingLayout.setBackgroundResource(selectionState.loadingIcon1xn);
            } else {
                holder.loadingLayout.setBackgroundResource(selectionState.loadingBackground);
            }

            holder.loadingImage = convertView.findViewById(R.id.grid_loadingImage);
            holder.loadingImage.setImageResource(selectionState.loadingImage);

            holder.loadingLayout.getLayoutParams().height = imageSize;

            // select icon
            holder.checkbox.getLayoutParams().height = imageSize;


            FrameLayout.LayoutParams burstParams = new FrameLayout.LayoutParams(holder.burstIcon.getLayoutParams());
            burstParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
            // Multiplying before dividing keeps precision: with imageSize 300, the burst and
            // panorama badges are 54 px square with a 30 px left margin.
            burstParams.height = imageSize * 9 / 50;
            burstParams.width = imageSize * 9 / 50;

            burstParams.setMargins(imageSize / 10, 0, 0, 0);
            holder.burstIcon.setLayoutParams(burstParams);
            // The burst and panorama icons hold this same params object, which is why a copy is
            // made before it is widened for videoTime.
            holder.panoramaIcon.setLayoutParams(burstParams);
            burstParams = new FrameLayout.LayoutParams(burstParams);
            // videoTime keeps the copied 54 px height, bottom-left gravity and margin, but is
            // twice as wide: 108 px at imageSize 300.
            burstParams.width = imageSize * 9 / 25;
            holder.videoTime.setLayoutParams(burstParams);


            FrameLayout.LayoutParams videoIconParams = new FrameLayout.LayoutParams(holder.movieIcon.getLayoutParams());
            videoIconParams.gravity = Gravity.CENTER;
            // The movie and timelapse icons share one centered square, 77 px at imageSize 300
            // (2700 / 35, truncated).
            videoIconParams.height = imageSize * 9 / 35;
            videoIconParams.width = imageSize * 9 / 35;
            holder.movieIcon.setLayoutParams(videoIconParams);
            holder.timelapseIcon.setLayoutParams(videoIconParams);


            FrameLayout.LayoutParams gifParams = new FrameLayout.LayoutParams(holder.gifIcon.getLayoutParams());
            gifParams.gravity = Gravity.TOP | Gravity.LEFT;
            // The GIF and SIS badges share the top-left slot: 66 px square with 9 px margins at
            // imageSize 300.
            gifParams.height = imageSize * 11 / 50;
            gifParams.width = imageSize * 11 / 50;
            gifParams.setMargins(imageSize / 32, imageSize / 32, 0, 0);
            holder.gifIcon.setLayoutParams(gifParams);
            holder.sisIcon.setLayoutParams(gifParams);

            // video360
            FrameLayout.LayoutParams video360Params = new FrameLayout.LayoutParams(holder.burstIcon.getLayoutParams());
            video360Params.gravity = Gravity.CENTER;
            video360Params.height = imageSize * 9 / 25;
            video360Params.width = imageSize * 9 / 25;
            holder.video360Icon.setLayoutParams(video360Params);


            LinearLayout.LayoutParams loadingImageParams = new LinearLayout.LayoutParams(holder.loadingImage.getLayoutParams());
            loadingImageParams.gravity = Gravity.CENTER;
            // The loading image is the same size as the movie icon: 77 px at imageSize 300.
            loadingImageParams.height = imageSize * 9 / 35;
            loadingImageParams.width = imageSize * 9 / 35;
            holder.loadingImage.setLayoutParams(loadingImageParams);

            convertView.setTag(holder);
            // Both branches register the holder for this position, so refreshGroup can find it.
            putHolder(position, holder);
        }
        else {
            holder = (ItemHolder) convertView.getTag();
            putHolder(position, holder);
        }

        // Resets the loading overlay and re-shows the three overlays that an earlier failed load
        // may have hidden on this recycled holder.
        setLoadingVisible(holder,true);
        holder.movieIcon.setVisibility(View.VISIBLE);
        holder.videoTime.setVisibility(View.VISIBLE);
        holder.timelapseIcon.setVisibility(View.VISIBLE);
        Group group = items.get(position).getGroup();
        final String thumbPath = resolveThumbPath(group);

        // thumbnails of category 0 load only for a selected position
        if (thumbPath != null) {
            // Category 0 thumbnails load here only when GallerySelection marks this position
            // selected; other categories load whenever a path exists.
            if(group.getCategory() == 0L){
                if(GallerySelection.getInstance().isSelected(position)){
                    loadThumbnail(thumbPath, group, holder);
                }
            } else {
                loadThumbnail(thumbPath, group, holder);
            }
        }

        // Broken groups get no badges at all, including the SIS icon and the time text.
        if(!isBroken(group)) {
            bindTypeIcons(holder, position);
            bindSisIcon(holder, position);
        } else {
            holder.movieIcon.setImageResource(R.color.transparent);
            holder.timelapseIcon.setImageResource(R.color.transparent);
            holder.burstIcon.setImageResource(R.color.transparent);
            holder.panoramaIcon.setImageResource(R.color.transparent);
            holder.gifIcon.setImageResource(R.color.transparent);
            holder.video360Icon.setImageResource(R.color.transparent);
            holder.sisIcon.setImageResource(R.color.transparent);
            holder.videoTime.setText("");
        }

        // Checkboxes appear only in mode 1; a single-column grid uses the phone drawables and
        // wider grids use the album ones.
        if (getMode() == 1) {
            holder.checkbox.setVisibility(View.VISIBLE);
            if(items.get(position).isSelected()){
                if(columns == 1){
                    holder.checkbox.setImageResource(selectionState.phoneSelectYes);
                } else {
                    holder.checkbox.setImageResource(selectionState.albumSelectYes);
                }
            } else {
                if(columns == 1){
                    holder.checkbox.setImageResource(selectionState.phoneSelectNo);
                } else {
                    holder.checkbox.setImageResource(selectionState.albumSelectNo);
                }
            }
        }
        else
        {
            holder.checkbox.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    /**
     * Looks up the item index stored for a grid cell number. Unmapped cells, such as the rest of a
     * header row or padding, log at level 1 and return 0; with 3 columns, cell 1 returns 0, and so
     * does padding cell 5 of a two-item section.
     */
    public int getGridPosition(int position){
        if(gridPositionMap.get(position) != null){
            return gridPositionMap.get(position);
        } else {
            logMessage("getGridPosition null:"+position,1);
            return 0;
        }
    }

    private boolean isBroken(final Group group){
        // A group's broken state comes from its first file only.
        return group.getFileList().get(0).getIsBroken();
    }

    private String resolveThumbPath(final Group group){
        // Category 0 groups use FileUtils.getThumbPath of the first file's path, whether or not
        // the file is local; other categories use the path as it is. Callers skip loading when the
        // result is null.
        MediaFile mediaFile = group.getFileList().get(0);
        String thumbPath = mediaFile.getPath();
        if(FileUtils.isLocal(mediaFile)) {
            if (group.getCategory() == 0L) {
                thumbPath = FileUtils.getThumbPath(thumbPath);
            }
        } else {
            if (group.getCategory() == 0L) {
                thumbPath = FileUtils.getThumbPath(thumbPath);
            }
        }

        return thumbPath;
    }



    private void loadThumbnail(final String thumbPath,final Group group,final ItemHolder holder){
        // When the first file is broken, the error drawable itself becomes the load model, so the
        // cell shows the error image instead of loading the path; errorRes is also passed to
        // loadWithPlaceholder.
        int errorRes = columns == 1 ? selectionState.fileError1xn :  selectionState.errorFile;
        Object path = thumbPath;
        if(group.getFileList().get(0).getIsBroken()){
            path = errorRes;
        }
        ImageLoader.loadWithPlaceholder(gridView.getContext(), path, holder.image, errorRes, new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                // On failure, the group's first file is reported and the movie, time and timelapse
                // overlays stay hidden until the next getView shows them; returning false leaves
                // Glide to apply its own error handling to the target.
                logMessage("onLoadFailed:"+e+","+model+","+target.hashCode() + "," + isFirstResource,2);
                reportFile(group);
                setLoadingVisible(holder,false);

                holder.movieIcon.setVisibility(View.INVISIBLE);
                holder.videoTime.setVisibility(View.INVISIBLE);
                holder.timelapseIcon.setVisibility(View.INVISIBLE);
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                               DataSource dataSource, boolean isFirstResource) {
                // Success only hides the loading overlay; returning false lets Glide put the
                // drawable into the ImageView.
                setLoadingVisible(holder,false);
                return false;
            }
        });
    }

    private void reportFile(Group group) {
        // Posts an EventMessage with code 13069 through EventBusHelper, carrying the group's first
        // MediaFile as its payload.
        EventMessage eventMessage = new EventMessage(13069);
        eventMessage.setPayload(group.getFileList().get(0));
        EventBusHelper.post(eventMessage);
    }
}
