/*
 * Feeds a fixed-header table with the size grid from G.ProductStuff. The table asks for counts,
 * widths, heights and view types, then calls getView for each cell. Index -1 marks the header row
 * or the header column. text() resolves a body cell by scanning SizeValues for the pair of size
 * and option ids. Colours are set only when a cell's TextView is first made, so reuse depends on
 * getItemViewType keeping header and body cells apart.
 */
package ir.eltevan.app.chidane.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.inqbarna.tablefixheaders.adapters.BaseTableAdapter;

import ir.eltevan.app.chidane.Models.SizeValue;
import ir.eltevan.app.chidane.Models.SizeViewModel;
import ir.eltevan.app.chidane.library.G;

import www.photonsec.ir.R;

/**
 * The product's size table from G.ProductStuff: a row per size, a column per size option, each
 * cell the matching SizeValue ("-" when none).
 */
public class AdapterTableSize extends BaseTableAdapter {

    private final Context context;
    private final SizeViewModel model;
    private final float density;

    public AdapterTableSize(Context context) {
        this.context = context;
        // A null G.ProductStuff falls back to a new SizeViewModel, so the adapter never holds a
        // null model.
        this.model = G.ProductStuff != null ? G.ProductStuff : new SizeViewModel();
        // Used to turn the fixed dp sizes below into pixels.
        this.density = context.getResources().getDisplayMetrics().density;
    }

    @Override
    public int getRowCount() {
        return model.Sizes.size();
    }

    @Override
    public int getColumnCount() {
        return model.SizeOptions.size();
    }

    @Override
    public View getView(int row, int column, View convertView, ViewGroup parent) {
        TextView cell = (TextView) convertView;
        // Only a freshly made cell gets its colours; a reused one keeps those of the view type it
        // was created for.
        if (cell == null) {
            cell = new TextView(context);
            cell.setGravity(Gravity.CENTER);
            boolean header = getItemViewType(row, column) == 1;
            cell.setBackgroundColor(context.getResources().getColor(header ? R.color.background_action_bar : R.color.white));
            cell.setTextColor(context.getResources().getColor(header ? R.color.white : R.color.title_color_dark));
        }
        cell.setText(text(row, column));
        return cell;
    }

    private String text(int row, int column) {
        if (row == -1) {
            // The corner cell (-1, -1) shows the size label; the other header-row cells show
            // option names.
            return column == -1 ? context.getString(R.string.ms_size) : model.SizeOptions.get(column).Name;
        }
        if (column == -1) {
            return model.Sizes.get(row).Name;
        }
        // Each body cell walks all of SizeValues and returns the first entry matching both ids; no
        // match shows "-".
        long sizeId = model.Sizes.get(row).Id;
        long optionId = model.SizeOptions.get(column).Id;
        for (SizeValue value : model.SizeValues) {
            if (value.SizeId == sizeId && value.SizeOptionId == optionId) {
                return value.Value;
            }
        }
        return "-";
    }

    @Override
    public int getWidth(int column) {
        // Example: at density 2.0, each column is 200 px wide and each row (below) is 80 px high.
        return Math.round(100 * density);
    }

    @Override
    public int getHeight(int row) {
        return Math.round(40 * density);
    }

    @Override
    public int getItemViewType(int row, int column) {
        // Header cells (row or column -1) are type 1 and body cells type 0, matching the two types
        // getViewTypeCount reports.
        return row == -1 || column == -1 ? 1 : 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }
}
