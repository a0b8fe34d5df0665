/*
 * Drives the price list, item inquiry, ledger inquiry and outstanding-bills screens end to end
 * under Robolectric: each test logs in, opens a screen from its home card and picks an entry from
 * that screen's search dialog. The tests check only rendered views and toasts, never internal
 * fields. Results come from the test server after a delay, so the tests wait for view conditions
 * such as a row count or a filled text. Some tests change server.data between two requests, to
 * show that a screen follows the server's current answer rather than rows it already holds.
 */
package com.alrelix.enquest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import com.alrelix.enquest.activity.MainActivity;
import com.alrelix.enquest.dialogs.ItemInquiryImageDialog;
import com.alrelix.enquest.dialogs.ItemInquiryPartNoDialog;
import com.alrelix.enquest.dialogs.LedgerInquiryDialog;
import com.alrelix.enquest.dialogs.MyOutstandingDialog;
import com.alrelix.enquest.dialogs.PriceListDialog;
import com.alrelix.enquest.fragments.ItemInquiryFragment;
import com.alrelix.enquest.fragments.LedgerInquiryFragment;
import com.alrelix.enquest.fragments.MyOutstandingFragment;
import com.alrelix.enquest.fragments.PriceListFragment;
import com.google.gson.JsonObject;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import server.Data;

/** Jobs J8–J11: price list, item inquiry with picture, ledger inquiry and my outstanding. */
@RunWith(RobolectricTestRunner.class)
public class InquiryJobsTest extends AppHarness {

    // ---- J8 ----

    @Test
    public void priceListShowsItsHeaderAndRowsWithTheUpToQtyColumnOfAMatrixList() {
        MainActivity main = login("admin", "admin123");
        View screen = open(main, R.id.ll_price, PriceListFragment.class);

        // The dialog is searched with a partial, lower-case term, so finding the list must need
        // neither its full name nor matching case.
        DialogFragment lists = searchIn(main, screen, R.id.ll_dialog_pricelist, PriceListDialog.class,
                R.id.et_pricelist, "whole");
        // Pins the pair of values the harness records for this dialog's search box, the typed term
        // and then an empty value; every search dialog in these tests must give the same pair.
        assertEquals(Arrays.asList("term", ""), tapsOnSearchBox(lists, R.id.et_pricelist));
        // Tapping a result fills the screen's header and asks for that list's rows, which arrive
        // later, hence the wait on the row count that follows.
        tapRow(lists.getView().findViewById(R.id.lv_pricelist), "Wholesale Matrix");
        ListView rows = screen.findViewById(R.id.lv_pricelist);
        // Six rows are expected for the matrix list; waiting on the count instead of a fixed delay
        // keeps the test independent of how long the answer takes.
        await(() -> rows.getAdapter().getCount() == 6);

        assertEquals("Wholesale Matrix", text(screen, R.id.tv_dialog_pricelist));
        assertEquals("01-Feb-2026 08:00", text(screen, R.id.tv_pricelist_date));
        assertEquals("US Dollar($)", text(screen, R.id.tv_pricelist_currency));
        assertTrue(rows.isShown());
        // The header's up-to-qty column is visible only because a matrix list was picked; the next
        // test shows it hidden again for a plain list.
        assertTrue(screen.findViewById(R.id.ll_pricelist_header).findViewById(R.id.ll_UpToQty).isShown());
        View first = row(rows, 0);
        assertEquals("1", text(first, R.id.tv_pricelist_rowno));
        assertEquals("BLT-100", text(first, R.id.tv_pricelist_partno));
        assertEquals("Steel Bolt M10", text(first, R.id.tv_pricelist_itemname));
        assertEquals("Pieces", text(first, R.id.tv_pricelist_uom));
        assertEquals("11.5", text(first, R.id.tv_pricelist_price));
        // Rows 0 and 1 carry different up-to-qty values, 50 and 500, so the column holds a limit
        // per row, not one value for the whole list.
        assertEquals("50", text(first, R.id.tv_UpToQty));
        assertEquals("500", text(row(rows, 1), R.id.tv_UpToQty));
    }

