/*
 * Lets the user add or edit one item row, made of part, UOM, tax, quantity, rate, discount and
 * amount, and hands the finished AddTableList to the caller's ActionClickListener. init starts a
 * chain of server requests whose answers come back through onComplete. The tax list loads first;
 * in edit mode it is followed by the UOM list for the saved item, and then a selection that
 * restores the saved UOM and tax. In add mode the chain waits until the user picks a part in
 * PartNoDialog, which selects the part's tax and loads its UOM list. Changing the UOM or leaving
 * the quantity field fetches a price-list rate and discount, and three text watchers recompute the
 * amount from qty, rate and discount on each edit. Flags shared between the spinner listeners and
 * onComplete decide which selections made by the code count as user choices.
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
 * Acts as the RequestListener for each RestClient call it makes. Responses arrive in onComplete,
 * told apart by RequestCode, and failures arrive in onException.
 */
public class AddItemTableDialog extends DialogFragment implements RequestListener {
    AppCompatEditText et_qty, et_rate, et_discount;
    TextView tv_amount, tv_dialog_item_title, tv_itemname;
    RelativeLayout ll_dialog_partno;
    TextView tv_dialog_partno;
    /**
     * Sent as AsOnDate with each price-list rate request; the dialog passes it through without
     * reading it.
     */
    String selectedDate;
    Spinner sp_tax, sp_uom, sp_partno;
    /**
     * Chooses the title and whether a UOM change clears the quantity. It also decides whether the
     * first list loads restore saved values, and whether save writes into addTableLists or builds
     * a new AddTableList.
     */
    boolean isEdit = false;

    /**
     * Stays false until sp_uom reports its first selection. That callback only sets the flag, so
     * the selection made after the first UOM load fetches nothing.
     */
    boolean isFirstUOM = false;
    boolean isFirstPartno = false;
    /**
     * Works like isFirstUOM for sp_tax: the first callback only sets it, and later non-placeholder
     * choices are stored in taxlistSelected.
     */
    boolean isFirstTax = false;
    /**
     * True until the first UOM list response in edit mode. While it is true, the tax response
     * restores the saved part and the UOM response restores the saved UOM and tax, so those
     * restores happen once and later reloads use the part's defaults.
     */
    boolean isEditFirstTime = true;
    boolean isFirstEditDiscount = false;

    /**
     * The chosen part, set from PartNoDialog or, in edit mode, from addTableLists once the tax
     * list loads. It stays null until then, and save shows "Please select part number." while it
     * is null.
     */
    ItemList itemListSelected;
    TaxList taxlistSelected;
    /**
     * Its code is sent as PriceListCode with each rate request, and the object is passed on to
     * PartNoDialog.
     */
    PriceList priceList;

    /**
     * These lists start empty and are given to the spinner adapters in init. onComplete swaps in
     * new copies with a "-----Select-----" placeholder at index 0 and hands them over with
     * notifySetData.
     */
    List<ItemList> itemListList = new ArrayList<>();
    List<UOMList> uomLists = new ArrayList<>();
    List<TaxList> taxLists = new ArrayList<>();

    SpinnerPartNoListAdapter spinnerPartNoListAdapter;
    SpinnerUOMListAdapter spinnerUOMListAdapter;
    SpinnerTaxListAdapter spinnerTaxListAdapter;
    /**
     * Its decimal count, parsed with Integer.parseInt, sets the filters on rate and amount and the
     * number of '#' digits used when the amount is formatted. init needs it non-null and numeric.
     */
    CurrencyList currencyList;

    Button btnSave, btn_cancel;
    /**
     * Set by a cast in onCreateView, so the host activity has to be a MainActivity or a
     * ClassCastException is thrown.
     */
    MainActivity activity;
    /**
     * Receives position -1 and the built AddTableList when save passes all checks.
     */
    ActionClickListener mListener;
    /**
     * Set only by newInstance and passed on to PartNoDialog; newInstanceEdit leaves it null.
     */
    CustomerList customerList;
    /**
     * Set only by newInstanceEdit. Edit mode reads the saved qty, rate, discount, amount, item,
     * UOM and tax from it and, on save, writes the new values back into this same object.
     */
    AddTableList addTableLists;

