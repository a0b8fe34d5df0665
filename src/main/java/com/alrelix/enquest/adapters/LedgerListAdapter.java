/*
 * Feeds ledger entries into a list, one striped row each, showing voucher date, number, type,
 * debit, credit and running balance followed by its CrDr code. Rows are recycled through a
 * ViewHolder kept in the view tag. All amounts go through one NumberFormat built for the default
 * locale, and a tap on a row passes that row's entry to the listener.
 */
package com.alrelix.enquest.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrelix.enquest.R;
import com.alrelix.enquest.Utils.Util;
import com.alrelix.enquest.listeners.ActionClickListener;
import com.alrelix.enquest.models.LedgerInquiryList;
import com.alrelix.enquest.widget.GenericView;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class LedgerListAdapter extends BaseAdapter {

    private Context context;
    private List<LedgerInquiryList> ledgerLists;
    private ActionClickListener listener;
    private NumberFormat numberFormat;
    private LayoutInflater layoutInflater;

    public LedgerListAdapter(Context context, List<LedgerInquiryList> ledgerLists, ActionClickListener listener) {
        this.context = context;
        this.ledgerLists = ledgerLists;
        this.listener = listener;
        // Built once so every bind reuses the same formatter; it follows the locale in effect at
        // construction, not any later change.
        this.numberFormat = NumberFormat.getInstance(Locale.getDefault());
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return ledgerLists.size();
    }

    @Override
    public LedgerInquiryList getItem(int position) {
        return ledgerLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, final ViewGroup viewGroup) {
        final ViewHolder viewHolder;

        // A new row is inflated and its holder cached in the tag; a recycled row gets its cached
        // holder back.
        if (view == null) {
            view = layoutInflater.inflate(R.layout.adapter_ledgerlist, viewGroup, false);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // The voucher date must be null or a numeric string, or Long.parseLong throws out of
        // getView. A null or non-positive value shows no date.
        if (getItem(position).getVoucherDate() != null && Long.parseLong(getItem(position).getVoucherDate()) > 0) {
            viewHolder.tvDate.setText(Util.getInstance().LONG_DATE.format(Util.getInstance().convertUnixTimeStampToDate(Long.parseLong(getItem(position).getVoucherDate()))));
        } else {
            viewHolder.tvDate.setText("");
        }
        viewHolder.tv_ledgerlist_vno.setText(getItem(position).getVoucherNo());
        viewHolder.tv_ledgerlist_vtype.setText(String.valueOf(getItem(position).getVoucherTransType()));
        viewHolder.tv_ledgerlist_debit.setText(String.valueOf(this.numberFormat.format(getItem(position).getDebitAmount())));
        viewHolder.tv_ledgerlist_credit.setText(String.valueOf(this.numberFormat.format(getItem(position).getCreditAmount())));
        // The balance is the formatted number, a space and the code: 1500.5 with code Dr shows
        // "1,500.5 Dr" under an English locale, and a null code would show as "null" after the
        // space.
        viewHolder.tv_ledgerlist_balance.setText(numberFormat.format(getItem(position).getRunningBalance()) + " " + getItem(position).getRunningBalanceCrDrCode());
        // Stripes alternate by position, so 0, 2, 4 take the even color and 1, 3, 5 the odd one.
        // The color is set on every bind because a recycled row keeps its old background
        // otherwise.
        if (position % 2 == 0) {
            viewHolder.ll_adapter.setBackgroundResource(R.color.order_even_background);
        } else {
            viewHolder.ll_adapter.setBackgroundResource(R.color.order_odd_background);
        }
        // A fresh listener is set on every bind so a recycled row reports its current position
        // rather than the one it was first built for. The listener field must be non-null by the
        // time a row is tapped.
        viewHolder.ll_adapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(-1, getItem(position));
            }
        });
        return view;
    }

    /**
     * Swaps in a new list and rebinds the visible rows; the formatter and inflater from the
     * constructor are kept.
     */
    public void notifySetData(Context context, List<LedgerInquiryList> ledgerLists) {
        this.ledgerLists = ledgerLists;
        notifyDataSetChanged();
    }

    private class ViewHolder {
        LinearLayout ll_adapter;
        TextView tvDate;
        TextView tv_ledgerlist_vno;
        TextView tv_ledgerlist_vtype;
        TextView tv_ledgerlist_debit;
        TextView tv_ledgerlist_credit;
        TextView tv_ledgerlist_balance;

        public ViewHolder(View view) {
            ll_adapter = GenericView.findViewById(view, R.id.ll_ledgerlist);
            tvDate = GenericView.findViewById(view, R.id.tv_ledgerlist_date);
            tv_ledgerlist_vno = GenericView.findViewById(view, R.id.tv_ledgerlist_vno);
            tv_ledgerlist_vtype = GenericView.findViewById(view, R.id.tv_ledgerlist_vtype);
            tv_ledgerlist_debit = GenericView.findViewById(view, R.id.tv_ledgerlist_debit);
            tv_ledgerlist_credit = GenericView.findViewById(view, R.id.tv_ledgerlist_credit);
            tv_ledgerlist_balance = GenericView.findViewById(view, R.id.tv_ledgerlist_balance);
        }
    }
}