    /** Picking a plain list after a matrix one takes the up-to-qty column away again, header and rows. */
    @Test
    public void plainPriceListAfterAMatrixListHasNoUpToQtyColumn() {
        MainActivity main = login("admin", "admin123");
        View screen = open(main, R.id.ll_price, PriceListFragment.class);
        ListView rows = screen.findViewById(R.id.lv_pricelist);
        // The header's up-to-qty view is looked up once and reused, so this same view instance
        // must go from shown to hidden as the picked list changes.
        View upToQty = screen.findViewById(R.id.ll_pricelist_header).findViewById(R.id.ll_UpToQty);
        // pick does the search and the row tap in one step; the term alone is enough to find the
        // matrix list.
        pick(main, screen, R.id.ll_dialog_pricelist, PriceListDialog.class, R.id.et_pricelist, "matrix",
                R.id.lv_pricelist);
        await(() -> rows.getAdapter().getCount() == 6);
        assertTrue(upToQty.isShown());

        pick(main, screen, R.id.ll_dialog_pricelist, PriceListDialog.class, R.id.et_pricelist, "retail",
                R.id.lv_pricelist);
        // The count going from 6 to 7 marks the plain list's rows having replaced the matrix rows.
        await(() -> rows.getAdapter().getCount() == 7);

        assertEquals("Standard Retail", text(screen, R.id.tv_dialog_pricelist));
        assertEquals("01-Jan-2026 00:00", text(screen, R.id.tv_pricelist_date));
        assertFalse(upToQty.isShown());
        // The row-level check is needed besides the header check: a row layout that still showed
        // its own up-to-qty column would fail here even with the header hidden.
        assertEquals(View.GONE, row(rows, 0).findViewById(R.id.ll_UpToQty).getVisibility());
        // The first row now has the plain list's price, 12.5, against 11.5 for the same position
        // in the matrix list.
        assertEquals("12.5", text(row(rows, 0), R.id.tv_pricelist_price));
        assertEquals("Box of 50", text(row(rows, 1), R.id.tv_pricelist_uom));
        assertEquals("600", text(row(rows, 1), R.id.tv_pricelist_price));

        // A list gone from the server since the search is refused: no other list's rows stay
        // under its name.
        ListView found = searchIn(main, screen, R.id.ll_dialog_pricelist, PriceListDialog.class, R.id.et_pricelist,
                "matrix").getView().findViewById(R.id.lv_pricelist);
        // The search answer must be in before the list is removed from the server, or there would
        // be no row to tap; header views are left out of the count.
        await(() -> found.getAdapter().getCount() > found.getHeaderViewsCount());
        // Removing the list from the server's data only after the search means the tap asks for a
        // list the server no longer has.
        server.data.list("priceLists").remove(server.data.find("priceLists", "PriceListName", "Wholesale Matrix"));
        tapRow(found, "Wholesale Matrix");
        // The expected toast ends in a newline, as the server's refusal text does, so the text is
        // compared exactly as it is shown.
        awaitToast("Price list not found.\n");
        // The header keeps the tapped name while the row count drops to zero, so the seven rows of
        // the earlier plain list are not left under the refused list's name.
        assertEquals("Wholesale Matrix", text(screen, R.id.tv_dialog_pricelist));
        assertEquals(0, rows.getAdapter().getCount());
    }

    // ---- J9 ----

