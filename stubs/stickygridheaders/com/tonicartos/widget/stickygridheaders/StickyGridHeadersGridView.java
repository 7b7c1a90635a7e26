/*
 * Stand-in for the StickyGridHeaders library (com.tonicartos:stickygridheaders), which no served
 * registry holds. Written from the gallery's calls only: a GridView that lays each section of a
 * StickyGridHeadersSimpleAdapter out as a header row (the header cell and fillers up to the row's
 * end), then its items, then fillers to the row's end; item clicks report the adapter's item
 * position, header clicks the header id, and the header of the top section stays drawn at the top.
 */
package com.tonicartos.widget.stickygridheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

public class StickyGridHeadersGridView extends GridView {
    public interface OnHeaderClickListener {
        void onHeaderClick(AdapterView<?> parent, View view, long headerId);
    }

    private StickyGridHeadersSimpleAdapter simpleAdapter;
    private final CellAdapter cells = new CellAdapter();
    private OnHeaderClickListener headerClickListener;
    private OnItemClickListener itemClickListener;
    private OnItemLongClickListener itemLongClickListener;
    private boolean headersSticky = true;
    private int columns = 1;
    private View stickyHeader;

    public StickyGridHeadersGridView(Context context) {
        this(context, null);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.gridViewStyle);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setClipChildren(false);
        super.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int cell, long id) {
                int kind = cells.kind(cell);
                if (kind == HEADER && headerClickListener != null)
                    headerClickListener.onHeaderClick(parent, view, simpleAdapter.getHeaderId(cells.item(cell)));
                else if (kind == ITEM && itemClickListener != null)
                    itemClickListener.onItemClick(parent, view, cells.item(cell), id);
            }
        });
        super.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int cell, long id) {
                return cells.kind(cell) == ITEM && itemLongClickListener != null
                        && itemLongClickListener.onItemLongClick(parent, view, cells.item(cell), id);
            }
        });
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Only a StickyGridHeadersSimpleAdapter gets past this cast; any other adapter throws
        // ClassCastException. The library also accepts its own base header adapter and plain list
        // adapters, wrapping the latter.
        cells.setSource((StickyGridHeadersSimpleAdapter) adapter);
        super.setAdapter(cells);
    }

    @Override
    public void setNumColumns(int numColumns) {
        // A negative count such as GridView.AUTO_FIT becomes a single column here. The library
        // instead fits as many columns as the width allows.
        columns = Math.max(1, numColumns);
        super.setNumColumns(columns);
        if (cells != null)
            cells.rebuild();
    }

    public void setAreHeadersSticky(boolean sticky) {
        headersSticky = sticky;
        invalidate();
    }

    /**
     * Headers take only clicks in this stub. The library also offers a listener for long clicks on
     * headers, while here a long click on a header returns false.
     */
    public void setOnHeaderClickListener(OnHeaderClickListener listener) {
        headerClickListener = listener;
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        itemLongClickListener = listener;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!headersSticky || simpleAdapter == null || getChildCount() == 0 || cells.getCount() == 0)
            return;
        int first = getFirstVisiblePosition();
        if (cells.kind(first) == HEADER && getChildAt(0).getTop() >= 0)
            return;
        stickyHeader = simpleAdapter.getHeaderView(cells.item(first), stickyHeader, this);
        if (stickyHeader == null)
            return;
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        stickyHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        stickyHeader.layout(0, 0, width, stickyHeader.getMeasuredHeight());
        canvas.save();
        canvas.translate(getPaddingLeft(), 0);
        stickyHeader.draw(canvas);
        canvas.restore();
    }

    private static final int HEADER = 0, ITEM = 1, FILLER = 2;

    /** The grid's cells: kind and item position of each, built from the simple adapter. */
    private class CellAdapter extends BaseAdapter {
        private final ArrayList<int[]> list = new ArrayList<>();
        private final DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                rebuild();
            }

            @Override
            public void onInvalidated() {
                rebuild();
            }
        };

        void setSource(StickyGridHeadersSimpleAdapter adapter) {
            if (simpleAdapter != null)
                simpleAdapter.unregisterDataSetObserver(observer);
            simpleAdapter = adapter;
            if (adapter != null)
                adapter.registerDataSetObserver(observer);
            rebuild();
        }

        void rebuild() {
            list.clear();
            int count = simpleAdapter == null ? 0 : simpleAdapter.getCount();
            for (int i = 0; i < count; i++) {
                if (i == 0 || simpleAdapter.getHeaderId(i) != simpleAdapter.getHeaderId(i - 1)) {
                    fillRow(i);
                    list.add(new int[]{HEADER, i});
                    fillRow(i);
                }
                list.add(new int[]{ITEM, i});
            }
            fillRow(count - 1);
            notifyDataSetChanged();
        }

        private void fillRow(int item) {
            while (list.size() % columns != 0)
                list.add(new int[]{FILLER, item});
        }

        int kind(int cell) {
            return cell >= 0 && cell < list.size() ? list.get(cell)[0] : FILLER;
        }

        int item(int cell) {
            return list.get(Math.max(0, Math.min(cell, list.size() - 1)))[1];
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int cell) {
            return kind(cell) == ITEM ? simpleAdapter.getItem(item(cell)) : null;
        }

        @Override
        public long getItemId(int cell) {
            return kind(cell) == ITEM ? simpleAdapter.getItemId(item(cell)) : -1;
        }

        @Override
        public int getViewTypeCount() {
            return simpleAdapter.getViewTypeCount() + 2;
        }

        @Override
        public int getItemViewType(int cell) {
            int kind = kind(cell);
            return kind == ITEM ? simpleAdapter.getItemViewType(item(cell)) + 2 : kind == HEADER ? 0 : 1;
        }

        @Override
        public boolean isEnabled(int cell) {
            return kind(cell) != FILLER;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public View getView(int cell, View convertView, ViewGroup parent) {
            int kind = kind(cell);
            if (kind == ITEM)
                return simpleAdapter.getView(item(cell), convertView, parent);
            HeaderCell holder = convertView instanceof HeaderCell ? (HeaderCell) convertView
                    : new HeaderCell(getContext());
            if (kind == HEADER) {
                View header = simpleAdapter.getHeaderView(item(cell), holder.getChildCount() > 0
                        ? holder.getChildAt(0) : null, holder);
                if (holder.getChildCount() == 0 || holder.getChildAt(0) != header) {
                    holder.removeAllViews();
                    holder.addView(header);
                }
                holder.setVisibility(VISIBLE);
            } else {
                holder.removeAllViews();
            }
            holder.filler = kind == FILLER;
            return holder;
        }
    }

    /**
     * A header cell takes one column but measures and draws its header at the grid's full width;
     * a filler cell shows nothing and takes no height of its own.
     */
    private class HeaderCell extends FrameLayout {
        boolean filler;

        HeaderCell(Context context) {
            super(context);
            setClipChildren(false);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = StickyGridHeadersGridView.this.getMeasuredWidth() - StickyGridHeadersGridView.this.getPaddingLeft()
                    - StickyGridHeadersGridView.this.getPaddingRight();
            int height = 0;
            if (!filler && getChildCount() > 0) {
                View header = getChildAt(0);
                header.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                height = header.getMeasuredHeight();
            }
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            if (getChildCount() > 0)
                getChildAt(0).layout(0, 0, getChildAt(0).getMeasuredWidth(), getChildAt(0).getMeasuredHeight());
        }

    }
}
