/*
 * A RecyclerView decoration that draws section headers over the list instead of putting them in as
 * rows. A HeaderProvider says which adapter positions start a section and what each position's
 * title is. getItemOffsets leaves room above each section start. onDrawOver walks the visible
 * children and draws one shared header view above each child where the title changes. In sticky
 * mode the header above the topmost child is held at the top edge rather than scrolling out of
 * view.
 */
package ui_Controller.UI_CameraPair.ui;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.medion.panorama360.R;

public class HeaderDecoration extends RecyclerView.ItemDecoration {

	/** Supplies header titles and header start positions for the list. */
	public interface HeaderProvider {

		/**
		 * Whether a header starts at the given adapter position.
		 */
		boolean isHeaderStart(int atPosition);


		/**
		 * Title of the section that the given adapter position belongs to; it is compared between
		 * neighbouring children to decide where headers are drawn.
		 */
		CharSequence getHeaderTitle(int atPosition);
	}


	private final HeaderProvider provider;
	private final boolean sticky;
	/**
	 * Measured once from the first inflated header and reused for every section, so all headers
	 * are assumed to have the same height.
	 */
	private int headerHeight = 0;
	/**
	 * One header view is laid out once and redrawn at each header place, with its text changed
	 * before each draw.
	 */
	private View headerView;
	private TextView headerTitle;


	/** Creates an ItemDecoration that draws headers; sticky headers stay pinned at the top. */
	public HeaderDecoration(boolean sticky, @NonNull HeaderProvider provider) {
		super();
		this.sticky = sticky;
		this.provider = provider;
	}


	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		super.getItemOffsets(outRect, view, parent, state);

		int position = parent.getChildAdapterPosition(view);
		if (provider.isHeaderStart(position)) {
			// The header is laid out here if onDrawOver has not done so yet, so the first offsets
			// already reserve its height.
			if (headerView == null) {
				headerView = createHeaderView(parent);
				headerTitle = (TextView) headerView.findViewById(R.id.TV_headerName);
				layoutHeader(headerView, parent);
				headerHeight = headerView.getHeight();
			}
			// Pushes the section's first row down by the header height, which leaves a gap where
			// onDrawOver paints the header.
			outRect.top = headerHeight;
		}
	}


	@Override
	public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
		super.onDrawOver(c, parent, state);

		if (headerView == null) {
			headerView = createHeaderView(parent);
			headerTitle = (TextView) headerView.findViewById(R.id.TV_headerName);
			layoutHeader(headerView, parent);
			headerHeight = headerView.getHeight();
		}

		CharSequence previousHeaderTitle = "";
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			int position = parent.getChildAdapterPosition(child);

			CharSequence title = provider.getHeaderTitle(position);
			// The title is set on every child, even when no header is drawn for it, so the shared
			// view always holds the latest title.
			headerTitle.setText(title);

			// A header is drawn at a section start, or where the title changes between visible
			// children. The second case puts a header above the topmost child of a section whose
			// start has scrolled away.
			if (!previousHeaderTitle.equals(title) || provider.isHeaderStart(position)) {

				drawHeader(c, child, headerView);

				previousHeaderTitle = title;
			}
		}
	}


	private void drawHeader(Canvas c, View child, View headerView) {
		c.save();
		if (sticky) {
			// The header sits just above the child, but never above the top edge. For example, a
			// child top of 20 with a header height of 60 draws the header at 0 instead of at -40.
			c.translate(0, Math.max(0, child.getTop() - headerView.getHeight()));
		} else {
			c.translate(0, child.getTop() - headerView.getHeight());
		}
		headerView.draw(c);
		c.restore();
	}


	private View createHeaderView(RecyclerView parent) {
		return LayoutInflater.from(parent.getContext()).inflate(R.layout.ble_list_header_layout, parent, false);
	}


	private void layoutHeader(View header, ViewGroup parent) {
		// The width is the parent's exact width, and the height is unbounded, so the header takes
		// its natural height. getChildMeasureSpec then subtracts the parent's padding and applies
		// the header's own layout params.
		int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
		int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);

		int childWidth = ViewGroup.getChildMeasureSpec(widthSpec,
				parent.getPaddingLeft() + parent.getPaddingRight(),
				header.getLayoutParams().width);
		int childHeight = ViewGroup.getChildMeasureSpec(heightSpec,
				parent.getPaddingTop() + parent.getPaddingBottom(),
				header.getLayoutParams().height);

		header.measure(childWidth, childHeight);
		// Lays the header out at the origin, so drawHeader can place it with a canvas translation
		// alone.
		header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
	}
}
