/*
 * Exercises the home grid and the sales order screens: listing orders by date range, building a
 * new order through the customer, price list and item dialogs, reopening and editing a saved
 * order, and the checks that refuse incomplete input. Tests work through the UI as a user would
 * and read back the rendered texts, with rates, discounts, tax and totals as the test server and
 * the form produce them. The private helpers at the end wrap recurring steps (opening the item
 * dialog, picking a part, typing a quantity and leaving the box). Each helper waits for the
 * dropdown or field the next step needs, so steps run in the order a user would take them.
 */
package com.alrelix.enquest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.support.v4.app.Fragment;
import android.view.View;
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
import com.google.gson.JsonArray;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Jobs J4–J7: the home grid and the sales orders (find, create, open and edit). */
@RunWith(RobolectricTestRunner.class)
public class SalesOrderJobsTest extends AppHarness {

    // ------------------------------------------------------------------ J4

    @Test
    public void homeCardsOpenTheirScreens() {
        // Cards and screens are matched by index, so both arrays must list them in the same order.
        MainActivity main = login("admin", "admin123");
        int[] cards = {R.id.ll_order, R.id.ll_price, R.id.ll_item, R.id.ll_ledger, R.id.ll_outstanding,
                R.id.ll_approval, R.id.ll_report, R.id.ll_delivery, R.id.ll_ageing_inquiry};
        Class<?>[] screens = {OrderFragment.class, PriceListFragment.class, ItemInquiryFragment.class,
                LedgerInquiryFragment.class, MyOutstandingFragment.class, ApprovalFragment.class,
                SalesReportFragment.class, DispatchOrdersFragment.class, AgeInquiryFragment.class};
        for (int i = 0; i < cards.length; i++) {
            // At the top of each pass this also checks that Back from the previous card's screen
            // returned home.
            assertTrue(shown(main) instanceof HomeFragment);
            open(main, cards[i], screens[i]);
            main.onBackPressed();
            // idle lets the Back navigation finish before the next pass checks for the home
            // screen.
            idle();
        }
    }

    // ------------------------------------------------------------------ J5

    @Test
    public void searchListsTheOrdersOfTheDates() {
        MainActivity main = login("admin", "admin123");
        Fragment orders = openOrders(main);
        // The range uses 1-based months and covers two orders.
        ListView list = search(orders, 2026, 3, 1, 2026, 6, 30);
        await(() -> list.getAdapter().getCount() == 2);
        // Row text is the row's texts joined by spaces: date, order number, customer and total.
        assertEquals("10-Mar-2026 SO-101 Acme Hardware Ltd 2,331.6", rowText(list, "SO-101"));
        assertEquals("20-Jun-2026 SO-102 Brightside Builders 1,774.8", rowText(list, "SO-102"));
    }

    // ------------------------------------------------------------------ J6

    @Test
    public void newOrderIsSavedWithTheServersTotals() {
        MainActivity main = login("admin", "admin123");
        Fragment orders = openOrders(main);
        View form = newOrder(main);
        // The voucher type has to be chosen first; the checks test shows the other header fields
        // refusing to work without it.
        choose(form.findViewById(R.id.sp_order_type), "Sales Order");
        click(form, R.id.ll_dialog_customer);
        // The customer dialog gives the same term-then-empty pair as the other search dialogs.
        assertEquals(Arrays.asList("term", ""), tapsOnSearchBox(dialog(main, CustomerDialog.class), R.id.et_customer));
        click(dialog(main, CustomerDialog.class).getView(), R.id.iv_cancel);   // the X closes it unpicked
        pickCustomer(main, form, "acme", "Acme Hardware Ltd");
        choose(form.findViewById(R.id.sp_price), "Standard Retail");
        addItem(main, form, "BLT-100", "10");
        addItem(main, form, "NUT-200", "20");
        // Worked: 10 × 12.5 = 125 with no discount, and 20 × 4 = 80 less 5% = 76; typed quantities
        // show as 10.0 and 20.0.
        assertEquals("BLT-100 Steel Bolt M10 PCS V16 10.0 12.5 0 125", itemLines(form).get(0));
        assertEquals("NUT-200 Hex Nut M10 PCS V16 20.0 4 5 76", itemLines(form).get(1));
        // Subtotal 125 + 76 = 201; tax at 16% is 32.16; total 233.16.
        assertEquals("201", text(form, R.id.tv_order_subtotal));
        assertEquals("32.16", text(form, R.id.tv_order_tax));
        assertEquals("233.16", text(form, R.id.tv_order_total));

        // After saving, the form returns to the list, which is the same fragment instance as
        // before.
        click(form, R.id.btn_save);
        awaitToast("Record is Save Successfully.");
        await(() -> shown(main) == orders);
        click(orders.getView(), R.id.btn_search);
        ListView list = orders.getView().findViewById(R.id.lv_order);
        // Only the end of the row is matched, leaving the date out; the new order must list with
        // the total the form showed.
        await(() -> rowText(list, "SO-106").endsWith("SO-106 Acme Hardware Ltd 233.16"));
    }

