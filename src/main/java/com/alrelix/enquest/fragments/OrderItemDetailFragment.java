/*
 * Drives the add and edit screen for one sales order: a header (voucher type, number, date,
 * customer, address, price list, currency), an item table and totals. Loading is a chain of server
 * calls in which each onComplete branch starts the next one: order detail, voucher types,
 * currencies, then customer address. In edit mode the address step also rebuilds the item rows
 * from the loaded order. Each added or edited row is priced by a single-row calculation, then all
 * rows are re-totalled before the table and totals redraw. Shared fields such as salesOrderDetail,
 * typeSelectList, customerSelectedList and addTableLists carry state between these callbacks, and
 * save builds one JSON payload from them.
 */
package com.alrelix.enquest.fragments;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatEditText;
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

import com.alrelix.enquest.R;
import com.alrelix.enquest.Utils.Logger;
import com.alrelix.enquest.Utils.Util;
import com.alrelix.enquest.activity.MainActivity;
import com.alrelix.enquest.adapters.SpinnerCurrencyListAdapter;
import com.alrelix.enquest.adapters.SpinnerOrderListAdapter;
import com.alrelix.enquest.adapters.SpinnerPriceListAdapter;
import com.alrelix.enquest.api.ApiList;
import com.alrelix.enquest.api.RequestCode;
import com.alrelix.enquest.api.RequestListener;
import com.alrelix.enquest.api.RestClient;
import com.alrelix.enquest.dialogs.AddItemTableDialog;
import com.alrelix.enquest.dialogs.CustomerDialog;
import com.alrelix.enquest.listeners.ActionClickListener;
import com.alrelix.enquest.listeners.DialogClickListener;
import com.alrelix.enquest.listeners.LoginController;
import com.alrelix.enquest.models.AddTableList;
import com.alrelix.enquest.models.CalculateAllRow;
import com.alrelix.enquest.models.CalculateSingleRow;
import com.alrelix.enquest.models.CurrencyList;
import com.alrelix.enquest.models.CustomerAddress;
import com.alrelix.enquest.models.CustomerList;
import com.alrelix.enquest.models.ItemList;
import com.alrelix.enquest.models.OrderList;
import com.alrelix.enquest.models.PriceList;
import com.alrelix.enquest.models.SalesOrderDetail;
import com.alrelix.enquest.models.SaveSalesOrder;
import com.alrelix.enquest.models.TaxList;
import com.alrelix.enquest.models.TypeList;
import com.alrelix.enquest.models.UOMList;
import com.alrelix.enquest.widget.FlatButton;
import com.alrelix.enquest.widget.GenericView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.RequestParams;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements RequestListener so every RestClient call returns to onComplete, keyed by RequestCode.
 * Implements View.OnClickListener so the edit and delete images in each table row call back into
 * onClick.
 */
public class OrderItemDetailFragment extends Fragment implements RequestListener, View.OnClickListener {
    private MainActivity activity;
    /**
     * Points at this same instance; newInstance fills it so onActivityCreated can pass it to
     * activity.setFocus.
     */
    OrderItemDetailFragment fragment;
    ScrollView scrollView;
    ImageView iv_master, iv_item, iv_add_item, iv_total;
    RelativeLayout ll_master, ll_item, ll_total, ll_dialog_customer;
    LinearLayout ll_master_detail, ll_item_detail, ll_total_detail, od_table_value;
    FlatButton btn_save, btn_cancel;
    TextView tv_master_detail_title, tv_order_number, tv_dialog_customer, tv_order_subtotal, tv_order_tax, tv_order_total;
    AppCompatEditText et_od_number, et_od_address, et_od_datepicker;
    Spinner sp_price, sp_currency, sp_order_type;

    /**
     * Set to true before an edited row is recalculated and to false before a new row is.
     */
    boolean isEditTable;
    AddItemTableDialog addItemTableDialog;
    CustomerDialog customerDialog;

    DatePickerDialog order_datepicker;
    Util tbFormat;
    /**
     * The order chosen for this screen. In edit mode its sales order code picks which order to
     * load, and its cancelled flag hides saving; this class reads it only when isAdd is false.
     */
    private OrderList orderList;
    private NumberFormat numberFormat;
    /**
     * True when creating a new order. It decides where store codes, order numbers, order codes,
     * date tag units and rounding settings come from throughout the class.
     */
    private boolean isAdd = false;
    /**
     * Each of these three flags starts false, so the first onItemSelected callback a spinner fires
     * at the placeholder (position 0) is swallowed without side effects. After any callback the
     * flag stays true. isFirstPrice also tells the price-list reply whether the stored price list
     * should still be restored.
     */
    boolean isFirstOrder = false;
    boolean isFirstPrice = false;
    boolean isFirstCurrency = false;
    /**
     * Index of the row being recalculated. A value of -1 means the single-row result is appended
     * as a new row; any other value replaces that row and is then reset to -1.
     */
    int itemPosition = -1;

    /**
     * Item rows in the same order as the TableRows built by setItemTable, so a row's index in the
     * table is its index in this list.
     */
    List<AddTableList> addTableLists = new ArrayList<>();
    /**
     * Row waiting for its single-row calculation result; set by callCalculateSingleRow and used in
     * the CalculateSingleRow branch of onComplete.
     */
    AddTableList addTableSelectedList;
    /**
     * Starts as an empty object so its getters can be called before the detail reply arrives; the
     * GetSalesOrderDetail reply replaces it.
     */
    SalesOrderDetail salesOrderDetail = new SalesOrderDetail();
    /**
     * Stays null until the first all-row recalculation in this session. After that,
     * callSalesOrderSave sends its totals instead of the loaded order's totals.
     */
    CalculateAllRow calculateAllRow;
    CustomerList customerSelectedList;
    List<CustomerList> customerListList = new ArrayList<>();
    SpinnerOrderListAdapter spinnerOrderListAdapter;
    SpinnerPriceListAdapter spinnerPriceListAdapter;
    SpinnerCurrencyListAdapter spinnerCurrencyListAdapter;
    PriceList priceSelectedList;
    /**
     * After each reply, index 0 of these lists holds a "-----Select-----" placeholder whose code
     * is "0". The position helpers therefore search from index 1, and a selected position of 0
     * means nothing has been chosen.
     */
    List<PriceList> priceLists = new ArrayList<>();
    CustomerAddress customerAddress = new CustomerAddress();
    CurrencyList currencySelectedList, oldCurrencySelected;
    List<CurrencyList> currencyLists = new ArrayList<>();
    TypeList typeSelectList;
    List<TypeList> typeList = new ArrayList<>();