    @Test
    public void itemInquiryShowsDetailsStockAndPicture() {
        MainActivity main = login("admin", "admin123");
        View screen = open(main, R.id.ll_item, ItemInquiryFragment.class);

        // The lower-case term "blt" finds part BLT-100, so the part search does not depend on
        // case.
        DialogFragment items = searchIn(main, screen, R.id.ll_ii_partno, ItemInquiryPartNoDialog.class,
                R.id.et_partno, "blt");
        // Same term-then-empty pair as the price list dialog.
        assertEquals(Arrays.asList("term", ""), tapsOnSearchBox(items, R.id.et_partno));
        tapRow(items.getView().findViewById(R.id.lv_partno), "BLT-100");
        // The wait covers the detail panel and the stock text together, so the field assertions
        // below never run against a panel that is only half filled.
        await(() -> screen.findViewById(R.id.ll_ii_detail).isShown()
                && !text(screen, R.id.tv_ii_current_stock).isEmpty());

        assertEquals("BLT-100", text(screen, R.id.tv_ii_partno));
        assertEquals("Steel Bolt M10", text(screen, R.id.tv_ii_itemname));
        assertEquals("Zinc-plated steel hex bolt, M10 x 50 mm", text(screen, R.id.tv_ii_item_description));
        assertEquals("Hardware", text(screen, R.id.tv_ii_group));
        assertEquals("Fasteners", text(screen, R.id.tv_ii_category));
        assertEquals("Pieces", text(screen, R.id.tv_ii_uom));
        assertEquals("VAT 16%", text(screen, R.id.tv_ii_tax_type));
        assertEquals("12.5", text(screen, R.id.tv_ii_retail_price));
        assertEquals("500", text(screen, R.id.tv_ii_current_stock));

        // Tapping the image area opens the picture dialog; the picture is set on it afterwards, so
        // the test waits until the ImageView holds a BitmapDrawable.
        click(screen, R.id.ll_ii_image);
        ItemInquiryImageDialog picture = dialog(main, ItemInquiryImageDialog.class);
        ImageView image = picture.getView().findViewById(R.id.iv_preview_image);
        await(() -> image.getDrawable() instanceof BitmapDrawable);
        // Checking the bitmap's width as well as the drawable type shows that decoded picture
        // data, not only some drawable, reached the view.
        assertEquals(4, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        // With a picture the dialog stays added; compare the no-picture test, where the dialog is
        // gone.
        assertTrue(picture.isAdded());
    }

    /** An item without a picture: the server's message is shown and the picture dialog closes. */
    @Test
    public void itemWithoutPictureShowsTheServersMessageAndClosesTheDialog() {
        MainActivity main = login("admin", "admin123");
        View screen = open(main, R.id.ll_item, ItemInquiryFragment.class);
        // "nut" finds NUT-200, the item that has no picture, as the toast below names it.
        pickItem(main, screen, "nut");
        // A stock of 1000 marks this item's details as loaded before the picture is asked for.
        await(() -> text(screen, R.id.tv_ii_current_stock).equals("1000"));

        click(screen, R.id.ll_ii_image);
        // The server's message is shown unchanged, trailing newline included.
        awaitToast("No picture is available for item NUT-200.\n");
        // A null result means the picture dialog was dismissed rather than left open without an
        // image.
        assertNull(dialogOrNull(main, ItemInquiryImageDialog.class));
    }

    // ---- J10 ----

    @Test
    public void ledgerInquiryShowsBalanceCardAndRunningBalances() {
        MainActivity main = login("admin", "admin123");
        View screen = open(main, R.id.ll_ledger, LedgerInquiryFragment.class);
        // pickDate takes a 1-based month: the month chosen here is the one named in the first
        // row's date.
        pickDate(screen.findViewById(R.id.et_datepicker), 2026, 4, 1);
        pickDate(screen.findViewById(R.id.et_to_datepicker), 2026, 9, 30);
        // The ledger is found by a lower-case partial term, like the other inquiries' dialogs.
        DialogFragment ledgers = searchIn(main, screen, R.id.ll_ledger_inquiry, LedgerInquiryDialog.class,
                R.id.et_ledger, "acme");
        assertEquals(Arrays.asList("term", ""), tapsOnSearchBox(ledgers, R.id.et_ledger));
        tapRow(ledgers.getView().findViewById(R.id.lv_ledger), "Acme Hardware Ltd");
        // The picked name shows on the screen at once, with no wait, before any search is made.
        assertEquals("Acme Hardware Ltd", text(screen, R.id.tv_ledger_inquiry));

        // Five rows are expected: one opening-balance row for the time before From, then four
        // postings inside the range.
        click(screen, R.id.btn_search);
        ListView rows = screen.findViewById(R.id.lv_ledger);
        await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 5);

        // With postings in the range both the balance card and the table are shown; in the
        // empty-range test the card stays and the table goes.
        assertTrue(screen.findViewById(R.id.card_view).isShown());
        assertTrue(rows.isShown());
        assertEquals("Acme Hardware Ltd", text(screen, R.id.tv_ledger_inquiry_ledgername));
        // The card's balance is the closing balance of the range and equals the last row's running
        // balance.
        assertEquals("1,000 Dr", text(screen, R.id.tv_ledger_inquiry_balance));
        // opening balance before From, then each posting with its running balance
        assertLedgerRow(row(rows, 0), "01-Apr-2026", "Opening Balance", "2,331.6", "0", "2,331.6 Dr");
        // Worked through: opening 2,331.6 Dr less a 1,000 receipt gives 1,331.6 Dr; a receipt of
        // 1,331.6 brings it to 0 Dr; a 1,500 invoice makes 1,500 Dr; a 500 receipt leaves 1,000
        // Dr, the card's figure.
        assertLedgerRow(row(rows, 1), "10-Apr-2026", "Receipt", "0", "1,000", "1,331.6 Dr");
        assertEquals("RCP-501", text(row(rows, 1), R.id.tv_ledgerlist_vno));
        // A zero balance still carries the Dr suffix.
        assertLedgerRow(row(rows, 2), "15-May-2026", "Receipt", "0", "1,331.6", "0 Dr");
        assertLedgerRow(row(rows, 3), "20-Jul-2026", "Sales Invoice", "1,500", "0", "1,500 Dr");
        assertLedgerRow(row(rows, 4), "01-Sep-2026", "Receipt", "0", "500", "1,000 Dr");
    }

