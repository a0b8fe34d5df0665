/*
 * Robolectric tests that drive the sales report screens through the UI: the tender-wise report,
 * the stock group and stock category reports with their per-store item drill-down, and the
 * dispatch detail report. Each test logs in, opens a report card from the report menu, sets dates
 * and filters, presses Search and waits for the call to finish. It then reads the list rows back
 * as pipe-joined strings and compares them with the server's data. The private helpers at the end
 * turn rows and tables into such strings so one assertEquals checks a whole block at once.
 */
package com.alrelix.enquest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import com.alrelix.enquest.activity.MainActivity;
import com.alrelix.enquest.dialogs.CounterDialog;
import com.alrelix.enquest.dialogs.CustomerDispatchReportDialog;
import com.alrelix.enquest.dialogs.DispatchReportSignatureDialog;
import com.alrelix.enquest.dialogs.StoreGroupDialog;
import com.alrelix.enquest.fragments.DispatchReportFragment;
import com.alrelix.enquest.fragments.GroupItemReportFragment;
import com.alrelix.enquest.fragments.GroupReportFragment;
import com.alrelix.enquest.fragments.SalesReportFragment;
import com.alrelix.enquest.fragments.TenderReportFragment;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J14 tender-wise report, J15 stock group / category report with drill-down, J20 dispatch report. */
@RunWith(RobolectricTestRunner.class)
public class SalesReportJobsTest extends AppHarness {

    // ---------------------------------------------------------------- one per job

    @Test
    public void tenderReportShowsEachCountersTotalAndItsRowsForTheDatesAndStore() {
        MainActivity main = login("admin", "admin123");
        View screen = openReport(main, R.id.ll_tender, TenderReportFragment.class);
        assertEquals("Tender Wise Sales", main.getSupportActionBar().getTitle());
        pickDate(screen.findViewById(R.id.et_report_fromdate), 2026, 12, 1);
        pickDate(screen.findViewById(R.id.et_report_todate), 2026, 12, 2);
        DialogFragment stores = searchIn(main, screen, R.id.ll_storename, StoreGroupDialog.class, R.id.et_storegroup,
                "main");
        // The store dialog's search box must report exactly the entries "term" and "" from
        // tapsOnSearchBox before a store row is tapped.
        assertEquals(Arrays.asList("term", ""), tapsOnSearchBox(stores, R.id.et_storegroup));
        tapRow(stores.getView().findViewById(R.id.lv_storegroup), "Main Store");
        assertEquals("Main Store", text(screen, R.id.tv_storename));

        ListView lv = search(screen, R.id.lv_report_tender);
        // One block per counter: Counter 1 total 529.16 is 104.4 + 250.76 + 174, and Counter 2
        // total 156.6 is 46.4 + 110.2, across both picked dates.
        assertEquals(2, lv.getAdapter().getCount());
        assertTenderBlock(row(lv, 0), "Counter 1", "529.16",
                "01-Dec-2026|Card|104.4", "01-Dec-2026|Cash|250.76", "02-Dec-2026|Cash|174");
        // A thin line between rows of one date, a thicker one where the date changes.
        assertEquals(Arrays.asList(1, 2), separators(row(lv, 0).findViewById(R.id.report_tender_adapter_value)));
        assertTenderBlock(row(lv, 1), "Counter 2", "156.6",
                "01-Dec-2026|Cash|46.4", "02-Dec-2026|Card|110.2");
    }

    @Test
    public void withoutTheRightTheReportCardsStayOnTheReportMenu() {
        // The sales user has no report right, so pressing each card must leave the report menu on
        // screen.
        MainActivity main = login("sales", "sales123");
        click(shown(main).getView(), R.id.ll_report);
        for (int card : new int[] {R.id.ll_tender, R.id.ll_group, R.id.ll_category}) {
            // clickAndAwaitCall waits for the card's call to return, so the check below runs after
            // any navigation the answer could trigger.
            clickAndAwaitCall(shown(main).getView(), card);
            assertTrue(shown(main) instanceof SalesReportFragment);
        }
    }