    /**
     * Builds the add-mode dialog by setting fields directly. It leaves addTableLists null, and the
     * edit branches of init, onComplete and save read that field, so this factory pairs with
     * isEdit false.
     */
    public static AddItemTableDialog newInstance(boolean isEdit, CurrencyList currencyList, CustomerList customerList, PriceList priceList, String selectedDate, ActionClickListener listener) {
        AddItemTableDialog fragment = new AddItemTableDialog();
        fragment.mListener = listener;
        fragment.isEdit = isEdit;
        fragment.currencyList = currencyList;
        fragment.customerList = customerList;
        fragment.priceList = priceList;
        fragment.selectedDate = selectedDate;
        return fragment;
    }

    /**
     * Builds the edit-mode dialog around an existing row. customerList stays null, and the part
     * picker is disabled once the saved item is restored.
     */
    public static AddItemTableDialog newInstanceEdit(boolean isEdit, CurrencyList currencyList, AddTableList addTableLists, PriceList priceList, String selectedDate, ActionClickListener listener) {
        AddItemTableDialog fragment = new AddItemTableDialog();
        fragment.mListener = listener;
        fragment.isEdit = isEdit;
        fragment.currencyList = currencyList;
        fragment.addTableLists = addTableLists;
        fragment.priceList = priceList;
        fragment.selectedDate = selectedDate;
        return fragment;
    }

    public AddItemTableDialog() {
        // required empty constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Pins the dialog to the top of the window, inflates the layout and stores the host activity,
     * which init and each request use later.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().setGravity(Gravity.TOP);

        View view = inflater.inflate(R.layout.dialog_add_item_table, container);
        activity = (MainActivity) getActivity();
        numberFormat = NumberFormat.getInstance(Locale.getDefault());
        return view;
    }

    NumberFormat numberFormat;

