package com.alrelix.enquest.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.alrelix.enquest.R;
import com.alrelix.enquest.activity.MainActivity;
import com.alrelix.enquest.listeners.ActionClickListener;
import com.alrelix.enquest.models.ItemList;

import java.util.ArrayList;
import java.util.List;

/**
 * Suggestion adapter for an auto-complete field. An item matches when its part number or its item
 * name starts with the typed text, ignoring case.
 */
public class AutocompleteCustomArrayAdapter extends ArrayAdapter<ItemList> {
    // Your sent context
    Context mContext;
    // Your custom values for the suggestions
    List<ItemList> itemLists = new ArrayList<>();
    List<ItemList> itemListsAll = new ArrayList<>();
    // Your layout resource id
    int layoutResourceId;
    ActionClickListener listener;

    public AutocompleteCustomArrayAdapter(Context mContext, int layoutResourceId, List<ItemList> itemLists, ActionClickListener listener) {
        super(mContext, layoutResourceId, itemLists);
        this.layoutResourceId = layoutResourceId;
        this.mContext = mContext;
        this.itemLists = itemLists;
        this.itemListsAll = itemLists;
        this.listener = listener;
    }

    // The count and the items are those of itemLists, the suggestions shown.
    @Override
    public int getCount() {
        return itemLists.size();
    }

    @Override
    public ItemList getItem(int position) {
        return itemLists.get(position);
    }

    /**
     * mContext must be a MainActivity, because its inflater is obtained through a cast. Any
     * exception while binding is printed, and convertView is returned as it stands.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        try {
            if (convertView == null) {
                convertView = ((MainActivity) mContext).getLayoutInflater().inflate(layoutResourceId, parent, false);
            }

            // Rows are read from itemLists, which the filter and notifyDataSet replace.
            ItemList objectItem =itemLists.get(position);

            TextView tv_atv_partno = convertView.findViewById(R.id.tv_atv_partno);
            TextView tv_atv_itemname = convertView.findViewById(R.id.tv_atv_itemname);

            tv_atv_partno.setText(objectItem.getPartNo());
            tv_atv_itemname.setText(objectItem.getItemName());

        }catch(NullPointerException npe){
            npe.printStackTrace();
        }catch(Exception e){
            e.printStackTrace();
        }
        return convertView;

    }

    public void notifyDataSet(Context context, List<ItemList> itemLists) {
        this.itemLists = itemLists;
        notifyDataSetChanged();
    }

    /**
     * Keeps the items of itemListsAll whose part number or name starts with filter, ignoring
     * case, and shows only those. For example, "ab" keeps "AB-12" and "Abrasive". Each call
     * searches the whole list, so a shorter filter brings back broader matches.
     */
    public void setFilter(Context context, String filter) {
        List<ItemList> matches = new ArrayList<>();
        for (int i = 0; i < itemListsAll.size(); i++) {
            if (itemListsAll.get(i).getPartNo().toLowerCase().startsWith(filter.toLowerCase())
                    || itemListsAll.get(i).getItemName().toLowerCase().startsWith(filter.toLowerCase())) {
                matches.add(itemListsAll.get(i));
            }
        }
        notifyDataSet(context, matches);
    }

    // Your custom filter for getting the proper result
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            public String convertResultToString(Object resultValue) {
                // Here Very Important because it return string value you will get on click or item select event
                ItemList itemList = (ItemList) resultValue;
                // Picking a suggestion puts "partNo/itemName" into the field, for example
                // "P100/Bolt".
                return itemList.getPartNo()+"/"+itemList.getItemName();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                List<ItemList> suggestions = new ArrayList<ItemList>();
                if (constraint != null) {

                    for (ItemList item : itemListsAll) {
                        if (item.getPartNo().toLowerCase().startsWith(constraint.toString().toLowerCase()) ||
                                item.getItemName().toLowerCase().startsWith(constraint.toString().toLowerCase())) {
                            suggestions.add(item);
                        }
                    }

                    filterResults.values = suggestions;
                    filterResults.count = suggestions.size();
                }
                return filterResults;
            }

            // itemLists is always replaced. With matches it holds them. With a null constraint it
            // is refilled from itemListsAll. With a non-null constraint and no matches it stays
            // empty, and no notify call is made.
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Here We do data pass to the suggestions on the fly
                itemLists = new ArrayList<>();
                if (results != null && results.count > 0) {
                    // Only ItemList objects are copied; anything else in the results is skipped.
                    for (Object object : (List<?>) results.values) {
                        if (object instanceof ItemList) {
                            itemLists.add((ItemList)object);
                        }
                    }
                    notifyDataSetChanged();
                } else if (constraint == null) {
                    // no filter, add entire original list back in
                    itemLists.addAll(itemListsAll);
                    // Notify the data changed event
                    notifyDataSetInvalidated();
                }

            }
        };
    }
}
