/*
 * Collects one dispatch line item in a dialog: part, unit of measure, tax, quantity, rate,
 * discount and an optional sales order. The finished line goes to the caller's ActionClickListener
 * with position -1. Setup first requests the tax list; in edit mode that response restores the
 * saved item and requests its units, and the unit response restores the saved unit and tax.
 * Picking a part in a sub-dialog selects its tax and loads its units, and leaving the quantity
 * field or choosing another unit fetches a rate and discount from the price list for the selected
 * date. Three text watchers keep the shown amount equal to quantity times rate less the percentage
 * discount, and Save checks the fields and builds the line from them, reading the amount back from
 * the shown text. The isFirst* flags hold back listener effects during programmatic selections, so
 * they depend on the order in which lists load and selections are made.
 */
package com.alrelix.enquest.dialogs;

import android.app.DialogFragment;
import android.os.Bundle;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.alrelix.enquest.R;
import com.alrelix.enquest.Utils.InputFilterMinMax;
import com.alrelix.enquest.Utils.Logger;
import com.alrelix.enquest.Utils.MoneyValueFilter;
import com.alrelix.enquest.Utils.Util;
import com.alrelix.enquest.activity.MainActivity;
import com.alrelix.enquest.adapters.SpinnerPartNoListAdapter;
import com.alrelix.enquest.adapters.SpinnerTaxListAdapter;
import com.alrelix.enquest.adapters.SpinnerUOMListAdapter;
import com.alrelix.enquest.api.ApiList;
import com.alrelix.enquest.api.RequestCode;
import com.alrelix.enquest.api.RequestListener;
import com.alrelix.enquest.api.RestClient;
import com.alrelix.enquest.listeners.ActionClickListener;
import com.alrelix.enquest.listeners.LoginController;
import com.alrelix.enquest.models.AddTableList;
import com.alrelix.enquest.models.CurrencyList;
import com.alrelix.enquest.models.CustomerList;
import com.alrelix.enquest.models.DispatchSOList;
import com.alrelix.enquest.models.ItemList;
import com.alrelix.enquest.models.PriceList;
import com.alrelix.enquest.models.PriceListItemRate;
import com.alrelix.enquest.models.TaxList;
import com.alrelix.enquest.models.UOMList;
import com.alrelix.enquest.widget.GenericView;
import com.loopj.android.http.RequestParams;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Gets its inputs from the static factories, which assign fields directly instead of using
 * fragment arguments. init reads currencyList's decimal count with Integer.parseInt, so it must be
 * a numeric string. Edit mode also needs a non-null addTableLists whose item, UOM and tax are set.
 * The dialog reports its own network results through the RequestListener callbacks below.
 */
public class AddDispatchItemTableDialog extends DialogFragment implements RequestListener {

    Button btnSave, btn_cancel;
    MainActivity activity;
    CustomerList customerList;
    /**
     * In edit mode this is the caller's row; Save writes the new values into this same object
     * instead of a copy.
     */
    AddTableList addTableLists;
    ActionClickListener mListener;
    /**
     * The part chosen in PartNoDialog, or restored from the row in edit mode; Save rejects the
     * line while it is null.
     */
    ItemList itemListSelected;
    /**
     * Set by the tax spinner listener; Save reads the tax from sp_tax's current selection.
     */
    TaxList taxlistSelected;

    TextView tv_dialog_item_title, tv_itemname, tv_amount, tv_dialog_partno, tv_dialog_so;
    AppCompatEditText et_qty, et_rate, et_discount;
    Spinner sp_uom, sp_tax, sp_partno;

    boolean isEdit = false;

    DecimalFormat decimalFormat;
    NumberFormat numberFormat;

    /**
     * isFirstUOM and isFirstTax start false so the first selection callback of each spinner only
     * arms the flag. isEditFirstTime keeps the edit-mode restore to the first tax and unit loads.
     * isFirstEditDiscount is the one-shot switch that skips a price fetch.
     */
    boolean isFirstUOM = false, isFirstPartno = false, isFirstTax = false, isEditFirstTime = true, isFirstEditDiscount = false;

    /**
     * After each load these three lists hold a "-----Select-----" placeholder at index 0, so list
     * index equals spinner position and real entries start at 1.
     */
    List<ItemList> itemListList = new ArrayList<>();
    List<UOMList> uomLists = new ArrayList<>();
    List<TaxList> taxLists = new ArrayList<>();
    SpinnerPartNoListAdapter spinnerPartNoListAdapter;
    SpinnerUOMListAdapter spinnerUOMListAdapter;
    SpinnerTaxListAdapter spinnerTaxListAdapter;
    RelativeLayout ll_dialog_partno, ll_dialog_so;
    ImageView iv_so_delete;
    CurrencyList currencyList;
    PartNoDialog partNoDialog;
    /**
     * Stays null until a sales order is picked; the delete icon replaces it with an empty
     * DispatchSOList instead of null.
     */
    DispatchSoDialog dispatchSoDialog;
    DispatchSOList dispatchSOList;
    PriceList priceList;
    /**
     * Sent unchanged as AsOnDate when the price-list rate is requested.
     */
    String selectedDate;