    @Test
    public void stockGroupReportShowsGroupsAndTotalsAndARowOpensItsItemsPerStore() {
        MainActivity main = login("admin", "admin123");
        View screen = openReport(main, R.id.ll_group, GroupReportFragment.class);
        assertEquals("Stock Group Wise Sales Report", main.getSupportActionBar().getTitle());
        pickDate(screen.findViewById(R.id.et_report_fromdate), 2026, 12, 1);
        pickDate(screen.findViewById(R.id.et_report_todate), 2026, 12, 3);

        ListView lv = search(screen, R.id.lv_report_group);
        assertGroupRows(lv,
                "Electrical|136|312|36.96|348.96",
                "Hardware|88|469|72.8|541.8",
                "Paints|3|135|21.6|156.6");
        // The footer totals are the column sums: subtotal 312 + 469 + 135 = 916, tax 36.96 + 72.8
        // + 21.6 = 131.36, gross 348.96 + 541.8 + 156.6 = 1,047.36, shown with a thousands
        // separator.
        assertTotals(screen, "916", "131.36", "1,047.36");

        // Row 1 is Hardware; clicking its ll_report_group opens the item drill-down for that
        // group.
        row(lv, 1).findViewById(R.id.ll_report_group).performClick();
        idle();
        assertTrue(shown(main) instanceof GroupItemReportFragment);
        View items = shown(main).getView();
        assertEquals("Stock Group :", text(items, R.id.tv_report_item_group_name_title));
        assertEquals("Hardware", text(items, R.id.tv_report_group_name));
        ListView stores = items.findViewById(R.id.lv_report_group);
        // The store list fills after the drill-down's own request returns, so the test waits for
        // both stores before reading rows.
        await(() -> stores.getAdapter().getCount() == 2);
        assertStoreItems(row(stores, 0), "Main Store",
                "Hex Nut M10|20|80|12.8|92.8",
                "Safety Gloves|4|14|0|14",
                "Steel Bolt M10|14|175|28|203");
        assertStoreItems(row(stores, 1), "City Branch", "Hex Nut M10|50|200|32|232");
        // The drill-down totals match the Hardware row: subtotal 80 + 14 + 175 + 200 = 469, tax
        // 12.8 + 0 + 28 + 32 = 72.8, gross 92.8 + 14 + 203 + 232 = 541.8.
        assertTotals(items, "469", "72.8", "541.8");

        // Back on the group report, its rows and totals are still there.
        main.onBackPressed();
        // No new search is made after going back, so the 3 rows and totals must come from the
        // state the group report kept.
        idle();
        assertTrue(shown(main) instanceof GroupReportFragment);
        assertEquals(3, ((ListView) shown(main).getView().findViewById(R.id.lv_report_group)).getAdapter().getCount());
        assertTotals(shown(main).getView(), "916", "131.36", "1,047.36");
    }