    /**
     * Values are written straight into fields, not into an arguments Bundle. newInstance(order,
     * false) opens the given order for editing, while newInstance(order, true) starts a new order.
     */
    public static OrderItemDetailFragment newInstance(OrderList orderList, boolean isAdd) {
        OrderItemDetailFragment fragment = new OrderItemDetailFragment();
        fragment.fragment = fragment;
        fragment.orderList = orderList;
        fragment.isAdd = isAdd;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity is cast to MainActivity; any other host throws ClassCastException
        // here.
        activity = (MainActivity) getActivity();
        // Locale-aware formatter for rates, amounts and totals. For example, 1234.5 shows as
        // "1,234.5" under an English US locale.
        numberFormat = NumberFormat.getInstance(Locale.getDefault());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Util singleton that builds the item table's cells and its edit and delete images.
        tbFormat = Util.getInstance();
        return inflater.inflate(R.layout.fragment_order_detail, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String headerType = "Edit";
        if (isAdd) {
            headerType = "Add";
        }
        // The string resource takes the mode word as a format argument, so the title reads with
        // "Add" for a new order and "Edit" otherwise.
        String text = getResources().getString(R.string.order_detail, headerType);
        activity.setFocus(fragment, text);
        initView(getView());
    }

    /**
     * Looks up every view, wires all listeners and adapters, and only then calls
     * callGetSalesOrderDetail. This order means every reply handler finds the adapters and
     * spinners already in place.
     */
    private void initView(View view) {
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

        et_od_datepicker = GenericView.findViewById(view, R.id.et_od_datepicker);
        et_od_number = GenericView.findViewById(view, R.id.et_od_number);
        et_od_address = GenericView.findViewById(view, R.id.et_od_address);
        tv_order_number = GenericView.findViewById(view, R.id.tv_order_number);

        ll_dialog_customer = GenericView.findViewById(view, R.id.ll_dialog_customer);
        tv_dialog_customer = GenericView.findViewById(view, R.id.tv_dialog_customer);
        sp_price = GenericView.findViewById(view, R.id.sp_price);
        sp_currency = GenericView.findViewById(view, R.id.sp_currency);
        sp_order_type = GenericView.findViewById(view, R.id.sp_order_type);
        od_table_value = GenericView.findViewById(view, R.id.od_table_value);
        tv_order_subtotal = GenericView.findViewById(view, R.id.tv_order_subtotal);
        tv_order_tax = GenericView.findViewById(view, R.id.tv_order_tax);
        tv_order_total = GenericView.findViewById(view, R.id.tv_order_total);

        // The customer picker opens only once a real voucher type is chosen, because
        // CustomerDialog is given that type along with the mode and the loaded order.
        ll_dialog_customer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sp_order_type.getSelectedItem() != null && sp_order_type.getSelectedItemPosition() > 0) {
                    typeSelectList = (TypeList) sp_order_type.getSelectedItem();
                    customerDialog = CustomerDialog.newInstance(isAdd, salesOrderDetail, typeSelectList, new ActionClickListener() {
                        @Override
                        public void onClick(int position, Object object) {
                            customerDialog.dismiss();
                            // A position of -1 from the dialog marks a chosen customer; any other
                            // position only closes the dialog.
                            if(position == -1) {
                                customerSelectedList = (CustomerList) object;
                                tv_dialog_customer.setText(customerSelectedList.getCustomerName());

                                // A new customer makes the loaded price lists stale, so the price
                                // spinner is cut back to just the placeholder until a fresh list
                                // arrives.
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

                                // Switching to the base currency normally fires sp_currency's
                                // listener, which requests new price lists. A Spinner does not
                                // report reselecting the same item, so when the currency is
                                // unchanged (same object or same trimmed value) the request is
                                // made here instead.
                                sp_currency.setSelection(getBaseCurrencyPosition());
                                CurrencyList newSelectedList = (CurrencyList) sp_currency.getSelectedItem();

                                if(oldSelectedList == newSelectedList || oldSelectedList.getValue().trim().equals(newSelectedList.getValue().trim())) {
                                    callGetPriceListSelectList();
                                }
                            }
                        }
                    });
                    customerDialog.show(activity.getFragmentManager(), "");
                    customerDialog.setStyle(CustomerDialog.STYLE_NORMAL, R.style.DialogTheme);
                    customerDialog.setCancelable(false);
                } else {
                    Util.getInstance().setToast(activity, "Please select voucher type.");
                }
            }
        });

        spinnerOrderListAdapter = new SpinnerOrderListAdapter(activity, typeList);
        sp_order_type.setAdapter(spinnerOrderListAdapter);
        sp_order_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The first callback at position 0 (the placeholder shown on layout) only sets the
                // flag. In edit mode, later selections also only set the flag, because the type
                // there comes from the loaded order.
                if (!isFirstOrder && position <= 0) {
                    isFirstOrder = true;
                } else {
                    Logger.info("sp_order_type called.");
                    isFirstOrder = true;
                    if(isAdd) {
                        typeSelectList = (TypeList) parent.getItemAtPosition(position);
                        if (!typeSelectList.isCodeAutoGenerated()) {
                            tv_order_number.setVisibility(View.GONE);
                            et_od_number.setVisibility(View.VISIBLE);
                        } else {
                            tv_order_number.setVisibility(View.VISIBLE);

                            if (salesOrderDetail.getSalesOrderNumber() != null && salesOrderDetail.getSalesOrderNumber().length() > 0) {
                                tv_order_number.setText(salesOrderDetail.getSalesOrderNumber());
                            } else {
                                tv_order_number.setText("Auto Generated Code");
                            }

                            et_od_number.setVisibility(View.GONE);
                        }

                        // A new voucher type clears the customer: the selection becomes an empty
                        // CustomerList and the label goes back to the placeholder text, which
                        // iv_add_item checks. Price lists and currency are then reset in the same
                        // way as after a customer change.
                        customerSelectedList = new CustomerList();
                        tv_dialog_customer.setText("-----Select-----");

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

                        if(oldSelectedList == newSelectedList || oldSelectedList.getValue().trim().equals(newSelectedList.getValue().trim())) {
                            callGetPriceListSelectList();
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                Logger.info("sp_order_type nothing selected.");
            }
        });

        sp_price.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Both branches only set isFirstPrice. Once any price selection callback has run,
                // including one caused by setSelection, later price-list replies in edit mode
                // select the placeholder instead of the stored price list.
                if (!isFirstPrice && position <= 0) {
                    isFirstPrice = true;
                } else {
                    isFirstPrice = true;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                Logger.info("sp_customer nothing selected.");
            }
        });

        spinnerPriceListAdapter = new SpinnerPriceListAdapter(activity, priceLists);
        sp_price.setAdapter(spinnerPriceListAdapter);

        sp_currency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Any selection above position 0 reaches the else branch and reloads the price
                // lists, which are requested per currency. In edit mode, the selection made by the
                // currency reply arrives here and loads the first price list.
                if (!isFirstCurrency && position <= 0) {
                    isFirstCurrency = true;
                } else {
                    Logger.info("sp_currency called.");
                    isFirstCurrency = true;
                    callGetPriceListSelectList();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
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
                // Save checks run in this order: a real voucher type, then a typed number when the
                // manual number field is visible, then at least one item row.
                if (sp_order_type.getSelectedItem() != null && sp_order_type.getSelectedItemPosition() > 0) {
                    if (et_od_number.getVisibility() == View.VISIBLE && (et_od_number.getText() == null || et_od_number.getText().toString().trim().length() < 1)) {
                        Util.getInstance().setToast(activity, "Please Enter Voucher Number.");
                    } else {
                        if (addTableLists != null && addTableLists.size() >= 1) {
                            callSalesOrderSave();
                        } else {
                            Util.getInstance().setToast(activity, "Please add item order.");
                        }
                    }
                } else {
                    Util.getInstance().setToast(activity, "Please select vouchertype from dropdown list.");
                }
            }
        });

        et_od_datepicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens at the date held in the field's tag, not at the date shown in
                // its text.
                Calendar newCalendar = Calendar.getInstance();
                if (isAdd) {
                    // In add mode the tag holds milliseconds. In edit mode it holds Unix seconds
                    // (the stored SalesOrderDate, or a date chosen here) and is converted first.
                    newCalendar.setTimeInMillis(Long.parseLong(et_od_datepicker.getTag().toString()));
                } else {
                    // convertUnixTimeStampToDate turns the stored seconds into a Date, whose
                    // millisecond time seeds the calendar.
                    newCalendar.setTimeInMillis(Util.getInstance().convertUnixTimeStampToDate(Long.valueOf(et_od_datepicker.getTag().toString())).getTime());
                }
                order_datepicker = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar newDate = Calendar.getInstance();
                        // set(year, month, day) keeps the current time of day from getInstance.
                        // The field shows the LONG_DATE text and the tag keeps the same instant in
                        // the mode's units; for example, 86,400,000 ms is stored as 86,400 in edit
                        // mode.
                        newDate.set(year, monthOfYear, dayOfMonth);
                        et_od_datepicker.setText(Util.getInstance().LONG_DATE.format(newDate.getTimeInMillis()));
                        et_od_datepicker.setTag(isAdd ? newDate.getTimeInMillis() : newDate.getTimeInMillis() / 1000);
                    }
                }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
                order_datepicker.show();
            }
        });

        iv_add_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Adding an item requires, in order, a voucher type, a customer, a price list and
                // a currency; each missing one stops with its own toast.
                if (sp_order_type.getSelectedItem() != null && sp_order_type.getSelectedItemPosition() > 0) {
                    if (tv_dialog_customer.getText().equals("-----Select-----") || customerSelectedList == null) {
                        Util.getInstance().setToast(activity, "Please select Customer from dropdown list.");
                    } else {
                        if (sp_price.getSelectedItem() != null && sp_price.getSelectedItemPosition() > 0) {
                            if (sp_currency.getSelectedItem() != null && sp_currency.getSelectedItemPosition() > 0) {
                                typeSelectList = (TypeList) sp_order_type.getSelectedItem();
                                currencySelectedList = (CurrencyList) sp_currency.getSelectedItem();
                                priceSelectedList = (PriceList) sp_price.getSelectedItem();
                                // The dialog gets the date as a Unix timestamp string parsed from
                                // the field's displayed text, not from its tag.
                                String selectedDate = String.valueOf(Util.getInstance().convertDateToUnixTimestamp(et_od_datepicker.getText().toString()));
                                // The false flag opens the dialog for a new row. The returned row
                                // is recalculated with position -1, so it is appended to the list.
                                addItemTableDialog = AddItemTableDialog.newInstance(false, currencySelectedList, customerSelectedList, priceSelectedList, selectedDate, new ActionClickListener() {
                                    @Override
                                    public void onClick(int position, Object object) {
                                        addItemTableDialog.dismiss();
                                        AddTableList addTableList = (AddTableList) object;
                                        isEditTable = false;
                                        callCalculateSingleRow(addTableList, -1);
                                    }
                                });
                                addItemTableDialog.show(activity.getFragmentManager(), "");
                                addItemTableDialog.setCancelable(false);
                            } else {
                                Util.getInstance().setToast(activity, "Please select Currency from dropdown list.");
                            }
                        } else {
                            Util.getInstance().setToast(activity, "Please select Price from dropdown list.");
                        }
                    }
                } else {
                    Util.getInstance().setToast(activity, "Please select vouchertype from dropdown list.");
                }
            }
        });

        // The load chain starts here in both modes. Add mode sends no order code, but its reply
        // still sets number visibility and whether the date can change.
        callGetSalesOrderDetail();
        if (isAdd) {
            // In add mode the date defaults to now, with the tag in milliseconds.
            et_od_datepicker.setText(Util.getInstance().LONG_DATE.format(System.currentTimeMillis()));
            et_od_datepicker.setTag(System.currentTimeMillis());
        } else {
            // A cancelled order becomes read-only: save is hidden, the master header is tinted and
            // titled as cancelled, and the cancel button only goes back.
            if (orderList.isCancelled()) {
                btn_save.setVisibility(View.GONE);
                tv_master_detail_title.setText("Master Details (Cancelled)");
                ll_master.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                btn_cancel.setText("Back");
            } else {
                btn_save.setVisibility(View.VISIBLE);
                btn_cancel.setText("Cancel");
            }
        }
    }

    /**
     * Returns the index in customerListList whose customer code equals the loaded order's,
     * compared with ==. The search starts at 1 to skip the placeholder, and returns 0 (the
     * placeholder) when nothing matches.
     */
    private int getCustomerPosition() {
        int i;
        for (i = 1; i < customerListList.size(); i++) {
            if (salesOrderDetail.getCustomerCode() == customerListList.get(i).getCustomerCode()) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Matches the loaded voucher type code against each entry's value parsed as an int. With
     * entries "0", "5", "7" and a stored code of 7 it returns 2; with a code of 9 it returns 0,
     * leaving the placeholder selected. A non-numeric value makes Integer.parseInt throw
     * NumberFormatException.
     */
    private int getVoucherTypeSelection () {
        int i;
        for (i = 1; i < typeList.size(); i++) {
            if (salesOrderDetail.getVoucherTypeCode() == Integer.parseInt(typeList.get(i).getValue())) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Same search over price list codes. It has to run after the reply has put the placeholder at
     * index 0, because index 0 is never checked.
     */
    private int getPriceListPosition() {
        int i;
        for (i = 1; i < priceLists.size(); i++) {
            if (salesOrderDetail.getPriceListCode() == Integer.parseInt(priceLists.get(i).getPriceListCode())) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Same search for the order's foreign currency code among the currency values.
     */
    private int getCurrencyListPosition() {
        int i;
        for (i = 1; i < currencyLists.size(); i++) {
            if (salesOrderDetail.getForeignCurrencyCode() == Integer.parseInt(currencyLists.get(i).getValue())) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Finds the logged-in user's base currency, which customer and voucher-type changes select.
     * Returns 0 when the base currency is not listed, which selects the placeholder.
     */
    private int getBaseCurrencyPosition() {
        int i;
        for (i = 1; i < currencyLists.size(); i++) {
            if (LoginController.getInstance().getLoggedInUser().getBaseCurrencyCode() == Integer.parseInt(currencyLists.get(i).getValue())) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Builds the save payload from the header fields, the totals and one object per item row, then
     * posts it. The button stays disabled until onComplete reports a failure, onException runs or
     * building the JSON throws here, so it cannot be tapped again while the request is pending.
     */
    private void callSalesOrderSave() {
        btn_save.setEnabled(false);
        int godowncode = 0;
        JSONObject json = new JSONObject();
        try {
            json.put("CoCode", LoginController.getInstance().getCoCode());
            json.put("LoginCode", LoginController.getInstance().getLoginId());

            // StoreCode always comes from the logged-in user. TransStoreCode is the user's store
            // for a new order and the order's own store when editing.
            json.put("StoreCode", LoginController.getInstance().getLoggedInUser().getStoreCode());
            if(isAdd) {
                json.put("TransStoreCode", LoginController.getInstance().getLoggedInUser().getStoreCode());
            } else {
                json.put("TransStoreCode", salesOrderDetail.getStoreCode());
            }
            json.put("TransactionSrNo", salesOrderDetail.getTransactionSrNo());
            // The date sent is parsed from the displayed text, so it follows whatever the picker
            // last wrote there.
            json.put("SalesOrderDate", Util.getInstance().convertDateToUnixTimestamp(et_od_datepicker.getText().toString()));
            // In add mode typeSelectList is set by the voucher spinner; in edit mode it is rebuilt
            // from the loaded order. Its default godown code is used for new rows below.
            if(typeSelectList != null) {
                json.put("IsCodeAutoGenerated", typeSelectList.isCodeAutoGenerated());
                json.put("VoucherTypeCode", typeSelectList.getValue());
                json.put("VoucherTypeName", typeSelectList.getText());
                godowncode = typeSelectList.getDefaultGoDownCode();

                if (isAdd) {
                    if (!typeSelectList.isCodeAutoGenerated()) {
                        json.put("SalesOrderNumber", et_od_number.getText().toString());
                    } else {
                        json.put("SalesOrderNumber", "");
                    }
                } else {
                    json.put("SalesOrderNumber", salesOrderDetail.getSalesOrderNumber());
                }
            }

            // Customer code and exemption come from the customer picked in the dialog, or from the
            // one rebuilt from the loaded order in edit mode.
            json.put("CustomerCode", customerSelectedList.getCustomerCode());
            json.put("IsExcempted", customerSelectedList.isExcempted());
            if(et_od_address.getText() != null) {
                json.put("Address", et_od_address.getText().toString());
            } else {
                json.put("Address", "");
            }
            if (isAdd) {
                json.put("SalesOrderCode", 0);
            } else {
                json.put("SalesOrderCode", salesOrderDetail.getSalesOrderCode());
            }
            json.put("AccesptDiscountOnAmount", salesOrderDetail.isAccesptDiscountOnAmount());

            // Currency and price list codes are read from the spinners at save time. The save
            // checks don't test these spinners, but adding rows requires both, and both are
            // disabled while rows exist.
            json.put("ForeignCurrencyCode", ((CurrencyList) sp_currency.getSelectedItem()).getValue());
            json.put("PriceListCode", ((PriceList) sp_price.getSelectedItem()).getPriceListCode());

            // Until an item is added, edited or deleted in this session, the totals are the ones
            // loaded with the order. After that they come from the latest all-row result.
            if(calculateAllRow == null) {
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

            // These flags and the empty remarks are sent as fixed values on every save.
            json.put("IsCancelled", false);
            json.put("IsValueWiseDiscount", false);
            json.put("IsApproved", true);
            json.put("Remarks", "");
            json.put("SalesManCode", salesOrderDetail.getSalesManCode());

            JSONArray jsonArray = new JSONArray();
            // When editing, existing rows keep their detail and godown codes. In add mode each row
            // gets detail code 0 and the voucher type's default godown. Quantity and rate come
            // from the row itself; discount, tax, net and amount come from its last single-row
            // calculation.
            for (int i = 0; i < addTableLists.size(); i++) {
                JSONObject jsonObject = new JSONObject();
                if (isAdd) {
                    json.put("SalesOrderCode", 0);
                } else {
                    json.put("SalesOrderCode", salesOrderDetail.getSalesOrderCode());
                }
                if (!isAdd) {
                    jsonObject.put("SalesOrderDetailCode", addTableLists.get(i).getSalesOrderDetailCode());
                    jsonObject.put("GoDownCode", addTableLists.get(i).getGoDownCode());
                } else {
                    jsonObject.put("SalesOrderDetailCode", 0);
                    jsonObject.put("GoDownCode", godowncode);
                }
                jsonObject.put("ItemCode", addTableLists.get(i).getItemList().getItemCode());
                jsonObject.put("UOMCode", addTableLists.get(i).getUomList().getValue());
                jsonObject.put("Description", "");
                if (!isAdd) {
                    json.put("TransStoreCode", salesOrderDetail.getStoreCode());
                }
                jsonObject.put("TaxCode", addTableLists.get(i).getTaxList().getValue());
                jsonObject.put("TaxRate", addTableLists.get(i).getTaxList().getRate());
                jsonObject.put("SoRateType", addTableLists.get(i).getItemList().getRateType());
                jsonObject.put("LineDiscountPercent", addTableLists.get(i).getCalculateSingleRow().getLineDiscountPercent());
                jsonObject.put("FLineDiscountAmount", addTableLists.get(i).getCalculateSingleRow().getFLineDiscountAmount());
                jsonObject.put("FLineTaxAmount", addTableLists.get(i).getCalculateSingleRow().getFTaxAmount());
                jsonObject.put("FLineNetAmount", addTableLists.get(i).getCalculateSingleRow().getFNetAmount());
                jsonObject.put("NoOfDecimals", addTableLists.get(i).getCalculateSingleRow().getCurrencyNoOfDecimal());
                jsonObject.put("RefNo", addTableLists.get(i).getRefNo());
                jsonObject.put("LinkLineCode", addTableLists.get(i).getLinkLineCode());
                jsonObject.put("SoQty", addTableLists.get(i).getQty());
                jsonObject.put("FRate", addTableLists.get(i).getRate());
                jsonObject.put("FAmount", addTableLists.get(i).getCalculateSingleRow().getFAmount());
                jsonArray.put(jsonObject);
            }
            // All rows go into one array. The reply, handled in the SaveSalesOrder branch of
            // onComplete, either leaves the screen or re-enables save.
            json.put("SalesOrderDetailSaveModelList", jsonArray);
            RestClient.post(activity, ApiList.Enquest.SaveSalesOrder.getUrl(), json, this, RequestCode.SaveSalesOrder, false);
        } catch (Exception e) {
            btn_save.setEnabled(true);
            e.printStackTrace();
        }
    }

    /**
     * Sends one row's quantity, rate, discount and tax to the server for pricing. The row and its
     * target index wait in fields until the reply arrives, and a second call before that reply
     * overwrites them.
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
            // The number of decimals used for rounding comes from the currently selected currency.
            currencySelectedList = (CurrencyList) sp_currency.getSelectedItem();
            json.put("CurrencyNoOfDecimal", currencySelectedList.getNoOfDecimalPoint());
            RestClient.post(activity, ApiList.Enquest.CalculateSingleRow.getUrl(), json, this, RequestCode.CalculateSingleRow, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-totals the whole order on the server from every row's CalculateSingleRow, each converted
     * to JSON with Gson. Rounding settings come from the chosen voucher type in add mode, and from
     * the loaded order when editing or when no type is set. The reply fills calculateAllRow and
     * redraws the table.
     */
    private void callCalculateAllRow() {
        Gson gson = new GsonBuilder().create();
        JSONObject json = new JSONObject();
        try {
            if(isAdd && typeSelectList != null) {
                json.put("NetAmountToRound", typeSelectList.isNetAmountToRound());
                json.put("RoundingType", typeSelectList.getRoundingType());
                json.put("RoundingTypeVal", typeSelectList.getRoundingTypeVal());
            } else {
                json.put("NetAmountToRound", salesOrderDetail.isNetAmountToRound());
                json.put("RoundingType", salesOrderDetail.getRoundingType());
                json.put("RoundingTypeVal", salesOrderDetail.getRoundingTypeVal());
            }
            json.put("ReCalculateRecords", false);

            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < addTableLists.size(); i++) {
                JSONObject jsonObject = new JSONObject(gson.toJson(addTableLists.get(i).getCalculateSingleRow()));
                jsonArray.put(jsonObject);
            }

            json.put("CalculationDetailList", jsonArray);
            RestClient.post(activity, ApiList.Enquest.CalculateAllRow.getUrl(), json, this, RequestCode.CalculateAllRow, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Redraws the item table from addTableLists. It clears the container and builds one TableRow
     * per row with part number, name, unit, tax, quantity, rate, discount and amount, then adds
     * edit and delete images. Each row's tag is the current time plus "_" and its index, such as
     * "1712_0" and "1712_1". The images get the same tag so getRowPosition can match a tapped
     * image to its row, and this fragment is their click listener.
     */
    public void setItemTable() {
        od_table_value.removeAllViews();
        TableLayout tables = new TableLayout(activity);
        TableRow[] tablerowD = new TableRow[addTableLists.size() + 1];
        for (int i = 0; i < addTableLists.size(); i++) {
            tablerowD[i] = new TableRow(activity);
            String strTime = String.valueOf(System.currentTimeMillis() + "_" + i);
            tablerowD[i].setTag(strTime);
            tbFormat.setSingleColumn(activity, addTableLists.get(i).getItemList().getPartNo(), tablerowD[i]);
            tbFormat.setSingleColumn(activity, addTableLists.get(i).getItemList().getItemName(), tablerowD[i]);
            tbFormat.setSingleColumn(activity, addTableLists.get(i).getUomList().getText(), tablerowD[i]);
            tbFormat.setSingleColumn(activity, addTableLists.get(i).getTaxList().getText(), tablerowD[i]);
            tbFormat.setSingleColumn(activity, String.valueOf(addTableLists.get(i).getQty()), tablerowD[i]);
            tbFormat.setSingleColumn(activity, String.valueOf(numberFormat.format(addTableLists.get(i).getRate())), tablerowD[i]);
            tbFormat.setSingleColumn(activity, addTableLists.get(i).getDiscount(), tablerowD[i]);
            tbFormat.setSingleColumn(activity, String.valueOf(numberFormat.format(addTableLists.get(i).getFAmount())), tablerowD[i]);
            tbFormat.setImageEdit(activity, i, strTime, tablerowD[i], this);
            tbFormat.setImageColumn(activity, i, strTime, tablerowD[i], this);
            tables.addView(tablerowD[i]);
        }
        od_table_value.addView(tables);
    }

    /**
     * Asks for the address of the selected customer, or of customer 0 when none is selected. The
     * reply fills the address field and, when editing, rebuilds the whole form.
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
     * Price lists depend on store, customer, voucher date and currency; a missing customer or
     * currency is sent as "0". Edit mode also sends the stored price list code. The reply replaces
     * the price spinner's list.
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
     * Requests the currency list. Its reply adds the placeholder and, in edit mode, selects the
     * order's currency, then asks for the customer address.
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
     * Requests customers for the loaded order's store and voucher type; the reply is only stored
     * in customerListList.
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
     * Toggles a section by comparing the arrow image's constant state with ic_up to tell whether
     * the section is open. An open section collapses and shows ic_down; a closed one expands,
     * shows ic_up and scrolls to the section.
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
     * Opens a section whatever its current state; called after the table is redrawn.
     */
    private void layout_visible(ImageView imageView, LinearLayout layout) {
        imageView.setImageResource(R.mipmap.ic_up);
        layout.setVisibility(View.VISIBLE);
        focusOnView(layout);
    }

    /**
     * First step of the load chain. Edit mode adds the order code, while add mode sends only
     * company and login; the reply still decides number visibility and whether the date can
     * change.
     */
    private void callGetSalesOrderDetail() {
        JSONObject json = new JSONObject();
        try {
            json.put("CoCode", LoginController.getInstance().getCoCode());
            json.put("LoginCode", LoginController.getInstance().getLoginId());
            if (!isAdd) {
                json.put("SalesOrderCode", orderList.getSalesOrderCode());
            }
            RestClient.post(activity, ApiList.Enquest.GetSalesOrderDetail.getUrl(), json, this, RequestCode.GetSalesOrderDetail, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Voucher types are requested for the order's store when editing and for the user's store when
     * adding; TypeOfVoucher is always sent as 2.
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
            json.put("TypeOfVoucher", 2);
            RestClient.get(activity, ApiList.Enquest.GetVoucherTypeSelectList.getUrl(), json, this, RequestCode.GetVoucherTypeSelectList, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestInit() {

    }

    /**
     * Handles every server reply by RequestCode. The load chain runs GetSalesOrderDetail,
     * GetVoucherTypeSelectList, GetCurrencySelectList and GetCustomerAddress in that order, with
     * each branch calling the next. Item changes run CalculateSingleRow and then CalculateAllRow.
     */
    @Override
    public void onComplete(RequestCode requestCode, Object object) {
        switch (requestCode) {
            case GetSalesOrderDetail:
                if (object instanceof SalesOrderDetail) {
                    salesOrderDetail = (SalesOrderDetail) object;

                    if (salesOrderDetail != null) {
                        if (!salesOrderDetail.isCodeAutoGenerated()) {
                            tv_order_number.setVisibility(View.GONE);
                            et_od_number.setVisibility(View.VISIBLE);
                        } else {
                            tv_order_number.setVisibility(View.VISIBLE);

                            if (salesOrderDetail.getSalesOrderNumber() != null && salesOrderDetail.getSalesOrderNumber().length() > 0) {
                                tv_order_number.setText(salesOrderDetail.getSalesOrderNumber());
                            } else {
                                tv_order_number.setText("Auto Generated Code");
                            }

                            et_od_number.setVisibility(View.GONE);
                        }
                    }

                    // When the order's open/close day flag is set, the date field is disabled.
                    if(salesOrderDetail.isOpenCloseDay()) {
                        et_od_datepicker.setEnabled(false);
                    } else {
                        et_od_datepicker.setEnabled(true);
                    }

                    if (!isAdd) {
                        // Edit mode shows the stored date, held in Unix seconds, as LONG_DATE text
                        // and keeps the raw seconds as the tag, which is what the edit branch of
                        // the date picker expects.
                        et_od_datepicker.setText(Util.getInstance().LONG_DATE.format(Util.getInstance().convertUnixTimeStampToDate(Long.parseLong(salesOrderDetail.getSalesOrderDate()))));
                        et_od_datepicker.setTag(salesOrderDetail.getSalesOrderDate());
                        // typeSelectList and customerSelectedList are rebuilt from the detail
                        // because the voucher spinner's listener sets nothing in edit mode.
                        typeSelectList = new TypeList();
                        typeSelectList.setValue(String.valueOf(salesOrderDetail.getVoucherTypeCode()));
                        typeSelectList.setText(salesOrderDetail.getVoucherTypeName());
                        typeSelectList.setNetAmountToRound(salesOrderDetail.isNetAmountToRound());
                        typeSelectList.setCodeAutoGenerated(salesOrderDetail.isCodeAutoGenerated());
                        typeSelectList.setRoundingType(salesOrderDetail.getRoundingType());
                        typeSelectList.setRoundingTypeVal(salesOrderDetail.getRoundingTypeVal());
                        typeSelectList.setDefaultGoDownCode(salesOrderDetail.getDefaultGoDownCode());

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
                    // A placeholder with value "0", false flags and zero rounding and godown
                    // values is put at index 0. The combined list is then copied into a new list
                    // that is passed to the adapter.
                    if (typeList != null && typeList.size() > 0) {
                        TypeList typeListObject = new TypeList();
                        typeListObject.setText("-----Select-----");
                        typeListObject.setValue("0");
                        typeListObject.setCodeAutoGenerated(false);
                        typeListObject.setNetAmountToRound(false);
                        typeListObject.setRoundingType(0);
                        typeListObject.setRoundingTypeVal(BigDecimal.valueOf(0));
                        typeListObject.setDefaultGoDownCode(0);

                        List<TypeList> typesWithPlaceholder = new ArrayList<>();
                        typesWithPlaceholder.add(0, typeListObject);
                        typesWithPlaceholder.addAll(typeList);

                        typeList = new ArrayList<>();
                        typeList.addAll(typesWithPlaceholder);

                        spinnerOrderListAdapter.notifySetData(activity, typeList);

                        if(!isAdd) {
                            sp_order_type.setSelection(getVoucherTypeSelection());
                            // The spinner item at the stored position replaces the typeSelectList
                            // built from the detail, so later rounding and godown values come from
                            // the server's voucher type entry. When nothing matches, the
                            // placeholder becomes the selected type.
                            typeSelectList = (TypeList) sp_order_type.getSelectedItem();
                        }
                        // Currencies are requested only after a non-empty voucher type list, so an
                        // empty list ends the load chain here.
                        callGetCurrencySelectList();
                    }
                }
                break;
            case GetCustomerSelectList:
                if (object != null) {
                    // Stored for getCustomerPosition.
                    customerListList = (List<CustomerList>) object;
                }
                break;
            case GetPriceListSelectList:
                if (object != null) {
                    priceLists = (List<PriceList>) object;
                    // The placeholder is added, and the adapter notified, only when the reply is
                    // non-empty.
                    if (priceLists != null && priceLists.size() > 0) {
                        PriceList pricePlaceholder = new PriceList();

                        pricePlaceholder.setPriceListName("-----Select-----");
                        pricePlaceholder.setPriceListCode("0");
                        pricePlaceholder.setCurrencyCode("0");
                        pricePlaceholder.setCurrencySymbol("0");
                        List<PriceList> pricesWithPlaceholder = new ArrayList<>();
                        pricesWithPlaceholder.add(0, pricePlaceholder);
                        pricesWithPlaceholder.addAll(priceLists);

                        priceLists = new ArrayList<>();
                        priceLists.addAll(pricesWithPlaceholder);
                        Logger.info("priceLists=" + priceLists.toString());
                        spinnerPriceListAdapter.notifySetData(activity, priceLists);
                    }

                    // Edit mode restores the stored price list until a price selection callback
                    // has set isFirstPrice. After that, and always in add mode, the placeholder is
                    // selected so the user has to pick again.
                    if (!isAdd) {
                        if(!isFirstPrice) {
                            sp_price.setSelection(getPriceListPosition());
                        } else {
                            sp_price.setSelection(0);
                        }
                    } else {
                        sp_price.setSelection(0);
                    }
                }
                break;
            case GetCustomerAddress:
                if (object instanceof CustomerAddress) {
                    customerAddress = (CustomerAddress) object;
                    // The address from the customer lookup is trimmed before display. In edit mode
                    // it is then replaced by the order's own address when that address is not
                    // null.
                    et_od_address.setText(customerAddress.getAddress().trim());

                    // Edit mode finishes loading here: number, type, customer, totals and address
                    // are taken from the loaded order, and each stored detail line becomes an
                    // AddTableList.
                    if (!isAdd) {
                        tv_order_number.setVisibility(View.VISIBLE);
                        tv_order_number.setText(salesOrderDetail.getSalesOrderNumber());
                        et_od_number.setVisibility(View.GONE);

                        typeSelectList = new TypeList();
                        typeSelectList.setValue(String.valueOf(salesOrderDetail.getVoucherTypeCode()));
                        typeSelectList.setText(salesOrderDetail.getVoucherTypeName());
                        typeSelectList.setNetAmountToRound(salesOrderDetail.isNetAmountToRound());
                        typeSelectList.setCodeAutoGenerated(salesOrderDetail.isCodeAutoGenerated());
                        typeSelectList.setRoundingType(salesOrderDetail.getRoundingType());
                        typeSelectList.setRoundingTypeVal(salesOrderDetail.getRoundingTypeVal());
                        typeSelectList.setDefaultGoDownCode(salesOrderDetail.getDefaultGoDownCode());

                        customerSelectedList = new CustomerList();
                        customerSelectedList.setCustomerCode(salesOrderDetail.getCustomerCode());
                        customerSelectedList.setCustomerName(salesOrderDetail.getCustomerName());
                        customerSelectedList.setExcempted(salesOrderDetail.isExcempted());
                        tv_dialog_customer.setText(salesOrderDetail.getCustomerName());
                        tv_order_subtotal.setText(String.valueOf(numberFormat.format(salesOrderDetail.getFSubTotalAmount())));
                        tv_order_tax.setText(String.valueOf(numberFormat.format(salesOrderDetail.getFTaxAmount())));
                        tv_order_total.setText(String.valueOf(numberFormat.format(salesOrderDetail.getFNetAmount())));
                        if (salesOrderDetail.getAddress() != null)
                            et_od_address.setText(salesOrderDetail.getAddress().trim());

                        // Each row's CalculateSingleRow is rebuilt from the stored line amounts,
                        // so callCalculateAllRow and save can send them without first re-pricing
                        // each line. TaxRateType is filled from the line's SoRateType.
                        addTableLists = new ArrayList<>();
                        for (int i = 0; i < salesOrderDetail.getSalesOrderDetailList().size(); i++) {
                            AddTableList addTableList = new AddTableList();
                            addTableList.setCoCode(salesOrderDetail.getSalesOrderDetailList().get(i).getCoCode());
                            addTableList.setSalesOrderCode(salesOrderDetail.getSalesOrderDetailList().get(i).getSalesOrderCode());
                            addTableList.setStoreCode(salesOrderDetail.getSalesOrderDetailList().get(i).getStoreCode());
                            addTableList.setStoreName(salesOrderDetail.getSalesOrderDetailList().get(i).getStoreName());
                            addTableList.setGoDownCode(salesOrderDetail.getSalesOrderDetailList().get(i).getGoDownCode());
                            addTableList.setGoDownName(salesOrderDetail.getSalesOrderDetailList().get(i).getGoDownName());
                            addTableList.setNoOfDecimals(salesOrderDetail.getSalesOrderDetailList().get(i).getNoOfDecimals());
                            addTableList.setSalesOrderDetailCode(salesOrderDetail.getSalesOrderDetailList().get(i).getSalesOrderDetailCode());
                            addTableList.setQty(salesOrderDetail.getSalesOrderDetailList().get(i).getSOQty());
                            addTableList.setRate(salesOrderDetail.getSalesOrderDetailList().get(i).getFRate());
                            addTableList.setDiscount(String.valueOf(salesOrderDetail.getSalesOrderDetailList().get(i).getLineDiscountPercent()));
                            addTableList.setFAmount(salesOrderDetail.getSalesOrderDetailList().get(i).getFAmount());
                            addTableList.setRefNo(salesOrderDetail.getSalesOrderDetailList().get(i).getRefNo());
                            addTableList.setLinkLineCode(salesOrderDetail.getSalesOrderDetailList().get(i).getLinkLineCode());

                            ItemList itemList = new ItemList();
                            itemList.setPartNo(String.valueOf(salesOrderDetail.getSalesOrderDetailList().get(i).getPartNo()));
                            itemList.setItemCode(String.valueOf(salesOrderDetail.getSalesOrderDetailList().get(i).getItemCode()));
                            itemList.setItemName(salesOrderDetail.getSalesOrderDetailList().get(i).getItemName());
                            itemList.setUOMCode(String.valueOf(salesOrderDetail.getSalesOrderDetailList().get(i).getUOMCode()));
                            itemList.setUOMSymbol(salesOrderDetail.getSalesOrderDetailList().get(i).getUOMSymbol());
                            itemList.setRateType(String.valueOf(salesOrderDetail.getSalesOrderDetailList().get(i).getSoRateType()));
                            addTableList.setItemList(itemList);
                            UOMList uomList = new UOMList();
                            uomList.setText(String.valueOf(salesOrderDetail.getSalesOrderDetailList().get(i).getUOMSymbol()));
                            uomList.setValue(String.valueOf(salesOrderDetail.getSalesOrderDetailList().get(i).getUOMCode()));
                            addTableList.setUomList(uomList);
                            TaxList taxList = new TaxList();
                            taxList.setText(String.valueOf(salesOrderDetail.getSalesOrderDetailList().get(i).getTaxShortCode()));
                            taxList.setValue(String.valueOf(salesOrderDetail.getSalesOrderDetailList().get(i).getTaxCode()));
                            taxList.setRate(String.valueOf(salesOrderDetail.getSalesOrderDetailList().get(i).getTaxRate()));
                            addTableList.setTaxList(taxList);

                            CalculateSingleRow calculateSingleRow = new CalculateSingleRow();
                            calculateSingleRow.setExcempted(salesOrderDetail.isExcempted());
                            calculateSingleRow.setAcceptDiscountOnAmount(salesOrderDetail.isAccesptDiscountOnAmount());
                            calculateSingleRow.setCurrencyNoOfDecimal(salesOrderDetail.getCurrencyNoOfDecimal());
                            calculateSingleRow.setSoQty(salesOrderDetail.getSalesOrderDetailList().get(i).getSOQty());
                            calculateSingleRow.setFRate(salesOrderDetail.getSalesOrderDetailList().get(i).getFRate());
                            calculateSingleRow.setFAmount(salesOrderDetail.getSalesOrderDetailList().get(i).getFAmount());
                            calculateSingleRow.setLineDiscountPercent(salesOrderDetail.getSalesOrderDetailList().get(i).getLineDiscountPercent());
                            calculateSingleRow.setFLineDiscountAmount(salesOrderDetail.getSalesOrderDetailList().get(i).getFLineDiscountAmount());
                            calculateSingleRow.setFTaxAmount(salesOrderDetail.getSalesOrderDetailList().get(i).getFLineTaxAmount());
                            calculateSingleRow.setFNetAmount(salesOrderDetail.getSalesOrderDetailList().get(i).getFLineNetAmount());
                            calculateSingleRow.setSoRateType(salesOrderDetail.getSalesOrderDetailList().get(i).getSoRateType());
                            calculateSingleRow.setTaxRateType(salesOrderDetail.getSalesOrderDetailList().get(i).getSoRateType());
                            calculateSingleRow.setTaxRate(salesOrderDetail.getSalesOrderDetailList().get(i).getTaxRate());
                            addTableList.setCalculateSingleRow(calculateSingleRow);

                            addTableLists.add(addTableList);
                        }
                        // While any rows exist, the voucher type, customer, price list and
                        // currency controls are disabled, because the row prices were computed
                        // with the selected customer and currency.
                        if (addTableLists.size() > 0) {
                            sp_order_type.setEnabled(false);
                            ll_dialog_customer.setEnabled(false);
                            sp_price.setEnabled(false);
                            sp_currency.setEnabled(false);
                        }
                        setItemTable();
                        // Opens the item section once the table is drawn.
                        layout_visible(iv_item, ll_item_detail);
                    }
                }
                break;
            case GetCurrencySelectList:
                if (object != null) {
                    currencyLists = (List<CurrencyList>) object;
                    if (currencyLists != null && currencyLists.size() > 0) {
                        CurrencyList currencyList = new CurrencyList();

                        currencyList.setText("-----Select-----");
                        currencyList.setValue("0");
                        currencyList.setNoOfDecimalPoint("0");
                        List<CurrencyList> currenciesWithPlaceholder = new ArrayList<>();
                        currenciesWithPlaceholder.add(0, currencyList);
                        currenciesWithPlaceholder.addAll(currencyLists);

                        currencyLists = new ArrayList<>();
                        currencyLists.addAll(currenciesWithPlaceholder);
                        spinnerCurrencyListAdapter.notifySetData(activity, currencyLists);
                        Logger.info("currencyLists=" + currencyLists.toString());

                        // Selecting the order's currency triggers sp_currency's listener, which
                        // then loads the price lists for that currency.
                        if (!isAdd) {
                            sp_currency.setSelection(getCurrencyListPosition());
                        }
                        // The address request follows only a non-empty currency list.
                        callGetCustomerAddress();
                    }
                }
                break;
            case CalculateSingleRow:
                if (object != null && (object instanceof CalculateSingleRow)) {
                    CalculateSingleRow calculateSingleRow = (CalculateSingleRow) object;
                    // The result is attached to the pending row. An itemPosition of -1 appends the
                    // row; any other index replaces the row there and resets the index.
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
                    // Every row change is followed by a full re-total, whose reply redraws the
                    // table and totals.
                    callCalculateAllRow();
                }
                break;
            case CalculateAllRow:
                if (object != null && (object instanceof CalculateAllRow)) {
                    calculateAllRow = (CalculateAllRow) object;
                    Logger.info("calulateallrow = " + calculateAllRow);
                    // A new or edited row appears in the table only after both calculations have
                    // returned.
                    setItemTable();
                    layout_visible(iv_item, ll_item_detail);
                    tv_order_subtotal.setText(String.valueOf(numberFormat.format(calculateAllRow.getFSubTotalAmount())));
                    tv_order_tax.setText(String.valueOf(numberFormat.format(calculateAllRow.getFTaxAmount())));
                    tv_order_total.setText(String.valueOf(numberFormat.format(calculateAllRow.getFNetAmount())));
                }
                break;
            case SaveSalesOrder:
                // Any reply that is not a SaveSalesOrder counts as a failure and re-enables save;
                // success closes the screen through back navigation.
                if (object != null && object instanceof SaveSalesOrder) {
                    Util.getInstance().setToast(activity, "Record is Save Successfully.", true);
                    activity.onBackPressed();
                } else {
                    Util.getInstance().setToast(activity, "Record Failed.", true);
                    btn_save.setEnabled(true);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onException(int statusCode, Throwable error, RequestCode requestCode) {
        // Any failed request re-enables the save button, not only a failed save.
        btn_save.setEnabled(true);
        Logger.info("onException=" + error.getMessage());
    }

    /**
     * Handles taps on a row's edit or delete image built by setItemTable. The row index comes from
     * the image's tag, and the action is told apart by comparing the image drawable's constant
     * state with ic_delete.
     */
    @Override
    public void onClick(View v) {
        int rowPosition;
        // setItemTable adds exactly one TableLayout to od_table_value, so child 0 is the table.
        TableLayout tableLayout = (TableLayout) od_table_value.getChildAt(0);
        rowPosition = getRowPosition(v, tableLayout);
        TableRow tableRow = (TableRow) tableLayout.getChildAt(rowPosition);

        ImageView imageView = (ImageView) v;
        if (imageView.getDrawable().getConstantState() == getResources().getDrawable(R.drawable.ic_delete).getConstantState()) {
            tbFormat.showInfoDialog(activity, "Delete", "Cancel", "Delete Confirmation", "Do you want to delete?", R.drawable.ic_delete, new DialogClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            // Removing the view and the list entry at the same index keeps the
                            // table and the list aligned, and the totals are then recomputed. When
                            // the last row is gone the header controls are enabled again (voucher
                            // type only in add mode), and the item section is toggled closed.
                            tableLayout.removeView(tableRow);
                            addTableLists.remove(rowPosition);
                            callCalculateAllRow();
                            if (tableLayout.getChildCount() < 1 || addTableLists.size() < 1) {
                                if (isAdd) {
                                    sp_order_type.setEnabled(true);
                                }
                                ll_dialog_customer.setEnabled(true);
                                sp_price.setEnabled(true);
                                sp_currency.setEnabled(true);
                                layout_updown(iv_item, ll_item_detail);
                            }
                            break;
                    }
                }
            });
        } else {
            CurrencyList currencyList = (CurrencyList) sp_currency.getSelectedItem();
            priceSelectedList = (PriceList) sp_price.getSelectedItem();
            String selectedDate = String.valueOf(Util.getInstance().convertDateToUnixTimestamp(et_od_datepicker.getText().toString()));
            // Opens the item dialog in edit mode on the row at rowPosition, with the current
            // currency, price list and date. The edited row it returns is re-priced and then
            // replaces the row at that index.
            addItemTableDialog = AddItemTableDialog.newInstanceEdit(true, currencyList, addTableLists.get(rowPosition), priceSelectedList, selectedDate, new ActionClickListener() {
                @Override
                public void onClick(int position, Object object) {
                    addItemTableDialog.dismiss();
                    currencySelectedList = (CurrencyList) sp_currency.getSelectedItem();
                    AddTableList addTableList = (AddTableList) object;
                    isEditTable = true;
                    callCalculateSingleRow(addTableList, rowPosition);
                }
            });
            addItemTableDialog.show(activity.getFragmentManager(), "");
            addItemTableDialog.setCancelable(false);
        }
    }

    /**
     * Returns the index of the row whose tag equals the tapped view's tag. When none matches it
     * returns 0, so the first row is used.
     */
    private int getRowPosition(View v, TableLayout tableLayout) {
        int i;
        for (i = 0; i < tableLayout.getChildCount(); i++) {
            TableRow tableRow = (TableRow) tableLayout.getChildAt(i);
            if (v.getTag().equals(tableRow.getTag())) {
                return i;
            }
        }
        return 0;
    }

    /**
     * The scroll is posted so it runs after the pending layout pass, when getBottom reflects the
     * newly visible section.
     */
    private final void focusOnView(final LinearLayout layout) {
        scrollView.post(new Runnable() {
            public void run() {
                scrollView.scrollTo(0, layout.getBottom());
            }
        });
    }
}
