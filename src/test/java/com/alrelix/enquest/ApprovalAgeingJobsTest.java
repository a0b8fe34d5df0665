/*
 * Drives the approval and ageing inquiry screens end to end through the shared AppHarness. Each
 * test logs in, opens a screen from the home grid, sets dates or filters, presses search and waits
 * for the fake server's answer before reading the resulting views. Approval tests read voucher
 * numbers back from the drawn list rows, and check both the list and the server's stored records
 * after an approval. Ageing tests edit the day-range buckets in their editable table, then read
 * the title, value and total tables the search builds. The helpers at the end reach into view
 * hierarchies by child index, so they depend on the screens' layout order.
 */
package com.alrelix.enquest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import com.alrelix.enquest.activity.MainActivity;
import com.alrelix.enquest.fragments.AgeInquiryFragment;
import com.alrelix.enquest.fragments.ApprovalFragment;
import com.alrelix.enquest.fragments.HomeFragment;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs under Robolectric, so views, dialogs and toasts are inspected in-process through its
 * shadows.
 */
@RunWith(RobolectricTestRunner.class)
public class ApprovalAgeingJobsTest extends AppHarness {

    // ---- J12 approval ----

    @Test
    public void j12SearchListsPendingAndApprovingRemovesTheRow() {
        MainActivity main = login("admin", "admin123");
        View screen = openApprovals(main, 2026, 11, 1, 2026, 12, 31);
        // Four vouchers are pending in the range, and the list order is not checked, so it is
        // sorted before comparing.
        assertEquals(Arrays.asList("CN-302", "RV-901", "RV-902", "SO-105"), sorted(voucherNos(screen)));

        approve(screen, "CN-302");   // its voucher type asks no remark
        // The row disappears only after the server answers the approval, so the test polls instead
        // of checking at once.
        await(() -> !voucherNos(screen).contains("CN-302"));
        assertEquals(3, voucherNos(screen).size());

        // The search panel is folded after a search and must be unfolded before its button can be
        // pressed. The fresh search then shows the removal came from the server and not only from
        // the adapter.
        unfold(screen);
        clickAndAwaitCall(screen, R.id.btn_approval_search);   // the server no longer lists it
        assertEquals(Arrays.asList("RV-901", "RV-902", "SO-105"), sorted(voucherNos(screen)));
    }

    @Test
    public void j12RemarkIsAskedAndRequiredPerVoucherType() {
        MainActivity main = login("admin", "admin123");
        View screen = openApprovals(main, 2026, 11, 1, 2026, 12, 31);

        // required: a blank remark is refused on the dialog; with text it approves
        approve(screen, "RV-901");
        // After the confirmation, the remark dialog is the latest dialog shown.
        Dialog remark = ShadowDialog.getLatestDialog();
        EditText et = remark.findViewById(R.id.et_dialog_remark);
        // Spaces alone count as blank: the error is set on the field and the dialog stays open.
        et.setText("   ");
        remark.findViewById(R.id.save).performClick();
        assertEquals("Please enter remark.", String.valueOf(et.getError()));
        assertTrue(remark.isShowing());
        et.setText("checked with client");
        remark.findViewById(R.id.save).performClick();
        await(() -> !voucherNos(screen).contains("RV-901"));
        // The server record is found by TransCode, the numeric part of the voucher number, and
        // holds the typed remark.
        assertEquals("checked with client",
                server.data.find("approvals", "TransCode", "901").get("ApprovalComment").getAsString());

        // asked but not required: a blank remark approves
        approve(screen, "SO-105");
        // This voucher's type shows the dialog but accepts an empty remark, so saving at once
        // approves it and leaves the other two.
        ShadowDialog.getLatestDialog().findViewById(R.id.save).performClick();
        await(() -> sorted(voucherNos(screen)).equals(Arrays.asList("CN-302", "RV-902")));
    }

