package com.inqbarna.tablefixheaders.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * What a {@link com.inqbarna.tablefixheaders.TableFixHeaders} asks of its data.
 *
 * Rows and columns count from 0 and do not include the headers. Row -1 is the header row,
 * column -1 the header column, and (-1, -1) the corner cell where they meet. Sizes are in pixels.
 */
public interface TableAdapter {

    void registerDataSetObserver(DataSetObserver observer);

    void unregisterDataSetObserver(DataSetObserver observer);

    /** Data rows (the header row not counted). */
    int getRowCount();

    /** Data columns (the header column not counted). */
    int getColumnCount();

    /** The view for a cell; convertView is an old view of the same view type to reuse, or null. */
    View getView(int row, int column, View convertView, ViewGroup parent);

    /** Width of a column in pixels; column -1 is the header column. */
    int getWidth(int column);

    /** Height of a row in pixels; row -1 is the header row. */
    int getHeight(int row);

    /** View type of a cell, 0 .. getViewTypeCount()-1. */
    int getItemViewType(int row, int column);

    int getViewTypeCount();
}
