/*
 * Shows a tender-wise sales report as an Android list with one adapter_report_tender row per
 * counter. Each row shows the counter name, its formatted total and a table of that counter's
 * detail lines. getView binds a cached ViewHolder and then calls setItemTable. setItemTable
 * rebuilds the detail table from scratch on each bind, reading each line's date as a Unix
 * timestamp and drawing separators between lines. notifySetData swaps the shared list and context
 * and asks the view to redraw.
 */
package com.alrelix.enquest.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.alrelix.enquest.R;
import com.alrelix.enquest.Utils.Util;
import com.alrelix.enquest.listeners.ActionClickListener;
import com.alrelix.enquest.models.TenderWiseSales;
import com.alrelix.enquest.models.TenderWiseSalesDetailList;
import com.alrelix.enquest.widget.GenericView;

import java.text.NumberFormat;
import java.util.List;

/**
 * adapter for tenderwise sales report
 */
public class TenderwiseAdapter extends BaseAdapter {

    /**
     * Must be an Activity, because getView casts it before building the detail table; this applies
     * to the constructor's value and to any value given to notifySetData.
     */
    private Context context;
    private List<TenderWiseSales> tenderWiseSales;
    private LayoutInflater layoutInflater;
    private ActionClickListener listener;

    /**
     * @param context        - context
     * @param tenderWiseSales  list of tenderwise sales
     * @param actionClickListener action on click
     */
    public TenderwiseAdapter(Context context, List<TenderWiseSales> tenderWiseSales, ActionClickListener actionClickListener) {
        this.context = context;
        this.tenderWiseSales = tenderWiseSales;
        listener = actionClickListener;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return tenderWiseSales.size();
    }

    @Override
    public TenderWiseSales getItem(int position) {
        return tenderWiseSales.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.adapter_report_tender, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.tv_adapter_tender_counter.setText(String.valueOf(getItem(position).getCounterName()));
        // NumberFormat.getInstance() uses the default locale, so a total of 1234.5 shows as
        // "1,234.5" under an English locale.
        viewHolder.tv_adapter_tender_total.setText(String.valueOf(NumberFormat.getInstance().format(getItem(position).getTotalAmount())));

        /**
         * show detail section only when there are detail rows
         */
        if (getItem(position).getTenderWiseSalesDetailList().size() > 0) {
            viewHolder.ll_adapter_tender.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ll_adapter_tender.setVisibility(View.GONE);
        }
        // Runs even when the section is hidden, so a recycled row loses the table of its previous
        // item; the detail list must be non-null, and a context that is not an Activity throws
        // ClassCastException here.
        setItemTable((Activity) context, viewHolder.report_tender_adapter_value, getItem(position).getTenderWiseSalesDetailList());
        return convertView;
    }

    /**
     * to set table component to table layout
     *
     * @param activity                   - context
     * @param report_tender_adapter_value - component
     * @param detailList                  list of tenderwise sales details
     */
    public void setItemTable(Activity activity, LinearLayout report_tender_adapter_value, List<TenderWiseSalesDetailList> detailList) {
        // A recycled row still holds the table built for its previous item; clearing first keeps
        // tables from stacking up in the container.
        report_tender_adapter_value.removeAllViews();

        TableLayout.LayoutParams tableParams = new TableLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);

        TableLayout tables = new TableLayout(activity);
        tables.setWeightSum(30.0f);
        tables.setLayoutParams(tableParams);

        TableRow[] tableRows = new TableRow[detailList.size() + 1];
        for (int i = 0; i < detailList.size(); i++) {

            tableRows[i] = new TableRow(activity);
            // The tag joins the current time in milliseconds and the index, e.g. ending in "_2"
            // for the third line.
            tableRows[i].setTag(System.currentTimeMillis() + "_" + i);

            // thicker separator when the date changes, thin one otherwise
            if (i > 0) {
                // Dates are compared as parsed numbers, so getTenderDate must hold a numeric
                // string or NumberFormatException is thrown. For dates [A, A, B] the table holds
                // row 0, a 1dp colorPrimary line, row 1, a 2dp order_background line, then row 2.
                if (Long.parseLong(detailList.get(i).getTenderDate()) != Long.parseLong(detailList.get(i - 1).getTenderDate())) {
                    TableRow.LayoutParams viewParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, Util.getInstance().dpToPx(activity, 2));
                    View view = new View(activity);
                    view.setLayoutParams(viewParams);
                    view.setBackgroundColor(activity.getResources().getColor(R.color.order_background));
                    tables.addView(view);
                } else {
                    TableRow.LayoutParams viewParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, Util.getInstance().dpToPx(activity, 1));
                    View view = new View(activity);
                    view.setLayoutParams(viewParams);
                    view.setBackgroundColor(activity.getResources().getColor(R.color.colorPrimary));
                    tables.addView(view);
                }
            }

            // The date string is parsed again, converted from a Unix timestamp to a Date and
            // formatted with Util's LONG_DATE, then passed with the row to Util's date setter.
            Util.getInstance().setTenderReportDate(activity, Util.getInstance().LONG_DATE.format(Util.getInstance().convertUnixTimeStampToDate(Long.parseLong(detailList.get(i).getTenderDate()))), tableRows[i]);
            Util.getInstance().setTenderReportTenderType(activity, detailList.get(i).getTenderType(), tableRows[i]);
            // Uses the same default-locale number format as the counter total.
            Util.getInstance().setTenderReportAmount(activity, String.valueOf(NumberFormat.getInstance().format(detailList.get(i).getAmount())), tableRows[i]);

            // Each row is added after its separator and the first row has none, so separators only
            // ever sit between two rows.
            tables.addView(tableRows[i]);
        }
        // The table is attached only after all rows are built, as the only child of the cleared
        // container.
        report_tender_adapter_value.addView(tables);
    }

    /**
     * to set data and refresh adapter
     *
     * @param context            context
     * @param tenderWiseSales list of tenderwise sales
     */
    public void notifySetData(Context context, List<TenderWiseSales> tenderWiseSales) {
        this.context = context;
        this.tenderWiseSales = tenderWiseSales;

        // The inflater stays tied to the constructor's context; only the field cast in getView
        // changes.
        notifyDataSetChanged();
    }

    /**
     * Caches the four views of one report row; report_tender_adapter_value is the container that
     * setItemTable empties and refills.
     */
    private class ViewHolder {
        LinearLayout ll_adapter_tender;
        TextView tv_adapter_tender_counter;
        TextView tv_adapter_tender_total;
        LinearLayout report_tender_adapter_value;

        public ViewHolder(View view) {
            ll_adapter_tender = GenericView.findViewById(view, R.id.ll_adapter_tender);
            tv_adapter_tender_counter = GenericView.findViewById(view, R.id.tv_adapter_tender_counter);
            tv_adapter_tender_total = GenericView.findViewById(view, R.id.tv_adapter_tender_total);
            report_tender_adapter_value = GenericView.findViewById(view, R.id.report_tender_adapter_value);
        }
    }
}
