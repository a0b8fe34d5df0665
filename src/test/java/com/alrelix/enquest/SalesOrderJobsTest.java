package com.alrelix.enquest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import com.alrelix.enquest.activity.MainActivity;
import com.alrelix.enquest.dialogs.AddItemTableDialog;
import com.alrelix.enquest.dialogs.CustomerDialog;
import com.alrelix.enquest.dialogs.PartNoDialog;
import com.alrelix.enquest.fragments.AgeInquiryFragment;
import com.alrelix.enquest.fragments.ApprovalFragment;
import com.alrelix.enquest.fragments.DispatchOrdersFragment;
import com.alrelix.enquest.fragments.HomeFragment;
import com.alrelix.enquest.fragments.ItemInquiryFragment;
import com.alrelix.enquest.fragments.LedgerInquiryFragment;
import com.alrelix.enquest.fragments.MyOutstandingFragment;
import com.alrelix.enquest.fragments.OrderFragment;
import com.alrelix.enquest.fragments.OrderItemDetailFragment;
import com.alrelix.enquest.fragments.PriceListFragment;
import com.alrelix.enquest.fragments.SalesReportFragment;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs J4–J7: the home grid and the sales orders (find, create, open and edit). */
@RunWith(RobolectricTestRunner.class)
public class SalesOrderJobsTest extends AppHarness {

    /**
     * Spinners select as on a device (the listener hears a selection once, at layout), not
     * also at once from setSelection as Robolectric's spinner shadow does by default.
     */
    private static final String REAL_SPINNER = "robolectric.useRealSpinnerSelection";
    /** Cells of an item line after its eight texts. */
    private static final int EDIT = 8;
    private static final int DELETE = 9;

    @Before
    public void realSpinners() {
        System.setProperty(REAL_SPINNER, "true");
    }

    @After
    public void defaultSpinners() {
        System.clearProperty(REAL_SPINNER);
    }

    // ------------------------------------------------------------------ J4

    @Test
    public void homeCardsOpenTheirScreens() {
        MainActivity main = login("admin", "admin123");
        int[] cards = {R.id.ll_order, R.id.ll_price, R.id.ll_item, R.id.ll_ledger, R.id.ll_outstanding,
                R.id.ll_approval, R.id.ll_report, R.id.ll_delivery, R.id.ll_ageing_inquiry};
        Class<?>[] screens = {OrderFragment.class, PriceListFragment.class, ItemInquiryFragment.class,
                LedgerInquiryFragment.class, MyOutstandingFragment.class, ApprovalFragment.class,
                SalesReportFragment.class, DispatchOrdersFragment.class, AgeInquiryFragment.class};
        for (int i = 0; i < cards.length; i++) {
            assertTrue(shown(main) instanceof HomeFragment);
            click(shown(main).getView(), cards[i]);
            Class<?> screen = screens[i];
            await(() -> screen.isInstance(shown(main)));
            main.onBackPressed();
            idle();
        }
    }

    // ------------------------------------------------------------------ J5

    @Test
    public void searchListsTheOrdersOfTheDates() {
        MainActivity main = login("admin", "admin123");
        Fragment orders = openOrders(main);
        ListView list = search(orders, 2026, 3, 1, 2026, 6, 30);
        await(() -> list.getAdapter().getCount() == 2);
        assertEquals("10-Mar-2026 SO-101 Acme Hardware Ltd 2,331.6", rowWith(list, "SO-101"));
        assertEquals("20-Jun-2026 SO-102 Brightside Builders 1,774.8", rowWith(list, "SO-102"));
    }

    // ------------------------------------------------------------------ J6

