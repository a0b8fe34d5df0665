/*
 * Runs the screen that creates or edits a dispatch note. It loads the note and its selection lists
 * through a chain of REST requests, then lets the user pick a voucher type, customer, currency,
 * price list and sales orders. It keeps the working item lines in step with a drawn table and with
 * server recalculations. It saves the note with a signature and a location, then offers to print
 * it. Every response arrives in onComplete or onException, keyed by RequestCode, and several
 * handlers start the next request. Shared fields hold the lines, the loaded note, the latest
 * totals, and flags that gate spinner callbacks, deferred saves and navigation after printing.
 */
package com.alrelix.enquest.fragments;

import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.alrelix.enquest.BaseApplication;
import com.alrelix.enquest.R;
import com.alrelix.enquest.Utils.InputDiscountFilterMinMax;
import com.alrelix.enquest.Utils.Logger;
import com.alrelix.enquest.Utils.MoneyValueFilter;
import com.alrelix.enquest.Utils.PrinterCommands;
import com.alrelix.enquest.Utils.Util;
import com.alrelix.enquest.activity.MainActivity;
import com.alrelix.enquest.adapters.SpinnerCurrencyListAdapter;
import com.alrelix.enquest.adapters.SpinnerOrderListAdapter;
import com.alrelix.enquest.adapters.SpinnerPriceListAdapter;
import com.alrelix.enquest.api.ApiList;
import com.alrelix.enquest.api.RequestCode;
import com.alrelix.enquest.api.RequestListener;
import com.alrelix.enquest.api.RestClient;
import com.alrelix.enquest.dialogs.AddDispatchItemTableDialog;
import com.alrelix.enquest.dialogs.CustomerDispatchDialog;
import com.alrelix.enquest.dialogs.DigitalSignatureDialog;
import com.alrelix.enquest.dialogs.DispatchNoteDetailErrorDialog;
import com.alrelix.enquest.dialogs.DispatchVoucherTypeDialog;
import com.alrelix.enquest.dialogs.PrinterDialog;
import com.alrelix.enquest.listeners.ActionClickListListener;
import com.alrelix.enquest.listeners.ActionClickListener;
import com.alrelix.enquest.listeners.ActionClickStringListener;
import com.alrelix.enquest.listeners.DialogClickListener;
import com.alrelix.enquest.listeners.LoginController;
import com.alrelix.enquest.models.AddTableList;
import com.alrelix.enquest.models.CalculateAllRow;
import com.alrelix.enquest.models.CalculateSingleRow;
import com.alrelix.enquest.models.CurrencyList;
import com.alrelix.enquest.models.CustomerAddress;
import com.alrelix.enquest.models.CustomerList;
import com.alrelix.enquest.models.DispatchNoteDetailErrorList;
import com.alrelix.enquest.models.DispatchNoteDetailForSalesOrders;
import com.alrelix.enquest.models.DispatchNoteDetailList;
import com.alrelix.enquest.models.DispatchOrderDetail;
import com.alrelix.enquest.models.DispatchOrderDetailList;
import com.alrelix.enquest.models.DispatchOrderList;
import com.alrelix.enquest.models.DispatchSOList;
import com.alrelix.enquest.models.DispatchVoucherTypeList;
import com.alrelix.enquest.models.ItemList;
import com.alrelix.enquest.models.PriceList;
import com.alrelix.enquest.models.PrintList;
import com.alrelix.enquest.models.SaveDispatchNote;
import com.alrelix.enquest.models.TaxList;
import com.alrelix.enquest.models.TypeList;
import com.alrelix.enquest.models.UOMList;
import com.alrelix.enquest.widget.FlatButton;
import com.alrelix.enquest.widget.GenericView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment is the RequestListener for all of its own requests. It is also the click listener
 * for the edit and delete icons that setItemTable places in each table row, so it handles both
 * network results and row actions.
 */
public class DispatchOrderItemDetailFragment extends Fragment implements RequestListener, View.OnClickListener {
    /**
     * This field is static, so one stream is shared by every instance. print assigns it before any
     * line is written, and printCustom writes through it, so printCustom must only run from inside
     * print.
     */
    private static OutputStream outputStream;
    private static BluetoothSocket mbtSocket = null;
    /**
     * et_od_number is the typed voucher number. It is shown only when the voucher type does not
     * generate codes, and Save refuses an empty value while it is visible.
     */
    AppCompatEditText et_od_number, et_main_discount, et_main_discount_amount;
    AddDispatchItemTableDialog addItemTableDialog;
    PrinterDialog printerDialog;
    List<Address> addresses;
    Geocoder geocoder;
    /**
     * This default-locale format both displays amounts and parses the discount amount field. Text
     * it writes can be read back by the same instance; in an English locale, for example, 1,250.5
     * parses to 1250.5.
     */
    private NumberFormat numberFormat;
    /**
     * The list row that opened the screen. Only edit mode reads it, for its dispatch code and
     * cancelled flag, so it must be non-null there.
     */
    private DispatchOrderList orderList;
    private MainActivity activity;
    RelativeLayout ll_master, ll_item, ll_total, ll_dialog_vouchertype,
            ll_dialog_customer;
    /**
     * These are the collapsible sections. Each header layout toggles its detail body through
     * layout_updown, and the matching arrow image records whether the section is open.
     */
    LinearLayout ll_master_detail, ll_item_detail, ll_total_detail;
    TextView tv_master_detail_title, tv_order_subtotal, tv_order_tax, tv_order_total, tv_order_number, tv_dialog_vouchertype,
            tv_dialog_customer;
    CustomerDispatchDialog customerDialog;
    DigitalSignatureDialog digitalSignatureDialog;
    ImageView iv_master, iv_item, iv_total, iv_add_item;
    /**
     * od_table_value is the container for the item table that setItemTable rebuilds. ll_bottom
     * holds the action buttons, and its weight sum depends on whether Print is shown.
     */
    LinearLayout od_table_value, ll_bottom;
    FlatButton btn_cancel, btn_save, btn_print;
    ScrollView scrollView;
    Spinner sp_price, sp_currency, sp_order_type;
    CurrencyList oldCurrencySelected;
    /**
     * This is the voucher type whose rounding settings, code generation flag and default godown
     * drive recalculation and save. In add mode the spinner listener sets it; in edit mode it is
     * rebuilt from the loaded note.
     */
    TypeList typeSelectList;
    CurrencyList currencySelectedList;
    PriceList priceSelectedList;
    AddTableList addTableSelectedList;
    /**
     * The note's customer. The customer dialog, the voucher type spinner (which resets it to an
     * empty object) and the loaded note each replace it. Selection checks therefore also compare
     * the label with the placeholder text, because an empty object is still non-null.
     */
    CustomerList customerSelectedList;
    DispatchVoucherTypeDialog voucherTypeDialog;
    /**
     * The sales orders chosen in the voucher type dialog. They are passed back into that dialog
     * when it reopens, and their codes are sent when the lines are fetched.
     */
    List<DispatchVoucherTypeList> voucherTypeSelectedList;
    AppCompatEditText et_od_datepicker;
    /**
     * These flags are set when Save is pressed while a discount field still has focus. A
     * DispatchCalculateAllRow response that finds either flag set opens the signature dialog. Only
     * an accepted signature clears them.
     */
    boolean isDiscountAmountSaved, isDiscountPercentSaved;
    /**
     * These are the baselines of the two discount fields, taken when a field gains focus or after
     * a recalculation. Focus loss and Save compare the current text with them to decide whether
     * totals must be recalculated first.
     */
    double discount_per, discount_amount;
    DatePickerDialog order_datepicker;
    SpinnerCurrencyListAdapter spinnerCurrencyListAdapter;
    SpinnerPriceListAdapter spinnerPriceListAdapter;
    SpinnerOrderListAdapter spinnerOrderListAdapter;
    /**
     * True for a new note and false when editing. newInstance sets it, and it selects store codes,
     * number handling, date tag units and which saved values are restored.
     */
    private boolean isAdd = true;
    /**
     * Only the Print button sets this flag. With it set, answering No or finishing the printer
     * dialog keeps this screen open and resets the flag; without it, those paths go back as they
     * do after a save.
     */
    private boolean isPrint = false;
    /**
     * isSaving is true while a save is in progress; during that time, focus loss on the
     * discount fields does not recalculate. The isFirst flags mark that a spinner's first callback
     * has been handled.
     */
    boolean isEditTable, isFirstOrder = false, isFirstPrice = false, isFirstCurrency = false, isSaving = false;
    /**
     * The index of the line to replace, or -1 to append. Each handler that uses a non-negative
     * value resets it to -1 after replacing.
     */
    int itemPosition = -1;
    AppCompatEditText et_od_address;
    Util tbFormat;
    /**
     * The working item lines. Index i matches row i of the drawn table and entry i of every
     * recalculation response. Each change must therefore be followed by setItemTable, or by a
     * recalculation whose response redraws the table.
     */
    List<AddTableList> addTableLists = new ArrayList<>();
    /**
     * A self reference handed to activity.setFocus. Only newInstance sets it.
     */
    DispatchOrderItemDetailFragment fragment;
    /**
     * The loaded note. It is an empty object until GetDispatchNoteDetail returns. In both modes it
     * supplies settings such as discount-on-amount, currency decimals and rounding.
     */
    DispatchOrderDetail salesOrderDetail = new DispatchOrderDetail();
    /**
     * The latest recalculation result. It stays null until the first DispatchCalculateAllRow
     * response, and until then save sends the loaded note's own totals.
     */
    CalculateAllRow calculateAllRow;
    List<CustomerList> customerListList = new ArrayList<>();
    /**
     * Once a response has loaded them, the type, price and currency lists keep a placeholder at
     * index 0. That is why the position helpers search from index 1 and treat 0 as nothing
     * selected.
     */
    List<PriceList> priceLists = new ArrayList<>();
    CustomerAddress customerAddress = new CustomerAddress();
    List<CurrencyList> currencyLists = new ArrayList<>();
    List<PrintList> printLists = new ArrayList<>();
    List<TypeList> typeList = new ArrayList<>();

