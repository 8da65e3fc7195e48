package com.inqbarna.tablefixheaders.adapters;

import android.database.DataSetObservable;
import android.database.DataSetObserver;

/**
 * Base for table adapters (see {@link TableAdapter} for the row/column numbering: -1 is a
 * header). A subclass writes {@code getRowCount}, {@code getColumnCount},
 * {@code getView(row, column, convertView, parent)}, {@code getWidth(column)} and
 * {@code getHeight(row)}; every cell has view type 0 unless it also writes
 * {@code getItemViewType} and {@code getViewTypeCount}. {@link #notifyDataSetChanged()} makes
 * the table rebuild its cells.
 */
public abstract class BaseTableAdapter implements TableAdapter {

    private final DataSetObservable observable = new DataSetObservable();

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }

    public void notifyDataSetChanged() {
        observable.notifyChanged();
    }

    public void notifyDataSetInvalidated() {
        observable.notifyInvalidated();
    }

    @Override
    public int getItemViewType(int row, int column) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }
}