    @Test
    public void newOrderIsSavedWithTheServersTotals() {
        MainActivity main = login("admin", "admin123");
        Fragment orders = openOrders(main);
        View form = newOrder(main);
        choose(form.findViewById(R.id.sp_order_type), "Sales Order");
        pickCustomer(main, form, "acme", "Acme Hardware Ltd");
        choose(form.findViewById(R.id.sp_price), "Standard Retail");
        addItem(main, form, "BLT-100", "10");
        addItem(main, form, "NUT-200", "20");
        assertEquals("BLT-100 Steel Bolt M10 PCS V16 10.0 12.5 0 125", tableRow(form, 0));
        assertEquals("NUT-200 Hex Nut M10 PCS V16 20.0 4 5 76", tableRow(form, 1));
        assertEquals("201", text(form, R.id.tv_order_subtotal));
        assertEquals("32.16", text(form, R.id.tv_order_tax));
        assertEquals("233.16", text(form, R.id.tv_order_total));

        click(form, R.id.btn_save);
        awaitToast("Record is Save Successfully.");
        await(() -> shown(main) == orders);
        click(orders.getView(), R.id.btn_search);
        ListView list = orders.getView().findViewById(R.id.lv_order);
        await(() -> rowWith(list, "SO-106").endsWith("SO-106 Acme Hardware Ltd 233.16"));
    }

    // ------------------------------------------------------------------ J7

    @Test
    public void openedOrderIsEditedAndSavedWithTheNewTotal() {
        MainActivity main = login("admin", "admin123");
        Fragment orders = openOrders(main);
        ListView list = search(orders, 2026, 3, 1, 2026, 3, 31);
        View form = openOrder(main, list, "SO-101");
        assertEquals("BLT-100 Steel Bolt M10 PCS V16 100 12.5 0 1,250", tableRow(form, 0));
        assertEquals("NUT-200 Hex Nut M10 PCS V16 200 4 5 760", tableRow(form, 1));
        assertEquals("2,010", text(form, R.id.tv_order_subtotal));
        assertEquals("321.6", text(form, R.id.tv_order_tax));
        assertEquals("2,331.6", text(form, R.id.tv_order_total));
        assertEquals("12 Harbour Road, Springfield", text(form, R.id.et_od_address));

        View d = editRow(main, form, 0);
        typeQty(d, "50");
        await(() -> "625".equals(text(d, R.id.tv_amount)));
        click(d, R.id.btn_save);
        await(() -> "1,606.6".equals(text(form, R.id.tv_order_total)));
        assertEquals("BLT-100 Steel Bolt M10 PCS V16 50.0 12.5 0 625", tableRow(form, 0));

        click(form, R.id.btn_save);
        awaitToast("Record is Save Successfully.");
        await(() -> shown(main) == orders);
        click(orders.getView(), R.id.btn_search);
        ListView again = orders.getView().findViewById(R.id.lv_order);
        await(() -> rowWith(again, "SO-101").endsWith("SO-101 Acme Hardware Ltd 1,606.6"));
        assertEquals(1, again.getAdapter().getCount());
    }

    // ------------------------------------------------------------------ checks

    @Test
    public void ageingCardStaysHomeWithoutTheRight() {
        MainActivity main = login("sales", "sales123");
        Fragment home = shown(main);
        click(home.getView(), R.id.ll_ageing_inquiry);
        await(() -> true);
        assertTrue(shown(main) == home);
    }