    @Test
    public void dispatchReportListsTheNotesWithTheirSignatureWhichOpensLarge() {
        MainActivity main = login("admin", "admin123");
        View screen = openReport(main, R.id.ll_dispatch, DispatchReportFragment.class);
        assertEquals("Dispatch Detail Report", main.getSupportActionBar().getTitle());
        pickDate(screen.findViewById(R.id.et_report_fromdate), 2026, 3, 1);
        pickDate(screen.findViewById(R.id.et_report_todate), 2026, 3, 31);
        Spinner types = screen.findViewById(R.id.sp_order_type);
        // The order type spinner is filled by a request, so the test waits for its two entries
        // before selecting index 1.
        await(() -> types.getAdapter().getCount() == 2);
        types.setSelection(1);
        settle();
        pick(main, screen, R.id.ll_dialog_customer, CustomerDispatchReportDialog.class,
                R.id.et_customer, "acme", R.id.lv_customer);
        // The customer dialog was searched with "acme", and the chosen name is copied into the
        // filter's customer field.
        assertEquals("Acme Hardware Ltd", text(screen, R.id.tv_dialog_customer));

        ListView lv = search(screen, R.id.lv_report_dispatch);
        assertTrue("rows shown", lv.isShown());
        assertEquals(1, lv.getAdapter().getCount());
        View r = row(lv, 0);
        assertEquals("15-Mar-2026|Dispatch Note|Acme Hardware Ltd|DN-1|SO-101|15-Mar-2026 10:30 AM"
                + "|12 Harbour Road, Springfield", dispatchRow(r));

        assertNotNull("signature thumbnail", ((ImageView) r.findViewById(R.id.tv_rpt_signature)).getDrawable());
        r.findViewById(R.id.tv_rpt_signature).performClick();
        DispatchReportSignatureDialog large = dialog(main, DispatchReportSignatureDialog.class);
        Bitmap signature = ((BitmapDrawable) ((ImageView) large.getView()
                .findViewById(R.id.iv_signature)).getDrawable()).getBitmap();
        // The large dialog must show the stored signature at its own size, 8 by 4 px, rather than
        // a scaled thumbnail.
        assertEquals(8, signature.getWidth());
        assertEquals(4, signature.getHeight());
        click(large.getView(), R.id.iv_cancel);
        assertFalse(large.isAdded());

        // once the server has no signature for DN-1, its row shows none
        server.data.find("dispatchNotes", "DispatchNumber", "DN-1").remove("SignatureBase64");
        unfold(screen);
        assertNull(((ImageView) row(search(screen, R.id.lv_report_dispatch), 0)
                .findViewById(R.id.tv_rpt_signature)).getDrawable());
    }

    // ---------------------------------------------------------------- rules

    @Test
    public void fromAfterToIsRefusedOnEachReport() {
        MainActivity main = login("admin", "admin123");
        // Each entry holds the card id, the fragment it opens and its list id; the category card
        // opens the same fragment and list as the group card.
        Object[][] reports = {
                {R.id.ll_tender, TenderReportFragment.class, R.id.lv_report_tender},
                {R.id.ll_group, GroupReportFragment.class, R.id.lv_report_group},
                {R.id.ll_category, GroupReportFragment.class, R.id.lv_report_group},
                {R.id.ll_dispatch, DispatchReportFragment.class, R.id.lv_report_dispatch}};
        for (Object[] report : reports) {
            View screen = openReport(main, (Integer) report[0], (Class<?>) report[1]);
            // From 2 Dec and to 1 Dec puts the start after the end, which every report must
            // refuse.
            pickDate(screen.findViewById(R.id.et_report_fromdate), 2026, 12, 2);
            pickDate(screen.findViewById(R.id.et_report_todate), 2026, 12, 1);
            // Clearing earlier toasts makes sure the toast read below comes from this Search
            // press.
            ShadowToast.reset();
            click(screen, R.id.btn_report_search);
            assertEquals("Please enter valid date.", ShadowToast.getTextOfLatestToast());
            // Two seconds pass before the list is checked, so rows from a request sent anyway
            // would have had time to show.
            idle(Duration.ofSeconds(2));
            assertEquals(0, ((ListView) screen.findViewById((Integer) report[2])).getAdapter().getCount());
            assertTrue("filter stays open", screen.findViewById(R.id.ll_search_filter).isShown());
            // Back returns to the report menu, so the next openReport call finds
            // SalesReportFragment and opens the next card directly.
            main.onBackPressed();
            idle();
        }
    }