    /** No ledger: "Please select ledger."; From after To: "Please enter valid date."; empty range: card + toast. */
    @Test
    public void ledgerInquiryChecksAndEmptyRange() {
        MainActivity main = login("admin", "admin123");
        View screen = open(main, R.id.ll_ledger, LedgerInquiryFragment.class);

        // The toast is read straight after the click, with no wait: the missing-ledger check
        // answers before any request is made.
        click(screen, R.id.btn_search);
        assertEquals("Please select ledger.", ShadowToast.getTextOfLatestToast());

        pick(main, screen, R.id.ll_ledger_inquiry, LedgerInquiryDialog.class, R.id.et_ledger, "brightside",
                R.id.lv_ledger);
        pickDate(screen.findViewById(R.id.et_datepicker), 2026, 5, 2);
        pickDate(screen.findViewById(R.id.et_to_datepicker), 2026, 5, 1);
        // A From date one day after To is refused on the spot, again without waiting for the
        // server.
        click(screen, R.id.btn_search);
        assertEquals("Please enter valid date.", ShadowToast.getTextOfLatestToast());

        // nothing posted in August: the card still shows the balance carried in (1,774.8 billed
        // in June less 774.8 received in July), the table is hidden
        pickDate(screen.findViewById(R.id.et_datepicker), 2026, 8, 1);
        pickDate(screen.findViewById(R.id.et_to_datepicker), 2026, 8, 31);
        click(screen, R.id.btn_search);
        awaitToast("No Data is exists.");
        // The card is filled even though no rows came back; only the horizontal scroll view
        // holding the table is set to GONE.
        assertTrue(screen.findViewById(R.id.card_view).isShown());
        assertEquals("Brightside Builders", text(screen, R.id.tv_ledger_inquiry_ledgername));
        assertEquals("1,000 Dr", text(screen, R.id.tv_ledger_inquiry_balance));
        assertEquals(View.GONE, screen.findViewById(R.id.hscrollView).getVisibility());
    }

