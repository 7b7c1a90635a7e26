/*
 * A sticky-header gallery grid that builds its own GridViewAdapter from a Gallery and turns taps
 * into either opening a group or selecting items. The adapter's mode decides what a tap does: in
 * mode 0 it reports the tapped group, and in mode 1 it toggles that item's check. A long press
 * switches to mode 1 and checks the item. After each selection change, updateSelectCount recounts
 * from the adapter and reports the count and whether all items are selected. setGallery must run
 * before the other public methods, since they all use the adapter it creates.
 */
package ui_Controller.UI_Gallery.CustomViews.CustomStickyGridView.View;

import GeneralFunction.GreenDAO.Gallery;
import GeneralFunction.GreenDAO.Group;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.util.ArrayList;

import ui_Controller.UI_Gallery.CustomViews.CustomStickyGridView.adapter.GridViewAdapter;
import ui_Controller.UI_Gallery.CustomViews.CustomStickyGridView.model.GalleryItem;

public class CustomStickyGridHeadersGridView extends StickyGridHeadersGridView {
	private GridViewAdapter adapter;
	private GridCallbacks callbacks;
	private int selectedCount = 0;
	/**
	 * Mirrors whether every item is selected; toggleAllItemSelect flips it, and updateSelectCount
	 * resets it from the adapter's counts.
	 */
	private boolean allSelected = false;

	private StickyGridHeadersGridView.OnHeaderClickListener headerClickListener = new StickyGridHeadersGridView.OnHeaderClickListener() {

		@Override
		public void onHeaderClick(AdapterView<?> parent, View view, long id) {
			// The header's id is taken as the section to toggle, and the count is then refreshed
			// for the callbacks.
			adapter.toggleSection((int) id);
			updateSelectCount();
		}
	};

	private OnItemClickListener itemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			switch (adapter.getMode()) {
			case 0:
				if (callbacks != null) {
					GalleryItem item = (GalleryItem) adapter.getItem(position);
					callbacks.onGroupSelected(item.getGroup());
				}
				break;
			case 1:
				setSelectStatusAndUpdateSelectNum(position);
				break;
			}

		}
	};

	private OnItemLongClickListener itemLongClickListener = new OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			if (adapter.getMode() != 1) {
				setSelectMode(true);
				setSelectStatusAndUpdateSelectNum(position);
			}
			// Returning true consumes the long press, so no ordinary click follows it. Pressing
			// again while already in mode 1 changes nothing.
			return true;
		}
	};


	public CustomStickyGridHeadersGridView(Context context) {
		super(context);
	}


	public CustomStickyGridHeadersGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


	public CustomStickyGridHeadersGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}


	public void setGallery(Gallery g, int gridWidth) {
		if (g != null) {
			// Category 2 uses a three-column grid, and every other category, or a null gallery,
			// uses one column.
			if (g.getCategory().longValue() == 2L) {
				configureAdapter(createAdapter(g, gridWidth, 3), gridWidth, 3);
			} else {
				configureAdapter(createAdapter(g, gridWidth, 1), gridWidth, 1);
			}
		} else {
			configureAdapter(createAdapter((Gallery) null, gridWidth, 1), gridWidth,
					1);
		}
	}


	private void configureAdapter(GridViewAdapter newAdapter, int gridWidth, int span) {
		// All sizes scale with the grid width. For a width of 1080, spacing is (int) 6.75 = 6 and
		// bottom padding is (int) 229.5 = 229.
		int space = (int) (gridWidth * 0.00625);
		adapter = newAdapter;
		setAdapter(adapter);
		setNumColumns(span);
		int paddingBottom = (int) (gridWidth * 0.2125);
		setPadding(0, 0, 0, paddingBottom);
		// Clip-to-padding off lets items scroll through the bottom padding, so the last row can
		// rise above whatever covers the bottom.
		setClipToPadding(false);
		setHorizontalSpacing(space);
		setVerticalSpacing(space);

		setOnHeaderClickListener(headerClickListener);
		setOnItemClickListener(itemClickListener);
		setOnItemLongClickListener(itemLongClickListener);
		setAreHeadersSticky(true);
		setOverScrollMode(View.OVER_SCROLL_NEVER);

		// The adapter reports mode changes with a position, which is passed on to onItemSelected.
		newAdapter.setModeListener(new GridViewAdapter.ModeListener() {

			@Override
			public void onModeChanged(int position) {
				if (callbacks != null) {
					callbacks.onItemSelected(position);
				}
			}

		});

	}


	private GridViewAdapter createAdapter(Gallery g, int gridWidth, int span) {
		switch (span) {
		case 1: {
			// For a width of 1080, one-column items are (int) 383.94 = 383 wide and three-column
			// items are (int) 338.58 = 338.
			int itemWidth = (int) (gridWidth * 0.3555);
			return new GridViewAdapter(this, g, itemWidth, 1);
		}
		case 3: {
			int itemWidth = (int) (gridWidth * 0.3135);
			return new GridViewAdapter(this, g, itemWidth, 3);
		}
		}
		// Only spans 1 and 3 build an adapter, and setGallery passes only those.
		return null;
	}


	public void setGridViewCallbacks(GridCallbacks callbacks) {
		this.callbacks = callbacks;
	}


	public interface GridCallbacks {

		/**
		 * ItemSelected
		 *
		 * @param index
		 *            the index
		 */
		void onItemSelected(int index);


		void onGroupSelected(Group g);


		void onAllSelectedChanged(boolean selectAll);


		void onSelectCountChanged(int count);
	}


	public void setScrollValue(int i) {
		this.setSelection(i);
	}


	public int getScrollValue() {
		return this.getFirstVisiblePosition();
	}


	public void setSelectMode(boolean selectMode) {
		adapter.setSelectionMode(selectMode);
		if (!selectMode) {
			// Leaving select mode also clears every check and reports a count of 0.
			setAllItemSelect(false);
		} else {
			updateSelectCount();
		}
	}


	public int getMode() {
		return adapter.getMode();
	}


	public void selectGroup(Group group) {
		adapter.refreshGroup(group);
	}


	// select or unselect all items in the grid
	public void setAllItemSelect(boolean b) {
		adapter.selectAll(b);
		allSelected = b;
		updateSelectCount();
	}


	public void toggleAllItemSelect() {
		adapter.selectAll(!allSelected);
		// XOR with true flips the flag, keeping it in step with the selectAll call just made.
		allSelected ^= true;
		updateSelectCount();
	}


	public ArrayList<Group> getSelectItems() {
		return adapter.getSelectedGroups();
	}


	private void setSelectStatusAndUpdateSelectNum(int position) {
		adapter.setItemChecked(position, !adapter.isItemChecked(position));
		updateSelectCount();
	}


	public void updateSelectCount() {
		selectedCount = adapter.getSelectedCount();
		// Counts are compared directly, so an empty adapter with nothing selected reports
		// all-selected as true.
		allSelected = selectedCount == adapter.getCount();
		if (callbacks != null) {
			callbacks.onSelectCountChanged(selectedCount);
			if (selectedCount == adapter.getCount()) {
				callbacks.onAllSelectedChanged(true);
			} else {
				callbacks.onAllSelectedChanged(false);
			}
		}
	}


	public int getSectionForPosition(int position) {
		// Delegates to the adapter's getGridPosition, which maps an adapter position to its
		// section.
		return adapter.getGridPosition(position);
	}


	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The adapter's contents are cleared when the view leaves the window, so a reattached view
		// needs setGallery again.
		adapter.clear();
	}
}