    @Test
    public void counterSearchKeepsToTheStoreAndAnotherStoreResetsTheCounter() {
        MainActivity main = login("admin", "admin123");
        View screen = openReport(main, R.id.ll_tender, TenderReportFragment.class);
        pickDate(screen.findViewById(R.id.et_report_fromdate), 2026, 12, 1);
        pickDate(screen.findViewById(R.id.et_report_todate), 2026, 12, 10);
        // City Branch is chosen first, so the counter dialog below may only list that store's
        // counters.
        pickStore(main, screen, "city");

        DialogFragment counters = searchIn(main, screen, R.id.ll_counter, CounterDialog.class, R.id.et_counter, "");
        assertEquals(Arrays.asList("term", ""), tapsOnSearchBox(counters, R.id.et_counter));
        ListView found = counters.getView().findViewById(R.id.lv_counter);
        // The list has header views, so rows have arrived only once the count exceeds the header
        // count.
        await(() -> found.getAdapter().getCount() > found.getHeaderViewsCount());
        assertEquals(Arrays.asList("City Counter"), names(found, R.id.tv_counter_name));
        row(found, 0).performClick();
        idle();
        assertEquals("City Counter", text(screen, R.id.tv_report_counter));

        ListView lv = search(screen, R.id.lv_report_tender);
        // City Counter total 518.2 is 232 + 129.6 + 156.6 over 3 to 10 Dec.
        assertTenderBlock(row(lv, 0), "City Counter", "518.2",
                "03-Dec-2026|Cash|232", "03-Dec-2026|Mobile|129.6", "10-Dec-2026|Cash|156.6");

        // Another store resets the counter to ALL: both counters of Main Store come back.
        click(screen, R.id.ll_search);
        pickStore(main, screen, "main");
        assertEquals("ALL", text(screen, R.id.tv_report_counter));
        lv = search(screen, R.id.lv_report_tender);
        // Changing the store puts the counter back to ALL, so both Main Store counters come back
        // as two blocks.
        assertEquals(2, lv.getAdapter().getCount());
        // The range now runs to 10 Dec, so the first block's total differs from the 529.16 of the
        // two-day search.
        assertEquals("912.16", text(row(lv, 0), R.id.tv_adapter_tender_total));

        // The store bin resets to ALL stores: every counter; dates without sales: "No data Found.".
        click(screen, R.id.ll_search);
        click(screen, R.id.iv_report_store_delete);
        assertEquals("ALL", text(screen, R.id.tv_storename));
        lv = search(screen, R.id.lv_report_tender);
        // With the store bin pressed, no store filter applies, so all three counters come back:
        // two from Main Store and one from City Branch.
        assertEquals(3, lv.getAdapter().getCount());
        click(screen, R.id.ll_search);
        pickDate(screen.findViewById(R.id.et_report_fromdate), 2026, 12, 11);
        pickDate(screen.findViewById(R.id.et_report_todate), 2026, 12, 12);
        click(screen, R.id.btn_report_search);
        awaitToast("No data Found.");
        // lv is the list from the earlier search; a range without sales must empty it rather than
        // leave the old three blocks.
        assertEquals(0, lv.getAdapter().getCount());
    }