    // ---- J11 ----

    @Test
    public void myOutstandingShowsOpenBillsOfTheGroupAsOnTheDate() {
        MainActivity main = login("admin", "admin123");
        View screen = open(main, R.id.ll_outstanding, MyOutstandingFragment.class);
        // The as-on date decides which bills count as open: payments dated after it are ignored,
        // so INV-1012 still shows as unpaid.
        pickDate(screen.findViewById(R.id.et_datepicker), 2026, 8, 31);
        DialogFragment groups = searchIn(main, screen, R.id.ll_myoutstanding, MyOutstandingDialog.class,
                R.id.et_account, "trade");
        // Same term-then-empty pair as the other inquiry dialogs.
        assertEquals(Arrays.asList("term", ""), tapsOnSearchBox(groups, R.id.et_account));
        tapRow(groups.getView().findViewById(R.id.lv_myoutstanding), "Trade Debtors");
        assertEquals("Trade Debtors", text(screen, R.id.tv_myoutstanding));

        click(screen, R.id.btn_search);
        ListView rows = screen.findViewById(R.id.lv_myoutstanding);
        // Two rows come back for the group, because bills paid in full by the as-on date are left
        // out.
        await(() -> rows.getAdapter().getCount() == 2);
        assertTrue(rows.isShown());

        // INV-1001 was paid off in May; INV-1012 is still unpaid on 31 Aug (paid 1 Sep);
        // INV-1005 was part-paid in July; later bills are dated after it
        View r = row(rows, 0);
        assertEquals("Acme Hardware Ltd", text(r, R.id.tv_myoutstanding_ledger_name));
        assertEquals("INV-1012", text(r, R.id.tv_myoutstanding_billname));
        // An unpaid bill shows 0 Cr paid and its full amount as the balance.
        assertEquals("0 Cr", text(r, R.id.tv_myoutstanding_paid));
        assertEquals("1,500 Dr", text(r, R.id.tv_myoutstanding_balance));
        r = row(rows, 1);
        assertEquals("Brightside Builders", text(r, R.id.tv_myoutstanding_ledger_name));
        assertEquals("INV-1005", text(r, R.id.tv_myoutstanding_billname));
        assertEquals("22-Jun-2026", text(r, R.id.tv_myoutstanding_billdate));
        assertEquals("22-Jul-2026", text(r, R.id.tv_myoutstanding_duedate));
        // Worked: 1,774.8 Dr billed less 774.8 Cr paid leaves 1,000 Dr, the same balance the
        // ledger inquiry carried into its empty range.
        assertEquals("1,774.8 Dr", text(r, R.id.tv_myoutstanding_amount));
        assertEquals("774.8 Cr", text(r, R.id.tv_myoutstanding_paid));
        assertEquals("1,000 Dr", text(r, R.id.tv_myoutstanding_balance));

        // once the server has no dates for INV-1005, its row shows none
        JsonObject bill = Data.objs(server.data.find("ledgers", "LedgerName", "Brightside Builders"), "Bills").get(0);
        bill.remove("BillDate");
        bill.remove("DueDate");
        // The search is repeated with clickAndAwaitCall, so the rows read below belong to the
        // second answer, not the first.
        unfold(screen);
        clickAndAwaitCall(screen, R.id.btn_search);
        assertEquals("INV-1005", text(row(rows, 1), R.id.tv_myoutstanding_billname));
        // Missing dates come out as empty texts, not as the dates from the first answer.
        assertEquals("", text(row(rows, 1), R.id.tv_myoutstanding_billdate));
        assertEquals("", text(row(rows, 1), R.id.tv_myoutstanding_duedate));
    }

