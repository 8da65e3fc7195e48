package ir.eltevan.app.chidane.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that shows only the first trim-length characters, followed by "...", while trim is
 * set; setText() redraws after trim is changed.
 */
public class ExpandableTextView extends TextView {

    private static final int TRIM_LENGTH = 200;

    public boolean trim = true;
    // Set by TextView's constructor through setText, so they take no initial values here.
    private CharSequence originalText;
    private BufferType bufferType;

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getTrimLength() {
        return TRIM_LENGTH;
    }

    public void setText() {
        // With trim on, 250 characters show as the first 200 plus "..."; 200 or fewer show in
        // full.
        CharSequence shown = trim && originalText.length() > TRIM_LENGTH
                ? originalText.subSequence(0, TRIM_LENGTH) + "..." : originalText;
        super.setText(shown, bufferType);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // A null text is stored as "" so the length check above always works.
        originalText = text == null ? "" : text;
        bufferType = type;
        setText();
    }
}
