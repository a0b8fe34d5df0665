/*
 * Gives a spinner two kinds of row for the same list. The closed spinner uses adapter_spinner_item
 * and the open list uses adapter_spinner_dropdown_item. Both are filled by bindView with the text
 * each subclass picks through textOf. The list is held by reference and read again on every call.
 */
package com.alrelix.enquest.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alrelix.enquest.R;
import com.alrelix.enquest.widget.GenericView;

import java.util.List;

/**
 * Spinner rows that each show one text of their item, for the Spinner*ListAdapter classes. The
 * list is shown as given: a "-----Select-----" placeholder, where wanted, is row 0 of the
 * caller's list.
 */
public abstract class SpinnerTextAdapter<T> extends BaseAdapter {
    private List<T> items;
    private LayoutInflater layoutInflater;

    protected SpinnerTextAdapter(Context context, List<T> items) {
        this.items = items;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order, not the item.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent, R.layout.adapter_spinner_item);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent, R.layout.adapter_spinner_dropdown_item);
    }

    /**
     * A recycled view is kept as it is and only its text is reset, so both layouts must contain
     * tv_spinner_text.
     */
    private View bindView(int position, View convertView, ViewGroup parent, int layout) {
        if (convertView == null) {
            convertView = layoutInflater.inflate(layout, parent, false);
        }
        TextView tv_spinner_text = GenericView.findViewById(convertView, R.id.tv_spinner_text);
        tv_spinner_text.setText(textOf(getItem(position)));
        return convertView;
    }

    /**
     * Replaces the list reference with the caller's list, not a copy, then redraws.
     */
    public void notifySetData(Context context, List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /** The text a row shows for the item. */
    protected abstract String textOf(T item);
}