    /**
     * Add mode leaves addTableLists null, so isEdit must be false here; the edit-only paths read
     * that row.
     */
    public static AddDispatchItemTableDialog newInstance(boolean isEdit, CurrencyList currencyList, CustomerList customerList, PriceList priceList, String selectedDate, ActionClickListener mListener) {
        AddDispatchItemTableDialog fragment = new AddDispatchItemTableDialog();
        fragment.mListener = mListener;
        fragment.isEdit = isEdit;
        fragment.currencyList = currencyList;
        fragment.customerList = customerList;
        fragment.priceList = priceList;
        fragment.selectedDate = selectedDate;
        return fragment;
    }

    /**
     * Same as newInstance, plus the row to edit; the row's item, UOM and tax are read once the tax
     * and unit lists arrive.
     */
    public static AddDispatchItemTableDialog newInstanceEdit(boolean isEdit, CustomerList customerList, CurrencyList currencyList, AddTableList addTableLists, PriceList priceList, String selectedDate, ActionClickListener mListener) {
        AddDispatchItemTableDialog fragment = new AddDispatchItemTableDialog();
        fragment.mListener = mListener;
        fragment.isEdit = isEdit;
        fragment.currencyList = currencyList;
        fragment.customerList = customerList;
        fragment.addTableLists = addTableLists;
        fragment.priceList = priceList;
        fragment.selectedDate = selectedDate;
        return fragment;
    }