    /** A salesman sees only the bills of his own ledgers; a credit bill shows its balance as Cr. */
    @Test
    public void myOutstandingKeepsToTheSalesmansLedgers() {
        // A salesman login limits the answer to that salesman's own ledgers, so the same group
        // gives different rows than for the admin user.
        MainActivity main = login("sales", "sales123");
        View screen = open(main, R.id.ll_outstanding, MyOutstandingFragment.class);
        // This as-on date is later in the year than the admin test's, so bills open at that point
        // are listed.
        pickDate(screen.findViewById(R.id.et_datepicker), 2026, 11, 30);
        pick(main, screen, R.id.ll_myoutstanding, MyOutstandingDialog.class, R.id.et_account, "trade",
                R.id.lv_myoutstanding);

        click(screen, R.id.btn_search);
        ListView rows = screen.findViewById(R.id.lv_myoutstanding);
        await(() -> rows.getAdapter().getCount() == 2);

        // Both rows belong to the same one ledger of this salesman; no other ledger's bills show
        // up.
        for (int i = 0; i < 2; i++) {
            assertEquals("Delta Paint Centre", text(row(rows, i), R.id.tv_myoutstanding_ledger_name));
        }
        assertEquals("626.4 Dr", text(row(rows, 0), R.id.tv_myoutstanding_balance));
        // A credit note keeps its Cr side: amount and balance both read 120 Cr, not a negative Dr
        // figure.
        assertEquals("CN-301", text(row(rows, 1), R.id.tv_myoutstanding_billname));
        assertEquals("120 Cr", text(row(rows, 1), R.id.tv_myoutstanding_amount));
        assertEquals("120 Cr", text(row(rows, 1), R.id.tv_myoutstanding_balance));
    }

    /** No group: "Please select Account Group."; a group without open bills: "No data Found.". */
    @Test
    public void myOutstandingChecksAndEmptyAnswer() {
        MainActivity main = login("admin", "admin123");
        View screen = open(main, R.id.ll_outstanding, MyOutstandingFragment.class);

        // Read without waiting: the check for a missing group runs before any request.
        click(screen, R.id.btn_search);
        assertEquals("Please select Account Group.", ShadowToast.getTextOfLatestToast());

        // At this early as-on date the group has no open bills, so the search comes back empty.
        pickDate(screen.findViewById(R.id.et_datepicker), 2026, 1, 31);
        pick(main, screen, R.id.ll_myoutstanding, MyOutstandingDialog.class, R.id.et_account, "trade",
                R.id.lv_myoutstanding);
        click(screen, R.id.btn_search);
        awaitToast("No data Found.");
        // After the empty answer the table area is hidden, not left showing earlier rows.
        assertEquals(View.GONE, screen.findViewById(R.id.hscrollView).getVisibility());
    }

    // ---- steps ----

    private static void assertLedgerRow(View r, String date, String type, String debit, String credit, String balance) {
        // Compares the five text columns of one ledger row in order; the voucher number is not
        // among them and is checked on its own where it matters.
        assertEquals(date, text(r, R.id.tv_ledgerlist_date));
        assertEquals(type, text(r, R.id.tv_ledgerlist_vtype));
        assertEquals(debit, text(r, R.id.tv_ledgerlist_debit));
        assertEquals(credit, text(r, R.id.tv_ledgerlist_credit));
        assertEquals(balance, text(r, R.id.tv_ledgerlist_balance));
    }

    /**
     * Shortcut for the item screen's part-number dialog, taking only the search term.
     */
    private static void pickItem(MainActivity main, View screen, String term) {
        pick(main, screen, R.id.ll_ii_partno, ItemInquiryPartNoDialog.class, R.id.et_partno, term, R.id.lv_partno);
    }
}
