/*
 * Builds report rows for dispatch notes: a transaction date, voucher type, customer, voucher and
 * sales-order numbers, a system date-time, a location and an optional signature image. The
 * signature arrives as a Base64 string that is decoded into a Bitmap each time the row is bound.
 * Tapping the signature notifies the ActionClickListener only when the report has one.
 * notifySetData replaces both the list and the context that getView reads.
 */
package com.alrelix.enquest.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrelix.enquest.R;
import com.alrelix.enquest.Utils.Util;
import com.alrelix.enquest.listeners.ActionClickListener;
import com.alrelix.enquest.models.DispatchNoteReport;
import com.alrelix.enquest.widget.GenericView;
import com.loopj.android.http.Base64;

import java.util.List;

public class DispatchReportAdapter extends BaseAdapter {
    private List<DispatchNoteReport> reports;
    private Context context;
    private LayoutInflater layoutInflater;
    private ActionClickListener listener;

    public DispatchReportAdapter(Context context, List<DispatchNoteReport> reports, ActionClickListener listener) {
        this.context = context;
        this.reports = reports;
        this.listener = listener;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return reports.size();
    }

    @Override
    public DispatchNoteReport getItem(int position) {
        return reports.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {


        // The holder is created and tagged only for a newly inflated row, and a recycled row
        // reuses it.
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.adapter_report_dispatch, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The transaction date is parsed with Long.parseLong without a null or range check, so a
        // null or non-numeric string throws NumberFormatException, and 0 is passed on as a
        // timestamp.
        viewHolder.tv_rpt_dispatch_date.setText(Util.LONG_DATE.format(Util.convertUnixTimeStampToDate(Long.parseLong(getItem(position).getTransDate()))));
        // A null voucher type name shows no voucher type.
        if (getItem(position).getVoucherTypeName() != null) {
            viewHolder.tv_rpt_voucher_type.setText(String.valueOf(getItem(position).getVoucherTypeName()));
        } else {
            viewHolder.tv_rpt_voucher_type.setText("");
        }
        // These fields go straight to String.valueOf with no null branch, unlike the voucher type
        // above.
        viewHolder.tv_rpt_customername.setText(String.valueOf(getItem(position).getCustomerName()));
        viewHolder.tv_rpt_voucherno.setText(String.valueOf(getItem(position).getVoucherNo()));
        viewHolder.tv_rpt_salesno.setText(String.valueOf(getItem(position).getSalesOrderNo()));
        // The system date-time string is parsed and formatted the same way, but with
        // LONG_DATE_TIME instead of LONG_DATE.
        viewHolder.tv_rpt_datetime.setText(Util.LONG_DATE_TIME.format(Util.convertUnixTimeStampToDate(Long.parseLong(getItem(position).getCSysDateTime()))));
        viewHolder.tv_rpt_location.setText(String.valueOf(getItem(position).getDispatchLocation()));
        // The Base64 text is decoded on every bind, including for recycled rows. With no
        // signature, the image is cleared so a reused row does not keep the previous report's
        // picture.
        if (getItem(position).getSignatureBase64() != null) {
            byte[] signatureBytes = Base64.decode(getItem(position).getSignatureBase64(), Base64.DEFAULT);
            // BitmapFactory.decodeByteArray returns null when the bytes are not a decodable image,
            // and setImageBitmap then leaves the view empty.
            Bitmap signature = BitmapFactory.decodeByteArray(signatureBytes, 0, signatureBytes.length);
            viewHolder.tv_rpt_signature.setImageBitmap(signature);
        } else {
            viewHolder.tv_rpt_signature.setImageDrawable(null);
        }

        // The listener is attached even without a signature, but the check inside means it only
        // fires, with -1 and this report, when signature text exists at click time.
        viewHolder.tv_rpt_signature.setOnClickListener(new View.OnClickListener() { 
            @Override
            public void onClick(View view) {
                if (getItem(position).getSignatureBase64() != null) {
                    listener.onClick(-1, getItem(position));
                }

            }
        });
        // Position 0 and other even positions get the even colour, and odd positions get the odd
        // one. Both branches run on every bind so recycled rows are recoloured.
        if (position % 2 == 0)
            viewHolder.ll_report_dispatch.setBackgroundResource(R.color.order_even_background);
        else
            viewHolder.ll_report_dispatch.setBackgroundResource(R.color.order_odd_background);
        return convertView;
    }

    /**
     * Stores the new context and list and redraws. From then on, getView reads both.
     */
    public void notifySetData(Context context, List<DispatchNoteReport> reports) {
        this.context = context;
        this.reports = reports;
        notifyDataSetChanged();
    }


    private class ViewHolder {
        TextView tv_rpt_dispatch_date, tv_rpt_voucher_type, tv_rpt_customername, tv_rpt_voucherno, tv_rpt_salesno, tv_rpt_datetime, tv_rpt_location;
        ImageView tv_rpt_signature;
        LinearLayout ll_report_dispatch;

        public ViewHolder(View view) {
            ll_report_dispatch = GenericView.findViewById(view, R.id.ll_report_dispatch);
            tv_rpt_dispatch_date = GenericView.findViewById(view, R.id.tv_rpt_dispatch_date);
            tv_rpt_voucher_type = GenericView.findViewById(view, R.id.tv_rpt_voucher_type);
            tv_rpt_customername = GenericView.findViewById(view, R.id.tv_rpt_customername);
            tv_rpt_voucherno = GenericView.findViewById(view, R.id.tv_rpt_voucherno);
            tv_rpt_salesno = GenericView.findViewById(view, R.id.tv_rpt_salesno);
            tv_rpt_datetime = GenericView.findViewById(view, R.id.tv_rpt_datetime);
            tv_rpt_location = GenericView.findViewById(view, R.id.tv_rpt_location);
            tv_rpt_signature = GenericView.findViewById(view, R.id.tv_rpt_signature);
        }
    }
}