    public AddDispatchItemTableDialog() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Pins the dialog window to the top of the screen; onResume then sizes it.
        getDialog().getWindow().setGravity(Gravity.TOP);
        View view = inflater.inflate(R.layout.dialog_dispatch_add_item_table, container);
        // The cast requires the host to be MainActivity; the activity is used for adapters,
        // toasts, requests and sub-dialog fragment managers.
        activity = (MainActivity) getActivity();
        numberFormat = NumberFormat.getInstance(Locale.getDefault());
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // init runs here rather than in onCreateView because it takes the view from getView(),
        // which is set only once onCreateView has returned.
        init(getView());
    }

    private void init(View view) {

        tv_dialog_item_title = GenericView.findViewById(view, R.id.tv_dialog_item_title);
        tv_itemname = GenericView.findViewById(view, R.id.tv_itemname);
        sp_uom = GenericView.findViewById(view, R.id.sp_uom);
        sp_tax = GenericView.findViewById(view, R.id.sp_tax);
        // The tax spinner cannot be changed by hand; its selection comes only from the chosen
        // item's tax code or the saved row.
        sp_tax.setEnabled(false);
        sp_partno = GenericView.findViewById(view, R.id.sp_partno);
        et_qty = GenericView.findViewById(view, R.id.et_qty);
        et_rate = GenericView.findViewById(view, R.id.et_rate);
        et_discount = GenericView.findViewById(view, R.id.et_discount);
        tv_amount = GenericView.findViewById(view, R.id.tv_amount);
        btnSave = GenericView.findViewById(view, R.id.btn_save);
        btn_cancel = GenericView.findViewById(view, R.id.btn_cancel);
        ll_dialog_partno = GenericView.findViewById(view, R.id.ll_dialog_partno);
        tv_dialog_partno = GenericView.findViewById(view, R.id.tv_dialog_partno);
        ll_dialog_so = GenericView.findViewById(view, R.id.ll_dialog_so);
        tv_dialog_so = GenericView.findViewById(view, R.id.tv_dialog_so);
        iv_so_delete = GenericView.findViewById(view, R.id.iv_so_delete);

        ll_dialog_partno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the inverse of the edit flag and the current item to the picker. A
                // callback with position -1 carries the chosen ItemList; any other position only
                // closes the picker.
                partNoDialog = PartNoDialog.newInstance(!isEdit, customerList, priceList, itemListSelected, new ActionClickListener() {
                    @Override
                    public void onClick(int position, Object object) {
                        partNoDialog.dismiss();
                        if (position == -1) {
                            itemListSelected = (ItemList) object;
                            tv_dialog_partno.setText(itemListSelected.getPartNo());
                            tv_itemname.setText(itemListSelected.getItemName());
                            // Matches the new item's tax code against the loaded tax list; if that
                            // list has not arrived yet the lookup returns 0, the placeholder.
                            sp_tax.setSelection(getTaxPosition());
                            // The unit list depends on the item, so it is refetched for every new
                            // pick; its response selects the item's default unit.
                            callGetUOMSelectList();
                        }
                    }
                });
                partNoDialog.show(activity.getFragmentManager(), "");
                partNoDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogTheme);
                partNoDialog.setCancelable(false);
            }
        });

        ll_dialog_so.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Works like the part picker: position -1 carries the chosen DispatchSOList, and
                // the current item is passed along.
                dispatchSoDialog = DispatchSoDialog.newInstance(!isEdit, customerList, currencyList, priceList, itemListSelected, new ActionClickListener() {
                    @Override
                    public void onClick(int position, Object object) {
                        dispatchSoDialog.dismiss();
                        if (position == -1) {
                            dispatchSOList = (DispatchSOList) object;
                            tv_dialog_so.setText(dispatchSOList.getSalesOrderNumber());
                        }
                    }
                });
                dispatchSoDialog.show(activity.getFragmentManager(), "");
                dispatchSoDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogTheme);
                dispatchSoDialog.setCancelable(false);
            }
        });

        iv_so_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing stores an empty object rather than null. Save copies any non-null value
                // onto the line, so a cleared choice also replaces the sales order of an edited
                // row.
                dispatchSOList = new DispatchSOList();
                tv_dialog_so.setText("-----Select-----");
            }
        });

        // Limits the typed rate to as many decimal places as the currency allows.
        et_rate.setFilters(new InputFilter[]{new MoneyValueFilter(Integer.parseInt(currencyList.getNoOfDecimalPoint()))});
        // The bounds 0 and 100 go to the filter; Save still rejects any discount over 100 on its
        // own.
        et_discount.setFilters(new InputFilter[]{new InputFilterMinMax(0.00, 100.00)});

        et_rate.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Recomputes from all three fields, not just the edited one, so editing any one
                // gives the same amount. While the text ends with "." nothing changes, so "12."
                // keeps the last amount until a digit follows.
                if (editable.toString().trim().length() >= 0 && !editable.toString().endsWith(".")) {
                    double discountRate = 0.00;
                    if (et_discount.getText() != null && et_discount.getText().toString().trim().length() > 0) {
                        discountRate = Double.parseDouble(et_discount.getText().toString());
                    }
                    double rate = 0.00;
                    if (et_rate.getText().toString().length() > 0) {
                        rate = Double.parseDouble(et_rate.getText().toString());
                    }
                    double qty = 0.00;
                    if (et_qty.getText() != null && et_qty.getText().toString().trim().length() > 0) {
                        qty = Double.parseDouble(et_qty.getText().toString());
                    }
                    // Example: qty 3, rate 12.5 and discount 10 give a base of 37.5, a discount of
                    // 3.75 and an amount of 33.75. An empty field counts as 0, so a missing
                    // quantity or rate gives an amount of 0.
                    double discount = ((qty * rate) * discountRate) / 100.00;
                    double amount = (qty * rate) - discount;
                    // Clamps the amount at zero, so a discount rate above 100 never shows a
                    // negative amount.
                    if (amount < 0.00) {
                        amount = 0.00;
                    }

                    int amountDecimal = Integer.parseInt(currencyList.getNoOfDecimalPoint());

                    // With 2 currency decimals the pattern is "#,###,###.##", so 1234.5 shows as
                    // "1,234.5" and 0.125 as "0.12", since DecimalFormat rounds half-even. Save
                    // parses this text back, so the saved amount carries the same rounding; the
                    // separators are the same in every locale, so that parse reads it right.
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("#,###,###.");
                    for (int i = 0; i < amountDecimal; i++) {
                        stringBuilder.append("#");
                    }

                    // Fixing US symbols keeps "," as the grouping mark and "." as the decimal mark
                    // in every locale.
                    DecimalFormat decimalFormat = new DecimalFormat(stringBuilder.toString(), DecimalFormatSymbols.getInstance(Locale.US));
                    tv_amount.setText(decimalFormat.format(BigDecimal.valueOf(amount)));
                }
            }
        });

        et_qty.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Same computation as the rate watcher, started by quantity edits, including the
                // clear done when the unit changes and the text restored in edit mode.
                if (editable.toString().trim().length() >= 0 && !editable.toString().endsWith(".")) {
                    double discountRate = 0.00;
                    if (et_discount.getText() != null && et_discount.getText().toString().trim().length() > 0) {
                        discountRate = Double.parseDouble(et_discount.getText().toString());
                    }
                    double qty = 0.00;
                    if (et_qty.getText().toString().length() > 0) {
                        qty = Double.parseDouble(et_qty.getText().toString());
                    }
                    double rate = 0.00;
                    if (et_rate.getText() != null && et_rate.getText().toString().trim().length() > 0) {
                        rate = Double.parseDouble(et_rate.getText().toString());
                    }
                    double discount = ((qty * rate) * discountRate) / 100.00;
                    double amount = (qty * rate) - discount;
                    if (amount < 0.00) {
                        amount = 0.00;
                    }

                    int amountDecimal = Integer.parseInt(currencyList.getNoOfDecimalPoint());

                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("#,###,###.");
                    for (int i = 0; i < amountDecimal; i++) {
                        stringBuilder.append("#");
                    }

                    DecimalFormat decimalFormat = new DecimalFormat(stringBuilder.toString(), DecimalFormatSymbols.getInstance(Locale.US));
                    tv_amount.setText(decimalFormat.format(BigDecimal.valueOf(amount)));
                }
            }
        });

        et_qty.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean b) {
                // Fetches the rate only when the quantity field loses focus, since the price
                // request sends the quantity as UpToQty and the rate may depend on it.
                if (!b) {
                    callGetPriceListWiseItemRate();
                }
            }
        });

        et_discount.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Same computation again, started by discount edits; a new price-list discount
                // also passes through here.
                if (editable.toString().trim().length() >= 0 && !editable.toString().endsWith(".")) {
                    double discountRate = 0.00;
                    if (et_discount.getText().toString().length() > 0) {
                        discountRate = Double.parseDouble(et_discount.getText().toString());
                    }
                    double rate = 0.00;
                    if (et_rate.getText() != null && et_rate.getText().toString().trim().length() > 0) {
                        rate = Double.parseDouble(et_rate.getText().toString());
                    }
                    double qty = 0.00;
                    if (et_qty.getText() != null && et_qty.getText().toString().trim().length() > 0) {
                        qty = Double.parseDouble(et_qty.getText().toString());
                    }
                    double discount = ((qty * rate) * discountRate) / 100.00;
                    double amount = (qty * rate) - discount;
                    if (amount < 0.00) {
                        amount = 0.00;
                    }

                    int amountDecimal = Integer.parseInt(currencyList.getNoOfDecimalPoint());

                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("#,###,###.");
                    for (int i = 0; i < amountDecimal; i++) {
                        stringBuilder.append("#");
                    }

                    DecimalFormat decimalFormat = new DecimalFormat(stringBuilder.toString(), DecimalFormatSymbols.getInstance(Locale.US));
                    tv_amount.setText(decimalFormat.format(BigDecimal.valueOf(amount)));
                }
            }
        });

        sp_uom.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // The first callback, the selection made after the first UOM load, only arms
                // isFirstUOM and ends the one-time price skip below. Position 0 is the
                // "-----Select-----" placeholder: it fetches nothing and ends that skip too.
                if (isFirstUOM && position > 0) {
                    Logger.info("sp_uom called.");
                    isFirstUOM = true;
                    UOMList uomList = (UOMList) adapterView.getItemAtPosition(position);
                    // In add mode a new unit clears the quantity, which makes the amount 0 until a
                    // new quantity is typed; edit mode keeps the restored quantity.
                    if (!isEdit) {
                        et_qty.setText("");
                    }
                    // UOMs with "0" decimals get integer-only input. Others get decimal input
                    // again and a filter allowing that many decimal places, replacing any earlier
                    // filter.
                    if (uomList != null && !uomList.getNoOfDecimalPoint().equals("0")) {
                        et_qty.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                        // uomLists matches the adapter's contents after each load, so indexing it
                        // by spinner position finds the same entry as getItemAtPosition.
                        et_qty.setFilters(new InputFilter[]{new MoneyValueFilter(Integer.parseInt(uomLists.get(position).getNoOfDecimalPoint()))});
                    } else {
                        et_qty.setInputType(InputType.TYPE_CLASS_NUMBER);
                    }
                    // A user's change of unit reaches here with the skip clear and fetches the
                    // rate and discount for that unit.
                    if (!isFirstEditDiscount) {
                        callGetPriceListWiseItemRate();
                    } else {
                        isFirstEditDiscount = false;
                    }
                } else {
                    isFirstUOM = true;
                    isFirstEditDiscount = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                Logger.info("sp_customer nothing selected.");
            }
        });

        // The adapters start with the empty field lists; each load passes its new list through
        // notifySetData.
        spinnerUOMListAdapter = new SpinnerUOMListAdapter(activity, uomLists);
        sp_uom.setAdapter(spinnerUOMListAdapter);

        spinnerPartNoListAdapter = new SpinnerPartNoListAdapter(activity, itemListList);
        sp_partno.setAdapter(spinnerPartNoListAdapter);

        sp_tax.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // Mirrors the unit listener: the first callback only arms isFirstTax, and the
                // placeholder at position 0 leaves taxlistSelected unchanged.
                if (isFirstTax && position > 0) {
                    isFirstTax = true;
                    taxlistSelected = (TaxList) adapterView.getItemAtPosition(position);
                } else {
                    isFirstTax = true;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                Logger.info("sp_customer nothing selected.");
            }
        });

        spinnerTaxListAdapter = new SpinnerTaxListAdapter(activity, taxLists);
        sp_tax.setAdapter(spinnerTaxListAdapter);

        // The same string resource is formatted with "Add" or "Edit" for the title.
        if (!isEdit) {
            tv_dialog_item_title.setText(getResources().getString(R.string.item, "Add"));
        } else {
            tv_dialog_item_title.setText(getResources().getString(R.string.item, "Edit"));
            // Each setText below fires that field's watcher, so the amount is recomputed step by
            // step as quantity, rate and discount are filled in.
            if (addTableLists.getQty() != null) {
                et_qty.setText(String.valueOf(addTableLists.getQty()));
            }
            if (addTableLists.getRate() != null) {
                et_rate.setText(String.valueOf(addTableLists.getRate()));
            }
            if (addTableLists.getDiscount() != null) {
                // The discount string is parsed and shown with at most two decimals, e.g. "12.500"
                // shows as "12.5" and "10" stays "10".
                et_discount.setText(new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.US)).format(Double.parseDouble(addTableLists.getDiscount())));
            }
            // Set last so the row's saved amount replaces the one the watchers just computed.
            if (addTableLists.getFAmount() != null) {
                int amountDecimal = Integer.parseInt(currencyList.getNoOfDecimalPoint());

                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("#,###,###.");
                for (int i = 0; i < amountDecimal; i++) {
                    stringBuilder.append("#");
                }

                DecimalFormat decimalFormat = new DecimalFormat(stringBuilder.toString(), DecimalFormatSymbols.getInstance(Locale.US));
                tv_amount.setText(decimalFormat.format(addTableLists.getFAmount()));
            }
            // Only the sales order number is shown; dispatchSOList stays null, so unless the user
            // picks or clears one, Save leaves the row's sales order as it was.
            if (addTableLists.getDispatchSOList() != null) {
                tv_dialog_so.setText(addTableLists.getDispatchSOList().getSalesOrderNumber());
            } else {
                tv_dialog_so.setText("-----Select-----");
            }
        }
        // Cancel closes the dialog without calling the listener, so an edited row keeps its old
        // values.
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().dismiss();
            }
        });
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isEdit) {

                    // Checks run in a fixed order (part, unit, tax, quantity, rate, discount), and
                    // only the first failure is shown as a toast. Both units and taxes must be
                    // past the placeholder at position 0.
                    if (itemListSelected != null && tv_dialog_partno.getText() != null) {
                        if (sp_uom.getSelectedItem() != null && sp_uom.getSelectedItemPosition() > 0) {
                            if (sp_tax.getSelectedItem() != null && sp_tax.getSelectedItemPosition() > 0) {
                                // Rejects empty input and any quantity of zero or below; Save does
                                // not check the upper bound of the rate or quantity.
                                if (et_qty.getText() != null && et_qty.getText().toString().trim().length() > 0 && !(Double.parseDouble(et_qty.getText().toString()) <= 0.00)) {
                                    if (et_rate.getText() != null && et_rate.getText().toString().trim().length() > 0 && !(Double.parseDouble(et_rate.getText().toString()) <= 0.00)) {
                                        // Allows an empty discount, which is saved as "0"; only
                                        // values above 100 stop the save.
                                        if (et_discount.getText() != null && et_discount.getText().toString().trim().length() > 0 && Double.parseDouble(et_discount.getText().toString()) > 100) {
                                            Util.getInstance().setToast(activity, "Please enter discount less than equal to 100.");
                                            return;
                                        } else {
                                            // Writes into the caller's own row, so its changes are
                                            // visible through that reference even before the
                                            // listener is called.
                                            AddTableList addTableListsLocal = addTableLists;
                                            addTableListsLocal.setItemList(itemListSelected);
                                            addTableListsLocal.setUomList((UOMList) sp_uom.getSelectedItem());
                                            addTableListsLocal.setTaxList((TaxList) sp_tax.getSelectedItem());
                                            // BigDecimal.valueOf on the parsed double keeps the
                                            // double's shortest decimal form, so "12.5" is stored
                                            // as 12.5.
                                            addTableListsLocal.setRate(BigDecimal.valueOf(Double.parseDouble(et_rate.getText().toString())));
                                            addTableListsLocal.setQty(BigDecimal.valueOf(Double.parseDouble(et_qty.getText().toString())));
                                            if (et_discount.getText().toString().trim().length() > 0) {
                                                // The discount is stored as the raw field text, not
                                                // as the parsed number.
                                                addTableListsLocal.setDiscount(et_discount.getText().toString());
                                            } else {
                                                addTableListsLocal.setDiscount("0");
                                            }
                                            // Reads back the shown amount and removes the grouping
                                            // commas, e.g. "1,234.5" becomes 1234.5, so the saved
                                            // amount matches what the user saw.
                                            addTableListsLocal.setFAmount(BigDecimal.valueOf(Double.parseDouble(tv_amount.getText().toString().replace(",", ""))));
                                            if (dispatchSOList != null) {
                                                addTableListsLocal.setDispatchSOList(dispatchSOList);
                                            }
                                            // The dialog does not close itself after a save; that
                                            // is left to the listener.
                                            callSave(addTableListsLocal);
                                        }
                                    } else {
                                        Util.getInstance().setToast(activity, "Please enter Rate.");
                                        return;
                                    }
                                } else {
                                    Util.getInstance().setToast(activity, "Please select Qty.");
                                    return;
                                }
                            } else {
                                Util.getInstance().setToast(activity, "Please select tax.");
                                return;
                            }
                        } else {
                            Util.getInstance().setToast(activity, "Please select UOM.");
                            return;
                        }
                    } else {
                        Util.getInstance().setToast(activity, "Please select part number.");
                        return;
                    }


                } else {

                    // Add mode repeats the edit-mode checks one for one; the only difference is
                    // that it builds a new AddTableList instead of changing the row.
                    if (itemListSelected != null && tv_dialog_partno.getText() != null) {
                        if (sp_uom.getSelectedItem() != null && sp_uom.getSelectedItemPosition() > 0) {
                            if (sp_tax.getSelectedItem() != null && sp_tax.getSelectedItemPosition() > 0) {
                                if (et_qty.getText() != null && et_qty.getText().toString().trim().length() > 0 && !(Double.parseDouble(et_qty.getText().toString()) <= 0.00)) {
                                    if (et_rate.getText() != null && et_rate.getText().toString().trim().length() > 0 && !(Double.parseDouble(et_rate.getText().toString()) <= 0.00)) {
                                        if (et_discount.getText() != null && et_discount.getText().toString().trim().length() > 0 && Double.parseDouble(et_discount.getText().toString()) > 100) {
                                            Util.getInstance().setToast(activity, "Please enter discount less than equal to 100.");
                                            return;
                                        } else {
                                            AddTableList addTableListsLocal = new AddTableList();
                                            addTableListsLocal.setItemList(itemListSelected);
                                            addTableListsLocal.setUomList((UOMList) sp_uom.getSelectedItem());
                                            addTableListsLocal.setTaxList((TaxList) sp_tax.getSelectedItem());
                                            addTableListsLocal.setRate(BigDecimal.valueOf(Double.parseDouble(et_rate.getText().toString())));
                                            addTableListsLocal.setQty(BigDecimal.valueOf(Double.parseDouble(et_qty.getText().toString())));
                                            if (et_discount.getText().toString().trim().length() > 0) {
                                                addTableListsLocal.setDiscount(et_discount.getText().toString());
                                            } else {
                                                addTableListsLocal.setDiscount("0");
                                            }
                                            addTableListsLocal.setFAmount(BigDecimal.valueOf(Double.parseDouble(tv_amount.getText().toString().replace(",", ""))));
                                            if (dispatchSOList != null) {
                                                addTableListsLocal.setDispatchSOList(dispatchSOList);
                                            }
                                            callSave(addTableListsLocal);
                                        }
                                    } else {
                                        Util.getInstance().setToast(activity, "Please enter Rate.");
                                        return;
                                    }
                                } else {
                                    Util.getInstance().setToast(activity, "Please select Qty.");
                                    return;
                                }
                            } else {
                                Util.getInstance().setToast(activity, "Please select tax.");
                                return;
                            }
                        } else {
                            Util.getInstance().setToast(activity, "Please select UOM.");
                            return;
                        }
                    } else {
                        Util.getInstance().setToast(activity, "Please select part number.");
                        return;
                    }
                }
            }
        });

        // Starts the load chain; every other list load and the edit-mode restore follow from this
        // response.
        callGetTaxSelectList();
    }

    /**
     * Uses position -1, the same code the part and sales order pickers use to mean a choice was
     * made.
     */
    private void callSave(AddTableList addTableList) {
        mListener.onClick(-1, addTableList);
    }

    /**
     * Needs itemListSelected to be set; a failure while building the request is printed and no
     * request is sent.
     */
    private void callGetUOMSelectList() {
        RequestParams json = new RequestParams();
        try {
            json.put("CoCode", LoginController.getInstance().getCoCode());
            json.put("LoginCode", LoginController.getInstance().getLoginId());
            json.put("ItemCode", itemListSelected.getItemCode());
            RestClient.get(activity, ApiList.Enquest.GetUOMSelectList.getUrl(), json, this, RequestCode.GetUOMSelectList, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for the rate of the current item and unit under the chosen price list as of
     * selectedDate. The response fills the rate and discount fields.
     */
    private void callGetPriceListWiseItemRate() {
        RequestParams json = new RequestParams();
        try {
            json.put("CoCode", LoginController.getInstance().getCoCode());
            json.put("StoreCode", LoginController.getInstance().getLoggedInUser().getStoreCode());
            json.put("PriceListCode", priceList.getPriceListCode());
            json.put("AsOnDate", selectedDate);
            if (itemListSelected != null) {
                json.put("ItemCode", itemListSelected.getItemCode());
            }
            UOMList uomList = (UOMList) sp_uom.getSelectedItem();
            // Prefers the selected unit; while the spinner is on the placeholder it falls back to
            // the item's own UOM code. With no item chosen that fallback throws, the catch below
            // prints it and no request goes out.
            if (uomList != null && sp_uom.getSelectedItemPosition() > 0) {
                json.put("UOMCode", uomList.getValue());
            } else {
                json.put("UOMCode", itemListSelected.getUOMCode());
            }
            // Sends "1" when the quantity is empty or exactly "0"; any other text, such as "0.0"
            // or "2.5", is sent as typed.
            if (et_qty.getText() != null && et_qty.getText().toString().length() > 0 && !et_qty.getText().toString().equals("0")) {
                json.put("UpToQty", et_qty.getText().toString());
            } else {
                json.put("UpToQty", "1");
            }

            RestClient.get(activity, ApiList.Enquest.GetPriceListWiseItemRate.getUrl(), json, this, RequestCode.GetPriceListWiseItemRate, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Its response fills the part number spinner with a placeholder first and then requests the
     * tax list.
     */
    private void callGetItemSelectList() {
        RequestParams json = new RequestParams();
        try {
            json.put("CoCode", LoginController.getInstance().getCoCode());
            json.put("LoginCode", LoginController.getInstance().getLoginId());
            RestClient.get(activity, ApiList.Enquest.GetItemSelectList.getUrl(), json, this, RequestCode.GetItemSelectList, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Its response fills the tax spinner and, for the first edit-mode load, restores the row's
     * item and requests its units.
     */
    private void callGetTaxSelectList() {
        RequestParams json = new RequestParams();
        try {
            json.put("CoCode", LoginController.getInstance().getCoCode());
            json.put("LoginCode", LoginController.getInstance().getLoginId());
            RestClient.get(activity, ApiList.Enquest.GetTaxSelectList.getUrl(), json, this, RequestCode.GetTaxSelectList, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Sizes the dialog to the screen minus 100 px of height and 50 px of width, e.g. a
        // 1080x1920 screen gives a 1030x1820 dialog.
        int height = (displayMetrics.heightPixels) - 100;
        int width = (displayMetrics.widthPixels) - 50;
        this.getDialog().getWindow().setLayout(width, height);
    }

    @Override
    public void onRequestInit() {

    }

    /**
     * Each list response puts a "-----Select-----" placeholder with value "-1" in front of the
     * server's entries. An empty or null response leaves the spinners as they were and starts no
     * follow-up request.
     */
    @Override
    public void onComplete(RequestCode requestCode, Object object) {
        switch (requestCode) {
            case GetItemSelectList:
                if (object != null) {
                    itemListList = (List<ItemList>) object;
                    if (itemListList != null && itemListList.size() > 0) {
                        ItemList placeholder = new ItemList();
                        placeholder.setPartNo("-----Select-----");
                        placeholder.setItemName("");
                        placeholder.setItemCode("-1");
                        placeholder.setUOMCode("-1");
                        placeholder.setTaxCode("-1");
                        placeholder.setRateType("-1");
                        List<ItemList> withPlaceholder = new ArrayList<>();
                        withPlaceholder.add(0, placeholder);
                        withPlaceholder.addAll(itemListList);
                        itemListList = new ArrayList<>();
                        itemListList.addAll(withPlaceholder);
                        // The new list is passed to the adapter through notifySetData.
                        spinnerPartNoListAdapter.notifySetData(activity, itemListList);
                        callGetTaxSelectList();
                    }
                }
                break;
            case GetUOMSelectList:
                if (object != null) {
                    // Each unit load replaces the whole list, so units from an earlier part are
                    // dropped.
                    uomLists = (List<UOMList>) object;
                    if (uomLists != null && uomLists.size() > 0) {
                        UOMList placeholder = new UOMList();
                        placeholder.setText("-----Select-----");
                        placeholder.setValue("-1");
                        placeholder.setNoOfDecimalPoint("0");
                        List<UOMList> withPlaceholder = new ArrayList<>();
                        withPlaceholder.add(0, placeholder);
                        withPlaceholder.addAll(uomLists);
                        uomLists = new ArrayList<>();
                        uomLists.addAll(withPlaceholder);
                        spinnerUOMListAdapter.notifySetData(activity, uomLists);

                        int pos;
                        // On the first edit-mode load the row's saved unit and tax are restored.
                        // Later loads select the item's default unit, or the placeholder when it
                        // is not in the list.
                        if (isEditFirstTime && isEdit) {
                            pos = getUOMEditPosition();
                            // Restores the tax here, once the units are in, instead of through
                            // getTaxPosition, since the row's tax may differ from the item's
                            // default.
                            sp_tax.setSelection(getTaxEditPosition());
                            // Cleared here, so both the tax response and this branch restore the
                            // row only once.
                            isEditFirstTime = false;
                        } else {
                            pos = getUOMPosition();
                        }
                        // Arms the one-time skip so the UOM listener does not refetch the price
                        // for the selection made on the next line. Selecting the position already
                        // shown calls no listener, so the skip is armed only when it changes.
                        isFirstEditDiscount = pos != sp_uom.getSelectedItemPosition();
                        sp_uom.setSelection(pos);
                    }
                }
                break;
            case GetTaxSelectList:
                if (object != null) {

                    taxLists = (List<TaxList>) object;
                    if (taxLists != null && taxLists.size() > 0) {
                        TaxList placeholder = new TaxList();
                        placeholder.setText("-----Select-----");
                        placeholder.setValue("-1");
                        List<TaxList> withPlaceholder = new ArrayList<>();
                        withPlaceholder.add(0, placeholder);
                        withPlaceholder.addAll(taxLists);
                        taxLists = new ArrayList<>();
                        taxLists.addAll(withPlaceholder);
                        spinnerTaxListAdapter.notifySetData(activity, taxLists);

                        // On the first edit-mode tax load this restores the saved item and
                        // disables the part picker. An edited row keeps its part, and its units
                        // can now be requested.
                        if (isEdit && isEditFirstTime) {
                            itemListSelected = addTableLists.getItemList();
                            tv_dialog_partno.setText(itemListSelected.getPartNo());
                            tv_itemname.setText(itemListSelected.getItemName());
                            ll_dialog_partno.setEnabled(false);
                            callGetUOMSelectList();
                        }
                    }
                }
                break;
            case GetPriceListWiseItemRate:
                if (object != null) {
                    PriceListItemRate priceListItemRate = (PriceListItemRate) object;
                    // setText here fires the rate and discount watchers, so the amount is
                    // recomputed with the current quantity.
                    et_rate.setText(String.valueOf(priceListItemRate.getRate()));
                    // Formats the server discount with at most two decimals and US symbols, e.g.
                    // 12.5 shows as "12.5", so the discount watcher can parse it.
                    et_discount.setText(new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.US)).format(priceListItemRate.getDiscount()));
                }
                break;
        }
    }

    /**
     * Scans from index 1 so the placeholder never matches; returns 0, the placeholder, when no
     * part number is equal.
     */
    private int getPartNoPosition() {
        for (int i = 1; i < itemListList.size(); i++) {
            if (addTableLists.getItemList().getPartNo().equals(itemListList.get(i).getPartNo())) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Looks for the chosen item's default UOM code among unit values; 0 when absent, which leaves
     * the placeholder selected.
     */
    private int getUOMPosition() {
        for (int i = 1; i < uomLists.size(); i++) {
            if (itemListSelected.getDefaultUOMCode().equals(uomLists.get(i).getValue())) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Matches the row's saved unit by value, so it still finds the unit in a newly fetched list.
     */
    private int getUOMEditPosition() {
        for (int i = 1; i < uomLists.size(); i++) {
            if (addTableLists.getUomList().getValue().equals(uomLists.get(i).getValue())) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Matches the chosen item's tax code against tax values and returns 0 when there is no match
     * or the tax list is still empty.
     */
    private int getTaxPosition() {
        for (int i = 1; i < taxLists.size(); i++) {
            if (itemListSelected.getTaxCode().equals(taxLists.get(i).getValue())) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Matches the row's saved tax by value, used only during the first edit-mode unit load.
     */
    private int getTaxEditPosition() {
        for (int i = 1; i < taxLists.size(); i++) {
            if (addTableLists.getTaxList().getValue().equals(taxLists.get(i).getValue())) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public void onException(int statusCode, Throwable error, RequestCode requestCode) {
        // Only a status code of 0 closes the dialog; other failures leave it open with whatever
        // was already loaded.
        if (statusCode == 0) {
            dismiss();
        }
    }

    /**
     * A callback type with a single no-argument onSubmit; this dialog reports saved lines through
     * mListener instead.
     */
    public interface SubmitDialogListener {
        void onSubmit();
    }
}