    /**
     * init runs here, after onCreateView, because it needs getView() and the activity stored
     * there.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init(getView());
    }

    /**
     * Binds the views, installs input filters, text watchers and selection listeners, and fills
     * the edit fields. It ends by requesting the tax list, the first step of the load chain.
     */
    private void init(View view) {
        tv_dialog_item_title = GenericView.findViewById(view, R.id.tv_dialog_item_title);
        tv_itemname = GenericView.findViewById(view, R.id.tv_itemname);
        sp_uom = GenericView.findViewById(view, R.id.sp_uom);
        sp_tax = GenericView.findViewById(view, R.id.sp_tax);
        // Tax is not picked by hand. Code selects it from the part's tax code or, in edit mode,
        // from the saved tax.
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

        // Opens PartNoDialog; its listener answers with position -1 and the chosen ItemList when a
        // part is picked.
        ll_dialog_partno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                partNoDialog = PartNoDialog.newInstance(!isEdit, customerList,priceList, itemListSelected, new ActionClickListener() {
                    @Override
                    public void onClick(int position, Object object) {
                        // The picker is closed on any answer, but only position -1 replaces the
                        // part, so other positions leave the current choice as it was.
                        partNoDialog.dismiss();
                        if (position == -1) {
                            itemListSelected = (ItemList) object;
                            tv_dialog_partno.setText(itemListSelected.getPartNo());
                            tv_itemname.setText(itemListSelected.getItemName());
                            // The tax comes from the part's tax code. If no entry matches,
                            // position 0 is selected and save refuses the row.
                            sp_tax.setSelection(getTaxPosition());
                            // A new part needs its own UOM list; that response selects the part's
                            // default UOM.
                            callGetUOMSelectList();
                        }
                    }
                });
                partNoDialog.show(activity.getFragmentManager(), "");
                partNoDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogTheme);
                // Back presses and taps outside do not close the picker, so it ends through its
                // listener.
                partNoDialog.setCancelable(false);
            }
        });

        // Both filters take the currency's decimal count. A non-numeric count throws
        // NumberFormatException here and init stops.
        et_rate.setFilters(new InputFilter[]{new MoneyValueFilter(Integer.parseInt(currencyList.getNoOfDecimalPoint()))});
        tv_amount.setFilters(new InputFilter[]{new MoneyValueFilter(Integer.parseInt(currencyList.getNoOfDecimalPoint()))});
        // Save checks for a discount above 100 on its own as well.
        et_discount.setFilters(new InputFilter[]{new InputFilterMinMax(0.0, 100.0)});

        // Recomputes the amount as qty times rate minus the discount percent. With qty 2, rate 50
        // and discount 5 this is 100 minus 5, shown as "95". Each value is read from its view
        // rather than from s, and an empty field counts as 0.
        et_rate.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // While the text ends with ".", as in "12." during typing, the amount keeps its
                // previous value.
                if (s.toString().trim().length() >= 0 && !s.toString().endsWith(".")) {
                    double discount = 0.0f;
                    if (et_discount.getText() != null && et_discount.getText().toString().trim().length() > 0) {
                        discount = Double.parseDouble(et_discount.getText().toString());
                    }

                    double rate = 0.0f;
                    if (et_rate.getText().toString().length() > 0) {
                        rate = Double.parseDouble(et_rate.getText().toString());
                    }

                    double qty = 0.0f;
                    if (et_qty.getText() != null && et_qty.getText().toString().trim().length() > 0) {
                        qty = Double.parseDouble(et_qty.getText().toString());
                    }

                    // The discount is a percentage of qty times rate, not an amount.
                    double discountAmount = ((qty * rate) * discount) / 100;
                    double totalAmount = ((qty * rate)) - discountAmount;

                    // A discount above 100 would make the total negative; it is shown as 0
                    // instead.
                    if (totalAmount < 0) {
                        totalAmount = 0;
                    }

                    // The pattern is "##." plus one '#' per currency decimal. With 2 decimals it
                    // is "##.##", so 91.8 shows as "91.8", because '#' drops trailing zeros. The
                    // default HALF_EVEN rounding turns 10.125 into "10.12". The point is a point
                    // in every locale, because save parses this text with parseDouble.
                    int amountDecimal = Integer.parseInt(currencyList.getNoOfDecimalPoint());
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("##.");
                    for (int i = 0; i < amountDecimal; i++) {
                        stringBuilder.append("#");
                    }

                    DecimalFormat df = new DecimalFormat(stringBuilder.toString(), DecimalFormatSymbols.getInstance(Locale.US));
                    tv_amount.setText(df.format(BigDecimal.valueOf(totalAmount)));

                }
            }
        });

        // Same computation as the rate watcher, so a change to qty updates the amount too; each of
        // the three fields keeps its own copy.
        et_qty.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().trim().length() >= 0 && !s.toString().endsWith(".")) {
                    double discount = 0.0f;
                    if (et_discount.getText() != null && et_discount.getText().toString().trim().length() > 0) {
                        discount = Double.parseDouble(et_discount.getText().toString());
                    }

                    double qty = 0.0f;
                    if (et_qty.getText().toString().length() > 0) {
                        qty = Double.parseDouble(et_qty.getText().toString());
                    }

                    double rate = 0.0f;
                    if (et_rate.getText() != null && et_rate.getText().toString().trim().length() > 0) {
                        rate = Double.parseDouble(et_rate.getText().toString());
                    }

                    double discountAmount = ((qty * rate) * discount) / 100;
                    double totalAmount = ((qty * rate)) - discountAmount;
                    if (totalAmount < 0) {
                        totalAmount = 0;
                    }

                    int amountDecimal = Integer.parseInt(currencyList.getNoOfDecimalPoint());
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("##.");
                    for (int i = 0; i < amountDecimal; i++) {
                        stringBuilder.append("#");
                    }

                    DecimalFormat df = new DecimalFormat(stringBuilder.toString(), DecimalFormatSymbols.getInstance(Locale.US));
                    tv_amount.setText(df.format(BigDecimal.valueOf(totalAmount)));

                }

            }
        });

        // Leaving the quantity field fetches a new rate, because the quantity is sent as UpToQty.
        // The response replaces whatever is in rate and discount.
        et_qty.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    callGetPriceListWiseItemRate();
                }
            }
        });


        // Same computation again, fired by discount changes, including the one made when a rate
        // response sets the discount.
        et_discount.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().trim().length() >= 0 && !s.toString().endsWith(".")) {
                    double discount = 0.0f;
                    if (et_discount.getText().toString().length() > 0) {
                        discount = Double.parseDouble(et_discount.getText().toString());
                    }

                    double rate = 0.0f;
                    if (et_rate.getText() != null && et_rate.getText().toString().trim().length() > 0) {
                        rate = Double.parseDouble(et_rate.getText().toString());
                    }

                    double qty = 0.0f;
                    if (et_qty.getText() != null && et_qty.getText().toString().trim().length() > 0) {
                        qty = Double.parseDouble(et_qty.getText().toString());
                    }

                    double discountAmount = ((qty * rate) * discount) / 100;
                    double totalAmount = ((qty * rate)) - discountAmount;

                    if (totalAmount < 0) {
                        totalAmount = 0;
                    }

                    int amountDecimal = Integer.parseInt(currencyList.getNoOfDecimalPoint());
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("##.");
                    for (int i = 0; i < amountDecimal; i++) {
                        stringBuilder.append("#");
                    }

                    DecimalFormat df = new DecimalFormat(stringBuilder.toString(), DecimalFormatSymbols.getInstance(Locale.US));
                    tv_amount.setText(df.format(BigDecimal.valueOf(totalAmount)));
                }

            }
        });


        sp_uom.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the "-----Select-----" placeholder. The first callback, while
                // isFirstUOM is still false, is the selection made after the first UOM load: it
                // only arms the flag and ends the rate skip below, so it fetches nothing.
                if (isFirstUOM && position > 0) {
                    Logger.info("sp_uom called.");
                    isFirstUOM = true;
                    // The item comes from the adapter, but its decimal count is then read from
                    // uomLists at the same position. Both refer to the list handed over in the
                    // last UOM response.
                    UOMList uomList = (UOMList) parent.getItemAtPosition(position);
                    // In add mode the old quantity is cleared, which fires the qty watcher and
                    // shows an amount of "0". Edit mode keeps the quantity.
                    if (!isEdit) {
                        et_qty.setText("");
                    }

                    // A UOM with decimals takes decimal input again, limited to that many decimal
                    // places. A UOM with "0" decimals switches qty to whole-number input.
                    if (uomList != null && !uomList.getNoOfDecimalPoint().equals("0")) {
                        et_qty.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                        et_qty.setFilters(new InputFilter[]{new MoneyValueFilter(Integer.parseInt(uomLists.get(position).getNoOfDecimalPoint()))});
                    } else {
                        // Whole-number input also applies when the adapter returns null.
                        et_qty.setInputType(InputType.TYPE_CLASS_NUMBER);
                    }


                    // isFirstEditDiscount is set just before the code calls sp_uom.setSelection
                    // with a new position after a UOM list load, so that selection does not fetch
                    // a rate. A fetch would overwrite et_rate and et_discount with price list
                    // values. The flag is cleared on that skipped call, so the next UOM change by
                    // the user fetches the rate again.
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
            public void onNothingSelected(AdapterView<?> parent) {
                Logger.info("sp_customer nothing selected.");
            }
        });

        spinnerUOMListAdapter = new SpinnerUOMListAdapter(activity, uomLists);
        sp_uom.setAdapter(spinnerUOMListAdapter);

        spinnerPartNoListAdapter = new SpinnerPartNoListAdapter(activity, itemListList);
        sp_partno.setAdapter(spinnerPartNoListAdapter);

        // The first callback only arms isFirstTax. Later non-placeholder selections are stored in
        // taxlistSelected, while save reads sp_tax itself.
        sp_tax.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (isFirstTax && position > 0) {
                    isFirstTax = true;

                    taxlistSelected = (TaxList) parent.getItemAtPosition(position);
                } else {
                    isFirstTax = true;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                Logger.info("sp_customer nothing selected.");
            }
        });

        spinnerTaxListAdapter = new SpinnerTaxListAdapter(activity, taxLists);
        sp_tax.setAdapter(spinnerTaxListAdapter);


        // Setting these texts fires the watchers in turn. The qty watcher computes first with the
        // rate still empty, then rate and discount recompute, and the saved amount set last
        // replaces what they showed.
        if (!isEdit) {
            tv_dialog_item_title.setText(getResources().getString(R.string.item, "Add"));
        } else {
            tv_dialog_item_title.setText(getResources().getString(R.string.item, "Edit"));
            if (addTableLists.getQty() != null) {
                et_qty.setText(String.valueOf(addTableLists.getQty()));
            }
            if (addTableLists.getRate() != null) {
                et_rate.setText(String.valueOf(addTableLists.getRate()));
            }

            if (addTableLists.getDiscount() != null && addTableLists.getDiscount().length() > 0) {
                // A discount left empty is saved as the empty string and stays empty here. Any
                // other saved discount is shown with at most two decimals, for example "12.500"
                // becomes "12.5".
                et_discount.setText(new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.US)).format(Double.parseDouble(addTableLists.getDiscount())));
            }

            // Set after the watchers ran, so the shown amount is the saved one until qty, rate or
            // discount change.
            if (addTableLists.getFAmount() != null) {
                tv_amount.setText(String.valueOf(addTableLists.getFAmount()));
            }
        }

        // Closes the dialog without calling mListener, so no row is handed back.
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });
        // Checks run in a fixed order: part, UOM, tax, qty above 0, rate above 0, discount at most
        // 100. The first failure shows a toast and stops; success builds the row and passes it to
        // callSave.
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isEdit) {
                    if (itemListSelected != null && tv_dialog_partno.getText() != null) {
                        if (sp_uom.getSelectedItem() != null && sp_uom.getSelectedItemPosition() > 0) {
                            if (sp_tax.getSelectedItem() != null && sp_tax.getSelectedItemPosition() > 0) {
                                // Qty text that parses to 0 or less is rejected, and the rate
                                // check below works the same way. Non-numeric text would make
                                // parseDouble throw.
                                if (et_qty.getText() != null && et_qty.getText().toString().trim().length() > 0
                                        && !(Double.parseDouble(et_qty.getText().toString()) <= 0)) {
                                    if (et_rate.getText() != null && et_rate.getText().toString().trim().length() > 0
                                            && !(Double.parseDouble(et_rate.getText().toString()) <= 0)) {

                                        // An empty discount skips the range check and is stored as
                                        // the empty string.
                                        if (et_discount.getText() != null && et_discount.getText().toString().trim().length() > 0) {
                                            if (Double.parseDouble(et_discount.getText().toString()) > 100) {
                                                Util.getInstance().setToast(activity, "Please enter discount less than equal to 100.");
                                            } else {
                                                // Edit mode writes into the object given to
                                                // newInstanceEdit instead of making a new one, so
                                                // the caller's row itself is changed.
                                                AddTableList addTableLists = AddItemTableDialog.this.addTableLists;
                                                addTableLists.setItemList(itemListSelected);
                                                addTableLists.setUomList((UOMList) sp_uom.getSelectedItem());
                                                addTableLists.setTaxList((TaxList) sp_tax.getSelectedItem());
                                                addTableLists.setRate(BigDecimal.valueOf(Double.parseDouble(et_rate.getText().toString())));
                                                addTableLists.setQty(BigDecimal.valueOf(Double.parseDouble(et_qty.getText().toString())));
                                                addTableLists.setDiscount(et_discount.getText().toString());
                                                // The amount is read back from the text the watchers
                                                // or the edit prefill left in tv_amount, so that
                                                // text must be a plain decimal with a point.
                                                addTableLists.setFAmount(BigDecimal.valueOf(Double.parseDouble(tv_amount.getText().toString())));
                                                callSave(addTableLists);
                                            }
                                        } else {
                                            AddTableList addTableLists = AddItemTableDialog.this.addTableLists;
                                            addTableLists.setItemList(itemListSelected);
                                            addTableLists.setUomList((UOMList) sp_uom.getSelectedItem());
                                            addTableLists.setTaxList((TaxList) sp_tax.getSelectedItem());
                                            addTableLists.setRate(BigDecimal.valueOf(Double.parseDouble(et_rate.getText().toString())));
                                            addTableLists.setQty(BigDecimal.valueOf(Double.parseDouble(et_qty.getText().toString())));
                                            addTableLists.setDiscount(et_discount.getText().toString());
                                            addTableLists.setFAmount(BigDecimal.valueOf(Double.parseDouble(tv_amount.getText().toString())));
                                            callSave(addTableLists);
                                        }
                                    } else {
                                        Util.getInstance().setToast(activity, "Please enter Rate.");
                                    }
                                } else {
                                    Util.getInstance().setToast(activity, "Please select Qty.");
                                }
                            } else {
                                Util.getInstance().setToast(activity, "Please select tax.");
                            }
                        } else {
                            Util.getInstance().setToast(activity, "Please select UOM.");
                        }
                    } else {
                        Util.getInstance().setToast(activity, "Please select part number.");
                    }
                } else {
                    if (itemListSelected != null && tv_dialog_partno.getText() != null) {
                        if (sp_uom.getSelectedItem() != null && sp_uom.getSelectedItemPosition() > 0) {
                            if (sp_tax.getSelectedItem() != null && sp_tax.getSelectedItemPosition() > 0) {
                                if (et_qty.getText() != null && et_qty.getText().toString().trim().length() > 0
                                        && !(Double.parseDouble(et_qty.getText().toString()) <= 0)) {
                                    if (et_rate.getText() != null && et_rate.getText().toString().trim().length() > 0
                                            && !(Double.parseDouble(et_rate.getText().toString()) <= 0)) {

                                        if (et_discount.getText() != null && et_discount.getText().toString().trim().length() > 0) {
                                            if (Double.parseDouble(et_discount.getText().toString()) > 100) {
                                                Util.getInstance().setToast(activity, "Please enter discount less than equal to 100.");
                                            } else {
                                                // Add mode builds a new AddTableList on each
                                                // successful save.
                                                AddTableList addTableLists = new AddTableList();
                                                addTableLists.setItemList(itemListSelected);
                                                addTableLists.setUomList((UOMList) sp_uom.getSelectedItem());
                                                addTableLists.setTaxList((TaxList) sp_tax.getSelectedItem());
                                                addTableLists.setRate(BigDecimal.valueOf(Double.parseDouble(et_rate.getText().toString())));
                                                addTableLists.setQty(BigDecimal.valueOf(Double.parseDouble(et_qty.getText().toString())));
                                                addTableLists.setDiscount(et_discount.getText().toString());
                                                addTableLists.setFAmount(BigDecimal.valueOf(Double.parseDouble(tv_amount.getText().toString())));
                                                callSave(addTableLists);
                                            }
                                        } else {
                                            AddTableList addTableLists = new AddTableList();
                                            addTableLists.setItemList(itemListSelected);
                                            addTableLists.setUomList((UOMList) sp_uom.getSelectedItem());
                                            addTableLists.setTaxList((TaxList) sp_tax.getSelectedItem());
                                            addTableLists.setRate(BigDecimal.valueOf(Double.parseDouble(et_rate.getText().toString())));
                                            addTableLists.setQty(BigDecimal.valueOf(Double.parseDouble(et_qty.getText().toString())));
                                            addTableLists.setDiscount(et_discount.getText().toString());
                                            addTableLists.setFAmount(BigDecimal.valueOf(Double.parseDouble(tv_amount.getText().toString())));
                                            callSave(addTableLists);
                                        }
                                    } else {
                                        Util.getInstance().setToast(activity, "Please enter Rate.");
                                    }
                                } else {
                                    Util.getInstance().setToast(activity, "Please select Qty.");
                                }
                            } else {
                                Util.getInstance().setToast(activity, "Please select tax.");
                            }
                        } else {
                            Util.getInstance().setToast(activity, "Please select UOM.");
                        }
                    } else {
                        Util.getInstance().setToast(activity, "Please select part number.");
                    }


                }

            }
        });

        // Starts the load chain. In edit mode the tax response restores the saved part and asks
        // for its UOM list; in add mode the chain stops here until a part is picked.
        callGetTaxSelectList();

    }

    /**
     * Hands the row on with position -1; the dialog does not close itself here.
     */
    private void callSave(AddTableList addTableLists) {
        mListener.onClick(-1, addTableLists);
    }

    /**
     * Asks for the UOM list of the chosen part. If itemListSelected is null, getItemCode throws
     * inside the try, the trace is printed and no request is sent.
     */
    private void callGetUOMSelectList() {
        RequestParams json = new RequestParams();
        try {
            json.put("CoCode", LoginController.getInstance().getCoCode());
            json.put("LoginCode", LoginController.getInstance().getLoginId());
            json.put("ItemCode", itemListSelected.getItemCode());
            RestClient.get(activity,
                    ApiList.Enquest.GetUOMSelectList.getUrl(),
                    json, this, RequestCode.GetUOMSelectList, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for the rate and discount of the chosen part under the price list on selectedDate. The
     * answer is handled in onComplete under GetPriceListWiseItemRate.
     */
    private void callGetPriceListWiseItemRate() {
        RequestParams json = new RequestParams();
        try {
            json.put("CoCode", LoginController.getInstance().getCoCode());
            json.put("StoreCode", LoginController.getInstance().getLoggedInUser().getStoreCode());
            json.put("PriceListCode", priceList.getPriceListCode());
            json.put("AsOnDate", selectedDate);
            // Without a part, ItemCode is left out. If no UOM is selected either, the part lookup
            // below throws inside the try and no request is sent.
            if (itemListSelected != null)
                json.put("ItemCode", itemListSelected.getItemCode());

            // A real UOM choice is sent when there is one; with only the placeholder selected, the
            // part's own UOMCode is sent.
            UOMList uomList = (UOMList) sp_uom.getSelectedItem();
            if (uomList != null && sp_uom.getSelectedItemPosition() > 0) {
                json.put("UOMCode", uomList.getValue());
            } else {
                json.put("UOMCode", itemListSelected.getUOMCode());
            }

            // An empty qty or the exact text "0" sends UpToQty "1"; text such as "0.0" or "5" is
            // sent as typed.
            if (et_qty.getText() != null && et_qty.getText().toString().length() > 0 && !et_qty.getText().toString().equals("0")) {
                json.put("UpToQty", et_qty.getText().toString());
            } else {
                json.put("UpToQty", "1");
            }
            RestClient.get(activity,
                    ApiList.Enquest.GetPriceListWiseItemRate.getUrl(),
                    json, this, RequestCode.GetPriceListWiseItemRate, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for the full item list. Its response adds a placeholder, fills the part-number spinner
     * and then asks for the tax list.
     */
    private void callGetItemSelectList() {
        RequestParams json = new RequestParams();
        try {
            json.put("CoCode", LoginController.getInstance().getCoCode());
            json.put("LoginCode", LoginController.getInstance().getLoginId());

            RestClient.get(activity,
                    ApiList.Enquest.GetItemSelectList.getUrl(),
                    json, this, RequestCode.GetItemSelectList, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for the tax list with the company and login codes. The answer fills sp_tax and, on the
     * first load in edit mode, continues the chain.
     */
    private void callGetTaxSelectList() {
        RequestParams json = new RequestParams();
        try {
            json.put("CoCode", LoginController.getInstance().getCoCode());
            json.put("LoginCode", LoginController.getInstance().getLoginId());

            RestClient.get(activity,
                    ApiList.Enquest.GetTaxSelectList.getUrl(),
                    json, this, RequestCode.GetTaxSelectList, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sizes the dialog in raw pixels to the screen minus 50 in width and 100 in height; a 1080 by
     * 1920 screen gives 1030 by 1820.
     */
    @Override
    public void onResume() {
        super.onResume();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int heightMargin = 100;
        int height = displayMetrics.heightPixels - heightMargin;

        int width = displayMetrics.widthPixels - 50;
        getDialog().getWindow().setLayout(width, height);
    }

    @Override
    public void onRequestInit() {
    }

    /**
     * Runs for each finished request and dispatches on its RequestCode. A null object, or a list
     * with no entries, changes nothing on screen.
     */
    @Override
    public void onComplete(RequestCode requestCode, Object object) {
        switch (requestCode) {

            case GetItemSelectList:
                if (object != null) {
                    itemListList = (List<ItemList>) object;
                    if (itemListList != null && itemListList.size() > 0) {
                        // Index 0 holds this placeholder. Each position lookup below starts at
                        // index 1 and returns 0 when nothing matches.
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
                        // The field now points to a fresh list, which is the one handed to the
                        // adapter.
                        itemListList = new ArrayList<>();
                        itemListList.addAll(withPlaceholder);

                        spinnerPartNoListAdapter.notifySetData(activity, itemListList);

                        // The tax list is requested after the items.
                        callGetTaxSelectList();
                    }
                }
                break;

            case GetUOMSelectList:
                if (object != null) {
                    uomLists = (List<UOMList>) object;
                    if (uomLists != null && uomLists.size() > 0) {

                        UOMList placeholder = new UOMList();
                        placeholder.setText("-----Select-----");
                        placeholder.setValue("-1");
                        // The UOM placeholder has "0" decimals, but the UOM listener ignores
                        // position 0, so the placeholder does not set the qty input type.
                        placeholder.setNoOfDecimalPoint("0");

                        List<UOMList> withPlaceholder = new ArrayList<>();
                        withPlaceholder.add(0, placeholder);
                        withPlaceholder.addAll(uomLists);
                        uomLists = new ArrayList<>();
                        uomLists.addAll(withPlaceholder);

                        spinnerUOMListAdapter.notifySetData(activity, uomLists);
                        int pos;
                        // The first UOM load in edit mode restores the saved UOM and tax. This is
                        // why the tax list must load first, since getTaxEditPosition searches
                        // taxLists. Later loads select the part's default UOM.
                        if (isEditFirstTime && isEdit) {
                            pos = getUOMEditPosition();
                            sp_tax.setSelection(getTaxEditPosition());
                            isEditFirstTime = false;
                        } else {
                            pos = getUOMPosition();
                        }
                        // The skip is armed only when the selection changes, because selecting
                        // the position already shown calls no listener to clear it.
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
                        // On the first tax load in edit mode the saved part is restored. The part
                        // picker is disabled so the part cannot change, and the part's UOM list is
                        // requested to continue the chain.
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
                // A null answer leaves the rate and discount already in the fields as they were.
                if (object != null) {
                    PriceListItemRate priceListItemRate = (PriceListItemRate) object;
                    // Setting rate and discount fires their TextWatchers, so tv_amount is
                    // recomputed from the new values. The discount is formatted with "##.##" and
                    // a point in every locale, as the watchers parse it, so 12.5 shows as "12.5"
                    // and 12.0 shows as "12".
                    et_rate.setText(String.valueOf(priceListItemRate.getRate()));
                    et_discount.setText(new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.US)).format(priceListItemRate.getDiscount()));
                }
                break;
        }
    }

    /**
     * Finds the row of the saved part by part number, skipping the placeholder. It reads
     * addTableLists, so it needs edit mode.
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
     * Matches the part's DefaultUOMCode, not its UOMCode, against each UOM value. With
     * [placeholder, "BOX", "PCS"] and default "PCS" it returns 2; with no match it returns 0, the
     * placeholder.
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
     * Finds the saved UOM by value. If the new list no longer has it, 0 is returned and save asks
     * for a UOM.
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
     * Before the tax list arrives taxLists is empty, the loop does not run and 0 is returned, so a
     * part picked that early gets the placeholder tax.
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
     * Finds the saved tax by value; it returns 0, the placeholder, if that tax is not in the list.
     */
    private int getTaxEditPosition() {
        for (int i = 1; i < taxLists.size(); i++) {
            if (addTableLists.getTaxList().getValue().equals(taxLists.get(i).getValue())) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Kept in a field so the picker's own listener can dismiss it.
     */
    PartNoDialog partNoDialog;

    /**
     * Status 0 closes this dialog; any other failure leaves it open with nothing changed here.
     */
    @Override
    public void onException(int statusCode, Throwable error, RequestCode requestCode) {
        if (statusCode == 0) {
            dismiss();
        }
    }

    public interface SubmitDialogListener {
        public void onSubmit();
    }
}