    // ------------------------------------------------------------------ J7

    @Test
    public void openedOrderIsEditedAndSavedWithTheNewTotal() {
        MainActivity main = login("admin", "admin123");
        Fragment orders = openOrders(main);
        ListView list = search(orders, 2026, 3, 1, 2026, 3, 31);
        View form = openOrder(main, list, "SO-101");
        // An opened order shows its stored quantities without a decimal: 100 × 12.5 = 1,250 and
        // 200 × 4 less 5% = 760, giving 2,010, tax 321.6 and total 2,331.6.
        assertEquals("BLT-100 Steel Bolt M10 PCS V16 100 12.5 0 1,250", itemLines(form).get(0));
        assertEquals("NUT-200 Hex Nut M10 PCS V16 200 4 5 760", itemLines(form).get(1));
        assertEquals("2,010", text(form, R.id.tv_order_subtotal));
        assertEquals("321.6", text(form, R.id.tv_order_tax));
        assertEquals("2,331.6", text(form, R.id.tv_order_total));
        assertEquals("12 Harbour Road, Springfield", text(form, R.id.et_od_address));
        pickDate(form.findViewById(R.id.et_od_datepicker), 2026, 3, 10);
        // The picker reads back day-month-year without zero padding.
        assertEquals("10-3-2026", pickerDate(form.findViewById(R.id.et_od_datepicker)));

        // Worked edit: quantity 50 × 12.5 = 625; subtotal 625 + 760 = 1,385; tax 221.6; total
        // 1,606.6.
        View d = editRow(main, form, 0);
        typeQty(d, "50");
        await(() -> "625".equals(text(d, R.id.tv_amount)));
        click(d, R.id.btn_save);
        await(() -> "1,606.6".equals(text(form, R.id.tv_order_total)));
        assertEquals("BLT-100 Steel Bolt M10 PCS V16 50.0 12.5 0 625", itemLines(form).get(0));
        ((TextView) form.findViewById(R.id.et_od_address)).setText("вул. Хрещатик 1, Київ");

        click(form, R.id.btn_save);
        awaitToast("Record is Save Successfully.");
        // The non-Latin address is compared with what the server stored, so it has to reach the
        // server unchanged.
        assertEquals("вул. Хрещатик 1, Київ",
                server.data.find("salesOrders", "SalesOrderNumber", "SO-101").get("Address").getAsString());
        await(() -> shown(main) == orders);
        click(orders.getView(), R.id.btn_search);
        ListView again = orders.getView().findViewById(R.id.lv_order);
        await(() -> rowText(again, "SO-101").endsWith("SO-101 Acme Hardware Ltd 1,606.6"));
        // One row means the edit updated SO-101 rather than adding a second order.
        assertEquals(1, again.getAdapter().getCount());
    }