    @Test
    public void categoryCardOpensTheCategoryReportAndItsDrillDownKeepsTheStore() {
        MainActivity main = login("admin", "admin123");
        View screen = openReport(main, R.id.ll_category, GroupReportFragment.class);
        assertEquals("Stock Category Wise Sales Report", main.getSupportActionBar().getTitle());
        pickDate(screen.findViewById(R.id.et_report_fromdate), 2026, 12, 1);
        pickDate(screen.findViewById(R.id.et_report_todate), 2026, 12, 3);
        pickStore(main, screen, "main");

        ListView lv = search(screen, R.id.lv_report_group);
        assertGroupRows(lv,
                "Fasteners|69|297|44.16|341.16",
                "Finishes|3|135|21.6|156.6",
                "Tools & Safety|5|164|24|188");
        // Category totals are the row sums: 297 + 135 + 164 = 596, tax 44.16 + 21.6 + 24 = 89.76,
        // gross 341.16 + 156.6 + 188 = 685.76.
        assertTotals(screen, "596", "89.76", "685.76");

        row(lv, 2).findViewById(R.id.ll_report_group).performClick();
        idle();
        View items = shown(main).getView();
        assertEquals("Stock Category :", text(items, R.id.tv_report_item_group_name_title));
        assertEquals("Tools & Safety", text(items, R.id.tv_report_group_name));
        ListView stores = items.findViewById(R.id.lv_report_group);
        await(() -> stores.getAdapter().getCount() > 0);
        // Only Main Store was picked on the report, so the drill-down lists that store alone.
        assertEquals(1, stores.getAdapter().getCount());
        assertStoreItems(row(stores, 0), "Main Store",
                "Cordless Drill 18V|1|150|24|174", "Safety Gloves|4|14|0|14");
        // Tools & Safety totals: subtotal 150 + 14 = 164, tax 24 + 0 = 24, gross 174 + 14 = 188.
        assertTotals(items, "164", "24", "188");

        // Back on the report, the store field still names the store its rows and next search are for.
        main.onBackPressed();
        idle();
        assertEquals("Main Store", text(shown(main).getView(), R.id.tv_storename));
    }

    @Test
    public void dispatchReportFollowsTheCustomerFilterAndItsBin() {
        MainActivity main = login("admin", "admin123");
        View screen = openReport(main, R.id.ll_dispatch, DispatchReportFragment.class);
        pickDate(screen.findViewById(R.id.et_report_fromdate), 2026, 3, 1);
        pickDate(screen.findViewById(R.id.et_report_todate), 2026, 3, 31);
        pick(main, screen, R.id.ll_dialog_customer, CustomerDispatchReportDialog.class,
                R.id.et_customer, "bright", R.id.lv_customer);
        assertEquals("Brightside Builders", text(screen, R.id.tv_dialog_customer));
        // Brightside Builders has no dispatch notes in March, so the search ends with the no-data
        // toast and an empty list.
        click(screen, R.id.btn_report_search);
        awaitToast("No data Found.");
        ListView lv = screen.findViewById(R.id.lv_report_dispatch);
        assertEquals(0, lv.getAdapter().getCount());

        click(screen, R.id.ll_search);
        // The customer bin resets the filter to ALL, and the next search again returns DN-1.
        click(screen, R.id.iv_dialog_customer);
        assertEquals("ALL", text(screen, R.id.tv_dialog_customer));
        lv = search(screen, R.id.lv_report_dispatch);
        assertEquals("DN-1", text(row(lv, 0), R.id.tv_rpt_voucherno));
    }

    // ---------------------------------------------------------------- steps

    /** Home ⇒ report menu ⇒ the report card; returns the report's view once it is shown. */
    private static View openReport(MainActivity main, int card, Class<?> screen) {
        // The menu click is skipped when the report menu is already shown, which lets the loop
        // open one card after another.
        if (!(shown(main) instanceof SalesReportFragment)) {
            click(shown(main).getView(), R.id.ll_report);
        }
        return open(main, card, screen);
    }

    /** Presses Search and waits for the server's answer. */
    private static ListView search(View screen, int list) {
        // The list is looked up only after the search call has returned, so callers read the rows
        // it produced.
        clickAndAwaitCall(screen, R.id.btn_report_search);
        return screen.findViewById(list);
    }

    private static void pickStore(MainActivity main, View screen, String term) {
        pick(main, screen, R.id.ll_storename, StoreGroupDialog.class, R.id.et_storegroup, term,
                R.id.lv_storegroup);
    }

    private static List<String> names(ListView lv, int id) {
        List<String> l = new ArrayList<>();
        // Header views are subtracted from the count, so only data rows are read.
        for (int i = 0; i < lv.getAdapter().getCount() - lv.getHeaderViewsCount(); i++) {
            l.add(text(row(lv, i), id));
        }
        return l;
    }