    @Test
    public void j12VoucherTypeFilterAndDateRange() {
        MainActivity main = login("admin", "admin123");
        View screen = openApprovals(main, 2026, 11, 1, 2026, 12, 31);

        unfold(screen);
        // Surrounding spaces and upper case in the typed term still find the receipt type.
        DialogFragment types = searchIn(main, screen, R.id.ll_approval, DialogFragment.class, R.id.et_vouchertype,
                " RECEIPT ");
        assertEquals(Arrays.asList("term", ""), tapsOnSearchBox(types, R.id.et_vouchertype));
        tapRow(types.getView().findViewById(R.id.lv_vouchertype), "Receipt Voucher");
        assertEquals("Receipt Voucher", text(screen, R.id.tv_approval_vouchertype));
        click(screen, R.id.btn_approval_search);
        await(() -> sorted(voucherNos(screen)).equals(Arrays.asList("RV-901", "RV-902")));

        // back to ALL; from after to is refused; one day (from = to) lists that day's only
        unfold(screen);
        // The delete icon resets the type filter to ALL.
        click(screen, R.id.iv_approval_delete);
        assertEquals("ALL", text(screen, R.id.tv_approval_vouchertype));
        pickDate(screen.findViewById(R.id.et_approval_fromdate), 2026, 12, 6);
        // A from date one day after the to date is refused with a toast, and no search is made.
        pickDate(screen.findViewById(R.id.et_approval_todate), 2026, 12, 5);
        click(screen, R.id.btn_approval_search);
        assertEquals("Please enter valid date.", ShadowToast.getTextOfLatestToast());
        // With from equal to to, the single day is accepted and only the voucher dated that day is
        // listed.
        pickDate(screen.findViewById(R.id.et_approval_fromdate), 2026, 12, 5);
        click(screen, R.id.btn_approval_search);
        await(() -> voucherNos(screen).equals(Arrays.asList("RV-901")));
    }