    @Test
    public void openedOrderStaysOnATurnAndARecreatedHostStartsAtHome() {
        MainActivity main = login("admin", "admin123");
        ListView list = search(openOrders(main), 2026, 3, 1, 2026, 3, 31);
        View form = openOrder(main, list, "SO-101");
        Configuration turned = new Configuration(main.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The turn keeps the same activity instance and the same form view, so the loaded order
        // and its total survive.
        mainController.configurationChange(turned);
        assertTrue(mainController.get() == main && shown(main).getView() == form);
        assertEquals("2,331.6", text(form, R.id.tv_order_total));

        // A full recreate does not bring the order back: the new activity starts at the home
        // screen.
        mainController.recreate();
        awaitScreen(mainController.get(), HomeFragment.class);
    }

    // ------------------------------------------------------------------ checks

    @Test
    public void searchRefusesReversedDatesAndTellsOfAnEmptyRange() {
        MainActivity main = login("admin", "admin123");
        Fragment orders = openOrders(main);
        ListView list = search(orders, 2026, 3, 1, 2026, 6, 30);
        await(() -> list.getAdapter().getCount() == 2);

        // A reversed range is refused with a toast and leaves the earlier two rows in place.
        search(orders, 2026, 7, 1, 2026, 6, 30);
        awaitToast("Please enter valid date.");
        assertEquals(2, list.getAdapter().getCount());

        search(orders, 2026, 1, 1, 2026, 1, 31);
        awaitToast("No data Found.");
        // An empty range clears the adapter and hides the list, so no earlier rows stay visible.
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void orderFormAsksForTheHeaderBeforeItems() {
        MainActivity main = login("admin", "admin123");
        openOrders(main);
        View form = newOrder(main);
        // Without a voucher type, adding items, picking a customer and saving are all refused.
        click(form, R.id.iv_add_item);
        awaitToast("Please select vouchertype from dropdown list.");
        click(form, R.id.ll_dialog_customer);
        awaitToast("Please select voucher type.");
        // The save check answers at once, so the toast is read without a wait.
        click(form, R.id.btn_save);
        assertEquals("Please select vouchertype from dropdown list.", ShadowToast.getTextOfLatestToast());

        choose(form.findViewById(R.id.sp_order_type), "Sales Order");
        assertEquals("Auto Generated Code", text(form, R.id.tv_order_number));
        click(form, R.id.iv_add_item);
        // The remaining checks follow the header order: customer first, then price list.
        awaitToast("Please select Customer from dropdown list.");
        pickCustomer(main, form, "acme", "Acme Hardware Ltd");
        click(form, R.id.iv_add_item);
        awaitToast("Please select Price from dropdown list.");
        // Save also needs at least one item line.
        click(form, R.id.btn_save);
        awaitToast("Please add item order.");

        choose(form.findViewById(R.id.sp_price), "Standard Retail");
        // The item dialog refuses to save a line with no part chosen.
        View d = openItemDialog(main, form);
        click(d, R.id.btn_save);
        awaitToast("Please select part number.");
    }

    @Test
    public void withoutCurrenciesTheVoucherTypeAndCustomerCanStillBePicked() {
        server.get("Dropdown/GetCurrencySelectList", c -> new JsonArray()); // the server answers no currencies
        MainActivity main = login("admin", "admin123");
        openOrders(main);
        // The menu is clicked directly because newOrder waits for more than one currency row,
        // which this empty currency answer never gives.
        shadowOf(main).clickMenuItem(R.id.menu_add_order);
        View form = awaitScreen(main, OrderItemDetailFragment.class);
        choose(form.findViewById(R.id.sp_order_type), "Sales Order");
        pickCustomer(main, form, "acme", "Acme Hardware Ltd");
        // Voucher type and customer still work without currencies; the add-item check moves on to
        // asking for the price list.
        click(form, R.id.iv_add_item);
        awaitToast("Please select Price from dropdown list.");
    }

    @Test
    public void manualVoucherTypeNeedsAFreeNumberAndRoundsTheTotal() {
        MainActivity main = login("admin", "admin123");
        openOrders(main);
        View form = newOrder(main);
        choose(form.findViewById(R.id.sp_order_type), "Manual Sales Order");
        // The manual type shows the voucher number box.
        assertTrue(form.findViewById(R.id.et_od_number).isShown());
        pickCustomer(main, form, "acme", "Acme Hardware Ltd");
        choose(form.findViewById(R.id.sp_price), "Standard Retail");
        // Worked: 7 × 4 = 28 less 5% = 26.6; 16% tax is 4.256, shown as 4.26.
        addItem(main, form, "NUT-200", "7");
        assertEquals("26.6", text(form, R.id.tv_order_subtotal));
        assertEquals("4.26", text(form, R.id.tv_order_tax));
        // The total of 30.856 is rounded to 31 for this voucher type.
        assertEquals("31", text(form, R.id.tv_order_total));

        // Save first asks for a number, then for one not already taken.
        click(form, R.id.btn_save);
        awaitToast("Please Enter Voucher Number.");
        ((TextView) form.findViewById(R.id.et_od_number)).setText("SO-101");
        click(form, R.id.btn_save);
        awaitToast("Sales order number SO-101 already exists.\n");
        // After the duplicate-number refusal the save button stays disabled.
        assertFalse(form.findViewById(R.id.btn_save).isEnabled());
    }

    @Test
    public void rateFollowsQuantitySlabAndUnitAndAnExemptCustomerPaysNoTax() {
        MainActivity main = login("admin", "admin123");
        openOrders(main);
        View form = newOrder(main);
        choose(form.findViewById(R.id.sp_order_type), "Sales Order");
        pickCustomer(main, form, "acme", "Acme Hardware Ltd");
        // With the matrix list the rate depends on the quantity; 10 pieces get 11.5.
        choose(form.findViewById(R.id.sp_price), "Wholesale Matrix");
        View d = openItemDialog(main, form);
        pickPart(main, d, "BLT-100");
        typeQty(d, "10");
        await(() -> "11.5".equals(text(d, R.id.et_rate)));
        // Sixty pieces get rate 11 and a 2% discount: 60 × 11 = 660 less 2% = 646.8.
        typeQty(d, "60");
        await(() -> "2".equals(text(d, R.id.et_discount)));
        assertEquals("11", text(d, R.id.et_rate));
        assertEquals("646.8", text(d, R.id.tv_amount));
        // Cancel drops the line, so the form has no lines when the customer is changed.
        click(d, R.id.btn_cancel);

        // The customer is found by its code; the zero tax at the end shows it is tax-exempt.
        pickCustomer(main, form, "c-2001", "Coastal Exports GmbH");
        choose(form.findViewById(R.id.sp_price), "Standard Retail");
        View box = openItemDialog(main, form);
        Spinner uom = box.findViewById(R.id.sp_uom);
        pickPart(main, box, "BLT-100");
        // Choosing BOX switches the rate to the box price, 600.
        choose(uom, "BOX");
        await(() -> "600".equals(text(box, R.id.et_rate)));
        // metres take decimals again after whole boxes; pieces then come in where metres were
        pickPartAgain(main, box, "BLT-100", "CBL-500", "CBL-500");
        await(() -> "MTR".equals(rendered(uom, uom.getSelectedItemPosition())));
        // The keys go in one at a time so that the box's input handling applies to each character;
        // 2.5 has to survive intact.
        typeKeys(box.findViewById(R.id.et_qty), "2.5");
        assertEquals("2.5", text(box, R.id.et_qty));
        // Moving focus to the rate box leaves the quantity box, after which the metre rate 1.2
        // shows.
        box.findViewById(R.id.et_rate).requestFocus();
        await(() -> "1.2".equals(text(box, R.id.et_rate)));
        pickPartAgain(main, box, "CBL-500", "BLT-100", "BLT-100");
        choose(uom, "BOX");
        await(() -> "600".equals(text(box, R.id.et_rate)));
        // Worked: 2 boxes × 600 = 1,200 with no discount; the exempt customer pays 0 tax, so the
        // total is 1,200.
        typeQty(box, "2");
        click(box, R.id.btn_save);
        await(() -> itemLines(form).size() == 1);
        assertEquals("BLT-100 Steel Bolt M10 BOX V16 2.0 600 0 1,200", itemLines(form).get(0));
        assertEquals("0", text(form, R.id.tv_order_tax));
        assertEquals("1,200", text(form, R.id.tv_order_total));
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void onACommaDecimalDeviceTheItemFiguresKeepTheirPointAndALineWithoutDiscountOpensAgain() {
        // The German qualifier gives a locale that writes decimals with a comma, yet the item
        // figures must still use a point.
        MainActivity main = login("admin", "admin123");
        openOrders(main);
        View form = newOrder(main);
        choose(form.findViewById(R.id.sp_order_type), "Sales Order");
        pickCustomer(main, form, "acme", "Acme Hardware Ltd");
        choose(form.findViewById(R.id.sp_price), "Standard Retail");
        View d = openItemDialog(main, form);
        pickPart(main, d, "GLV-600");
        typeQty(d, "3");
        // Discount and amount are compared as point-decimal strings even under the comma locale.
        await(() -> "2.5".equals(text(d, R.id.et_discount)));
        assertEquals("10.24", text(d, R.id.tv_amount));
        click(d, R.id.btn_save);
        await(() -> itemLines(form).size() == 1);

        View e = openItemDialog(main, form);
        pickPart(main, e, "NUT-200");
        typeQty(e, "3");
        await(() -> "5".equals(text(e, R.id.et_discount)));
        ((TextView) e.findViewById(R.id.et_discount)).setText("");
        // The discount box was emptied just before saving; the line must still save.
        click(e, R.id.btn_save);
        await(() -> itemLines(form).size() == 2);

        // Reopening the first line gives back its 2.5 discount and 10.24 amount unchanged.
        View saved = editRow(main, form, 0);
        assertEquals("2.5 10.24", text(saved, R.id.et_discount) + " " + text(saved, R.id.tv_amount));
        click(saved, R.id.btn_cancel);
        View empty = editRow(main, form, 1);
        assertEquals("", text(empty, R.id.et_discount));
        // The second line reopens with an empty discount and an amount of 3 × 4 = 12.0, with no
        // discount applied.
        assertEquals("12.0", text(empty, R.id.tv_amount));
    }

    @Test
    public void deletingLinesRecomputesAndACancelledOrderIsReadOnly() {
        MainActivity main = login("admin", "admin123");
        Fragment orders = openOrders(main);
        View form = openOrder(main, search(orders, 2026, 3, 1, 2026, 3, 31), "SO-101");
        // Deleting the second line leaves 1,250 plus 16% tax, a total of 1,450.
        deleteItemLine(form, 1);
        await(() -> "1,450".equals(text(form, R.id.tv_order_total)));
        assertEquals("1,250", text(form, R.id.tv_order_subtotal));
        // The price list is locked while the order has lines.
        assertFalse(form.findViewById(R.id.sp_price).isEnabled());
        deleteItemLine(form, 0);
        await(() -> "0".equals(text(form, R.id.tv_order_total)));
        // With no lines left the price list and customer unlock, while an opened order's voucher
        // type stays locked.
        assertTrue(form.findViewById(R.id.sp_price).isEnabled());
        assertTrue(form.findViewById(R.id.ll_dialog_customer).isEnabled());
        assertFalse(form.findViewById(R.id.sp_order_type).isEnabled());

        click(form, R.id.btn_cancel);
        await(() -> shown(main) == orders);
        // A cancelled order opens read-only: no save button, a title marked Cancelled and a Back
        // button in place of cancel.
        View cancelled = openOrder(main, search(orders, 2026, 11, 1, 2026, 11, 30), "SO-104");
        assertEquals(View.GONE, cancelled.findViewById(R.id.btn_save).getVisibility());
        assertEquals("Master Details (Cancelled)", text(cancelled, R.id.tv_master_detail_title));
        assertEquals("Back", text(cancelled, R.id.btn_cancel));
    }

    // ------------------------------------------------------------------ steps


    private Fragment openOrders(MainActivity main) {
        // Returns the fragment rather than its view, so tests can compare it with shown(main)
        // after a save.
        open(main, R.id.ll_order, OrderFragment.class);
        return shown(main);
    }

    /** Opens a new order from the list's menu and waits until its dropdowns are loaded. */
    private View newOrder(MainActivity main) {
        // The add-order menu item opens a new form; more than one currency row is taken as the
        // dropdowns having loaded.
        shadowOf(main).clickMenuItem(R.id.menu_add_order);
        View form = awaitScreen(main, OrderItemDetailFragment.class);
        Spinner currency = form.findViewById(R.id.sp_currency);
        await(() -> currency.getCount() > 1);
        return form;
    }

    /** Selects the spinner row showing this text. */
    private static void choose(Spinner spinner, String label) {
        // The spinner may not be filled yet, so the test waits for the label to appear before
        // selecting it.
        await(() -> position(spinner, label) >= 0);
        spinner.setSelection(position(spinner, label));
        settle();
        await(() -> true);
    }

    private static int position(Spinner spinner, String label) {
        // Compares against the whole rendered row text and returns -1 when no row shows the label.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (label.equals(rendered(spinner, i))) {
                return i;
            }
        }
        return -1;
    }

    private static String rendered(Spinner spinner, int position) {
        // Renders a fresh row view from the adapter, passing no view to reuse, and joins its texts
        // with spaces.
        return String.join(" ", texts(spinner.getAdapter().getView(position, null, spinner)));
    }

    /** Searches the customer dialog for the term and taps the row of that customer. */
    private static void pickCustomer(MainActivity main, View form, String term, String name) {
        pick(main, form, R.id.ll_dialog_customer, CustomerDialog.class, R.id.et_customer, term, R.id.lv_customer,
                name);
        // Waits until the form's customer field shows the name, so the pick has reached the form
        // before the next step.
        await(() -> name.equals(text(form, R.id.tv_dialog_customer)));
    }

    /** "+", part no. search and pick, quantity, leaving the quantity box, Save. */
    private static void addItem(MainActivity main, View form, String partNo, String qty) {
        // The line count taken beforehand lets the helper wait for exactly one new line.
        int rows = itemLines(form).size();
        View d = openItemDialog(main, form);
        pickPart(main, d, partNo);
        typeQty(d, qty);
        // A non-empty rate shows the part's price has been applied before Save is pressed.
        await(() -> text(d, R.id.et_rate).length() > 0);
        click(d, R.id.btn_save);
        await(() -> itemLines(form).size() == rows + 1);
    }

    /** Part no. search in the item dialog; waits until the item's unit is selected. */
    private static void pickPart(MainActivity main, View itemDialog, String partNo) {
        pick(main, itemDialog, R.id.ll_dialog_partno, PartNoDialog.class, R.id.et_partno, partNo, R.id.lv_partno,
                partNo);
        Spinner uom = itemDialog.findViewById(R.id.sp_uom);
        // Waits for a selection past position 0, set once the picked part's unit is known.
        await(() -> uom.getSelectedItemPosition() > 0);
    }

    private static View openItemDialog(MainActivity main, View form) {
        click(form, R.id.iv_add_item);
        View d = dialog(main, AddItemTableDialog.class).getView();
        Spinner tax = d.findViewById(R.id.sp_tax);
        // More than one tax row is taken as the tax dropdown having loaded.
        await(() -> tax.getCount() > 1);
        return d;
    }

    /** Types the quantity and moves on to the rate box (leaving the quantity box). */
    private static void typeQty(View itemDialog, String qty) {
        TextView box = itemDialog.findViewById(R.id.et_qty);
        // The box gets focus before its text is set and then loses it to the rate box, so the
        // screen sees the quantity edited and then left, as a user would do it.
        box.requestFocus();
        box.setText(qty);
        itemDialog.findViewById(R.id.et_rate).requestFocus();
        settle();
    }

    /** The texts of the shown row holding this text, joined by spaces ("" when none). */
    private static String rowText(ListView list, String shows) {
        View row = rowWith(list, shows);
        // A missing row gives an empty string, so conditions built on it stay false instead of
        // failing.
        return row == null ? "" : String.join(" ", texts(row));
    }

    /** Taps the order's row in the list and waits until its lines are shown. */
    private static View openOrder(MainActivity main, ListView list, String number) {
        tapRow(list, number);
        View form = awaitScreen(main, OrderItemDetailFragment.class);
        // The order's lines arrive after the form shows, so the helper waits for at least one.
        await(() -> !itemLines(form).isEmpty());
        return form;
    }

    /** Taps a line's pencil; the item dialog once it shows the line's unit. */
    private static View editRow(MainActivity main, View form, int i) {
        editItemLine(form, i);
        View d = dialog(main, AddItemTableDialog.class).getView();
        Spinner uom = d.findViewById(R.id.sp_uom);
        // Waits until the dialog shows the line's unit past position 0, so tests read a fully
        // loaded line.
        await(() -> uom.getSelectedItemPosition() > 0);
        return d;
    }
}