    /** The texts of the cells of each table row under the view, "a|b|c". */
    private static List<String> tableRows(View v) {
        // Walks the view tree depth first, so rows come out in layout order; views that are
        // neither a TableRow nor a ViewGroup, such as separator lines, add nothing.
        List<String> out = new ArrayList<>();
        if (v instanceof TableRow) {
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < ((TableRow) v).getChildCount(); i++) {
                // Every cell of a TableRow is cast to TextView; a cell of another type fails with
                // ClassCastException.
                b.append(i == 0 ? "" : "|").append(((TextView) ((TableRow) v).getChildAt(i)).getText());
            }
            out.add(b.toString());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(tableRows(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    /** Heights (px) of the separator lines between the table's rows. */
    private static List<Integer> separators(ViewGroup table) {
        List<Integer> l = new ArrayList<>();
        // The separators are the non-TableRow children of the table's first child; their layout
        // height is read, not the measured one.
        ViewGroup t = (ViewGroup) table.getChildAt(0);
        for (int i = 0; i < t.getChildCount(); i++) {
            if (!(t.getChildAt(i) instanceof TableRow)) {
                l.add(t.getChildAt(i).getLayoutParams().height);
            }
        }
        return l;
    }

    private static void assertTenderBlock(View block, String counter, String total, String... rows) {
        // The list must be on screen and the block's inner ll_adapter_tender expanded, so hidden
        // rows cannot pass.
        assertTrue("rows shown", ((View) block.getParent()).isShown()
                && block.findViewById(R.id.ll_adapter_tender).getVisibility() == View.VISIBLE);
        assertEquals(counter, text(block, R.id.tv_adapter_tender_counter));
        assertEquals(total, text(block, R.id.tv_adapter_tender_total));
        assertEquals(Arrays.asList(rows), tableRows(block.findViewById(R.id.report_tender_adapter_value)));
    }

    private static void assertGroupRows(ListView lv, String... rows) {
        assertTrue("rows shown", lv.isShown());
        List<String> shown = new ArrayList<>();
        // Rows are read in adapter order, so the expected strings must follow the list's order as
        // well as its content.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View r = row(lv, i);
            shown.add(text(r, R.id.tv_stock_group_name) + "|" + text(r, R.id.tv_qty) + "|"
                    + text(r, R.id.tv_subtotal) + "|" + text(r, R.id.tv_tax) + "|" + text(r, R.id.tv_gross));
        }
        assertEquals(Arrays.asList(rows), shown);
    }

    private static void assertStoreItems(View block, String store, String... items) {
        // The parent list must be on screen, so a block that exists but is hidden fails.
        assertTrue("items shown", ((View) block.getParent()).isShown());
        assertEquals(store, text(block, R.id.tv_adapter_group_item_store_name));
        assertEquals(Arrays.asList(items), tableRows(block.findViewById(R.id.report_group_item_adapter_value)));
    }

    private static void assertTotals(View screen, String subtotal, String tax, String gross) {
        // Gross must be on screen; hidden totals could still hold old text.
        assertTrue("totals shown", screen.findViewById(R.id.tv_report_group_gross).isShown());
        assertEquals(subtotal, text(screen, R.id.tv_report_group_subtotal));
        assertEquals(tax, text(screen, R.id.tv_report_group_tax));
        assertEquals(gross, text(screen, R.id.tv_report_group_gross));
    }

    private static String dispatchRow(View r) {
        // Joins the seven dispatch fields: date, voucher type, customer, voucher number, sales
        // number, date-time and location.
        return text(r, R.id.tv_rpt_dispatch_date) + "|" + text(r, R.id.tv_rpt_voucher_type) + "|"
                + text(r, R.id.tv_rpt_customername) + "|" + text(r, R.id.tv_rpt_voucherno) + "|"
                + text(r, R.id.tv_rpt_salesno) + "|" + text(r, R.id.tv_rpt_datetime) + "|"
                + text(r, R.id.tv_rpt_location);
    }
}
