package fr.ganfra.materialspinner;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

/**
 * Stand-in for the material spinner: a {@link Spinner} with an underline, an error text drawn
 * under it ({@link #setError}) and an optional hint.
 *
 * Without a hint it is a plain Spinner. With a hint ({@link #setHint} or {@code android:hint} in
 * the layout) the adapter is wrapped so that position 0 is the hint row: its item is null and its
 * id 0 ("nothing chosen"), and positions 1..n are the adapter's items 0..n-1.
 */
public class MaterialSpinner extends Spinner {

    private static final Object HINT_TAG = new Object();
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private CharSequence error;
    private CharSequence hint;
    private int hintColor = Color.GRAY;
    private int baseColor = 0x61000000;
    private int errorColor = 0xFFE53935;
    private SpinnerAdapter userAdapter;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint errorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int basePaddingBottom;
    private boolean adjustingPadding;

    public MaterialSpinner(Context context) {
        super(context);
        init(null);
    }

    public MaterialSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public MaterialSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    public MaterialSpinner(Context context, AttributeSet attrs, int defStyleAttr, int mode) {
        super(context, attrs, defStyleAttr, mode);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        setWillNotDraw(false);
        errorPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
        errorPaint.setColor(errorColor);
        basePaddingBottom = getPaddingBottom();
        if (attrs != null) {
            // The hint is read from the platform android:hint attribute (a resource or a literal).
            // The library takes its hint from its own ms_hint attribute, which this stub never
            // reads.
            int res = attrs.getAttributeResourceValue(ANDROID_NS, "hint", 0);
            CharSequence h = null;
            if (res != 0) {
                h = getResources().getText(res);
            } else {
                h = attrs.getAttributeValue(ANDROID_NS, "hint");
            }
            if (!TextUtils.isEmpty(h)) {
                hint = h;
            }
        }
    }

    // ---- adapter and hint ----

    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        userAdapter = adapter;
        if (hint != null && adapter != null) {
            super.setAdapter(new HintAdapter(adapter));
        } else {
            super.setAdapter(adapter);
        }
    }

    /** Sets the hint shown at position 0; null removes it. Re-wraps an adapter already set. */
    public void setHint(CharSequence hint) {
        this.hint = TextUtils.isEmpty(hint) ? null : hint;
        if (userAdapter != null) {
            setAdapter(userAdapter);
        }
        invalidate();
    }

    public void setHint(int resId) {
        setHint(getResources().getText(resId));
    }

    public CharSequence getHint() {
        return hint;
    }

    public void setHintColor(int color) {
        hintColor = color;
        invalidate();
    }

    public int getHintColor() {
        return hintColor;
    }

    // ---- error ----

    /** Shows the error text under the spinner and turns the underline red; null clears it. */
    public void setError(CharSequence error) {
        this.error = TextUtils.isEmpty(error) ? null : error;
        updateErrorPadding();
        invalidate();
    }

    public void setError(int resId) {
        setError(getResources().getText(resId));
    }

    public CharSequence getError() {
        return error;
    }

    public void setErrorColor(int color) {
        errorColor = color;
        errorPaint.setColor(color);
        invalidate();
    }

    public void setBaseColor(int color) {
        baseColor = color;
        invalidate();
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        if (!adjustingPadding) {
            basePaddingBottom = bottom;
            if (error != null) {
                bottom += errorSpace();
            }
        }
        super.setPadding(left, top, right, bottom);
    }

    private int errorSpace() {
        Paint.FontMetrics fm = errorPaint.getFontMetrics();
        return (int) Math.ceil(fm.descent - fm.ascent) + dp(4);
    }

    private void updateErrorPadding() {
        adjustingPadding = true;
        super.setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(),
                basePaddingBottom + (error != null ? errorSpace() : 0));
        adjustingPadding = false;
        requestLayout();
    }

    /**
     * Only the underline and the error text are drawn here. Unlike the library, which can show the
     * hint as a floating label above the field, this stub draws no floating label.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int lineY = getHeight() - getPaddingBottom() + (error != null ? dp(1) : 0);
        linePaint.setColor(error != null ? errorColor : baseColor);
        linePaint.setStrokeWidth(dp(error != null ? 2 : 1));
        canvas.drawLine(getPaddingLeft(), lineY, getWidth() - getPaddingRight(), lineY, linePaint);
        if (error != null) {
            Paint.FontMetrics fm = errorPaint.getFontMetrics();
            float y = lineY + dp(2) - fm.ascent;
            String text = TextUtils.ellipsize(error, new android.text.TextPaint(errorPaint),
                    Math.max(0, getWidth() - getPaddingLeft() - getPaddingRight()),
                    TextUtils.TruncateAt.END).toString();
            if (getLayoutDirection() == LAYOUT_DIRECTION_RTL) {
                canvas.drawText(text, getWidth() - getPaddingRight() - errorPaint.measureText(text), y, errorPaint);
            } else {
                canvas.drawText(text, getPaddingLeft(), y, errorPaint);
            }
        }
    }

    private int dp(int v) {
        return Math.round(v * getResources().getDisplayMetrics().density);
    }

    /** Position 0 shows the hint; the rest are the wrapped adapter's items shifted by one. */
    private final class HintAdapter extends BaseAdapter {
        private final SpinnerAdapter inner;

        HintAdapter(SpinnerAdapter inner) {
            this.inner = inner;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            super.registerDataSetObserver(observer);
            inner.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            super.unregisterDataSetObserver(observer);
            inner.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return inner.getCount() + 1;
        }

        @Override
        public boolean isEmpty() {
            return inner.isEmpty();
        }

        @Override
        public Object getItem(int position) {
            return position == 0 ? null : inner.getItem(position - 1);
        }

        @Override
        public long getItemId(int position) {
            return position == 0 ? 0 : inner.getItemId(position - 1);
        }

        @Override
        public boolean hasStableIds() {
            return inner.hasStableIds();
        }

        /** One view type, as a Spinner requires: hint rows and item rows never swap views. */
        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position == 0) {
                return hintView(convertView, parent);
            }
            return inner.getView(position - 1, itemConvert(convertView), parent);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            if (position == 0) {
                return hintView(convertView, parent);
            }
            return inner.getDropDownView(position - 1, itemConvert(convertView), parent);
        }

        private View itemConvert(View convertView) {
            return convertView != null && convertView.getTag() == HINT_TAG ? null : convertView;
        }

        private View hintView(View convertView, ViewGroup parent) {
            TextView tv = convertView instanceof TextView && convertView.getTag() == HINT_TAG
                    ? (TextView) convertView : new TextView(parent.getContext());
            tv.setTag(HINT_TAG);
            int pad = dp(8);
            tv.setPadding(pad, pad, pad, pad);
            tv.setText(hint);
            tv.setTextColor(hintColor);
            tv.setSingleLine(true);
            tv.setEllipsize(TextUtils.TruncateAt.END);
            return tv;
        }
    }
}