    @Test
    public void j12ServerRefusalKeepsTheRow() {
        MainActivity main = login("admin", "admin123");
        // A one-day range in which only CN-302 is pending.
        View screen = openApprovals(main, 2026, 12, 10, 2026, 12, 10);
        // Marking the record approved directly in the server data makes the server refuse the
        // app's approval request.
        server.data.find("approvals", "TransCode", "302").addProperty("IsApproved", true);   // approved elsewhere
        approve(screen, "CN-302");
        await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("This transaction is not pending approval."));
        // On that refusal the row stays in the list.
        assertEquals(Arrays.asList("CN-302"), voucherNos(screen));
    }

    @Test
    public void j12UserWhoApprovesNothingGetsNoData() {
        MainActivity main = login("sales", "sales123");
        View screen = openApprovalScreen(main);
        pickDate(screen.findViewById(R.id.et_approval_fromdate), 2026, 1, 1);
        pickDate(screen.findViewById(R.id.et_approval_todate), 2026, 12, 31);
        // The sales user approves no voucher types, so even a full-year range gives the no-data
        // toast and the table's scroll container stays hidden.
        click(screen, R.id.btn_approval_search);
        awaitToast("No data Found.");
        assertEquals(View.GONE, screen.findViewById(R.id.hscrollView).getVisibility());
    }

    // ---- J13 ageing inquiry ----

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void j13AgeingSummaryOfAGroupWithAChangedRange() {
        MainActivity main = login("admin", "admin123");
        View screen = openAgeing(main);
        // The expected figures below are computed as of this as-on date.
        pickDate(screen.findViewById(R.id.et_asondate_picker), 2026, 12, 15);
        click(screen, R.id.ll_account_group);
        assertEquals(Arrays.asList("term", ""), tapsOnSearchBox(dialog(main, DialogFragment.class), R.id.et_account_group));
        click(dialog(main, DialogFragment.class).getView(), R.id.iv_cancel);   // the X closes it unpicked
        chooseGroup(main, screen, "trade", "Trade Debtors");

        setBucketTo(screen, 1, "45");   // 31-60 becomes 31-45, the next one 46-90
        // bucketFroms reads each row's first column. Each from is the previous to plus one, so a
        // to of 45 makes the third range start at 46.
        assertEquals(Arrays.asList("0", "31", "46", "91"), bucketFroms(screen));

        click(screen, R.id.btn_age_search);
        // A filled total row means the search answer has been drawn.
        await(() -> !tableRows(screen, R.id.ll_age_table_item_total).isEmpty());
        // The headers follow the edited ranges, so 31-45 and 46-90 show the search used them.
        assertEquals(Arrays.asList("Group Name", "Ledger Name", "0-30 Days", "31-45 Days", "46-90 Days",
                "91+ Days", "Total Amount"), titles(screen));
        // Each ledger row's buckets add up to its total. For the first row, 580 + 0 + 800 + 1,000
        // = 2,380 Dr. A credit subtracts, so for the third row −120 + 626.4 = 506.4 Dr.
        List<List<String>> rows = tableRows(screen, R.id.ll_age_table_item_value);
        assertEquals(Arrays.asList("Trade Debtors", "Acme Hardware Ltd", "580 Dr", "0 Dr", "800 Dr", "1,000 Dr",
                "2,380 Dr"), rows.get(0));
        assertEquals(Arrays.asList("Trade Debtors", "Brightside Builders", "0 Dr", "450 Dr", "0 Dr", "1,000 Dr",
                "1,450 Dr"), rows.get(1));
        assertEquals(Arrays.asList("Trade Debtors", "Delta Paint Centre", "120 Cr", "626.4 Dr", "0 Dr", "0 Dr",
                "506.4 Dr"), rows.get(2));
        assertEquals(3, rows.size());
        // Each column of the total row sums the ledgers, with credits subtracted. For 0-30 that is
        // 580 + 0 − 120 = 460 Dr, and overall 2,380 + 1,450 + 506.4 = 4,336.4 Dr.
        assertEquals(Arrays.asList("", "Total", "460 Dr", "1,076.4 Dr", "800 Dr", "2,000 Dr", "4,336.4 Dr"),
                tableRows(screen, R.id.ll_age_table_item_total).get(0));

        // laid out on the phone's screen, each row is one line high, the total row last
        View root = main.getWindow().getDecorView();
        // The decor view is measured and laid out at exactly the display's pixel size, 360 by 640
        // dp at xhdpi, so every row gets a real height and position.
        int w = root.getResources().getDisplayMetrics().widthPixels;
        int h = root.getResources().getDisplayMetrics().heightPixels;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        List<View> shown = new ArrayList<>();
        // Value rows are gathered before total rows, so the position check also shows the total
        // table sits below the values.
        for (int box : new int[] {R.id.ll_age_table_item_value, R.id.ll_age_table_item_total}) {
            TableLayout t = (TableLayout) ((ViewGroup) screen.findViewById(box)).getChildAt(0);
            for (int i = 0; i < t.getChildCount(); i++) {
                shown.add(t.getChildAt(i));
            }
        }
        int[] at = new int[2];
        int lastBottom = 0;
        for (View row : shown) {
            row.getLocationInWindow(at);
            // A height between 20 and 100 pixels means one line of text; a wrapped or collapsed
            // row falls outside that range.
            assertTrue("row height " + row.getHeight(), row.getHeight() > 20 && row.getHeight() < 100);
            // Rows may touch, but none may start above the bottom of the row before it.
            assertTrue("row below the one before", at[1] >= lastBottom);
            lastBottom = at[1] + row.getHeight();
        }
    }

    @Test
    public void j13LedgerNeedsAGroupAndNarrowsTheSummary() {
        MainActivity main = login("admin", "admin123");
        View screen = openAgeing(main);
        pickDate(screen.findViewById(R.id.et_asondate_picker), 2026, 12, 15);

        // Without a group, the ledger tap only shows a toast and opens no dialog.
        click(screen, R.id.ll_age_ledger_inquiry);
        assertEquals("Please select Account Group.", ShadowToast.getTextOfLatestToast());
        assertNull(dialogOrNull(main, DialogFragment.class));

        chooseGroup(main, screen, "", "Trade Debtors");   // an empty term lists every group
        DialogFragment ledgers = searchIn(main, screen, R.id.ll_age_ledger_inquiry, DialogFragment.class,
                R.id.et_ledger, "");
        assertEquals(Arrays.asList("term", ""), tapsOnSearchBox(ledgers, R.id.et_ledger));
        tapRow(ledgers.getView().findViewById(R.id.lv_ledger), "Brightside Builders");
        assertEquals("Brightside Builders", text(screen, R.id.tv_age_ledger_inquiry));

        click(screen, R.id.btn_age_search);   // default ranges 0-30, 31-60, 61-90, 91+
        await(() -> !tableRows(screen, R.id.ll_age_table_item_total).isEmpty());
        // The ledger filter leaves only that ledger's row, and the default ranges move its 450
        // into 31-60: 450 + 1,000 = 1,450.
        assertEquals(Arrays.asList(Arrays.asList("Trade Debtors", "Brightside Builders", "0 Dr", "450 Dr",
                "0 Dr", "1,000 Dr", "1,450 Dr")), tableRows(screen, R.id.ll_age_table_item_value));

        // clearing the group clears the ledger too
        unfold(screen);
        // Clearing the group also resets the ledger text to the placeholder.
        click(screen, R.id.iv_age_delete);
        assertEquals("-----Select-----", text(screen, R.id.tv_age_ledger_inquiry));
    }

    @Test
    public void j13BucketEditorRejectsBadBoundsAndKeepsOneRange() {
        MainActivity main = login("admin", "admin123");
        View screen = openAgeing(main);
        // a rejected "to" is not taken: the editor is rebuilt with the ranges as they were
        setBucketTo(screen, 1, "20");   // below its own "from" (31)
        // The editor was rebuilt, so the field is fetched again and shows the old 60.
        assertEquals("60", bucketTo(screen, 1).getText().toString());
        setBucketTo(screen, 0, "60");   // not below the next bucket's "to" (60)
        assertEquals("30", bucketTo(screen, 0).getText().toString());
        // All four default ranges are unchanged after both refusals.
        assertEquals(Arrays.asList("0", "31", "61", "91"), bucketFroms(screen));
        setBucketTo(screen, 3, "120");  // closing the open range adds a new open one after it
        assertEquals(Arrays.asList("0", "31", "61", "91", "121"), bucketFroms(screen));
        // The new open range shows 0 as its to.
        assertEquals("0", bucketTo(screen, 4).getText().toString());

        // Six deletes are made against five ranges; the final one is refused, so one range
        // remains.
        for (int i = 0; i < 6; i++) {
            deleteBucket(screen, 0);
        }
        assertEquals(Arrays.asList("121"), bucketFroms(screen));   // one range always remains
    }

    @Test
    public void j13UserWithoutTheRightStaysOnTheHomeGrid() {
        MainActivity main = login("sales", "sales123");
        // The right is checked through a server call, so the test waits for that call before
        // checking that the home grid stays.
        clickAndAwaitCall(shown(main).getView(), R.id.ll_ageing_inquiry);
        assertTrue(shown(main) instanceof HomeFragment);
    }

    // ---- steps ----

    private View openApprovalScreen(MainActivity main) {
        return open(main, R.id.ll_approval, ApprovalFragment.class);
    }

    /**
     * Picks both dates, searches and waits until at least one voucher row is drawn; a range with
     * no pending voucher would time out here.
     */
    private View openApprovals(MainActivity main, int y1, int m1, int d1, int y2, int m2, int d2) {
        View screen = openApprovalScreen(main);
        pickDate(screen.findViewById(R.id.et_approval_fromdate), y1, m1, d1);
        pickDate(screen.findViewById(R.id.et_approval_todate), y2, m2, d2);
        click(screen, R.id.btn_approval_search);
        await(() -> !voucherNos(screen).isEmpty());
        return screen;
    }

    /** Taps the row's approve button and answers Yes to the confirmation. */
    private void approve(View screen, String voucherNo) {
        // Pending work is run first so the list holds its latest rows.
        idle();
        // The row is looked up among the drawn children by voucher number, so it must be on
        // screen.
        View row = rowWith((ListView) screen.findViewById(R.id.lv_approval), voucherNo);
        assertNotNull("no row " + voucherNo, row);
        row.findViewById(R.id.ll_approval_image).performClick();
        idle();
        // The confirmation text must match the app's message exactly for the confirmation to be
        // answered.
        confirm("are you sure you want to approved this transaction?");
    }

    private View openAgeing(MainActivity main) {
        return open(main, R.id.ll_ageing_inquiry, AgeInquiryFragment.class);
    }

    /**
     * Opens the group dialog from its row, searches the term, taps the named group and checks that
     * it became the screen's group.
     */
    private void chooseGroup(MainActivity main, View screen, String term, String group) {
        pick(main, screen, R.id.ll_account_group, DialogFragment.class, R.id.et_account_group, term,
                R.id.lv_account_group, group);
        assertEquals(group, text(screen, R.id.tv_account_group));
    }

    /** Types a bucket's "to" days and presses Done on the keyboard. */
    private void setBucketTo(View screen, int bucket, String days) {
        EditText to = bucketTo(screen, bucket);
        to.requestFocus();
        to.setText(days);
        // The editor acts on the Done action, not on the text change, so the ranges are read only
        // after this and the idle.
        to.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
    }

    /**
     * Each bucket row holds from at child 0, to at child 1 and a delete control at child 2.
     */
    private EditText bucketTo(View screen, int bucket) {
        return (EditText) bucketRow(screen, bucket).getChildAt(1);
    }

    private void deleteBucket(View screen, int bucket) {
        bucketRow(screen, bucket).getChildAt(2).performClick();
        idle();
    }

    private TableRow bucketRow(View screen, int bucket) {
        // The bucket table is the first child of its box; an index past the last row yields null.
        ViewGroup box = screen.findViewById(R.id.ll_age_table_value);
        return (TableRow) ((TableLayout) box.getChildAt(0)).getChildAt(bucket);
    }

    private List<String> bucketFroms(View screen) {
        List<String> l = new ArrayList<>();
        TableLayout t = (TableLayout) ((ViewGroup) screen.findViewById(R.id.ll_age_table_value)).getChildAt(0);
        for (int i = 0; i < t.getChildCount(); i++) {
            l.add(((TextView) ((TableRow) t.getChildAt(i)).getChildAt(0)).getText().toString());
        }
        return l;
    }

    private List<String> titles(View screen) {
        return texts(screen.findViewById(R.id.ll_age_table_item_title));
    }

    private List<String> voucherNos(View screen) {
        List<String> l = new ArrayList<>();
        ListView lv = screen.findViewById(R.id.lv_approval);
        // While the list's scroll container is not shown there are no rows to read, so an empty
        // list is returned without running pending work.
        if (!screen.findViewById(R.id.hscrollView).isShown()) {
            return l;
        }
        // Pending work runs and the list is laid out so its child views exist; only rows that fit
        // on screen are read.
        idle();
        layOut(lv);
        for (int i = 0; i < lv.getChildCount(); i++) {
            l.add(text(lv.getChildAt(i), R.id.tv_approval_voucherno));
        }
        return l;
    }

    private static List<String> sorted(List<String> l) {
        List<String> s = new ArrayList<>(l);
        // A null comparator sorts by natural String order, and the copy leaves the caller's list
        // untouched.
        s.sort(null);
        return s;
    }
}
