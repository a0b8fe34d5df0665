package com.alrelix.enquest.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alrelix.enquest.R;
import com.alrelix.enquest.models.UOMList;
import com.alrelix.enquest.widget.GenericView;

import java.util.List;

/**
 * Spinner rows of units of measure, each showing its Text. The list is shown as given: a
 * "-----Select-----" placeholder, where wanted, is row 0 of the caller's list.
 */
public class SpinnerUOMListAdapter extends BaseAdapter {
    private List<UOMList> uomLists;
    private LayoutInflater layoutInflater;

    public SpinnerUOMListAdapter(Context context, List<UOMList> uomLists) {
        this.uomLists = uomLists;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return uomLists.size();
    }

    @Override
    public UOMList getItem(int position) {
        return uomLists.get(position);
    }

    @Override
    public long getItemId(int position) {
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

    private View bindView(int position, View convertView, ViewGroup parent, int layout) {
        if (convertView == null) {
            convertView = layoutInflater.inflate(layout, parent, false);
        }
        TextView tv_spinner_text = (TextView) GenericView.findViewById(convertView, R.id.tv_spinner_text);
        tv_spinner_text.setText(getItem(position).getText());
        return convertView;
    }

    /**
     * Replaces the list reference with the caller's list, not a copy, then redraws.
     */
    public void notifySetData(Context context, List<UOMList> uomLists) {
        this.uomLists = uomLists;
        notifyDataSetChanged();
    }
}