    /**
     * This is the only path that sets the self reference, the row and the mode. They are plain
     * fields rather than fragment arguments, so a fragment made any other way has none of them.
     */
    public static DispatchOrderItemDetailFragment newInstance(DispatchOrderList orderList, boolean isAdd) {
        DispatchOrderItemDetailFragment fragment = new DispatchOrderItemDetailFragment();
        fragment.fragment = fragment;
        fragment.orderList = orderList;
        fragment.isAdd = isAdd;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hosting activity must be a MainActivity; the cast throws otherwise.
        activity = (MainActivity) getActivity();
        numberFormat = NumberFormat.getInstance(Locale.getDefault());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The shared helper used for table cells, dialogs and toasts; setItemTable needs it.
        tbFormat = Util.getInstance();
        return inflater.inflate(R.layout.fragment_dispatch_order_detail, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String headerType;
        // The header passes Add or Edit into the dispatch_order_detail format string.
        if (isAdd) {
            headerType = "Add";
        } else {
            headerType = "Edit";
        }
        String text = getResources().getString(R.string.dispatch_order_detail, headerType);
        activity.setFocus(fragment, text);
        // initView runs only once the view exists. It wires every listener before it starts the
        // first network request.
        initView(getView());
    }

    /**
     * Binds the widgets, installs listeners and sets mode-specific visibility, then starts the
     * load chain with callGetDispatchNoteDetail. The spinner adapters are created here, before any
     * response can arrive, because the response handlers call notifySetData on them.
     */
    private void initView(View view) {
        // find all widgets from the layout
        scrollView = GenericView.findViewById(view, R.id.scrollView);
        ll_master = GenericView.findViewById(view, R.id.ll_master);
        iv_master = GenericView.findViewById(view, R.id.iv_master);
        tv_master_detail_title = GenericView.findViewById(view, R.id.tv_master_detail_title);
        ll_master_detail = GenericView.findViewById(view, R.id.ll_master_detail);
        ll_item = GenericView.findViewById(view, R.id.ll_item);
        ll_item_detail = GenericView.findViewById(view, R.id.ll_item_detail);
        iv_item = GenericView.findViewById(view, R.id.iv_item);
        iv_add_item = GenericView.findViewById(view, R.id.iv_add_item);
        ll_total = GenericView.findViewById(view, R.id.ll_total);
        iv_total = GenericView.findViewById(view, R.id.iv_total);
        ll_total_detail = GenericView.findViewById(view, R.id.ll_total_detail);
        btn_cancel = GenericView.findViewById(view, R.id.btn_cancel);
        btn_save = GenericView.findViewById(view, R.id.btn_save);
        btn_print = GenericView.findViewById(view, R.id.btn_print);
        et_od_datepicker = GenericView.findViewById(view, R.id.et_od_datepicker);
        et_od_number = GenericView.findViewById(view, R.id.et_od_number);
        et_od_address = GenericView.findViewById(view, R.id.et_od_address);
        tv_order_number = GenericView.findViewById(view, R.id.tv_order_number);
        ll_dialog_customer = GenericView.findViewById(view, R.id.ll_dialog_customer);
        tv_dialog_customer = GenericView.findViewById(view, R.id.tv_dialog_customer);
        ll_dialog_vouchertype = GenericView.findViewById(view, R.id.ll_dialog_vouchertype);
        tv_dialog_vouchertype = GenericView.findViewById(view, R.id.tv_dialog_vouchertype);
        sp_price = GenericView.findViewById(view, R.id.sp_price);
        sp_currency = GenericView.findViewById(view, R.id.sp_currency);
        sp_order_type = GenericView.findViewById(view, R.id.sp_order_type);
        od_table_value = GenericView.findViewById(view, R.id.od_table_value);
        ll_bottom = GenericView.findViewById(view, R.id.ll_bottom);
        tv_order_subtotal = GenericView.findViewById(view, R.id.tv_order_subtotal);
        tv_order_tax = GenericView.findViewById(view, R.id.tv_order_tax);
        tv_order_total = GenericView.findViewById(view, R.id.tv_order_total);
        et_main_discount = GenericView.findViewById(view, R.id.et_main_discount);
        // The percent field accepts only values from 0 to 100.
        et_main_discount.setFilters(new InputFilter[]{new InputDiscountFilterMinMax(0.0, 100.0)});
        et_main_discount_amount = GenericView.findViewById(view, R.id.et_main_discount_amount);

        // The listener compares the field with its baseline on focus loss and refreshes the
        // baseline on focus gain.
        et_main_discount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // isSaving is true from the moment a signature dialog opens until a save
                // succeeds. While it is true, losing focus never triggers a recalculation, because
                // opening the dialog itself moves focus off the field. In that case the else
                // branch runs instead and simply refreshes the baseline.
                if (!hasFocus && !isSaving) {
                    try {
                        if (et_main_discount.getText() == null || et_main_discount.getText().toString().length() <= 0)
                            et_main_discount.setText("0");

                        // Example: the baseline is 5.0 from focus gain, and the user types 10 and
                        // leaves the field. 10 differs from 5.0, so a percent-based recalculation
                        // (false) is sent; leaving the value unchanged sends nothing. Text that
                        // Double.parseDouble rejects falls into the catch, which writes 0.0 and
                        // recalculates anyway.
                        if (discount_per != Double.parseDouble(String.valueOf(et_main_discount.getText().toString()))) {
                            callCalculateAllRow(false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        et_main_discount.setText("0.0");
                        callCalculateAllRow(false);
                    }
                } else {
                    // A focus gain, or any focus change while saving, records the current text as
                    // the baseline. Empty or unparsable text counts as 0.
                    if (et_main_discount.getText() != null && et_main_discount.getText().toString().length() > 0) {
                        try {
                            discount_per = Double.parseDouble(et_main_discount.getText().toString());
                        } catch (Exception e) {
                            discount_per = 0;
                            e.printStackTrace();
                        }
                    } else {
                        discount_per = 0;
                    }

                }

            }
        });

        // This listener mirrors the percent listener, but it parses through numberFormat and asks
        // for a value-wise recalculation.
        et_main_discount_amount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus && !isSaving) {
                    try {
                        if (et_main_discount_amount.getText() == null || et_main_discount_amount.getText().toString().length() <= 0)
                            et_main_discount_amount.setText("0");

                        // The amount is compared through numberFormat because the field was filled
                        // with numberFormat.format. A difference sends a recalculation flagged as
                        // value-wise (true). Example: baseline 50 and text 75 recalculate, while
                        // 50 again does nothing.
                        if (discount_amount != Double.parseDouble(String.valueOf(numberFormat.parse(et_main_discount_amount.getText().toString())))) {
                            callCalculateAllRow(true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        et_main_discount_amount.setText("0.0");
                        callCalculateAllRow(true);
                    }
                } else {

                    // The baseline is parsed with the same numberFormat. A ParseException, for
                    // instance from text in another locale's format, leaves a baseline of 0.
                    if (et_main_discount_amount.getText() != null && et_main_discount_amount.getText().toString().length() > 0) {
                        try {
                            discount_amount = numberFormat.parse(et_main_discount_amount.getText().toString()).doubleValue();
                        } catch (ParseException e) {
                            discount_amount = 0;
                            e.printStackTrace();
                        }
                    } else {
                        discount_amount = 0;
                    }
                }
            }
        });

        ll_dialog_customer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A customer can be chosen only after a voucher type other than the placeholder,
                // because the dialog receives that type.
                if (sp_order_type.getSelectedItem() != null && sp_order_type.getSelectedItemPosition() > 0) {
                    typeSelectList = (TypeList) sp_order_type.getSelectedItem();
                    customerDialog = CustomerDispatchDialog.newInstance(isAdd, salesOrderDetail, typeSelectList, new ActionClickListener() {
                        @Override
                        public void onClick(int position, Object object) {
                            customerDialog.dismiss();
                            // -1 reports a confirmed pick. Any other position only closes the
                            // dialog and changes nothing.
                            if (position == -1) {
                                customerSelectedList = (CustomerList) object;
                                tv_dialog_customer.setText(customerSelectedList.getCustomerName());
                                // A new customer invalidates the chosen sales orders and price
                                // list, so the label and the price spinner fall back to a single
                                // placeholder entry.
                                tv_dialog_vouchertype.setText("-----Select-----");

                                //Set placeholder row
                                priceLists = new ArrayList<>();
                                PriceList pricePlaceholder = new PriceList();
                                pricePlaceholder.setPriceListName("-----Select-----");
                                pricePlaceholder.setPriceListCode("0");
                                pricePlaceholder.setCurrencyCode("0");
                                pricePlaceholder.setCurrencySymbol("0");
                                priceLists.add(pricePlaceholder);
                                spinnerPriceListAdapter.notifySetData(activity, priceLists);
                                sp_price.setSelection(0);

                                // Moving the currency to the user's base currency triggers the
                                // currency listener only if the position actually changes, and
                                // that listener reloads the price list. When the old and new items
                                // match by identity or trimmed value, no callback comes, so the
                                // price list is requested here instead.
                                CurrencyList oldSelectedList = (CurrencyList) sp_currency.getSelectedItem();
                                sp_currency.setSelection(getBaseCurrencyPosition());
                                CurrencyList newSelectedList = (CurrencyList) sp_currency.getSelectedItem();
                                if (oldSelectedList == newSelectedList || oldSelectedList.getValue().trim().equals(newSelectedList.getValue().trim())) {
                                    callGetPriceListSelectList();
                                }


                            }
                        }
                    });
                    customerDialog.show(activity.getFragmentManager(), "");
                    customerDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogTheme);
                    customerDialog.setCancelable(false);
                } else {
                    Util.getInstance().setToast(activity, "Please select voucher type.");
                }

            }
        });

        // Edit mode keeps the sales orders fixed and shows a third Print button, which is why the
        // weight sum is 3 here and 2 in add mode.
        if (!isAdd) {
            ll_dialog_vouchertype.setEnabled(false);
            tv_dialog_vouchertype.setText("");
            ll_bottom.setWeightSum(3);
            btn_print.setVisibility(View.VISIBLE);
        } else {
            ll_bottom.setWeightSum(2);
            btn_print.setVisibility(View.GONE);
        }

        ll_dialog_vouchertype.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sales orders can be chosen only after customer, currency and price list. The
                // customer check uses the label text as well, because an empty CustomerList is
                // non-null.
                if (!tv_dialog_customer.getText().equals("-----Select-----") && customerSelectedList != null) {
                    if (sp_currency.getSelectedItem() != null && sp_currency.getSelectedItemPosition() > 0) {
                        if (sp_price.getSelectedItem() != null && sp_price.getSelectedItemPosition() > 0) {
                            currencySelectedList = (CurrencyList) sp_currency.getSelectedItem();
                            voucherTypeDialog = DispatchVoucherTypeDialog.newInstance(isAdd, salesOrderDetail, customerSelectedList, currencySelectedList, voucherTypeSelectedList, new ActionClickListListener() {
                                @Override
                                public void onClick(int position, List<DispatchVoucherTypeList> object) {
                                    voucherTypeDialog.dismiss();
                                    if (position == -1) {
                                        voucherTypeSelectedList = object;

                                        Logger.info("voucherTypeSelectedList" + voucherTypeSelectedList.toString());
                                        StringBuilder strVoucherType = new StringBuilder();
                                        // Example: orders numbered A and B show as A, B in the
                                        // label. An empty selection resets the label, the three
                                        // totals and both discounts to zero.
                                        if (voucherTypeSelectedList.size() > 0) {
                                            for (int i = 0; i < voucherTypeSelectedList.size(); i++) {
                                                if (i == 0) {
                                                    strVoucherType.append(voucherTypeSelectedList.get(i).getSalesOrderNumber());
                                                } else {
                                                    strVoucherType.append(", " + voucherTypeSelectedList.get(i).getSalesOrderNumber());
                                                }
                                            }
                                            tv_dialog_vouchertype.setText(strVoucherType.toString());
                                        } else {
                                            tv_dialog_vouchertype.setText("-----Select-----");
                                            tv_order_subtotal.setText("0");
                                            tv_order_tax.setText("0");
                                            tv_order_total.setText("0");
                                            discount_per = 0;
                                            et_main_discount.setText(String.valueOf(discount_per));
                                            discount_amount = 0;
                                            et_main_discount_amount.setText("0");
                                        }

                                        // The lines are cleared and the table redrawn before the
                                        // fetch, so lines from an earlier selection never remain.
                                        // The response or onException redraws the table again.
                                        addTableLists = new ArrayList<>();
                                        setItemTable();
                                        // The fetch is sent even for an empty selection, with an
                                        // empty order array.
                                        callGetDispatchNoteDetailForSalesOrders();

                                    }
                                }
                            });
                            voucherTypeDialog.show(activity.getFragmentManager(), "");
                            voucherTypeDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogTheme);
                            voucherTypeDialog.setCancelable(false);
                        } else {
                            Util.getInstance().setToast(activity, "Please select Price from dropdown list.");
                        }

                    } else {
                        Util.getInstance().setToast(activity, "Please select Currency from dropdown list.");
                    }
                } else {
                    Util.getInstance().setToast(activity, "Please select Customer from dropdown list.");
                }
            }
        });

        sp_price.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Both branches set the flag, so after the first callback of any kind
                // GetPriceListSelectList stops restoring the saved price list in edit mode.
                if (!isFirstPrice && position <= 0) {
                    isFirstPrice = true;
                } else {
                    isFirstPrice = true;
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                Logger.info("sp_customer nothing selected.");
            }
        });

        spinnerOrderListAdapter = new SpinnerOrderListAdapter(activity, typeList);
        sp_order_type.setAdapter(spinnerOrderListAdapter);
        sp_order_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // A first callback at the placeholder is ignored. Later callbacks act only in add
                // mode, because in edit mode the type comes from the loaded note.
                if (!isFirstOrder && position <= 0) {
                    isFirstOrder = true;
                } else {
                    Logger.info("sp_order_type called.");
                    isFirstOrder = true;
                    if (isAdd) {
                        typeSelectList = (TypeList) adapterView.getItemAtPosition(position);
                        // Types that do not generate codes need a typed number, and Save enforces
                        // it while the field is visible. Generated types show the note's number if
                        // it has one, otherwise a fixed label.
                        if (!typeSelectList.isCodeAutoGenerated()) {
                            tv_order_number.setVisibility(View.GONE);
                            et_od_number.setVisibility(View.VISIBLE);
                        } else {
                            tv_order_number.setVisibility(View.VISIBLE);
                            if (salesOrderDetail.getDispatchNumber() != null && salesOrderDetail.getDispatchNumber().length() > 0) {
                                tv_order_number.setText(salesOrderDetail.getDispatchNumber());
                            } else {
                                tv_order_number.setText("Auto Generated Code");
                            }
                            et_od_number.setVisibility(View.GONE);
                        }


                        // Changing the type clears the customer, the sales order label and the
                        // price list, and moves the currency back to base, repeating the customer
                        // dialog's reset.
                        customerSelectedList = new CustomerList();
                        tv_dialog_customer.setText("-----Select-----");
                        tv_dialog_vouchertype.setText("-----Select-----");

                        //Set placeholder row
                        priceLists = new ArrayList<>();
                        PriceList pricePlaceholder = new PriceList();
                        pricePlaceholder.setPriceListName("-----Select-----");
                        pricePlaceholder.setPriceListCode("0");
                        pricePlaceholder.setCurrencyCode("0");
                        pricePlaceholder.setCurrencySymbol("0");
                        priceLists.add(pricePlaceholder);
                        spinnerPriceListAdapter.notifySetData(activity, priceLists);
                        sp_price.setSelection(0);

                        CurrencyList oldSelectedList = (CurrencyList) sp_currency.getSelectedItem();
                        sp_currency.setSelection(getBaseCurrencyPosition());
                        CurrencyList newSelectedList = (CurrencyList) sp_currency.getSelectedItem();
                        if (oldSelectedList == newSelectedList || oldSelectedList.getValue().trim().equals(newSelectedList.getValue().trim())) {
                            callGetPriceListSelectList();
                        }
                    }

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                Logger.info("sp_order_type nothing selected.");
            }
        });

        spinnerPriceListAdapter = new SpinnerPriceListAdapter(activity, priceLists);
        sp_price.setAdapter(spinnerPriceListAdapter);

        sp_currency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Apart from an initial callback at the placeholder, every currency callback
                // reloads the price list, because price lists are requested per currency.
                if (!isFirstCurrency && position <= 0) {
                    isFirstCurrency = true;
                } else {
                    Logger.info("sp_currency called.");
                    isFirstCurrency = true;
                    callGetPriceListSelectList();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                Logger.info("sp_customer nothing selected.");
            }
        });

        spinnerCurrencyListAdapter = new SpinnerCurrencyListAdapter(activity, currencyLists);
        sp_currency.setAdapter(spinnerCurrencyListAdapter);

        ll_master.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout_updown(iv_master, ll_master_detail);
            }
        });

        ll_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item section toggles only when there are lines to show.
                if (addTableLists != null && !addTableLists.isEmpty() && addTableLists.size() > 0) {
                    layout_updown(iv_item, ll_item_detail);
                }
            }
        });

        ll_total.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout_updown(iv_total, ll_total_detail);
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });

        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order: voucher type, then the typed number when it is
                // required, then at least one line. After that, the focused discount field decides
                // whether a recalculation must come before the signature.
                if (sp_order_type.getSelectedItem() != null && sp_order_type.getSelectedItemPosition() > 0) {
                    if (et_od_number.getVisibility() == View.VISIBLE && (et_od_number.getText() == null || et_od_number.getText().toString().trim().length() < 1)) {
                        Util.getInstance().setToast(activity, "Please Enter Voucher Number.");
                    } else {
                        if (addTableLists != null && addTableLists.size() >= 1) {
                            // While the amount field keeps focus, its focus-loss listener has not
                            // run, so an edited value has not yet been recalculated.
                            if (et_main_discount_amount.isFocused()) {
                                isDiscountAmountSaved = true;
                                try {
                                    // Example: baseline 50 and the field now reads 75. The values
                                    // differ, so a value-wise recalculation is sent, and because
                                    // isDiscountAmountSaved is set, the DispatchCalculateAllRow
                                    // handler opens the signature dialog once the totals are
                                    // updated. An unchanged 50 opens the dialog straight away.
                                    if (discount_amount == Double.parseDouble(String.valueOf(numberFormat.parse(et_main_discount_amount.getText().toString())))) {

                                        // The signature dialog opens only in high-accuracy mode.
                                        // Otherwise the user is sent to the location settings, and
                                        // Save must be pressed again afterwards.
                                        if (getLocationMode() == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY) {
                                            // Setting isSaving here stops the discount fields
                                            // from recalculating when the dialog takes focus. Save
                                            // stays disabled until the dialog returns without
                                            // accepting, or until a failure re-enables it.
                                            isSaving = true;
                                            btn_save.setEnabled(false);
                                            digitalSignatureDialog = DigitalSignatureDialog.newInstance(isAdd, salesOrderDetail, new ActionClickStringListener() {
                                                @Override
                                                public void onClick(int position, String base64, double latitude, double longitude) {
                                                    // Accepting (-1) clears both pending-save flags and
                                                    // submits. Any other result re-enables Save.
                                                    digitalSignatureDialog.dismiss();
                                                    if (position == -1) {
                                                        isDiscountAmountSaved = false;
                                                        isDiscountPercentSaved = false;
                                                        callSaveDispatchNote(base64, latitude, longitude);
                                                    } else {
                                                        btn_save.setEnabled(true);
                                                    }
                                                }
                                            });
                                            digitalSignatureDialog.show(activity.getFragmentManager(), "");
                                            digitalSignatureDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogTheme);
                                            digitalSignatureDialog.setCancelable(false);

                                        } else {
                                            Util.getInstance().setToast(activity, "Please select HIGH ACCURACY from location setting.");
                                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                            activity.startActivity(intent);
                                        }

                                    } else {
                                        callCalculateAllRow(true);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if (et_main_discount.isFocused()) {
                                try {
                                    // When the percent field is focused, a net total of zero or
                                    // below blocks the save. The total is parsed with numberFormat
                                    // because it was displayed with it.
                                    if (BigDecimal.valueOf(Double.parseDouble(String.valueOf(numberFormat.parse(tv_order_total.getText().toString())))).doubleValue() <= 0) {
                                        Util.getInstance().setToast(activity, "Cannot Continue with Less than zero Amount.");
                                        isSaving = false;
                                    } else {
                                        isDiscountPercentSaved = true;
                                        try {
                                            // This follows the amount branch, but uses the percent
                                            // baseline and a percent-based recalculation.
                                            if (discount_per == Double.parseDouble(String.valueOf(et_main_discount.getText().toString()))) {
                                                if (getLocationMode() == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY) {
                                                    isSaving = true;
                                                    btn_save.setEnabled(false);
                                                    digitalSignatureDialog = DigitalSignatureDialog.newInstance(isAdd, salesOrderDetail, new ActionClickStringListener() {
                                                        @Override
                                                        public void onClick(int position, String base64, double latitude, double longitude) {
                                                            digitalSignatureDialog.dismiss();
                                                            if (position == -1) {
                                                                isDiscountAmountSaved = false;
                                                                isDiscountPercentSaved = false;
                                                                callSaveDispatchNote(base64, latitude, longitude);
                                                            } else {
                                                                btn_save.setEnabled(true);
                                                            }
                                                        }
                                                    });
                                                    digitalSignatureDialog.show(activity.getFragmentManager(), "");
                                                    digitalSignatureDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogTheme);
                                                    digitalSignatureDialog.setCancelable(false);

                                                } else {
                                                    Util.getInstance().setToast(activity, "Please select HIGH ACCURACY from location setting.");
                                                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                                    activity.startActivity(intent);
                                                }

                                            } else {
                                                callCalculateAllRow(false);
                                            }
                                        } catch (Exception e) {
                                            // If the percent text cannot be parsed, the total is
                                            // checked again only to show the zero-amount message.
                                            if (BigDecimal.valueOf(Double.parseDouble(String.valueOf(numberFormat.parse(tv_order_total.getText().toString())))).doubleValue() <= 0) {
                                                Util.getInstance().setToast(activity, "Cannot Continue with Less than zero Amount.");
                                            }
                                            e.printStackTrace();
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            } else {
                                // With neither discount field focused, both baselines already
                                // match the fields, so the signature dialog opens directly.
                                if (getLocationMode() == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY) {
                                    isSaving = true;
                                    btn_save.setEnabled(false);
                                    digitalSignatureDialog = DigitalSignatureDialog.newInstance(isAdd, salesOrderDetail, new ActionClickStringListener() {
                                        @Override
                                        public void onClick(int position, String base64, double latitude, double longitude) {
                                            digitalSignatureDialog.dismiss();
                                            if (position == -1) {
                                                isDiscountAmountSaved = false;
                                                isDiscountPercentSaved = false;
                                                callSaveDispatchNote(base64, latitude, longitude);
                                            } else {
                                                btn_save.setEnabled(true);
                                            }
                                        }
                                    });
                                    digitalSignatureDialog.show(activity.getFragmentManager(), "");
                                    digitalSignatureDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogTheme);
                                    digitalSignatureDialog.setCancelable(false);
                                } else {
                                    Util.getInstance().setToast(activity, "Please select HIGH ACCURACY from location setting.");
                                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    activity.startActivity(intent);
                                }

                            }


                        } else {
                            Util.getInstance().setToast(activity, "Please add item order.");
                        }
                    }

                } else {
                    Util.getInstance().setToast(activity, "Please select vouchertype from dropdown list.");
                }
            }
        });

        btn_print.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a saved note, in edit mode, can be printed, using its own dispatch code.
                if (!isAdd && salesOrderDetail != null) {
                    isPrint = true;
                    callPrintTransaction(salesOrderDetail.getDispatchCode());
                }

            }
        });

        et_od_datepicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar newCalendar = Calendar.getInstance();
                // In add mode the tag holds epoch milliseconds, set at startup or by the picker.
                // In edit mode it holds Unix seconds (the saved DispatchDate, or a date chosen
                // here) and goes through convertUnixTimeStampToDate.
                if (isAdd) {
                    newCalendar.setTimeInMillis(Long.parseLong(et_od_datepicker.getTag().toString()));
                } else {
                    newCalendar.setTimeInMillis(Util.getInstance().convertUnixTimeStampToDate(Long.valueOf(et_od_datepicker.getTag().toString())).getTime());
                }
                order_datepicker = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar newDate = Calendar.getInstance();
                        // The picker's month is zero-based, as Calendar.set expects. The time of
                        // day stays that of the moment the date was set.
                        newDate.set(year, monthOfYear, dayOfMonth);
                        et_od_datepicker.setText(Util.getInstance().LONG_DATE.format(newDate.getTimeInMillis()));
                        // The tag keeps the unit this mode reads back: milliseconds in add mode,
                        // and whole seconds in edit mode, where integer division drops the
                        // remainder.
                        et_od_datepicker.setTag(isAdd ? newDate.getTimeInMillis() : newDate.getTimeInMillis() / 1000);
                    }
                }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

                order_datepicker.show();
            }
        });

        iv_add_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sp_order_type.getSelectedItem() != null && sp_order_type.getSelectedItemPosition() > 0) {
                    if (!tv_dialog_customer.getText().equals("-----Select-----") && customerSelectedList != null) {
                        if (sp_currency.getSelectedItem() != null && sp_currency.getSelectedItemPosition() > 0) {
                            if (sp_price.getSelectedItem() != null && sp_price.getSelectedItemPosition() > 0) {
                                typeSelectList = (TypeList) sp_order_type.getSelectedItem();
                                currencySelectedList = (CurrencyList) sp_currency.getSelectedItem();
                                priceSelectedList = (PriceList) sp_price.getSelectedItem();
                                // The item dialog receives the date from the displayed text, not
                                // the tag, converted to a Unix timestamp string.
                                String selectedDate = String.valueOf(Util.getInstance().convertDateToUnixTimestamp(et_od_datepicker.getText().toString()));
                                addItemTableDialog = AddDispatchItemTableDialog.newInstance(false, currencySelectedList, customerSelectedList, priceSelectedList, selectedDate, new ActionClickListener() {
                                    @Override
                                    public void onClick(int position, Object object) {
                                        addItemTableDialog.dismiss();
                                        AddTableList addTableList = (AddTableList) object;

                                        // Each line's calculation input is built locally from the
                                        // dialog result, and the derived amounts are filled by the
                                        // next recalculation. The tax rate type copies the item's
                                        // rate type. The discount and tax rate strings must parse
                                        // as numbers, or the callback throws.
                                        CalculateSingleRow calculateSingleRow = new CalculateSingleRow();
                                        calculateSingleRow.setExcempted(customerSelectedList.isExcempted());
                                        calculateSingleRow.setAcceptDiscountOnAmount(salesOrderDetail.isAccesptDiscountOnAmount());
                                        calculateSingleRow.setCurrencyNoOfDecimal(Integer.parseInt(currencySelectedList.getNoOfDecimalPoint()));
                                        calculateSingleRow.setSoQty(addTableList.getQty());
                                        calculateSingleRow.setFRate(addTableList.getRate());
                                        calculateSingleRow.setFAmount(addTableList.getFAmount());
                                        calculateSingleRow.setLineDiscountPercent(BigDecimal.valueOf(Double.parseDouble(addTableList.getDiscount())));
                                        calculateSingleRow.setSoRateType(Integer.parseInt(addTableList.getItemList().getRateType()));
                                        calculateSingleRow.setTaxRateType(calculateSingleRow.getSoRateType());
                                        calculateSingleRow.setTaxRate(BigDecimal.valueOf(Double.parseDouble(addTableList.getTaxList().getRate())));
                                        addTableList.setCalculateSingleRow(calculateSingleRow);

                                        isEditTable = false;
                                        // -1 appends the line; otherwise the line at itemPosition
                                        // is replaced and the marker is reset.
                                        if (itemPosition == -1) {
                                            addTableLists.add(addTableList);
                                        } else {
                                            addTableLists.set(itemPosition, addTableList);
                                            itemPosition = -1;
                                        }
                                        // Once any line exists, the type, customer, price and
                                        // currency controls are disabled. They are enabled again
                                        // only when the list becomes empty.
                                        if (addTableLists.size() > 0) {
                                            sp_order_type.setEnabled(false);
                                            ll_dialog_customer.setEnabled(false);
                                            sp_price.setEnabled(false);
                                            sp_currency.setEnabled(false);
                                        }
                                        callCalculateAllRow(false);

                                    }
                                });

                                addItemTableDialog.show(activity.getFragmentManager(), "");
                                addItemTableDialog.setCancelable(false);
                            } else {
                                Util.getInstance().setToast(activity, "Please select Price from dropdown list.");
                            }

                        } else {
                            Util.getInstance().setToast(activity, "Please select Currency from dropdown list.");
                        }
                    } else {
                        Util.getInstance().setToast(activity, "Please select Customer from dropdown list.");
                    }
                } else {
                    Util.getInstance().setToast(activity, "Please select vouchertype from dropdown list.");
                }

            }
        });

        // This starts the load chain. Note detail, voucher types, currencies and customer address
        // follow in turn, each requested by the previous response's handler.
        callGetDispatchNoteDetail();

        if (isAdd) {

            // Add mode starts on today's date with a millisecond tag, as the date picker expects
            // in this mode.
            et_od_datepicker.setText(Util.getInstance().LONG_DATE.format(System.currentTimeMillis()));
            et_od_datepicker.setTag(System.currentTimeMillis());

        } else {
            // A cancelled note hides Save, marks the master header and relabels Cancel as Back.
            // orderList must be non-null here.
            if (orderList.isCancelled()) {
                btn_save.setVisibility(View.INVISIBLE);
                tv_master_detail_title.setText("Master Details (Cancelled)");
                ll_master.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                btn_cancel.setText("Back");
            } else {
                btn_save.setVisibility(View.VISIBLE);
                btn_cancel.setText("Cancel");
            }

        }
    }

    // Returns the raw system location mode; 3 means high accuracy.
    public int getLocationMode() {
        // The mode is 0 when the setting is missing. That never equals high accuracy, so every
        // save path then sends the user to the location settings.
        int locationMode = 0;
        try {
            locationMode = Settings.Secure.getInt(activity.getContentResolver(), Settings.Secure.LOCATION_MODE);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            locationMode = 0;
        }
        return locationMode;
    }

    /**
     * Finds the loaded note's voucher type in typeList by numeric code, skipping the placeholder.
     * Example: a note with code 7 whose type sits at index 3 returns 3; with no match it returns
     * 0, the placeholder.
     */
    private int getVoucherTypeSelection() {
        int position = 0;
        for (int i = 1; i < typeList.size(); i++) {
            if (salesOrderDetail.getVoucherTypeCode() == Integer.parseInt(typeList.get(i).getValue())) {
                position = i;
                break;
            }
        }
        return position;
    }


    /**
     * Searches customerListList the same way, by customer code. It returns 0 when the list holds
     * no match past index 0.
     */
    private int getCustomerPosition() {
        int position = 0;
        for (int i = 1; i < customerListList.size(); i++) {
            if (salesOrderDetail.getCustomerCode() == customerListList.get(i).getCustomerCode()) {
                position = i;
                break;
            }
        }
        return position;
    }

    /**
     * Matches the note's price list code against each entry's string code parsed as an integer,
     * searching from index 1 and returning 0 when none match.
     */
    private int getPriceListPosition() {
        int position = 0;
        for (int i = 1; i < priceLists.size(); i++) {
            if (salesOrderDetail.getPriceListCode() == Integer.parseInt(priceLists.get(i).getPriceListCode())) {
                position = i;
                break;
            }
        }
        return position;
    }

    /**
     * Matches the note's foreign currency code against each currency value, from index 1. Only the
     * edit-mode currency restore uses it.
     */
    private int getCurrencyListPosition() {
        int position = 0;
        for (int i = 1; i < currencyLists.size(); i++) {
            if (salesOrderDetail.getForeignCurrencyCode() == Integer.parseInt(currencyLists.get(i).getValue())) {
                position = i;
                break;
            }
        }
        return position;
    }

    /**
     * Finds the logged-in user's base currency. It falls back to the placeholder at 0 when the
     * list lacks that currency.
     */
    private int getBaseCurrencyPosition() {
        int position = 0;
        for (int i = 1; i < currencyLists.size(); i++) {
            if (LoginController.getInstance().getLoggedInUser().getBaseCurrencyCode() == Integer.parseInt(currencyLists.get(i).getValue())) {
                position = i;
                break;
            }
        }
        return position;
    }

    /**
     * Builds the whole save payload from the header controls, the loaded note and every line, then
     * posts it. Save stays disabled until the SaveDispatchNote response or onException re-enables
     * it. Any exception while building re-enables Save and sends nothing.
     */
    private void callSaveDispatchNote(String base64, double latitude, double longitude) {
        btn_save.setEnabled(false);
        int godowncode = 0;
        JSONObject json = new JSONObject();
        try {
            json.put("CoCode", LoginController.getInstance().getCoCode());
            json.put("LoginCode", LoginController.getInstance().getLoginId());
            json.put("StoreCode", LoginController.getInstance().getLoggedInUser().getStoreCode());
            // A new note is filed under the user's store and an edited note under its own store.
            // The line loop below writes this key again.
            if (isAdd) {
                json.put("TransStoreCode", LoginController.getInstance().getLoggedInUser().getStoreCode());
            } else {
                json.put("TransStoreCode", salesOrderDetail.getStoreCode());
            }
            json.put("TransactionSrNo", salesOrderDetail.getTransactionSrNo());
            // The date is taken from the displayed text rather than the picker tag, so both modes
            // send the same unit.
            json.put("DispatchDate", Util.getInstance().convertDateToUnixTimestamp(et_od_datepicker.getText().toString()));
            // When typeSelectList is null, the voucher keys and DispatchNumber are left out and
            // godowncode stays 0.
            if (typeSelectList != null) {
                json.put("IsCodeAutoGenerated", typeSelectList.isCodeAutoGenerated());
                json.put("VoucherTypeCode", typeSelectList.getValue());
                json.put("VoucherTypeName", typeSelectList.getText());
                godowncode = typeSelectList.getDefaultGoDownCode();
                if (isAdd) {
                    // Manual numbering sends the typed number, generated numbering sends an empty
                    // string, and an edit resends the stored number.
                    if (!typeSelectList.isCodeAutoGenerated()) {
                        json.put("DispatchNumber", et_od_number.getText().toString());
                    } else {
                        json.put("DispatchNumber", "");
                    }
                } else {
                    json.put("DispatchNumber", salesOrderDetail.getDispatchNumber());
                }
            }
            json.put("CustomerCode", customerSelectedList.getCustomerCode());
            json.put("CustomerName", customerSelectedList.getCustomerName());
            json.put("IsExcempted", customerSelectedList.isExcempted());
            if (et_od_address.getText() != null) {
                json.put("Address", et_od_address.getText().toString());
            } else {
                json.put("Address", "");
            }
            if (isAdd) {
                json.put("DispatchCode", 0);
            } else {
                json.put("DispatchCode", salesOrderDetail.getDispatchCode());
            }
            // The currency and price codes come from the spinners' current items, not from the
            // loaded note.
            json.put("ForeignCurrencyCode", ((CurrencyList) sp_currency.getSelectedItem()).getValue());
            json.put("PriceListCode", ((PriceList) sp_price.getSelectedItem()).getPriceListCode());
            // The totals come from the latest recalculation. If none has happened, as when an
            // edited note is saved unchanged, the loaded note's totals are sent back.
            if (calculateAllRow == null) {
                json.put("DiscountPercent", salesOrderDetail.getDiscountPercent());
                json.put("FSubTotalAmount", salesOrderDetail.getFSubTotalAmount());
                json.put("FTaxAmount", salesOrderDetail.getFTaxAmount());
                json.put("FNetAmount", salesOrderDetail.getFNetAmount());
                json.put("FItem_DiscountAmount", salesOrderDetail.getFItem_DiscountAmount());
                json.put("FTrans_DiscountAmount", salesOrderDetail.getFTrans_DiscountAmount());
                json.put("FRoundingDiff", salesOrderDetail.getFRoundingDiff());
            } else {
                json.put("DiscountPercent", calculateAllRow.getDiscountPercent());
                json.put("FSubTotalAmount", calculateAllRow.getFSubTotalAmount());
                json.put("FTaxAmount", calculateAllRow.getFTaxAmount());
                json.put("FNetAmount", calculateAllRow.getFNetAmount());
                json.put("FItem_DiscountAmount", calculateAllRow.getFItem_DiscountAmount());
                json.put("FTrans_DiscountAmount", calculateAllRow.getFTrans_DiscountAmount());
                json.put("FRoundingDiff", calculateAllRow.getFRoundingDiff());
            }

            json.put("IsCancelled", false);
            json.put("IsValueWiseDiscount", false);
            json.put("IsApproved", true);
            json.put("Remarks", "");
            json.put("SalesManCode", salesOrderDetail.getSalesManCode());

            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < addTableLists.size(); i++) {

                JSONObject jsonObject = new JSONObject();

                if (isAdd) {
                    jsonObject.put("ILineNo", i + 1);
                } else {
                    if (addTableLists.get(i).getiLineNo() <= 0) {
                        jsonObject.put("ILineNo", i + 1);
                    } else {
                        jsonObject.put("ILineNo", addTableLists.get(i).getiLineNo());
                    }
                }
                // This writes the header DispatchCode again on each pass, with the same value that
                // was set above.
                if (isAdd) {
                    json.put("DispatchCode", 0);
                } else {
                    json.put("DispatchCode", salesOrderDetail.getDispatchCode());
                }
                // Saved lines keep their detail code and godown. New lines, and every line in add
                // mode, take the voucher type's default godown; in edit mode a new line sends its
                // own non-positive detail code.
                if (!isAdd) {
                    jsonObject.put("DispatchDetailCode", addTableLists.get(i).getSalesOrderDetailCode());
                    if (addTableLists.get(i).getSalesOrderDetailCode() <= 0) {
                        jsonObject.put("GoDownCode", godowncode);
                    } else {
                        jsonObject.put("GoDownCode", addTableLists.get(i).getGoDownCode());
                    }
                } else {
                    jsonObject.put("DispatchDetailCode", 0);
                    jsonObject.put("GoDownCode", godowncode);
                }
                jsonObject.put("ItemCode", addTableLists.get(i).getItemList().getItemCode());
                jsonObject.put("UOMCode", addTableLists.get(i).getUomList().getValue());
                jsonObject.put("Description", "");
                // In edit mode the header TransStoreCode is overwritten on every pass, so the last
                // line's store code is the one sent. A new line in edit mode carries the user's
                // store.
                if (!isAdd) {
                    json.put("TransStoreCode", addTableLists.get(i).getStoreCode());
                    if (addTableLists.get(i).getSalesOrderDetailCode() <= 0) {
                        jsonObject.put("TransStoreCode", LoginController.getInstance().getLoggedInUser().getStoreCode());
                    } else {
                        jsonObject.put("TransStoreCode", addTableLists.get(i).getStoreCode());
                    }
                } else {
                    json.put("TransStoreCode", LoginController.getInstance().getLoggedInUser().getStoreCode());
                }
                jsonObject.put("TaxCode", addTableLists.get(i).getTaxList().getValue());
                jsonObject.put("TaxRate", addTableLists.get(i).getTaxList().getRate());
                jsonObject.put("SoRateType", addTableLists.get(i).getItemList().getRateType());
                jsonObject.put("LineDiscountPercent", addTableLists.get(i).getCalculateSingleRow().getLineDiscountPercent());
                jsonObject.put("FLineDiscountAmount", addTableLists.get(i).getCalculateSingleRow().getFLineDiscountAmount());
                jsonObject.put("FLineTaxAmount", addTableLists.get(i).getCalculateSingleRow().getFTaxAmount());
                jsonObject.put("FLineNetAmount", addTableLists.get(i).getCalculateSingleRow().getFNetAmount());
                jsonObject.put("NoOfDecimals", addTableLists.get(i).getCalculateSingleRow().getCurrencyNoOfDecimal());
                jsonObject.put("FAmount", addTableLists.get(i).getCalculateSingleRow().getFAmount());
                jsonObject.put("RefNo", addTableLists.get(i).getRefNo());
                jsonObject.put("LinkLineCode", addTableLists.get(i).getLinkLineCode());

                // org.json's put with a null value removes the key, so a line without a linked
                // sales order sends no MapRefNo.
                if (addTableLists.get(i).getDispatchSOList() != null) {
                    jsonObject.put("MapRefNo", addTableLists.get(i).getDispatchSOList().getMapRefNo());
                } else {
                    jsonObject.put("MapRefNo", null);
                }
                jsonObject.put("InvoiceTrackType", addTableLists.get(i).getInvoiceTrackType());
                jsonObject.put("RefDispatchDetailCode", addTableLists.get(i).getRefDispatchDetailCode());
                jsonObject.put("WBFirstWeight", addTableLists.get(i).getWBFirstWeight());
                jsonObject.put("WBSecondWeight", addTableLists.get(i).getWBSecondWeight());
                jsonObject.put("WBNetWeight", addTableLists.get(i).getWBNetWeight());
                jsonObject.put("Qty", addTableLists.get(i).getQty());
                jsonObject.put("FRate", addTableLists.get(i).getRate());
                jsonObject.put("FLineVoucherDiscountAmount", addTableLists.get(i).getCalculateSingleRow().getFLineVoucherDiscountAmount());
                jsonObject.put("FLineVoucherDiscountTaxAmount", addTableLists.get(i).getCalculateSingleRow().getFLineVoucherDiscountTaxAmount());
                jsonObject.put("FLineVoucherDiscountNetAmount", addTableLists.get(i).getCalculateSingleRow().getFLineVoucherDiscountNetAmount());
                jsonArray.put(jsonObject);
            }
            json.put("DispatchNoteDetailSaveModelList", jsonArray);

            if (isAdd) {
                json.put("RefDispatchReturnCode", 0);

            } else {
                json.put("RefDispatchReturnCode", salesOrderDetail.getRefDispatchReturnCode());
            }

            // Both the AccesptDiscountOnAmount and AcceptDiscountOnAmount keys are sent, each read
            // from its own getter on the loaded note.
            json.put("AccesptDiscountOnAmount", salesOrderDetail.isAccesptDiscountOnAmount());
            json.put("Mode", salesOrderDetail.getMode());
            json.put("SealNo", salesOrderDetail.getSealNo());
            json.put("SealNo2", salesOrderDetail.getSealNo2());
            json.put("WBSlipNo", salesOrderDetail.getWBSlipNo());
            if (isAdd) {
                // put with null removes the key, so a new note sends no WBSlipDate at all.
                json.put("WBSlipDate", null);
                json.put("VehicleId", 0);
            } else {
                json.put("WBSlipDate", salesOrderDetail.getWBSlipDate());
                json.put("VehicleId", salesOrderDetail.getVehicleId());
            }
            json.put("AcceptDiscountOnAmount", salesOrderDetail.isAcceptDiscountOnAmount());
            // The signature and coordinates come from the signature dialog. The location text is
            // resolved by getAddress, whose Geocoder lookup runs synchronously on this thread.
            json.put("SignatureBase64", base64);
            json.put("Latitude", String.valueOf(latitude));
            json.put("Longitude", String.valueOf(longitude));
            String location = getAddress(latitude, longitude);
            if (location != null) {
                json.put("DispatchLocation", location);
            } else {
                json.put("DispatchLocation", "");
            }

            RestClient.post(activity, ApiList.Enquest.SaveDispatchNote.getUrl(), json, this, RequestCode.SaveDispatchNote, false);

        } catch (Exception e) {
            btn_save.setEnabled(true);
            e.printStackTrace();
        }

    }

    /**
     * Returns the first address line of at most one reverse-geocoded result. It returns an empty
     * string when the lookup throws, including when there is no result and get(0) fails.
     * getAddressLine can also return null, which the caller handles.
     */
    private String getAddress(double latitude, double longitude) {
        String address = "";
        geocoder = new Geocoder(activity, Locale.getDefault());
        try {
            addresses = geocoder.getFromLocation(latitude, longitude, 1); // at most one result
            address = addresses.get(0).getAddressLine(0);
            addresses.get(0).getLocality();
            addresses.get(0).getAdminArea();
            addresses.get(0).getCountryName();
            addresses.get(0).getPostalCode();
            addresses.get(0).getFeatureName();
        } catch (IOException e) {
            e.printStackTrace();
            address = "";
        } catch (Exception e) {
            e.printStackTrace();
            address = "";
        }
        return address;
    }

    /**
     * Stores the target index and line, then asks the server to price that one line. The
     * CalculateSingleRow response uses those two fields to append or replace the line and then
     * triggers a full recalculation; -1 means append.
     */
    private void callCalculateSingleRow(AddTableList addTableList, int position) {
        itemPosition = position;
        addTableSelectedList = addTableList;
        JSONObject json = new JSONObject();
        try {
            json.put("AcceptDiscountOnAmount", salesOrderDetail.isAccesptDiscountOnAmount());
            json.put("IsExcempted", customerSelectedList.isExcempted());
            json.put("SoQty", addTableList.getQty());
            json.put("FRate", addTableList.getRate());
            json.put("LineDiscountPercent", addTableList.getDiscount());
            json.put("TaxRateType", addTableList.getItemList().getRateType());
            json.put("TaxRate", addTableList.getTaxList().getRate());
            currencySelectedList = (CurrencyList) sp_currency.getSelectedItem();
            json.put("CurrencyNoOfDecimal", currencySelectedList.getNoOfDecimalPoint());

            RestClient.post(activity, ApiList.Enquest.CalculateSingleRow.getUrl(), json, this, RequestCode.CalculateSingleRow, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Posts each line's CalculateSingleRow, the discount texts and the rounding settings for a
     * full recalculation. The DispatchCalculateAllRow response overwrites the line results, the
     * totals and both discount fields. The flag is true when the amount field was edited, and
     * false for percent or line changes.
     */
    private void callCalculateAllRow(boolean isValueWiseDiscount) {
        Gson gson = new GsonBuilder().create();
        JSONObject json = new JSONObject();
        try {
            // Rounding comes from the chosen voucher type in add mode, and from the loaded note in
            // edit mode or when no type is set.
            if (isAdd && typeSelectList != null) {
                json.put("NetAmountToRound", typeSelectList.isNetAmountToRound());
                json.put("RoundingType", typeSelectList.getRoundingType());
                json.put("RoundingTypeVal", typeSelectList.getRoundingTypeVal());
            } else {
                json.put("NetAmountToRound", salesOrderDetail.isNetAmountToRound());
                json.put("RoundingType", salesOrderDetail.getRoundingType());
                json.put("RoundingTypeVal", salesOrderDetail.getRoundingTypeVal());
            }

            json.put("ReCalculateRecords", true);
            json.put("IsValueWiseDiscount", isValueWiseDiscount);
            // The raw field texts are sent, so the amount may contain numberFormat grouping
            // exactly as it is displayed.
            json.put("FTrans_DiscountAmount", et_main_discount_amount.getText().toString());
            json.put("DiscountPercent", et_main_discount.getText().toString());
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < addTableLists.size(); i++) {
                // Gson turns each calculation object into JSON, so the object's field names become
                // the keys. Every line needs a CalculateSingleRow: Gson writes a missing one as
                // null, JSONObject rejects that, and the catch then skips the whole request.
                JSONObject jsonObject = new JSONObject(gson.toJson(addTableLists.get(i).getCalculateSingleRow()));
                jsonArray.put(jsonObject);
            }
            json.put("CalculationDetailList", jsonArray);
            Logger.info("CalculateAllRow:" + jsonArray.toString());

            RestClient.post(activity, ApiList.Enquest.DispatchCalculateAllRow.getUrl(), json, this, RequestCode.DispatchCalculateAllRow, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Rebuilds the table from addTableLists. It clears the container, makes one row per line with
     * nine text columns followed by edit and delete icons, and adds the table as the container's
     * only child, which onClick relies on.
     */
    public void setItemTable() {
        od_table_value.removeAllViews();
        TableLayout tables = new TableLayout(activity);
        TableRow tablerowD[] = new TableRow[addTableLists.size() + 1];
        for (int i = 0; i < addTableLists.size(); i++) {
            tablerowD[i] = new TableRow(activity);
            // The tag pairs a row with its icons. getRowPosition finds a row by comparing the
            // clicked icon's tag with this one, and the index suffix keeps the tags distinct
            // within one rebuild.
            String strTime = String.valueOf(System.currentTimeMillis() + "_" + i);
            tablerowD[i].setTag(strTime);
            tbFormat.setSingleColumn(activity, addTableLists.get(i).getItemList().getPartNo(), tablerowD[i]);
            tbFormat.setSingleColumn(activity, addTableLists.get(i).getItemList().getItemName(), tablerowD[i]);
            tbFormat.setSingleColumn(activity, addTableLists.get(i).getUomList().getText(), tablerowD[i]);
            tbFormat.setSingleColumn(activity, addTableLists.get(i).getTaxList().getText(), tablerowD[i]);
            tbFormat.setSingleColumn(activity, String.valueOf(addTableLists.get(i).getQty()), tablerowD[i]);
            // Rate and amount go through numberFormat so they match the format of the displayed
            // totals.
            tbFormat.setSingleColumn(activity, String.valueOf(numberFormat.format(addTableLists.get(i).getRate())), tablerowD[i]);
            tbFormat.setSingleColumn(activity, addTableLists.get(i).getDiscount(), tablerowD[i]);
            tbFormat.setSingleColumn(activity, String.valueOf(numberFormat.format(addTableLists.get(i).getFAmount())), tablerowD[i]);
            // The sales order column is blank for lines with no linked order.
            if (addTableLists.get(i).getDispatchSOList() != null) {
                tbFormat.setSingleColumn(activity, addTableLists.get(i).getDispatchSOList().getSalesOrderNumber(), tablerowD[i]);
            } else {
                tbFormat.setSingleColumn(activity, "", tablerowD[i]);
            }

            tbFormat.setImageEditDispatch(activity, i, strTime, tablerowD[i], this);
            tbFormat.setImageColumnDispatch(activity, i, strTime, tablerowD[i], this);

            tables.addView(tablerowD[i]);
        }
        od_table_value.addView(tables);

    }


    /**
     * Requests the customer's address, sending code 0 when there is no customer. Its response is
     * the last step of the load chain.
     */
    private void callGetCustomerAddress() {
        RequestParams json = new RequestParams();
        try {
            json.put("CoCode", LoginController.getInstance().getCoCode());
            json.put("LoginCode", LoginController.getInstance().getLoginId());
            if (customerSelectedList != null) {
                json.put("CustomerCode", customerSelectedList.getCustomerCode());
            } else {
                json.put("CustomerCode", 0);
            }
            RestClient.get(activity, ApiList.Enquest.GetCustomerAddress.getUrl(), json, this, RequestCode.GetCustomerAddress, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Requests voucher types for the note's store in edit mode or the user's store in add mode.
     * TypeOfVoucher is a fixed filter value.
     */
    private void callGetVoucherTypeSelectList() {
        RequestParams json = new RequestParams();
        try {
            json.put("CoCode", LoginController.getInstance().getCoCode());
            json.put("LoginCode", LoginController.getInstance().getLoginId());
            if (!isAdd) {
                json.put("StoreCode", salesOrderDetail.getStoreCode());
            } else {
                json.put("StoreCode", LoginController.getInstance().getLoggedInUser().getStoreCode());
            }
            json.put("TypeOfVoucher", 3);
            RestClient.get(activity, ApiList.Enquest.GetVoucherTypeSelectList.getUrl(), json, this, RequestCode.GetVoucherTypeSelectList, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests price lists for the store, customer, voucher date and selected currency. Edit mode
     * also passes the note's price list code. A missing customer or currency is sent as 0.
     */
    private void callGetPriceListSelectList() {
        RequestParams json = new RequestParams();
        try {
            json.put("CoCode", LoginController.getInstance().getCoCode());
            json.put("LoginCode", LoginController.getInstance().getLoginId());
            if (!isAdd) {
                json.put("StoreCode", salesOrderDetail.getStoreCode());
            } else {
                json.put("StoreCode", LoginController.getInstance().getLoggedInUser().getStoreCode());
            }
            if (customerSelectedList != null) {
                json.put("CustomerCode", customerSelectedList.getCustomerCode());
            } else {
                json.put("CustomerCode", "0");
            }
            // The voucher date is converted from the displayed text, so it follows the date
            // picker.
            json.put("VoucherDate", String.valueOf(Util.getInstance().convertDateToUnixTimestamp(et_od_datepicker.getText().toString())));

            CurrencyList currencyList = (CurrencyList) sp_currency.getSelectedItem();
            if (currencyList != null) {
                json.put("CurrencyCode", currencyList.getValue());
            } else {
                json.put("CurrencyCode", "0");
            }
            if (isAdd) {
                json.put("PriceListCode", 0);
            } else {
                json.put("PriceListCode", salesOrderDetail.getPriceListCode());
            }
            RestClient.get(activity, ApiList.Enquest.GetPriceListSelectList.getUrl(), json, this, RequestCode.GetPriceListSelectList, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Requests the currency list. Its response selects the saved currency in edit mode and then
     * asks for the customer address.
     */
    private void callGetCurrencySelectList() {
        RequestParams json = new RequestParams();
        try {
            json.put("CoCode", LoginController.getInstance().getCoCode());
            json.put("LoginCode", LoginController.getInstance().getLoginId());
            RestClient.get(activity, ApiList.Enquest.GetCurrencySelectList.getUrl(), json, this, RequestCode.GetCurrencySelectList, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the print lines for a dispatch code with a fixed transaction type. It is used after
     * a successful save and by the Print button. Save is re-enabled if building the request fails.
     */
    private void callPrintTransaction(int dispatchCode) {
        RequestParams json = new RequestParams();

        try {
            json.put("CoCode", LoginController.getInstance().getCoCode());
            json.put("StoreCode", LoginController.getInstance().getLoggedInUser().getStoreCode());
            json.put("LoginCode", LoginController.getInstance().getLoginId());
            json.put("TransType", 17);
            json.put("TransCode", dispatchCode);
            RestClient.get(activity, ApiList.Enquest.PrintTransaction.getUrl(), json, this, RequestCode.PrintTransaction, true);
        } catch (Exception e) {
            btn_save.setEnabled(true);
            e.printStackTrace();
        }
    }

    /**
     * Requests customers for the loaded note's store and voucher type. The response only stores
     * the list.
     */
    private void callGetCustomerSelectList() {
        RequestParams json = new RequestParams();
        try {
            json.put("CoCode", LoginController.getInstance().getCoCode());
            json.put("LoginCode", LoginController.getInstance().getLoginId());
            json.put("StoreCode", salesOrderDetail.getStoreCode());
            json.put("VoucherTypeCode", salesOrderDetail.getVoucherTypeCode());
            RestClient.get(activity, ApiList.Enquest.GetCustomerSelectList.getUrl(), json, this, RequestCode.GetCustomerSelectList, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Toggles a section by comparing the arrow's drawable constant state with ic_up. An up arrow
     * collapses the section; any other arrow expands it and scrolls to it.
     */
    private void layout_updown(ImageView imageView, LinearLayout layout) {
        if (imageView.getDrawable().getConstantState() == getResources().getDrawable(R.mipmap.ic_up).getConstantState()) {
            imageView.setImageResource(R.mipmap.ic_down);
            layout.setVisibility(View.GONE);
        } else {
            imageView.setImageResource(R.mipmap.ic_up);
            layout.setVisibility(View.VISIBLE);
            focusOnView(layout);
        }
    }

    /**
     * Opens a section whatever its arrow currently shows.
     */
    private void layout_visible(ImageView imageView, LinearLayout layout) {
        imageView.setImageResource(R.mipmap.ic_up);
        layout.setVisibility(View.VISIBLE);
        focusOnView(layout);
    }


    /**
     * The first request of the load chain. Add mode sends no DispatchCode, and the handler still
     * takes settings such as decimals, rounding and discount flags from the returned object in
     * both modes.
     */
    private void callGetDispatchNoteDetail() {
        JSONObject json = new JSONObject();
        try {
            json.put("CoCode", LoginController.getInstance().getCoCode());
            json.put("LoginCode", LoginController.getInstance().getLoginId());
            json.put("StoreCode", LoginController.getInstance().getLoggedInUser().getStoreCode());
            if (!isAdd)
                json.put("DispatchCode", orderList.getDispatchCode());
            RestClient.post(activity, ApiList.Enquest.GetDispatchNoteDetail.getUrl(), json, this, RequestCode.GetDispatchNoteDetail, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the lines of the chosen sales orders for the note's store. The response replaces
     * all lines and may carry error entries that are shown in a dialog.
     */
    private void callGetDispatchNoteDetailForSalesOrders() {
        JSONObject json = new JSONObject();
        try {
            json.put("CoCode", LoginController.getInstance().getCoCode());
            json.put("LoginCode", LoginController.getInstance().getLoginId());
            json.put("StoreCode", salesOrderDetail.getStoreCode());
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < voucherTypeSelectedList.size(); i++) {
                jsonArray.put(voucherTypeSelectedList.get(i).getSalesOrderCode());
            }
            json.put("SalesOrderList", jsonArray);
            RestClient.post(activity, ApiList.Enquest.GetDispatchNoteDetailForSalesOrders.getUrl(), json, this, RequestCode.GetDispatchNoteDetailForSalesOrders, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onRequestInit() {

    }

    @Override
    public void onComplete(RequestCode requestCode, Object object) {
        // Several cases start the next request, so loading runs GetDispatchNoteDetail,
        // GetVoucherTypeSelectList, GetCurrencySelectList and GetCustomerAddress in that order. A
        // type check that fails stops the chain silently.
        switch (requestCode) {
            case GetDispatchNoteDetail:
                if (object instanceof DispatchOrderDetail) {
                    // salesOrderDetail is replaced here, in both modes, before any later handler
                    // reads its settings.
                    salesOrderDetail = (DispatchOrderDetail) object;
                    Logger.info("DispatchOrderDetail = " + salesOrderDetail.toString());
                    // The code generation flag decides whether the number is shown read-only or
                    // typed.
                    if (salesOrderDetail != null) {
                        //Set ordernumber visible
                        if (!salesOrderDetail.isCodeAutoGenerated()) {
                            tv_order_number.setVisibility(View.GONE);
                            et_od_number.setVisibility(View.VISIBLE);
                        } else {
                            tv_order_number.setVisibility(View.VISIBLE);
                            if (salesOrderDetail.getDispatchNumber() != null && salesOrderDetail.getDispatchNumber().length() > 0) {
                                tv_order_number.setText(salesOrderDetail.getDispatchNumber());
                            } else {
                                tv_order_number.setText("Auto Generated Code");
                            }
                            et_od_number.setVisibility(View.GONE);
                        }
                    }

                    //Date Picker Enabled or Disabled
                    if (salesOrderDetail.isOpenCloseDay()) {
                        et_od_datepicker.setEnabled(false);
                    } else {
                        et_od_datepicker.setEnabled(true);
                    }

                    if (!isAdd) {
                        // Edit mode shows the saved date and keeps the saved Unix seconds as the
                        // tag, the same unit the picker writes back in this mode.
                        et_od_datepicker.setText(Util.getInstance().LONG_DATE.format(Util.getInstance().convertUnixTimeStampToDate(Long.parseLong(salesOrderDetail.getDispatchDate()))));
                        et_od_datepicker.setTag(salesOrderDetail.getDispatchDate());
                        // The voucher type and customer are rebuilt from the note, so edit mode
                        // does not depend on spinner or dialog choices for them.
                        typeSelectList = new TypeList();
                        typeSelectList.setValue(String.valueOf(salesOrderDetail.getVoucherTypeCode()));
                        typeSelectList.setText(salesOrderDetail.getVoucherTypeName());
                        typeSelectList.setNetAmountToRound(salesOrderDetail.isNetAmountToRound());
                        typeSelectList.setCodeAutoGenerated(salesOrderDetail.isCodeAutoGenerated());
                        typeSelectList.setRoundingType(salesOrderDetail.getRoundingType());
                        typeSelectList.setRoundingTypeVal(salesOrderDetail.getRoundingTypeVal());
                        typeSelectList.setDefaultGoDownCode(salesOrderDetail.getDefaultGoDownCode());

                        //Set Customer Name
                        customerSelectedList = new CustomerList();
                        customerSelectedList.setCustomerCode(salesOrderDetail.getCustomerCode());
                        customerSelectedList.setCustomerName(salesOrderDetail.getCustomerName());
                        customerSelectedList.setExcempted(salesOrderDetail.isExcempted());
                        tv_dialog_customer.setText(customerSelectedList.getCustomerName());

                    }

                    callGetVoucherTypeSelectList();
                }
                break;
            case GetVoucherTypeSelectList:
                if (object != null) {
                    typeList = (List<TypeList>) object;
                    // The placeholder is added only when the server returned types. An empty list
                    // leaves the spinner as it was, and the chain stops before currencies are
                    // requested.
                    if (typeList != null && typeList.size() > 0) {
                        //add placeholder row
                        TypeList typeListObject = new TypeList();
                        typeListObject.setText("-----Select-----");
                        typeListObject.setValue("0");
                        typeListObject.setCodeAutoGenerated(false);
                        typeListObject.setNetAmountToRound(false);
                        typeListObject.setRoundingType(0);
                        typeListObject.setRoundingTypeVal(BigDecimal.valueOf(0));
                        typeListObject.setDefaultGoDownCode(0);

                        List<TypeList> typesWithPlaceholder = new ArrayList<TypeList>();
                        typesWithPlaceholder.add(0, typeListObject);
                        typesWithPlaceholder.addAll(typeList);
                        typeList = new ArrayList<>();
                        typeList.addAll(typesWithPlaceholder);

                        spinnerOrderListAdapter.notifySetData(activity, typeList);

                        // Edit mode selects the saved type. The spinner listener ignores this in
                        // edit mode, so typeSelectList is read from the spinner here instead,
                        // replacing the object built from the note.
                        if (!isAdd) {
                            sp_order_type.setSelection(getVoucherTypeSelection());
                            typeSelectList = (TypeList) sp_order_type.getSelectedItem();

                        }

                        callGetCurrencySelectList();
                    }
                }
                break;
            case GetCustomerSelectList:
                if (object != null) {
                    customerListList = (List<CustomerList>) object;
                    if (customerListList.size() > 0) {
                    }
                }
                break;
            case GetPriceListSelectList:
                if (object != null) {
                    priceLists = (List<PriceList>) object;
                    // As with the types, the placeholder goes in first. The selection below still
                    // runs when the list is empty.
                    if (priceLists != null && priceLists.size() > 0) {
                        //Set placeholder row
                        PriceList pricePlaceholder = new PriceList();
                        pricePlaceholder.setPriceListName("-----Select-----");
                        pricePlaceholder.setPriceListCode("0");
                        pricePlaceholder.setCurrencyCode("0");
                        pricePlaceholder.setCurrencySymbol("0");
                        List<PriceList> pricesWithPlaceholder = new ArrayList<PriceList>();
                        pricesWithPlaceholder.add(0, pricePlaceholder);
                        pricesWithPlaceholder.addAll(priceLists);
                        priceLists = new ArrayList<>();
                        priceLists.addAll(pricesWithPlaceholder);

                        Logger.info("priceLists=" + priceLists.toString());
                        spinnerPriceListAdapter.notifySetData(activity, priceLists);

                    }

                    int position = 0;
                    // The saved price list is restored only in edit mode, and only before the
                    // price spinner's first callback. Otherwise the placeholder is selected and a
                    // fresh choice is needed.
                    if (!isAdd && !isFirstPrice) {
                        position = getPriceListPosition();
                        sp_price.setSelection(position);

                    } else {
                        sp_price.setSelection(position);
                    }
                }
                break;
            case GetCustomerAddress:
                if (object instanceof CustomerAddress) {
                    customerAddress = (CustomerAddress) object;
                    // getAddress must return non-null for the trim. In edit mode the note's own
                    // address replaces this value below when it is present.
                    et_od_address.setText(customerAddress.getAddress().trim());
                    // Edit mode finishes loading here. The number, type and customer are restored
                    // again, the totals and discount baselines come from the note, and the saved
                    // lines become working lines before the table is drawn.
                    if (!isAdd) {

                        tv_order_number.setVisibility(View.VISIBLE);
                        tv_order_number.setText(salesOrderDetail.getDispatchNumber());
                        et_od_number.setVisibility(View.GONE);

                        typeSelectList = new TypeList();
                        typeSelectList.setValue(String.valueOf(salesOrderDetail.getVoucherTypeCode()));
                        typeSelectList.setText(salesOrderDetail.getVoucherTypeName());
                        typeSelectList.setNetAmountToRound(salesOrderDetail.isNetAmountToRound());
                        typeSelectList.setCodeAutoGenerated(salesOrderDetail.isCodeAutoGenerated());
                        typeSelectList.setRoundingType(salesOrderDetail.getRoundingType());
                        typeSelectList.setRoundingTypeVal(salesOrderDetail.getRoundingTypeVal());
                        typeSelectList.setDefaultGoDownCode(salesOrderDetail.getDefaultGoDownCode());


                        //Set Customer Name
                        customerSelectedList = new CustomerList();
                        customerSelectedList.setCustomerCode(salesOrderDetail.getCustomerCode());
                        customerSelectedList.setCustomerName(salesOrderDetail.getCustomerName());
                        customerSelectedList.setExcempted(salesOrderDetail.isExcempted());
                        tv_dialog_customer.setText(salesOrderDetail.getCustomerName());

                        tv_order_subtotal.setText(String.valueOf(numberFormat.format(salesOrderDetail.getFSubTotalAmount())));
                        tv_order_tax.setText(String.valueOf(numberFormat.format(salesOrderDetail.getFTaxAmount())));
                        tv_order_total.setText(String.valueOf(numberFormat.format(salesOrderDetail.getFNetAmount())));
                        discount_per = BigDecimal.valueOf(Double.parseDouble(String.valueOf(salesOrderDetail.getDiscountPercent()))).doubleValue();
                        et_main_discount.setText(String.valueOf(discount_per));

                        discount_amount = BigDecimal.valueOf(Double.parseDouble(String.valueOf(salesOrderDetail.getFTrans_DiscountAmount()))).doubleValue();
                        // The amount filter limits input to the number of decimals of the note's
                        // currency.
                        et_main_discount_amount.setFilters(new InputFilter[]{new MoneyValueFilter(salesOrderDetail.getCurrencyNoOfDecimal())});
                        et_main_discount_amount.setText(String.valueOf(numberFormat.format(salesOrderDetail.getFTrans_DiscountAmount())));

                        if (salesOrderDetail.getAddress() != null)
                            et_od_address.setText(salesOrderDetail.getAddress().trim());

                        // Each saved detail becomes an AddTableList with its item, unit, tax and
                        // sales order link, and a CalculateSingleRow holding the saved computed
                        // amounts. A save without changes therefore resends those amounts.
                        addTableLists = new ArrayList<>();
                        for (int i = 0; i < salesOrderDetail.getDispatchNoteDetailList().size(); i++) {
                            AddTableList addTableList = new AddTableList();
                            addTableList.setiLineNo(salesOrderDetail.getDispatchNoteDetailList().get(i).getiLineNo());
                            addTableList.setCoCode(salesOrderDetail.getDispatchNoteDetailList().get(i).getCoCode());
                            // The dispatch code is stored in the line's salesOrderCode field and
                            // the detail code in salesOrderDetailCode. Save reads the latter back
                            // as DispatchDetailCode and uses it to tell saved lines from new ones.
                            addTableList.setSalesOrderCode(salesOrderDetail.getDispatchNoteDetailList().get(i).getDispatchCode());
                            addTableList.setStoreCode(salesOrderDetail.getDispatchNoteDetailList().get(i).getStoreCode());
                            addTableList.setStoreName(salesOrderDetail.getDispatchNoteDetailList().get(i).getStoreName());
                            addTableList.setGoDownCode(salesOrderDetail.getDispatchNoteDetailList().get(i).getGoDownCode());
                            addTableList.setGoDownName(salesOrderDetail.getDispatchNoteDetailList().get(i).getGoDownName());
                            addTableList.setNoOfDecimals(salesOrderDetail.getDispatchNoteDetailList().get(i).getNoOfDecimals());
                            addTableList.setSalesOrderDetailCode(salesOrderDetail.getDispatchNoteDetailList().get(i).getDispatchDetailCode());
                            addTableList.setQty(salesOrderDetail.getDispatchNoteDetailList().get(i).getQty());
                            addTableList.setRate(salesOrderDetail.getDispatchNoteDetailList().get(i).getFRate());
                            addTableList.setDiscount(String.valueOf(salesOrderDetail.getDispatchNoteDetailList().get(i).getLineDiscountPercent()));

                            addTableList.setFAmount(salesOrderDetail.getDispatchNoteDetailList().get(i).getFAmount());
                            addTableList.setRefNo(salesOrderDetail.getDispatchNoteDetailList().get(i).getRefNo());
                            addTableList.setLinkLineCode(salesOrderDetail.getDispatchNoteDetailList().get(i).getLinkLineCode());
                            addTableList.setInvoiceTrackType(salesOrderDetail.getDispatchNoteDetailList().get(i).getInvoiceTrackType());
                            addTableList.setRefDispatchDetailCode(salesOrderDetail.getDispatchNoteDetailList().get(i).getRefDispatchDetailCode());
                            addTableList.setWBFirstWeight(salesOrderDetail.getDispatchNoteDetailList().get(i).getWBFirstWeight());
                            addTableList.setWBSecondWeight(salesOrderDetail.getDispatchNoteDetailList().get(i).getWBSecondWeight());
                            addTableList.setWBNetWeight(salesOrderDetail.getDispatchNoteDetailList().get(i).getWBNetWeight());

                            addTableList.setMapRefNo(salesOrderDetail.getDispatchNoteDetailList().get(i).getMapRefNo());

                            ItemList itemList = new ItemList();
                            itemList.setPartNo(String.valueOf(salesOrderDetail.getDispatchNoteDetailList().get(i).getPartNo()));
                            itemList.setItemCode(String.valueOf(salesOrderDetail.getDispatchNoteDetailList().get(i).getItemCode()));
                            itemList.setItemName(salesOrderDetail.getDispatchNoteDetailList().get(i).getItemName());
                            itemList.setUOMCode(String.valueOf(salesOrderDetail.getDispatchNoteDetailList().get(i).getUOMCode()));
                            itemList.setUOMSymbol(salesOrderDetail.getDispatchNoteDetailList().get(i).getUOMSymbol());
                            itemList.setRateType(String.valueOf(salesOrderDetail.getDispatchNoteDetailList().get(i).getSoRateType()));
                            addTableList.setItemList(itemList);

                            UOMList uomList = new UOMList();
                            uomList.setText(String.valueOf(salesOrderDetail.getDispatchNoteDetailList().get(i).getUOMSymbol()));
                            uomList.setValue(String.valueOf(salesOrderDetail.getDispatchNoteDetailList().get(i).getUOMCode()));
                            addTableList.setUomList(uomList);

                            DispatchSOList dispatchSOList = new DispatchSOList();
                            dispatchSOList.setSalesOrderCode(salesOrderDetail.getDispatchNoteDetailList().get(i).getSalesOrderCode());
                            dispatchSOList.setSalesOrderNumber(salesOrderDetail.getDispatchNoteDetailList().get(i).getSalesOrderNumber());
                            dispatchSOList.setMapRefNo(salesOrderDetail.getDispatchNoteDetailList().get(i).getMapRefNo());
                            addTableList.setDispatchSOList(dispatchSOList);

                            TaxList taxList = new TaxList();
                            taxList.setText(String.valueOf(salesOrderDetail.getDispatchNoteDetailList().get(i).getTaxShortCode()));
                            taxList.setValue(String.valueOf(salesOrderDetail.getDispatchNoteDetailList().get(i).getTaxCode()));
                            taxList.setRate(String.valueOf(salesOrderDetail.getDispatchNoteDetailList().get(i).getTaxRate()));
                            addTableList.setTaxList(taxList);

                            CalculateSingleRow calculateSingleRow = new CalculateSingleRow();
                            calculateSingleRow.setExcempted(salesOrderDetail.isExcempted());
                            calculateSingleRow.setAcceptDiscountOnAmount(salesOrderDetail.isAccesptDiscountOnAmount());
                            calculateSingleRow.setCurrencyNoOfDecimal(salesOrderDetail.getCurrencyNoOfDecimal());
                            calculateSingleRow.setSoQty(salesOrderDetail.getDispatchNoteDetailList().get(i).getQty());
                            calculateSingleRow.setFRate(salesOrderDetail.getDispatchNoteDetailList().get(i).getFRate());
                            calculateSingleRow.setFAmount(salesOrderDetail.getDispatchNoteDetailList().get(i).getFAmount());
                            calculateSingleRow.setLineDiscountPercent(salesOrderDetail.getDispatchNoteDetailList().get(i).getLineDiscountPercent());
                            calculateSingleRow.setFLineDiscountAmount(salesOrderDetail.getDispatchNoteDetailList().get(i).getFLineDiscountAmount());
                            calculateSingleRow.setFTaxAmount(salesOrderDetail.getDispatchNoteDetailList().get(i).getFLineTaxAmount());
                            calculateSingleRow.setFNetAmount(salesOrderDetail.getDispatchNoteDetailList().get(i).getFLineNetAmount());
                            calculateSingleRow.setSoRateType(salesOrderDetail.getDispatchNoteDetailList().get(i).getSoRateType());
                            calculateSingleRow.setTaxRateType(salesOrderDetail.getDispatchNoteDetailList().get(i).getSoRateType());
                            calculateSingleRow.setTaxRate(salesOrderDetail.getDispatchNoteDetailList().get(i).getTaxRate());
                            calculateSingleRow.setFLineVoucherDiscountAmount(salesOrderDetail.getDispatchNoteDetailList().get(i).getFLineVoucherDiscountAmount());
                            calculateSingleRow.setFLineVoucherDiscountTaxAmount(salesOrderDetail.getDispatchNoteDetailList().get(i).getFLineVoucherDiscountTaxAmount());
                            calculateSingleRow.setFLineVoucherDiscountNetAmount(salesOrderDetail.getDispatchNoteDetailList().get(i).getFLineVoucherDiscountNetAmount());
                            addTableList.setCalculateSingleRow(calculateSingleRow);

                            addTableLists.add(addTableList);

                        }

                        if (addTableLists.size() > 0) {
                            sp_order_type.setEnabled(false);
                            ll_dialog_customer.setEnabled(false);
                            sp_price.setEnabled(false);
                            sp_currency.setEnabled(false);
                        }
                        setItemTable();
                        layout_visible(iv_item, ll_item_detail);
                    }
                }
                break;
            case GetCurrencySelectList:
                if (object != null) {
                    currencyLists = (List<CurrencyList>) object;
                    // The placeholder goes at 0, as in the other lists. Add mode leaves the
                    // spinner where it is, and edit mode selects the note's currency.
                    if (currencyLists != null && currencyLists.size() > 0) {
                        //Set placeholder row
                        CurrencyList currencyList = new CurrencyList();
                        currencyList.setText("-----Select-----");
                        currencyList.setValue("0");
                        currencyList.setNoOfDecimalPoint("0");
                        List<CurrencyList> currenciesWithPlaceholder = new ArrayList<CurrencyList>();
                        currenciesWithPlaceholder.add(0, currencyList);
                        currenciesWithPlaceholder.addAll(currencyLists);
                        currencyLists = new ArrayList<>();
                        currencyLists.addAll(currenciesWithPlaceholder);

                        spinnerCurrencyListAdapter.notifySetData(activity, currencyLists);
                        int position = 0;
                        Logger.info("currencyLists=" + currencyLists.toString());
                        if (!isAdd) {
                            position = getCurrencyListPosition();
                            sp_currency.setSelection(position);
                        }
                        // The address request runs in both modes and finishes the load chain.
                        callGetCustomerAddress();
                    }
                }
                break;

            case CalculateSingleRow:
                // This is the reply to callCalculateSingleRow. The priced line is appended or
                // replaces itemPosition, and then the totals are recalculated.
                if (object != null && object instanceof CalculateSingleRow) {
                    CalculateSingleRow calculateSingleRow = (CalculateSingleRow) object;
                    addTableSelectedList.setCalculateSingleRow(calculateSingleRow);
                    if (itemPosition == -1) {
                        addTableLists.add(addTableSelectedList);
                    } else {
                        addTableLists.set(itemPosition, addTableSelectedList);
                        itemPosition = -1;
                    }
                    if (addTableLists.size() > 0) {
                        sp_order_type.setEnabled(false);
                        ll_dialog_customer.setEnabled(false);
                        sp_price.setEnabled(false);
                        sp_currency.setEnabled(false);
                    }
                    callCalculateAllRow(false);
                }
                break;
            case DispatchCalculateAllRow:
                if (object != null && object instanceof CalculateAllRow) {
                    calculateAllRow = (CalculateAllRow) object;
                    Logger.info("calulateallrow = " + calculateAllRow);
                    // Results are copied back by position, so the response must list the lines in
                    // request order and hold no more entries than addTableLists.
                    for (int i = 0; i < calculateAllRow.getCalculationDetailList().size(); i++) {
                        addTableLists.get(i).setCalculateSingleRow(calculateAllRow.getCalculationDetailList().get(i));
                    }

                    setItemTable();
                    layout_visible(iv_item, ll_item_detail);
                    if (addTableLists.size() > 0) {
                        sp_order_type.setEnabled(false);
                        ll_dialog_customer.setEnabled(false);
                        sp_price.setEnabled(false);
                        sp_currency.setEnabled(false);
                    } else {
                        // An empty list unlocks the header controls and resets the sales order
                        // label. The type spinner is unlocked only in add mode.
                        if (isAdd) {
                            sp_order_type.setEnabled(true);
                        }
                        tv_dialog_vouchertype.setText("-----Select-----");
                        ll_dialog_customer.setEnabled(true);
                        sp_price.setEnabled(true);
                        sp_currency.setEnabled(true);
                    }

                    tv_order_subtotal.setText(String.valueOf(numberFormat.format(calculateAllRow.getFSubTotalAmount())));
                    tv_order_tax.setText(String.valueOf(numberFormat.format(calculateAllRow.getFTaxAmount())));
                    tv_order_total.setText(String.valueOf(numberFormat.format(calculateAllRow.getFNetAmount())));
                    // New baselines come from the result, so the focus listeners compare later
                    // edits against the recalculated values.
                    discount_per = BigDecimal.valueOf(Double.parseDouble(String.valueOf(calculateAllRow.getDiscountPercent()))).doubleValue();

                    et_main_discount.setText(String.valueOf(discount_per));

                    discount_amount = BigDecimal.valueOf(Double.parseDouble(String.valueOf(calculateAllRow.getFTrans_DiscountAmount()))).doubleValue();

                    // The amount field is shown through numberFormat, the same instance that later
                    // parses it.
                    et_main_discount_amount.setFilters(new InputFilter[]{new MoneyValueFilter(salesOrderDetail.getCurrencyNoOfDecimal())});
                    et_main_discount_amount.setText(String.valueOf(numberFormat.format(discount_amount)));

                    // A save deferred by the Save button resumes here. The amount flag is checked
                    // first, and either flag leads to the same location check and signature
                    // dialog.
                    if (isDiscountAmountSaved) {

                        if (getLocationMode() == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY) {
                            isSaving = true;
                            btn_save.setEnabled(false);
                            digitalSignatureDialog = DigitalSignatureDialog.newInstance(isAdd, salesOrderDetail, new ActionClickStringListener() {
                                @Override
                                public void onClick(int position, String base64, double latitude, double longitude) {
                                    digitalSignatureDialog.dismiss();
                                    if (position == -1) {
                                        isDiscountAmountSaved = false;
                                        isDiscountPercentSaved = false;
                                        callSaveDispatchNote(base64, latitude, longitude);
                                    } else {
                                        btn_save.setEnabled(true);
                                    }
                                }
                            });
                            digitalSignatureDialog.show(activity.getFragmentManager(), "");
                            digitalSignatureDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogTheme);
                            digitalSignatureDialog.setCancelable(false);
                        } else {
                            Util.getInstance().setToast(activity, "Please select HIGH ACCURACY from location setting.");
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            activity.startActivity(intent);
                        }

                    } else {
                        if (isDiscountPercentSaved) {

                            if (getLocationMode() == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY) {
                                isSaving = true;
                                btn_save.setEnabled(false);
                                digitalSignatureDialog = DigitalSignatureDialog.newInstance(isAdd, salesOrderDetail, new ActionClickStringListener() {
                                    @Override
                                    public void onClick(int position, String base64, double latitude, double longitude) {
                                        digitalSignatureDialog.dismiss();
                                        if (position == -1) {
                                            isDiscountAmountSaved = false;
                                            isDiscountPercentSaved = false;
                                            callSaveDispatchNote(base64, latitude, longitude);
                                        } else {
                                            btn_save.setEnabled(true);
                                        }
                                    }
                                });
                                digitalSignatureDialog.show(activity.getFragmentManager(), "");
                                digitalSignatureDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogTheme);
                                digitalSignatureDialog.setCancelable(false);
                            } else {
                                Util.getInstance().setToast(activity, "Please select HIGH ACCURACY from location setting.");
                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                activity.startActivity(intent);
                            }

                        }
                    }


                }
                break;
            case SaveDispatchNote:
                if (object != null && object instanceof SaveDispatchNote) {
                    SaveDispatchNote savedNote = (SaveDispatchNote) object;
                    // On success the handler resets isSaving and removes test.jpg from the app
                    // files directory. It tries File.delete, then the canonical file, then
                    // Context.deleteFile by name, and then requests print lines for the new
                    // dispatch code.
                    if (savedNote.isDispatchNoteSaved()) {
                        isSaving = false;
                        Util.getInstance().setToast(activity, "Record is Save Successfully.", true);
                        File file = new File(BaseApplication.filesDirPath + File.separator + "test.jpg");

                        if (file.exists()) {
                            file.delete();
                            if (file.exists()) {
                                try {
                                    file.getCanonicalFile().delete();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                if (file.exists()) {
                                    activity.deleteFile(file.getName());
                                }
                            }
                        }

                        callPrintTransaction(savedNote.getDispatchCode());
                    } else {
                        // A refused save re-enables Save for another attempt.
                        btn_save.setEnabled(true);
                        Util.getInstance().setToast(activity, "Record fail.", true);
                    }
                }
                break;
            case PrintTransaction:
                if (object != null) {
                    printLists = (List<PrintList>) object;
                    // Yes prints at once when BaseApplication holds a connected Bluetooth socket,
                    // and otherwise opens the printer dialog. No, and the dialog's non-confirm
                    // result, go back except in the Print-button flow, where isPrint keeps the
                    // screen open and is reset.
                    tbFormat.showInfoDialog(activity, "Yes", "No", "Print", "Do you want to print?", android.R.drawable.ic_dialog_info, new DialogClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                if (BaseApplication.mSocket != null && BaseApplication.mSocket.isConnected()) {
                                    print(BaseApplication.mSocket);
                                } else {
                                    printerDialog = PrinterDialog.newInstance(printLists, new ActionClickListener() {
                                        @Override
                                        public void onClick(int position, Object object) {
                                            printerDialog.dismiss();
                                            if (position == -1) {
                                                activity.onBackPressed();
                                            } else {
                                                if (!isPrint)
                                                    activity.onBackPressed();
                                                else
                                                    isPrint = false;
                                            }
                                        }
                                    });
                                    printerDialog.show(activity.getFragmentManager(), "");
                                    printerDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.PrinterTheme);
                                    printerDialog.setCancelable(false);
                                }
                            } else {
                                if (!isPrint)
                                    activity.onBackPressed();
                                else
                                    isPrint = false;

                            }
                        }
                    });
                } else {
                    // A null print result only re-enables Save.
                    btn_save.setEnabled(true);
                }
                break;
            case GetDispatchNoteDetailForSalesOrders:
                if (object != null && object instanceof DispatchNoteDetailForSalesOrders) {
                    DispatchNoteDetailForSalesOrders dispatchNoteDetailForSalesOrders = (DispatchNoteDetailForSalesOrders) object;
                    Logger.info("dispatchNoteDetailForSalesOrders=" + dispatchNoteDetailForSalesOrders.toString());

                    List<DispatchNoteDetailList> dispatchNoteDetailLists = dispatchNoteDetailForSalesOrders.getDispatchNoteDetailList();
                    List<DispatchNoteDetailErrorList> dispatchNoteDetailErrorList = dispatchNoteDetailForSalesOrders.getDispatchNoteDetailErrorList();
                    // A non-empty result replaces all lines. Otherwise the current lines stay, and
                    // only the header locks are worked out again.
                    if (dispatchNoteDetailLists != null && dispatchNoteDetailLists.size() > 0) {

                        addTableLists = new ArrayList<>();
                        for (int i = 0; i < dispatchNoteDetailLists.size(); i++) {
                            AddTableList addTableList = new AddTableList();
                            addTableList.setiLineNo(dispatchNoteDetailLists.get(i).getiLineNo());

                            DispatchSOList dispatchSOList = new DispatchSOList();
                            dispatchSOList.setSalesOrderCode(dispatchNoteDetailLists.get(i).getSalesOrderCode());
                            dispatchSOList.setSalesOrderNumber(String.valueOf(dispatchNoteDetailLists.get(i).getSalesOrderNumber()));
                            dispatchSOList.setMapRefNo(dispatchNoteDetailLists.get(i).getMapRefNo());
                            addTableList.setDispatchSOList(dispatchSOList);

                            ItemList itemList = new ItemList();
                            itemList.setPartNo(String.valueOf(dispatchNoteDetailLists.get(i).getPartNo()));
                            itemList.setItemCode(String.valueOf(dispatchNoteDetailLists.get(i).getItemCode()));
                            itemList.setItemName(dispatchNoteDetailLists.get(i).getItemName());
                            itemList.setUOMCode(String.valueOf(dispatchNoteDetailLists.get(i).getUOMCode()));
                            itemList.setUOMSymbol(dispatchNoteDetailLists.get(i).getUOMSymbol());
                            itemList.setRateType(String.valueOf(dispatchNoteDetailLists.get(i).getSoRateType()));
                            addTableList.setItemList(itemList);

                            UOMList uomList = new UOMList();
                            uomList.setText(String.valueOf(dispatchNoteDetailLists.get(i).getUOMSymbol()));
                            uomList.setValue(String.valueOf(dispatchNoteDetailLists.get(i).getUOMCode()));
                            addTableList.setUomList(uomList);

                            TaxList taxList = new TaxList();
                            taxList.setText(String.valueOf(dispatchNoteDetailLists.get(i).getTaxShortCode()));
                            taxList.setValue(String.valueOf(dispatchNoteDetailLists.get(i).getTaxCode()));
                            taxList.setRate(String.valueOf(dispatchNoteDetailLists.get(i).getTaxRate()));
                            addTableList.setTaxList(taxList);

                            addTableList.setItemList(itemList);

                            addTableList.setUomList(uomList);
                            addTableList.setTaxList(taxList);
                            addTableList.setRate(dispatchNoteDetailLists.get(i).getFRate());
                            addTableList.setQty(dispatchNoteDetailLists.get(i).getQty());
                            addTableList.setDiscount(String.valueOf(dispatchNoteDetailLists.get(i).getLineDiscountPercent()));

                            double discount = dispatchNoteDetailLists.get(i).getLineDiscountPercent().doubleValue();
                            double rate = dispatchNoteDetailLists.get(i).getFRate().doubleValue();
                            double qty = dispatchNoteDetailLists.get(i).getQty().doubleValue();
                            // This is a local first estimate of each line's net amount, which the
                            // server recalculation later replaces. Example: qty 3, rate 80,
                            // discount 5 gives 240 gross, 12 discount and 228 net. A discount
                            // above 100 makes the total negative, and it is clamped to 0.
                            double discountAmount = ((qty * rate) * discount) / 100;
                            double totalAmount = (qty * rate) - (discountAmount);
                            double netAmount;
                            if (totalAmount < 0) {
                                netAmount = 0;
                            } else {
                                netAmount = totalAmount;
                            }
                            // The decimals come from the loaded note, while the line's
                            // CalculateSingleRow takes them from the selected currency.
                            int amountDecimal = salesOrderDetail.getCurrencyNoOfDecimal();
                            // This builds the DecimalFormat pattern "##." followed by one '#' per
                            // currency decimal, so 2 decimals gives "##.##". With that pattern,
                            // 229.50 formats as "229.5", since '#' drops trailing zeros. The
                            // rounding is DecimalFormat's default, half-even. English symbols keep
                            // the point that Double.parseDouble reads, whatever the device locale.
                            StringBuilder stringBuilder = new StringBuilder();
                            stringBuilder.append("##.");
                            for (int j = 0; j < amountDecimal; j++) {
                                stringBuilder.append("#");
                            }
                            DecimalFormat decimalFormat = new DecimalFormat(stringBuilder.toString(), DecimalFormatSymbols.getInstance(Locale.ENGLISH));
                            // The row shows the rounded figure, while the calculation object keeps
                            // the unrounded one. Example: 10.125 with two decimals displays as
                            // 10.12 under half-even rounding, but 10.125 is what is sent for
                            // recalculation.
                            addTableList.setFAmount(BigDecimal.valueOf(Double.parseDouble(decimalFormat.format(BigDecimal.valueOf(netAmount)))));

                            CalculateSingleRow calculateSingleRow = new CalculateSingleRow();
                            // customerSelectedList and currencySelectedList were set when the
                            // voucher type dialog opened, so they describe the choices made at
                            // that moment.
                            calculateSingleRow.setExcempted(customerSelectedList.isExcempted());
                            calculateSingleRow.setAcceptDiscountOnAmount(salesOrderDetail.isAccesptDiscountOnAmount());
                            calculateSingleRow.setCurrencyNoOfDecimal(Integer.parseInt(currencySelectedList.getNoOfDecimalPoint()));
                            calculateSingleRow.setSoQty(dispatchNoteDetailLists.get(i).getQty());
                            calculateSingleRow.setFRate(dispatchNoteDetailLists.get(i).getFRate());
                            calculateSingleRow.setFAmount(BigDecimal.valueOf(netAmount));
                            calculateSingleRow.setLineDiscountPercent(dispatchNoteDetailLists.get(i).getLineDiscountPercent());
                            calculateSingleRow.setSoRateType(dispatchNoteDetailLists.get(i).getSoRateType());
                            calculateSingleRow.setTaxRateType(dispatchNoteDetailLists.get(i).getSoRateType());
                            calculateSingleRow.setTaxRate(dispatchNoteDetailLists.get(i).getTaxRate());
                            addTableList.setCalculateSingleRow(calculateSingleRow);

                            addTableLists.add(addTableList);

                        }
                        // One recalculation for all lines once they are appended.
                        callCalculateAllRow(false);
                    } else {
                        // With no new lines, the controls stay locked if earlier lines remain and
                        // are unlocked otherwise; the type spinner is unlocked only in add mode.
                        if (addTableLists.size() > 0) {
                            sp_order_type.setEnabled(false);
                            ll_dialog_customer.setEnabled(false);
                            sp_price.setEnabled(false);
                            sp_currency.setEnabled(false);
                        } else {
                            if (isAdd) {
                                sp_order_type.setEnabled(true);
                            }
                            ll_dialog_customer.setEnabled(true);
                            sp_price.setEnabled(true);
                            sp_currency.setEnabled(true);
                        }
                    }
                    // Error entries are shown even when lines were also returned.
                    if (dispatchNoteDetailErrorList != null && dispatchNoteDetailErrorList.size() > 0) {
                        DispatchNoteDetailErrorDialog dispatchNoteDetailErrorDialog = DispatchNoteDetailErrorDialog.newInstance(dispatchNoteDetailErrorList, new ActionClickListener() {
                            @Override
                            public void onClick(int position, Object object) {

                            }
                        });
                        dispatchNoteDetailErrorDialog.show(activity.getFragmentManager(), "");
                        dispatchNoteDetailErrorDialog.setCancelable(false);
                    }
                }

                break;
            default:
                break;
        }
    }

    /**
     * Any failure re-enables Save. A failed print request goes back. A failed line fetch redraws
     * the table, which was cleared before the request, and unlocks the controls. Other failures,
     * apart from a save, are only logged.
     */
    @Override
    public void onException(int statusCode, Throwable error, RequestCode requestCode) {
        btn_save.setEnabled(true);
        if (requestCode != RequestCode.SaveDispatchNote) {
            if (requestCode == RequestCode.PrintTransaction) {
                activity.onBackPressed();
            } else if (requestCode == RequestCode.GetDispatchNoteDetailForSalesOrders) {
                setItemTable();
                layout_visible(iv_item, ll_item_detail);
                if (addTableLists.size() > 0) {
                    sp_order_type.setEnabled(false);
                    ll_dialog_customer.setEnabled(false);
                    sp_price.setEnabled(false);
                    sp_currency.setEnabled(false);
                } else {
                    if (isAdd) {
                        sp_order_type.setEnabled(true);
                    }
                    tv_dialog_vouchertype.setText("-----Select-----");
                    ll_dialog_customer.setEnabled(true);
                    sp_price.setEnabled(true);
                    sp_currency.setEnabled(true);
                }
            } else {
                Logger.info("onException=" + error.getMessage());
            }
        }

    }

    /**
     * Handles the edit and delete icons in each row. The clicked icon's tag finds its row index,
     * and the drawable picks the action. The table must be the container's first child, as
     * setItemTable leaves it.
     */
    @Override
    public void onClick(View v) {
        TableLayout tableLayout = (TableLayout) od_table_value.getChildAt(0);
        final int position = getRowPosition(v, tableLayout);
        final TableRow tableRow = (TableRow) tableLayout.getChildAt(position);

        ImageView image = (ImageView) v;
        // Delete icons are recognised by comparing drawable constant states with ic_delete. Every
        // other icon is treated as edit.
        if (image.getDrawable().getConstantState() == getResources().getDrawable(R.drawable.ic_delete).getConstantState()) {
            tbFormat.showInfoDialog(activity, "Delete", "Cancel", "Delete Confirmation", "Do you want to delete?", R.drawable.ic_delete, new DialogClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        // The row and the list entry are removed together so the indexes stay
                        // aligned. The totals are then recalculated, and the response redraws the
                        // table.
                        tableLayout.removeView(tableRow);
                        addTableLists.remove(position);
                        callCalculateAllRow(false);
                        if (tableLayout.getChildCount() < 1 || addTableLists.size() < 1) {
                            if (isAdd) {
                                sp_order_type.setEnabled(true);
                            }
                            ll_dialog_customer.setEnabled(true);
                            sp_price.setEnabled(true);
                            sp_currency.setEnabled(true);
                            // layout_updown toggles, so an expanded item section collapses when
                            // its last line is deleted.
                            layout_updown(iv_item, ll_item_detail);
                        }
                    }
                }
            });
        } else {


            CurrencyList currencyList = (CurrencyList) sp_currency.getSelectedItem();
            priceSelectedList = (PriceList) sp_price.getSelectedItem();
            String selectedDate = String.valueOf(Util.getInstance().convertDateToUnixTimestamp(et_od_datepicker.getText().toString()));
            // The edit dialog receives the current line together with customer, currency, price
            // list and date. Its result replaces that line in place.
            addItemTableDialog = AddDispatchItemTableDialog.newInstanceEdit(true, customerSelectedList, currencyList, addTableLists.get(position), priceSelectedList, selectedDate, new ActionClickListener() {
                @Override
                public void onClick(int positionDialog, Object object) {
                    addItemTableDialog.dismiss(); // close dialog
                    currencySelectedList = (CurrencyList) sp_currency.getSelectedItem(); // get currency list
                    AddTableList addTableList = (AddTableList) object;

                    isEditTable = true;

                    CalculateSingleRow calculateSingleRow = new CalculateSingleRow();
                    // The exemption flag comes from the selected customer, as for an added line. In
                    // edit mode that customer is built from the loaded note.
                    calculateSingleRow.setExcempted(customerSelectedList.isExcempted());
                    calculateSingleRow.setAcceptDiscountOnAmount(salesOrderDetail.isAccesptDiscountOnAmount());
                    calculateSingleRow.setCurrencyNoOfDecimal(Integer.parseInt(currencySelectedList.getNoOfDecimalPoint()));
                    calculateSingleRow.setSoQty(addTableList.getQty());
                    calculateSingleRow.setFRate(addTableList.getRate());
                    calculateSingleRow.setFAmount(addTableList.getFAmount());
                    calculateSingleRow.setLineDiscountPercent(BigDecimal.valueOf(Double.parseDouble(addTableList.getDiscount())));
                    calculateSingleRow.setSoRateType(Integer.parseInt(addTableList.getItemList().getRateType()));
                    calculateSingleRow.setTaxRateType(calculateSingleRow.getSoRateType());
                    calculateSingleRow.setTaxRate(BigDecimal.valueOf(Double.parseDouble(addTableList.getTaxList().getRate())));
                    addTableList.setCalculateSingleRow(calculateSingleRow);

                    // position was fixed when the icon was clicked, so the list must not change
                    // while the dialog is open.
                    addTableLists.set(position, addTableList); //set data in addItem list
                    if (addTableLists.size() > 0) {
                        sp_order_type.setEnabled(false);
                        ll_dialog_customer.setEnabled(false);
                        sp_price.setEnabled(false);
                        sp_currency.setEnabled(false);
                    }
                    callCalculateAllRow(false);
                }
            });
            addItemTableDialog.show(activity.getFragmentManager(), "");
            addItemTableDialog.setCancelable(false);
        }
    }

    /**
     * Returns the index of the row whose tag equals the clicked view's tag, or 0 when none match.
     * Only the rows' tags are read.
     */
    private int getRowPosition(View v, TableLayout tableLayout) {
        int position = 0;
        for (int i = 0; i < tableLayout.getChildCount(); i++) {
            TableRow tableRow = (TableRow) tableLayout.getChildAt(i);
            if (v.getTag().equals(tableRow.getTag())) {
                return i;
            }
        }
        return position;
    }

    /**
     * Posting the scroll delays it until the section has its final bottom edge from the layout
     * pass.
     */
    private final void focusOnView(final LinearLayout layout) {
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, layout.getBottom());
            }
        });
    }

    /**
     * Sends the print lines to a connected Bluetooth socket. It sets the shared stream, writes an
     * initial print mode, writes each line through printCustom, flushes and leaves the screen. An
     * IOException clears the shared socket and falls back to the printer dialog, which handles
     * navigation the same way the prompt does.
     */
    protected void print(BluetoothSocket btsocket) {
        OutputStream opstream = null;
        try {
            opstream = btsocket.getOutputStream();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The static stream is set first, so printCustom writes to this socket.
        DispatchOrderItemDetailFragment.outputStream = opstream;
        try {
            outputStream = btsocket.getOutputStream();

            byte[] printformat = new byte[]{0x1B, 0x21, 0x03};    // ESC ! print mode
            outputStream.write(printformat);

            for (int i = 0; i < printLists.size(); i++) {
                // Each PrintList supplies the text, a size code and an alignment code.
                printCustom(printLists.get(i).getPrintText(), printLists.get(i).getPrintSize(), printLists.get(i).getPrintAlign());
            }
            outputStream.flush();
            activity.onBackPressed();
        } catch (IOException e) {
            e.printStackTrace();
            BaseApplication.mSocket = null;
            printerDialog = PrinterDialog.newInstance(printLists, new ActionClickListener() {
                @Override
                public void onClick(int position, Object object) {
                    printerDialog.dismiss();
                    if (position == -1) {
                        activity.onBackPressed();
                    } else {
                        if (!isPrint)
                            activity.onBackPressed();
                        else
                            isPrint = false;
                    }
                }
            });
            printerDialog.show(activity.getFragmentManager(), "");
            printerDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.PrinterTheme);
            printerDialog.setCancelable(false);
        }
    }

    /**
     * Writes one print line: a mode chosen by size code 0 to 3, an alignment chosen by code 0 to
     * 2, the text, and then a line feed. Any other code skips that command. A write error is
     * logged, and the caller's loop goes on to the next line.
     */
    private void printCustom(String msg, int size, int align) {
        // ESC ! print modes selected by size
        byte[] cc = new byte[]{0x1B, 0x21, 0x03};
        byte[] bb = new byte[]{0x1B, 0x21, 0x08};
        byte[] bb2 = new byte[]{0x1B, 0x21, 0x20};
        byte[] bb3 = new byte[]{0x1B, 0x21, 0x10};
        try {
            switch (size) {
                case 0:
                    outputStream.write(cc);
                    break;
                case 1:
                    outputStream.write(bb);
                    break;
                case 2:
                    outputStream.write(bb2);
                    break;
                case 3:
                    outputStream.write(bb3);
                    break;
                default:
                    break;
            }

            switch (align) {
                case 0:
                    //left align
                    outputStream.write(PrinterCommands.ESC_ALIGN_LEFT);
                    break;
                case 1:
                    //center align
                    outputStream.write(PrinterCommands.ESC_ALIGN_CENTER);
                    break;
                case 2:
                    //right align
                    outputStream.write(PrinterCommands.ESC_ALIGN_RIGHT);
                    break;
                default:
                    break;
            }
            // getBytes uses the platform default charset, so any non-ASCII text is encoded with
            // it.
            outputStream.write(msg.getBytes());
            outputStream.write(10); // line feed
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