    @Test
    public void searchRefusesReversedDatesAndTellsOfAnEmptyRange() {
        MainActivity main = login("admin", "admin123");
        Fragment orders = openOrders(main);
        ListView list = search(orders, 2026, 3, 1, 2026, 6, 30);
        await(() -> list.getAdapter().getCount() == 2);

        search(orders, 2026, 7, 1, 2026, 6, 30);
        awaitToast("Please enter valid date.");
        assertEquals(2, list.getAdapter().getCount());

        search(orders, 2026, 1, 1, 2026, 1, 31);
        awaitToast("No data Found.");
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void orderFormAsksForTheHeaderBeforeItems() {
        MainActivity main = login("admin", "admin123");
        openOrders(main);
        View form = newOrder(main);
        click(form, R.id.iv_add_item);
        awaitToast("Please select vouchertype from dropdown list.");
        click(form, R.id.ll_dialog_customer);
        awaitToast("Please select voucher type.");
        click(form, R.id.btn_save);
        assertEquals("Please select vouchertype from dropdown list.", ShadowToast.getTextOfLatestToast());

        choose(form.findViewById(R.id.sp_order_type), "Sales Order");
        assertEquals("Auto Generated Code", text(form, R.id.tv_order_number));
        click(form, R.id.iv_add_item);
        awaitToast("Please select Customer from dropdown list.");
        pickCustomer(main, form, "acme", "Acme Hardware Ltd");
        click(form, R.id.iv_add_item);
        awaitToast("Please select Price from dropdown list.");
        click(form, R.id.btn_save);
        awaitToast("Please add item order.");

        choose(form.findViewById(R.id.sp_price), "Standard Retail");
        View d = openItemDialog(main, form);
        click(d, R.id.btn_save);
        awaitToast("Please select part number.");
    }

    @Test
    public void manualVoucherTypeNeedsAFreeNumberAndRoundsTheTotal() {
        MainActivity main = login("admin", "admin123");
        openOrders(main);
        View form = newOrder(main);
        choose(form.findViewById(R.id.sp_order_type), "Manual Sales Order");
        assertTrue(form.findViewById(R.id.et_od_number).isShown());
        pickCustomer(main, form, "acme", "Acme Hardware Ltd");
        choose(form.findViewById(R.id.sp_price), "Standard Retail");
        addItem(main, form, "NUT-200", "7");
        assertEquals("26.6", text(form, R.id.tv_order_subtotal));
        assertEquals("4.26", text(form, R.id.tv_order_tax));
        assertEquals("31", text(form, R.id.tv_order_total));

        click(form, R.id.btn_save);
        awaitToast("Please Enter Voucher Number.");
        ((TextView) form.findViewById(R.id.et_od_number)).setText("SO-101");
        click(form, R.id.btn_save);
        awaitToast("Sales order number SO-101 already exists.\n");
        assertFalse(form.findViewById(R.id.btn_save).isEnabled());
    }

    @Test
    public void rateFollowsQuantitySlabAndUnitAndAnExemptCustomerPaysNoTax() {
        MainActivity main = login("admin", "admin123");
        openOrders(main);
        View form = newOrder(main);
        choose(form.findViewById(R.id.sp_order_type), "Sales Order");
        pickCustomer(main, form, "acme", "Acme Hardware Ltd");
        choose(form.findViewById(R.id.sp_price), "Wholesale Matrix");
        View d = openItemDialog(main, form);
        pickPart(main, d, "BLT-100");
        typeQty(d, "10");
        await(() -> "11.5".equals(text(d, R.id.et_rate)));
        typeQty(d, "60");
        await(() -> "2".equals(text(d, R.id.et_discount)));
        assertEquals("11", text(d, R.id.et_rate));
        assertEquals("646.8", text(d, R.id.tv_amount));
        click(d, R.id.btn_cancel);

        pickCustomer(main, form, "c-2001", "Coastal Exports GmbH");
        choose(form.findViewById(R.id.sp_price), "Standard Retail");
        View box = openItemDialog(main, form);
        pickPart(main, box, "BLT-100");
        choose(box.findViewById(R.id.sp_uom), "BOX");
        await(() -> "600".equals(text(box, R.id.et_rate)));
        typeQty(box, "2");
        click(box, R.id.btn_save);
        await(() -> tableRows(form) == 1);
        assertEquals("BLT-100 Steel Bolt M10 BOX V16 2.0 600 0 1,200", tableRow(form, 0));
        assertEquals("0", text(form, R.id.tv_order_tax));
        assertEquals("1,200", text(form, R.id.tv_order_total));
    }

    @Test
    public void deletingLinesRecomputesAndACancelledOrderIsReadOnly() {
        MainActivity main = login("admin", "admin123");
        Fragment orders = openOrders(main);
        View form = openOrder(main, search(orders, 2026, 3, 1, 2026, 3, 31), "SO-101");
        deleteRow(form, 1);
        await(() -> "1,450".equals(text(form, R.id.tv_order_total)));
        assertEquals("1,250", text(form, R.id.tv_order_subtotal));
        assertFalse(form.findViewById(R.id.sp_price).isEnabled());
        deleteRow(form, 0);
        await(() -> "0".equals(text(form, R.id.tv_order_total)));
        assertTrue(form.findViewById(R.id.sp_price).isEnabled());
        assertTrue(form.findViewById(R.id.ll_dialog_customer).isEnabled());
        assertFalse(form.findViewById(R.id.sp_order_type).isEnabled());

        click(form, R.id.btn_cancel);
        await(() -> shown(main) == orders);
        View cancelled = openOrder(main, search(orders, 2026, 11, 1, 2026, 11, 30), "SO-104");
        assertEquals(View.GONE, cancelled.findViewById(R.id.btn_save).getVisibility());
        assertEquals("Master Details (Cancelled)", text(cancelled, R.id.tv_master_detail_title));
        assertEquals("Back", text(cancelled, R.id.btn_cancel));
    }

    // ------------------------------------------------------------------ steps


    private Fragment openOrders(MainActivity main) {
        click(shown(main).getView(), R.id.ll_order);
        await(() -> shown(main) instanceof OrderFragment && shown(main).getView() != null);
        return shown(main);
    }

    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Opens a new order from the list's menu and waits until its dropdowns are loaded. */
    private View newOrder(MainActivity main) {
        shadowOf(main).clickMenuItem(R.id.menu_add_order);
        await(() -> shown(main) instanceof OrderItemDetailFragment && shown(main).getView() != null);
        View form = shown(main).getView();
        Spinner currency = form.findViewById(R.id.sp_currency);
        await(() -> currency.getCount() > 1);
        return form;
    }

    /** Selects the spinner row showing this text. */
    private static void choose(Spinner spinner, String label) {
        await(() -> position(spinner, label) >= 0);
        spinner.setSelection(position(spinner, label));
        settle();
        await(() -> true);
    }

    private static int position(Spinner spinner, String label) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (label.equals(rendered(spinner, i))) {
                return i;
            }
        }
        return -1;
    }

    private static String rendered(Spinner spinner, int position) {
        return String.join(" ", texts(spinner.getAdapter().getView(position, null, spinner)));
    }

    /** The shown dialog of that class, or null. */
    private static <T extends DialogFragment> T dialog(MainActivity main, Class<T> type) {
        T found = null;
        for (android.app.Fragment f : main.getFragmentManager().getFragments()) {
            if (type.isInstance(f) && type.cast(f).getDialog() != null && type.cast(f).getDialog().isShowing()) {
                found = type.cast(f);
            }
        }
        return found;
    }

    private static View awaitDialog(MainActivity main, Class<? extends DialogFragment> type) {
        await(() -> dialog(main, type) != null && dialog(main, type).getView() != null);
        return dialog(main, type).getView();
    }

    /** Searches the customer dialog for the term and taps the row of that customer. */
    private static void pickCustomer(MainActivity main, View form, String term, String name) {
        click(form, R.id.ll_dialog_customer);
        View d = awaitDialog(main, CustomerDialog.class);
        ((TextView) d.findViewById(R.id.et_customer)).setText(term);
        click(d, R.id.iv_search);
        tapRow(d.findViewById(R.id.lv_customer), name);
        await(() -> name.equals(text(form, R.id.tv_dialog_customer)));
    }

    /** "+", part no. search and pick, quantity, leaving the quantity box, Save. */
    private static void addItem(MainActivity main, View form, String partNo, String qty) {
        int rows = tableRows(form);
        View d = openItemDialog(main, form);
        pickPart(main, d, partNo);
        typeQty(d, qty);
        await(() -> text(d, R.id.et_rate).length() > 0);
        click(d, R.id.btn_save);
        await(() -> tableRows(form) == rows + 1);
    }

    /** Part no. search in the item dialog; waits until the item's unit is selected. */
    private static void pickPart(MainActivity main, View itemDialog, String partNo) {
        click(itemDialog, R.id.ll_dialog_partno);
        View p = awaitDialog(main, PartNoDialog.class);
        ((TextView) p.findViewById(R.id.et_partno)).setText(partNo);
        click(p, R.id.iv_search);
        tapRow(p.findViewById(R.id.lv_partno), partNo);
        Spinner uom = itemDialog.findViewById(R.id.sp_uom);
        await(() -> uom.getSelectedItemPosition() > 0);
    }

    /** Taps a line's bin and confirms the deletion. */
    private static void deleteRow(View form, int i) {
        icon(form, i, DELETE).performClick();
        idle();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to delete?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    private static View openItemDialog(MainActivity main, View form) {
        click(form, R.id.iv_add_item);
        View d = awaitDialog(main, AddItemTableDialog.class);
        Spinner tax = d.findViewById(R.id.sp_tax);
        await(() -> tax.getCount() > 1);
        return d;
    }

    /** Types the quantity and moves on to the rate box (leaving the quantity box). */
    private static void typeQty(View itemDialog, String qty) {
        TextView box = itemDialog.findViewById(R.id.et_qty);
        box.requestFocus();
        box.setText(qty);
        itemDialog.findViewById(R.id.et_rate).requestFocus();
        settle();
    }

    /** The item table's rows. */
    private static ViewGroup table(View form) {
        ViewGroup holder = form.findViewById(R.id.od_table_value);
        return holder.getChildCount() == 0 ? null : (ViewGroup) holder.getChildAt(0);
    }

    private static int tableRows(View form) {
        return table(form) == null ? 0 : table(form).getChildCount();
    }

    /** Part no., item, UOM, tax, qty, rate, disc %, amount of the line, joined by spaces. */
    private static String tableRow(View form, int i) {
        return String.join(" ", texts(table(form).getChildAt(i)));
    }

    /** The line's pencil (EDIT) or bin (DELETE) icon. */
    private static View icon(View form, int line, int which) {
        return ((ViewGroup) table(form).getChildAt(line)).getChildAt(which);
    }

    /** Waits for a row of the list showing the text and taps it. */
    private static void tapRow(ListView list, String shows) {
        await(() -> row(list, shows) != null);
        row(list, shows).performClick();
        settle();
    }

    /** The shown row (header rows aside) holding a text equal to this one, or null. */
    private static View row(ListView list, String shows) {
        for (int i = list.getHeaderViewsCount(); i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(shows)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The texts of the shown row holding this text, joined by spaces ("" when none). */
    private static String rowWith(ListView list, String shows) {
        View row = row(list, shows);
        return row == null ? "" : String.join(" ", texts(row));
    }

    /** Unfolds the filter if folded, sets the dates and presses Search; the list of the result. */
    private static ListView search(Fragment orders, int y1, int m1, int d1, int y2, int m2, int d2) {
        if (!orders.getView().findViewById(R.id.btn_search).isShown()) {
            click(orders.getView(), R.id.ll_search);
        }
        pickDate(orders.getView().findViewById(R.id.et_datepicker), y1, m1, d1);
        pickDate(orders.getView().findViewById(R.id.et_to_datepicker), y2, m2, d2);
        click(orders.getView(), R.id.btn_search);
        return orders.getView().findViewById(R.id.lv_order);
    }

    /** Taps the order's row in the list and waits until its lines are shown. */
    private static View openOrder(MainActivity main, ListView list, String number) {
        tapRow(list, number);
        await(() -> shown(main) instanceof OrderItemDetailFragment && shown(main).getView() != null);
        View form = shown(main).getView();
        await(() -> tableRows(form) > 0);
        return form;
    }

    /** Taps a line's pencil; the item dialog once it shows the line's unit. */
    private static View editRow(MainActivity main, View form, int i) {
        icon(form, i, EDIT).performClick();
        View d = awaitDialog(main, AddItemTableDialog.class);
        Spinner uom = d.findViewById(R.id.sp_uom);
        await(() -> uom.getSelectedItemPosition() > 0);
        return d;
    }


    /** The texts of the view and its children, in order. */
    private static List<String> texts(View v) {
        List<String> parts = new ArrayList<>();
        if (v instanceof TextView) {
            parts.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                parts.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return parts;
    }
}
