/*
 * Unlike the real library, which makes views only for the cells on screen and recycles them as
 * they scroll out, this version holds a view for every cell at once.
 */
package com.inqbarna.tablefixheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.OverScroller;

import com.inqbarna.tablefixheaders.adapters.TableAdapter;

import java.util.ArrayDeque;

/**
 * A table whose header row (top) and header column (start side: left, or right in a
 * right-to-left layout) stay in place while the cells scroll under them in both directions.
 * Every cell comes from the {@link TableAdapter} (see there for the numbering), sized by its
 * column width and row height. All cells are built when the adapter is set or reports a change
 * (old views are offered back to the adapter as convertView), so it suits tables of modest size.
 */
public class TableFixHeaders extends ViewGroup {

    private TableAdapter adapter;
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

    private int rows;
    private int columns;
    /** [row + 1][column + 1]: index 0 is the header. */
    private View[][] cells = new View[0][0];
    private int[] widths = new int[0];
    private int[] heights = new int[0];
    private int offsetX;
    private int offsetY;

    private final OverScroller scroller;
    private VelocityTracker velocityTracker;
    private final int touchSlop;
    private final int minFling;
    private final int maxFling;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private boolean dragging;

    public TableFixHeaders(Context context) {
        this(context, null);
    }

    public TableFixHeaders(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TableFixHeaders(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scroller = new OverScroller(context);
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
        minFling = vc.getScaledMinimumFlingVelocity();
        maxFling = vc.getScaledMaximumFlingVelocity();
        setWillNotDraw(false);
        setChildrenDrawingOrderEnabled(false);
    }

    // ---- adapter ----

    public TableAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(TableAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        offsetX = 0;
        offsetY = 0;
        scroller.forceFinished(true);
        rebuild();
    }

    /** The view shown for a cell (-1 for a header), or null. */
    public View getCellView(int row, int column) {
        int r = row + 1, c = column + 1;
        if (r < 0 || r >= cells.length || c < 0 || c >= cells[r].length) {
            return null;
        }
        return cells[r][c];
    }

    public int getRowCount() {
        return rows;
    }

    public int getColumnCount() {
        return columns;
    }

    private void rebuild() {
        SparseArray<ArrayDeque<View>> pool = new SparseArray<>();
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            LayoutParams lp = (LayoutParams) v.getLayoutParams();
            ArrayDeque<View> q = pool.get(lp.viewType);
            if (q == null) {
                q = new ArrayDeque<>();
                pool.put(lp.viewType, q);
            }
            q.add(v);
        }
        removeAllViewsInLayout();

        if (adapter == null) {
            rows = columns = 0;
            cells = new View[0][0];
            requestLayout();
            invalidate();
            return;
        }
        rows = Math.max(0, adapter.getRowCount());
        columns = Math.max(0, adapter.getColumnCount());
        cells = new View[rows + 1][columns + 1];
        for (int r = -1; r < rows; r++) {
            for (int c = -1; c < columns; c++) {
                int type = adapter.getItemViewType(r, c);
                ArrayDeque<View> q = pool.get(type);
                View convert = q == null ? null : q.poll();
                View v = adapter.getView(r, c, convert, this);
                if (v == null) {
                    throw new IllegalStateException("getView(" + r + ", " + c + ") returned null");
                }
                if (v.getParent() instanceof ViewGroup) {
                    ((ViewGroup) v.getParent()).removeView(v);
                }
                cells[r + 1][c + 1] = v;
            }
        }
        // Cells first, headers after them and the corner last, so headers are drawn on top.
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < columns; c++) {
                add(r, c);
            }
        }
        for (int r = 0; r < rows; r++) {
            add(r, -1);
        }
        for (int c = 0; c < columns; c++) {
            add(-1, c);
        }
        add(-1, -1);
        requestLayout();
        invalidate();
    }

    private void add(int row, int column) {
        View v = cells[row + 1][column + 1];
        LayoutParams lp = new LayoutParams(row, column, adapter.getItemViewType(row, column));
        addViewInLayout(v, -1, lp, true);
    }

    // ---- measuring and placing ----

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        widths = new int[columns + 1];
        heights = new int[rows + 1];
        int totalW = 0, totalH = 0;
        if (adapter != null) {
            for (int c = -1; c < columns; c++) {
                widths[c + 1] = Math.max(0, adapter.getWidth(c));
                totalW += widths[c + 1];
            }
            for (int r = -1; r < rows; r++) {
                heights[r + 1] = Math.max(0, adapter.getHeight(r));
                totalH += heights[r + 1];
            }
        }
        for (int r = 0; r <= rows && adapter != null; r++) {
            for (int c = 0; c <= columns; c++) {
                View v = cells[r][c];
                if (v != null && v.getVisibility() != GONE) {
                    v.measure(MeasureSpec.makeMeasureSpec(widths[c], MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(heights[r], MeasureSpec.EXACTLY));
                }
            }
        }
        int w = resolveSize(totalW + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int h = resolveSize(totalH + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        clampOffsets();
        placeChildren();
    }

    private int totalWidth() {
        int s = 0;
        for (int w : widths) {
            s += w;
        }
        return s;
    }

    private int totalHeight() {
        int s = 0;
        for (int h : heights) {
            s += h;
        }
        return s;
    }

    private int maxOffsetX() {
        return Math.max(0, totalWidth() - (getWidth() - getPaddingLeft() - getPaddingRight()));
    }

    private int maxOffsetY() {
        return Math.max(0, totalHeight() - (getHeight() - getPaddingTop() - getPaddingBottom()));
    }

    private void clampOffsets() {
        offsetX = Math.max(0, Math.min(offsetX, maxOffsetX()));
        offsetY = Math.max(0, Math.min(offsetY, maxOffsetY()));
    }

    private boolean rtl() {
        return getLayoutDirection() == LAYOUT_DIRECTION_RTL;
    }

    /** x from the start edge to a real left coordinate. */
    private int toLeft(int x, int w) {
        if (rtl()) {
            return getWidth() - getPaddingRight() - x - w;
        }
        return getPaddingLeft() + x;
    }

    private void placeChildren() {
        if (cells.length == 0 || widths.length != columns + 1 || heights.length != rows + 1) {
            return;
        }
        int headerW = widths[0];
        int headerH = heights[0];
        int y = 0;
        for (int r = 0; r <= rows; r++) {
            int top = getPaddingTop() + (r == 0 ? 0 : headerH + y - offsetY);
            int x = 0;
            for (int c = 0; c <= columns; c++) {
                int start = c == 0 ? 0 : headerW + x - offsetX;
                View v = cells[r][c];
                if (v != null && v.getVisibility() != GONE) {
                    int left = toLeft(start, widths[c]);
                    v.layout(left, top, left + widths[c], top + heights[r]);
                }
                if (c > 0) {
                    x += widths[c];
                }
            }
            if (r > 0) {
                y += heights[r];
            }
        }
    }

    /**
     * No shadows are drawn along the header edges here, unlike the real table, which shows them
     * once the cells are scrolled.
     */
    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        LayoutParams lp = (LayoutParams) child.getLayoutParams();
        if (lp.row == -1 && lp.column == -1 || widths.length == 0 || heights.length == 0) {
            return super.drawChild(canvas, child, drawingTime);
        }
        int headerW = widths[0];
        int headerH = heights[0];
        int contentLeft = getPaddingLeft(), contentRight = getWidth() - getPaddingRight();
        int top = getPaddingTop() + (lp.row == -1 ? 0 : headerH);
        int bottom = lp.row == -1 ? getPaddingTop() + headerH : getHeight() - getPaddingBottom();
        int left, right;
        if (lp.column == -1) {
            left = toLeft(0, headerW);
            right = left + headerW;
        } else if (rtl()) {
            left = contentLeft;
            right = contentRight - headerW;
        } else {
            left = contentLeft + headerW;
            right = contentRight;
        }
        canvas.save();
        canvas.clipRect(left, top, right, bottom);
        boolean more = super.drawChild(canvas, child, drawingTime);
        canvas.restore();
        return more;
    }

    // ---- scrolling ----

    /** Scrolls the cells to the given offsets (pixels from the start edge and the top). */
    @Override
    public void scrollTo(int x, int y) {
        offsetX = x;
        offsetY = y;
        clampOffsets();
        placeChildren();
        invalidate();
    }

    @Override
    public void scrollBy(int x, int y) {
        scrollTo(offsetX + x, offsetY + y);
    }

    public int getActualScrollX() {
        return offsetX;
    }

    public int getActualScrollY() {
        return offsetY;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = lastY = ev.getY();
                dragging = !scroller.isFinished();
                scroller.forceFinished(true);
                return dragging;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - downX) > touchSlop || Math.abs(ev.getY() - downY) > touchSlop) {
                    dragging = true;
                    lastX = ev.getX();
                    lastY = ev.getY();
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return dragging;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        int sign = rtl() ? -1 : 1;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                downX = lastX = ev.getX();
                downY = lastY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE: {
                float dx = lastX - ev.getX();
                float dy = lastY - ev.getY();
                if (!dragging && (Math.abs(ev.getX() - downX) > touchSlop || Math.abs(ev.getY() - downY) > touchSlop)) {
                    dragging = true;
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (dragging) {
                    scrollBy(sign * Math.round(dx), Math.round(dy));
                    lastX = ev.getX();
                    lastY = ev.getY();
                }
                return true;
            }
            case MotionEvent.ACTION_UP: {
                velocityTracker.computeCurrentVelocity(1000, maxFling);
                int vx = (int) velocityTracker.getXVelocity();
                int vy = (int) velocityTracker.getYVelocity();
                if (dragging && (Math.abs(vx) > minFling || Math.abs(vy) > minFling)) {
                    scroller.fling(offsetX, offsetY, -sign * vx, -vy, 0, maxOffsetX(), 0, maxOffsetY());
                    postInvalidateOnAnimation();
                }
                endDrag();
                return true;
            }
            case MotionEvent.ACTION_CANCEL:
                endDrag();
                return true;
            default:
                return true;
        }
    }

    private void endDrag() {
        dragging = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    // ---- layout params ----

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(0, 0, 0);
    }

    /** Where a child sits in the table (-1 for a header) and its view type. */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        public final int row;
        public final int column;
        public final int viewType;

        public LayoutParams(int row, int column, int viewType) {
            super(MATCH_PARENT, MATCH_PARENT);
            this.row = row;
            this.column = column;
            this.viewType = viewType;
        }
    }
}
