/*
 * Drives the dispatch-note screens through the shared AppHarness against a fake server. The tests
 * list notes by date, build new notes from customers, sales orders and hand-added lines, sign and
 * save them, edit saved ones, and print to a Bluetooth printer. A @Before step gives every test
 * granted location permissions, enabled providers and one simulated fix, and clears the static
 * printer socket that BaseApplication keeps between prints. The step helpers near the end wait on
 * each asynchronous load before the next action, and several rely on that order, such as price
 * lists arriving before a customer is picked. Printed output is captured by swapping the connected
 * socket's output stream for an in-memory Paper, which is read back as text lines and command
 * bytes.
 */
package com.alrelix.enquest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.DataSetObserver;
import android.location.Location;
import android.location.LocationManager;
import android.os.ParcelUuid;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import com.alrelix.enquest.activity.MainActivity;
import com.alrelix.enquest.dialogs.AddDispatchItemTableDialog;
import com.alrelix.enquest.dialogs.CustomerDispatchDialog;
import com.alrelix.enquest.dialogs.DigitalSignatureDialog;
import com.alrelix.enquest.dialogs.DispatchNoteDetailErrorDialog;
import com.alrelix.enquest.dialogs.DispatchSoDialog;
import com.alrelix.enquest.dialogs.DispatchVoucherTypeDialog;
import com.alrelix.enquest.dialogs.ErrorTableDialog;
import com.alrelix.enquest.dialogs.PartNoDialog;
import com.alrelix.enquest.dialogs.PrinterDialog;
import com.alrelix.enquest.fragments.DispatchOrderItemDetailFragment;
import com.alrelix.enquest.fragments.DispatchOrdersFragment;
import com.alrelix.enquest.fragments.HomeFragment;
import com.alrelix.enquest.models.PriceList;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.io.ByteArrayOutputStream;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

/** Jobs J16–J19: dispatch notes (find, create from sales orders, sign and save, edit, print). */
@RunWith(RobolectricTestRunner.class)
public class DispatchJobsTest extends AppHarness {

    /**
     * The address that discovery reports for the test printer; after a print, the kept printer is
     * compared with it.
     */
    private static final String PRINTER = "00:11:22:AA:BB:CC";
    /**
     * A service list given to a found device so the app sees its services as known; a device
     * without it has no service known.
     */
    private static final ParcelUuid[] SERIAL_PORT = {ParcelUuid.fromString("00001101-0000-1000-8000-00805F9B34FB")};

    @Before
    public void deviceWithLocation() {
        Context app = RuntimeEnvironment.getApplication();
        // Both location permissions are granted so opening dispatch does not prompt; the
        // permission test denies them again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(true); // on P+ this is the high-accuracy mode (3)
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // Saved notes are checked against this simulated fix's latitude.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(40.7128);
        here.setLongitude(-74.006);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(here);
        // the app keeps a connected printer socket in a static field; start with no printer
        BaseApplication.mSocket = null;
    }

    // ------------------------------------------------------------------ J16

    @Test
    public void searchListsTheDispatchNotesOfTheDatesAndAddOpensANewNote() {
        MainActivity main = login("admin", "admin123");
        Fragment notes = openDispatch(main);
        // The searched range holds exactly one seeded note.
        ListView list = search(notes, 2026, 3, 1, 2026, 3, 31);
        await(() -> list.getAdapter().getCount() == 1);
        // A row's text is its views' texts joined by spaces: date, number, customer and net
        // amount.
        assertEquals("15-Mar-2026 DN-1 Acme Hardware Ltd 580", rowText(list, 0));

        // The options-menu add item opens an empty note in add mode.
        shadowOf(main).clickMenuItem(R.id.menu_add_order);
        awaitScreen(main, DispatchOrderItemDetailFragment.class);
        assertEquals("Dispatch Note Detail (Add)", main.getSupportActionBar().getTitle().toString());
        // the list's location updates end with its view and start again with the next one
        LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        // While the note is shown, the list has no network location request left; going back
        // registers one again.
        assertEquals(0, shadowOf(lm).getLocationRequests(LocationManager.NETWORK_PROVIDER).size());
        main.onBackPressed();
        awaitScreen(main, DispatchOrdersFragment.class);
        assertEquals(1, shadowOf(lm).getLocationRequests(LocationManager.NETWORK_PROVIDER).size());
    }

    @Test
    public void aUserWithoutTheDispatchRightGetsNoNewNote() {
        MainActivity main = login("sales", "sales123");
        openDispatch(main);
        shadowOf(main).clickMenuItem(R.id.menu_add_order);
        // Runs a full second of app time to show that no screen opens, instead of awaiting a
        // change that never comes.
        idle(Duration.ofSeconds(1));
        assertTrue(shown(main) instanceof DispatchOrdersFragment);
    }

    // ------------------------------------------------------------------ J17

    @Test
    public void newNoteTakesTheLinesOfASalesOrderWithADiscountIsSignedSavedAndOffersToPrint() {
        MainActivity main = login("admin", "admin123");
        View note = newNote(main);
        pickCustomer(main, note, "acme");
        takeOrder(main, note, "SO-101");
        // The voucher-type row shows the order that was taken.
        assertEquals("SO-101", text(note, R.id.tv_dialog_vouchertype));
        // Each line reads part, name, unit, tax code, quantity, rate, discount %, amount and
        // order. So 60 × 12.5 = 750, and 200 × 4 = 800 less 5% = 760.
        assertEquals(List.of("BLT-100 Steel Bolt M10 PCS V16 60 12.5 0 750 SO-101",
                "NUT-200 Hex Nut M10 PCS V16 200 4 5 760 SO-101"), itemLines(note));
        // The subtotal is 750 + 760 = 1,510; tax of 16% on it is 241.6, and the total is 1,751.6.
        assertTotals(note, "1,510", "241.6", "1,751.6");

        // opened again, the dialog shows the order ticked; binding a row announces no data change
        click(note, R.id.ll_dialog_vouchertype);
        DialogFragment again = dialog(main, DispatchVoucherTypeDialog.class);
        ListView orders = again.getView().findViewById(R.id.lv_customer);
        await(() -> rowWith(orders, "SO-101") != null);
        assertTrue(((CheckBox) rowWith(orders, "SO-101").findViewById(R.id.chk_vouchertype)).isChecked());
        // A one-element array lets the anonymous observer count changes.
        int[] changes = {0};
        orders.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        // Binds the first row after the headers directly; binding must not notify the adapter's
        // observers.
        orders.getAdapter().getView(orders.getHeaderViewsCount(), null, orders);
        assertEquals(0, changes[0]);
        click(again.getView(), R.id.btn_cancel);

        // A 10% discount takes 151 off 1,510. Tax is then 16% of 1,359 = 217.44, and the total is
        // 1,359 + 217.44 = 1,576.44. The subtotal shown stays 1,510.
        setDiscountPercent(note, "10");
        assertTotals(note, "1,510", "217.44", "1,576.44");
        assertEquals("151", text(note, R.id.et_main_discount_amount));

        saveSigned(main, note);
        leaveWithoutPrint(main);

        // The new note gets the number after the seeded DN-1.
        JsonObject saved = server.data.find("dispatchNotes", "DispatchNumber", "DN-2");
        assertNotNull(saved);
        assertFalse(saved.get("SignatureBase64").getAsString().isEmpty());
        // The stored latitude is the simulated fix from the @Before step.
        assertEquals("40.7128", saved.get("Latitude").getAsString());
        click(shown(main).getView(), R.id.btn_search); // the dates default to today, the note's date
        ListView list = shown(main).getView().findViewById(R.id.lv_order);
        await(() -> list.getAdapter().getCount() == 1);
        // Only the end of the row is matched because it starts with today's date.
        assertTrue(rowText(list, 0).endsWith("DN-2 Acme Hardware Ltd 1,576.44"));
    }

    // ------------------------------------------------------------------ J18

    @Test
    public void openedNoteShowsItsLinesAndTotalsAndSavesAChangedQuantity() {
        MainActivity main = login("admin", "admin123");
        // The seeded note has 40 × 12.5 = 500, 16% tax of 80 and a total of 580, with no discount.
        View note = openNote(main, 0);
        assertEquals("Dispatch Note Detail (Edit)", main.getSupportActionBar().getTitle().toString());
        assertEquals("DN-1", text(note, R.id.tv_order_number));
        assertEquals("Acme Hardware Ltd", text(note, R.id.tv_dialog_customer));
        assertEquals(List.of("BLT-100 Steel Bolt M10 PCS V16 40 12.5 0 500 SO-101"), itemLines(note));
        assertEquals("0.0 0", text(note, R.id.et_main_discount) + " " + text(note, R.id.et_main_discount_amount));
        assertTotals(note, "500", "80", "580");
        // The picker shows day-month-year without zero padding.
        pickDate(note.findViewById(R.id.et_od_datepicker), 2026, 3, 15);
        assertEquals("15-3-2026", pickerDate(note.findViewById(R.id.et_od_datepicker)));

        // A quantity of 30 gives 30 × 12.5 = 375, tax 60 and total 435.
        editQty(main, note, 0, "30");
        assertTotals(note, "375", "60", "435");
        saveSigned(main, note);
        leaveWithoutPrint(main);
        ListView list = search(shown(main), 2026, 3, 1, 2026, 3, 31);
        // The search answer arrives later, so the test polls until the saved amount shows in the
        // first row.
        await(() -> rowText(list, 0).equals("15-Mar-2026 DN-1 Acme Hardware Ltd 435"));
    }

    // ------------------------------------------------------------------ J19

    @Test
    public void printSendsTheNoteToTheChosenBluetoothPrinterWhichIsKeptForTheNextPrint() {
        MainActivity main = login("admin", "admin123");
        View note = openNote(main, 0);
        // No printer is kept yet, so answering Yes opens the printer dialog.
        print(note);
        PrinterDialog printer = dialog(main, PrinterDialog.class);

        // Discovery reports a paired printer, and its services are set before the tap so the tap
        // connects at once.
        BluetoothDevice device = found(BluetoothDevice.BOND_BONDED);
        shadowOf(device).setUuids(SERIAL_PORT);
        ListView devices = printer.getView().findViewById(R.id.lv_device_list);
        assertEquals("Counter Printer " + PRINTER, rowText(devices, 0));
        row(devices, 0).performClick();
        // The connection is made off the main thread, so the dialog's socket is polled until it is
        // connected before output is captured.
        Paper paper = paperIn(PrinterDialog::getSocket);
        // After printing, the app returns to the notes list.
        await(() -> shown(main) instanceof DispatchOrdersFragment);

        List<String> printed = paper.lines();
        // The first seven printed lines are the header: seeded company and store, title, number,
        // date, customer and order.
        assertEquals(List.of("Alrelix Demo Traders", "Main Store", "DISPATCH NOTE", "No: DN-1", "Date: 15-03-2026",
                "Customer: Acme Hardware Ltd", "Sales order: SO-101"), printed.subList(0, 7));
        assertTrue(printed.contains("BLT-100 Steel Bolt M10"));
        assertTrue(printed.contains("40 PCS x 12.5 = 500"));
        // Any run of spaces between TOTAL and the amount is accepted.
        assertTrue(printed.stream().anyMatch(l -> l.matches("TOTAL +\\$ 580")));
        // The title must follow exactly two 3-byte commands.
        assertTrue(paper.hasCommandsBefore("DISPATCH NOTE", 0x1B, 0x21, 0x20, 0x1B, 0x61, 0x01));
        // The printer's address is kept in the database handler for the next print.
        assertEquals(PRINTER, BaseApplication.mDatabaseHandler.getUuid());

        // the next print goes straight to the kept printer
        View again = openNote(main, 0);
        print(again);
        await(() -> shown(main) instanceof DispatchOrdersFragment);
        // The kept socket still writes to the same Paper, so the note's number line appears twice.
        assertEquals(2, Collections.frequency(paper.lines(), "No: DN-1"));
    }

    @Test
    public void aPrinterWhoseServicesAreNotKnownYetFailsTheTapWithoutACrashAndAnUnpairedOnePrints() {
        // Exceptions from background threads are collected here instead of ending the run; the
        // list is copy-on-write because they arrive from other threads.
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            MainActivity main = login("admin", "admin123");
            print(openNote(main, 0));
            ListView devices = dialog(main, PrinterDialog.class).getView().findViewById(R.id.lv_device_list);
            BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
            BluetoothDevice device = found(BluetoothDevice.BOND_BONDED);
            row(devices, 0).performClick(); // paired, its services not looked up yet
            // Tapping a device whose services are not known starts discovery instead of
            // connecting.
            await(bluetooth::isDiscovering);
            // The device is now unpaired, so the next tap takes the other path.
            shadowOf(device).setBondState(BluetoothDevice.BOND_NONE);
            row(devices, 0).performClick(); // not paired, and its services do not come in the 6 s
            await(bluetooth::isDiscovering);
            // Neither failed tap may have thrown on any thread.
            assertEquals(List.of(), crashes);

            shadowOf(device).setUuids(SERIAL_PORT);
            row(devices, 0).performClick(); // not paired, its services known
            Paper paper = paperIn(PrinterDialog::getSocket);
            await(() -> shown(main) instanceof DispatchOrdersFragment);
            assertTrue(paper.lines().contains("No: DN-1"));
            assertEquals(List.of(), crashes);
        } finally {
            // Restores the earlier handler so later tests report their own crashes.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    // ------------------------------------------------------------------ rules these jobs rest on

    @Test
    public void dispatchNeedsLocationPermissionAndHighAccuracyForANewNote() {
        Context app = RuntimeEnvironment.getApplication();
        // Denies the permissions that the @Before step granted.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity main = login("admin", "admin123");
        openDispatch(main);
        // Opening dispatch asks for both location permissions, fine first.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(List.of(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
                List.of(asked.requestedPermissions));
        int denied = PackageManager.PERMISSION_DENIED;
        // Robolectric only records the request, so the denial is fed to the activity's callback
        // directly.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {denied, denied});
        awaitToast("You must allow location permission.");
        // After the toast, the app goes back to the home grid.
        await(() -> shown(main) instanceof HomeFragment);
        // the prompt above, answered past the activity, still counts as open, so Android answers
        // the next one at once with empty arrays: no answer, the list stays
        openDispatch(main);
        assertTrue(shown(main) instanceof DispatchOrdersFragment);
        main.onBackPressed();
        idle();

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // With location turned off, the add action is refused and the location settings screen is
        // started.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        openDispatch(main);
        shadowOf(main).clickMenuItem(R.id.menu_add_order);
        awaitToast("Please select HIGH ACCURACY from location setting.");
        // peekNextStartedActivity leaves the intent queued, so later checks still see it.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, lastStarted(main).getAction());
        assertTrue(shown(main) instanceof DispatchOrdersFragment);
    }

    @Test
    public void newNoteAsksForEachStepInTurn() {
        MainActivity main = login("admin", "admin123");
        openDispatch(main);
        // Opens the new note without picking a voucher type.
        View note = addNote(main, false);
        click(note, R.id.ll_dialog_customer);
        // Each tap and save names the earliest missing step: the voucher type first, then the
        // customer, then the items.
        assertEquals("Please select voucher type.", ShadowToast.getTextOfLatestToast());
        click(note, R.id.btn_save);
        assertEquals("Please select vouchertype from dropdown list.", ShadowToast.getTextOfLatestToast());

        ((Spinner) note.findViewById(R.id.sp_order_type)).setSelection(1);
        // settle lets the type's loads finish before the next tap.
        settle();
        click(note, R.id.ll_dialog_vouchertype);
        assertEquals("Please select Customer from dropdown list.", ShadowToast.getTextOfLatestToast());
        click(note, R.id.btn_save);
        assertEquals("Please add item order.", ShadowToast.getTextOfLatestToast());

        pickCustomer(main, note, "acme");
        takeOrder(main, note, "SO-101");
        EditText percent = note.findViewById(R.id.et_main_discount);
        // A 100% discount brings tax and total to 0, and save refuses that total.
        setDiscountPercent(note, "100");
        assertTotals(note, "1,510", "0", "0");
        // Focus is left on the percent box while saving.
        percent.requestFocus();
        click(note, R.id.btn_save);
        assertEquals("Cannot Continue with Less than zero Amount.", ShadowToast.getTextOfLatestToast());

        // With the discount back at 0, only the location check is left, so turning location off
        // makes save stop there.
        setDiscountPercent(note, "0");
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        click(note, R.id.btn_save);
        assertEquals("Please select HIGH ACCURACY from location setting.", ShadowToast.getTextOfLatestToast());
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, lastStarted(main).getAction());
        // Only the seeded note is on the server, so none of the refused saves stored anything.
        assertEquals(1, server.data.list("dispatchNotes").size());
    }

    @Test
    public void aLineBeyondTheStockGetsTheStockTableAndNothingIsSaved() {
        MainActivity main = login("admin", "admin123");
        View note = newNote(main);
        pickCustomer(main, note, "bright");
        takeOrder(main, note, "SO-102");
        assertEquals(List.of("PNT-300 Wall Paint White 4L PCS V16 10 45 0 450 SO-102",
                "DRL-400 Cordless Drill 18V PCS V16 8 150 10 1,080 SO-102"), itemLines(note));
        EditText percent = note.findViewById(R.id.et_main_discount);
        percent.requestFocus();
        percent.setText("10");
        click(note, R.id.btn_save); // recalculates with the new discount, then asks for the signature
        sign(main);
        // The stock table appears only after signing.
        ErrorTableDialog stock = dialog(main, ErrorTableDialog.class);
        ListView errors = stock.getView().findViewById(R.id.lv_error);
        assertEquals(1, errors.getAdapter().getCount() - errors.getHeaderViewsCount());
        // The drill line of 8 is reported with 5 against its store and godown.
        assertEquals("DRL-400 Main Store Main Godown 5", rowText(errors, 0));
        assertEquals(1, server.data.list("dispatchNotes").size());
        // Save stays disabled while the stock table is shown, and OK enables it again.
        assertFalse(note.findViewById(R.id.btn_save).isEnabled());
        click(stock.getView(), R.id.btn_ok);
        assertTrue(note.findViewById(R.id.btn_save).isEnabled());

        // Deleting the drill line leaves 450. The 10% note discount makes 405, tax 16% of that is
        // 64.8, and the total is 469.8.
        deleteItemLine(note, 1);
        assertTotals(note, "450", "64.8", "469.8");
        // Removing a line does not reopen signing.
        assertNull(dialogOrNull(main, DigitalSignatureDialog.class));
        saveSigned(main, note);
        assertNotNull(server.data.find("dispatchNotes", "DispatchNumber", "DN-2"));
    }

    @Test
    public void aLineAddedByHandAndLinkedToItsOrderLineTakesTheRestOfThatLine() {
        MainActivity main = login("admin", "admin123");
        View note = newNote(main);
        click(note, R.id.ll_dialog_customer);
        assertEquals(Arrays.asList("term", ""), tapsOnSearchBox(dialog(main, CustomerDispatchDialog.class), R.id.et_customer));
        click(dialog(main, CustomerDispatchDialog.class).getView(), R.id.iv_cancel);   // the X closes it unpicked
        pickCustomer(main, note, "acme");
        // The part is picked through the line dialog's own part search.
        View line = newLine(main, note, "blt");
        click(line, R.id.ll_dialog_partno);   // opened again, the part dialog first finds the part picked
        PartNoDialog parts = dialog(main, PartNoDialog.class);
        await(() -> rowWith(parts.getView().findViewById(R.id.lv_partno), "BLT-100") != null);
        assertEquals(Arrays.asList("term", ""), tapsOnSearchBox(parts, R.id.et_partno));
        click(parts.getView(), R.id.iv_cancel);   // the X keeps the part picked
        EditText qty = line.findViewById(R.id.et_qty);
        qty.requestFocus();
        qty.setText("60");
        line.findViewById(R.id.et_discount).requestFocus();
        // Moving focus out of the quantity box fetches the part's rate, which arrives as 12.5.
        await(() -> text(line, R.id.et_rate).equals("12.5"));

        click(line, R.id.ll_dialog_so);
        DispatchSoDialog orders = dialog(main, DispatchSoDialog.class);
        ListView orderRows = orders.getView().findViewById(R.id.lv_partno);
        // Waits until at least one row follows the headers.
        await(() -> orderRows.getAdapter().getCount() > orderRows.getHeaderViewsCount());
        assertEquals(1, orderRows.getAdapter().getCount() - orderRows.getHeaderViewsCount());
        // SO-101's bolt line shows 100 and 40. The seeded note already dispatched 40, and the 60
        // typed here takes the rest.
        assertEquals("SO-101 100 40", rowText(orderRows, 0));
        assertEquals(Arrays.asList("term", ""), tapsOnSearchBox(orders, R.id.et_partno));
        EditText soSearch = orders.getView().findViewById(R.id.et_partno);
        soSearch.setText("so-102");   // another customer's order: the search is sent and finds none
        click(orders.getView(), R.id.iv_search);
        await(() -> text(orders.getView(), R.id.tv_empty).equals("No Record Found."));
        soSearch.setText("101");
        // The keyboard's search action searches just as the search icon does.
        soSearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(() -> orderRows.getAdapter().getCount() > orderRows.getHeaderViewsCount());
        row(orderRows, 0).performClick();
        idle();
        assertEquals("SO-101", text(line, R.id.tv_dialog_so));
        click(line, R.id.btn_save);
        // 60 × 12.5 = 750, tax 120, total 870.
        assertTotals(note, "750", "120", "870");
        // The hand-typed quantity keeps its decimal form, 60.0, in the line text.
        assertEquals(List.of("BLT-100 Steel Bolt M10 PCS V16 60.0 12.5 0 750 SO-101"), itemLines(note));
        saveSigned(main, note);
        leaveWithoutPrint(main);

        // A second note for the same customer and order, in which the bolt line is already used
        // up.
        View next = addNote(main, true);
        pickCustomer(main, next, "acme");
        takeOrder(main, next, "SO-101");
        assertEquals(List.of("NUT-200 Hex Nut M10 PCS V16 200 4 5 760 SO-101"), itemLines(next));
        // Lines that were not taken are listed in a separate dialog with the reason.
        DispatchNoteDetailErrorDialog notTaken = dialog(main, DispatchNoteDetailErrorDialog.class);
        ListView rows = notTaken.getView().findViewById(R.id.lv_error);
        assertEquals("SO-101 BLT-100 Steel Bolt M10 Already fully dispatched.", rowText(rows, 0));
    }

    @Test
    public void aChangedUnitFetchesItsRateAndAUnitWithDecimalsTakesADecimalQuantity() {
        MainActivity main = login("admin", "admin123");
        View note = newNote(main);
        pickCustomer(main, note, "acme");
        View line = newLine(main, note, "blt");
        Spinner uoms = line.findViewById(R.id.sp_uom);
        uoms.setSelection(2); // BOX, a whole-number unit
        settle();
        // The rate for the newly selected unit is fetched from the server.
        await(() -> text(line, R.id.et_rate).equals("600"));

        // Switching to the cable part reloads the unit list.
        pickPartAgain(main, line, "BLT-100", "cbl", "CBL-500");
        await(() -> uoms.getCount() == 2); // MTR, with two decimals
        // The digits are typed key by key, so the field's input filter sees each character; this
        // unit lets the decimal point through.
        typeKeys(line.findViewById(R.id.et_qty), "2.5");
        assertEquals("2.5", text(line, R.id.et_qty));
        line.findViewById(R.id.et_discount).requestFocus();
        // Leaving the quantity box fetches the cable's rate of 1.2.
        await(() -> text(line, R.id.et_rate).equals("1.2"));

        // pieces come in where metres were
        pickPartAgain(main, line, "CBL-500", "blt", "BLT-100");
        // Back on the bolt, the three units return and BOX fetches 600 again.
        await(() -> uoms.getCount() == 3);
        uoms.setSelection(2);
        settle();
        await(() -> text(line, R.id.et_rate).equals("600"));
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void onACommaDecimalDeviceALineKeepsItsFractionalDiscountAndAmount() {
        MainActivity main = login("admin", "admin123");
        View note = newNote(main);
        pickCustomer(main, note, "acme");
        View line = newLine(main, note, "glv");
        EditText qty = line.findViewById(R.id.et_qty);
        qty.requestFocus();
        qty.setText("3");
        line.findViewById(R.id.et_discount).requestFocus();
        // Under the de-rDE qualifier, the line's discount and amount still read with a point.
        await(() -> text(line, R.id.et_discount).equals("2.5"));
        assertEquals("10.24", text(line, R.id.tv_amount));
        click(line, R.id.btn_save);
        await(() -> itemLines(note).size() == 1);

        // Reopened for editing, the line keeps the same fractional values once its unit is
        // selected.
        editItemLine(note, 0);
        View again = dialog(main, AddDispatchItemTableDialog.class).getView();
        await(() -> ((Spinner) again.findViewById(R.id.sp_uom)).getSelectedItemPosition() > 0);
        assertEquals("2.5 10.24", text(again, R.id.et_discount) + " " + text(again, R.id.tv_amount));
    }

    @Test
    public void aChangedDiscountAmountIsRecalculatedBeforeSigningAndGivesThePercent() {
        MainActivity main = login("admin", "admin123");
        View note = openNote(main, 0);
        EditText amount = note.findViewById(R.id.et_main_discount_amount);
        amount.requestFocus();
        // A discount amount of 58 on 500 is 11.6%. Tax is 16% of 442 = 70.72, and the total is
        // 512.72.
        amount.setText("58");
        click(note, R.id.btn_save);
        assertTotals(note, "500", "70.72", "512.72");
        assertEquals("11.6", text(note, R.id.et_main_discount));
        DigitalSignatureDialog signature = dialog(main, DigitalSignatureDialog.class);
        // An untouched signature pad is refused.
        click(signature.getView(), R.id.btn_save);
        assertEquals("Please put signature.", ShadowToast.getTextOfLatestToast());
        // Cancel closes signing and re-enables save, and the server still holds the note's old
        // 580.
        click(signature.getView(), R.id.btn_cancel);
        assertNull(dialogOrNull(main, DigitalSignatureDialog.class));
        assertTrue(note.findViewById(R.id.btn_save).isEnabled());
        assertEquals("580", server.data.find("dispatchNotes", "DispatchNumber", "DN-1").get("FNetAmount").getAsString());
    }

    @Test
    public void anExemptCustomersEditedLineStaysTaxFree() {
        MainActivity main = login("admin", "admin123");
        // The exempt customer's lines carry no tax.
        View note = exportNote(main);
        assertTotals(note, "282.55", "0", "282.55");
        // Taking 100 of the second line gives a subtotal of 260, still untaxed.
        editQty(main, note, 1, "100");
        assertTotals(note, "260", "0", "260");
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void fractionalOrderLinesAreTakenWhereTheDecimalSeparatorIsAComma() {
        MainActivity main = login("admin", "admin123");
        View note = exportNote(main);
        // The same totals as in the other export test, shown with comma separators.
        assertTotals(note, "282,55", "0", "282,55");
    }

    @Test
    public void withoutCurrenciesTheVoucherTypeAndCustomerCanStillBePicked() {
        // The server stub answers an empty currency list, so no currency can be picked.
        server.get("Dropdown/GetCurrencySelectList", c -> new JsonArray()); // the server answers no currencies
        MainActivity main = login("admin", "admin123");
        openDispatch(main);
        shadowOf(main).clickMenuItem(R.id.menu_add_order);
        View note = awaitScreen(main, DispatchOrderItemDetailFragment.class);
        Spinner types = note.findViewById(R.id.sp_order_type);
        // Only the types are awaited here, because the currency spinner never fills.
        await(() -> types.getAdapter().getCount() == 2);
        types.setSelection(1);
        settle();
        pick(main, note, R.id.ll_dialog_customer, CustomerDispatchDialog.class, R.id.et_customer, "acme",
                R.id.lv_customer);
        click(note, R.id.ll_dialog_vouchertype);
        // Picking the customer still works; only the order step asks for the currency.
        awaitToast("Please select Currency from dropdown list.");
    }

    @Test
    public void printWithoutBluetoothSaysSoAndTheNoteStaysOpen() {
        // The device reports no Bluetooth support.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        MainActivity main = login("admin", "admin123");
        View note = openNote(main, 0);
        print(note);
        idle();
        assertEquals("Bluetooth not supported!", ShadowToast.getTextOfLatestToast());
        // No printer dialog opens, and the note remains on screen.
        assertNull(dialogOrNull(main, PrinterDialog.class));
        assertTrue(shown(main) instanceof DispatchOrderItemDetailFragment);
    }

    // ------------------------------------------------------------------ steps


    private Fragment openDispatch(MainActivity main) {
        // Returns the fragment that is shown after opening.
        open(main, R.id.ll_delivery, DispatchOrdersFragment.class);
        return shown(main);
    }

    private View newNote(MainActivity main) {
        openDispatch(main);
        return addNote(main, true);
    }

    /** Opens a new note through the list's options menu, waits for its load chain, picks the voucher type. */
    private static View addNote(MainActivity main, boolean pickType) {
        shadowOf(main).clickMenuItem(R.id.menu_add_order);
        View note = awaitScreen(main, DispatchOrderItemDetailFragment.class);
        Spinner types = note.findViewById(R.id.sp_order_type);
        Spinner currencies = note.findViewById(R.id.sp_currency);
        // Waits for two voucher types and for more than one currency before anything is picked.
        await(() -> types.getAdapter().getCount() == 2 && currencies.getAdapter().getCount() > 1);
        if (pickType) {
            types.setSelection(1);
            settle();
            // A new note shows this text in place of its number until it is saved.
            assertEquals("Auto Generated Code", text(note, R.id.tv_order_number));
            // the type's price lists come in before a customer's, which would reset the price chosen
            Spinner prices = note.findViewById(R.id.sp_price);
            await(() -> prices.getAdapter().getCount() > 1);
        }
        return note;
    }

    /** A new note for the tax-exempt export customer, in euros, with the lines of SO-103. */
    private View exportNote(MainActivity main) {
        View note = newNote(main);
        pick(main, note, R.id.ll_dialog_customer, CustomerDispatchDialog.class, R.id.et_customer, "c-2001",
                R.id.lv_customer);
        Spinner prices = note.findViewById(R.id.sp_price);
        // Currency index 2 reloads the price lists; waiting for the named list at index 1 shows
        // that the new lists have arrived before one is chosen.
        await(() -> prices.getAdapter().getCount() > 1);
        ((Spinner) note.findViewById(R.id.sp_currency)).setSelection(2);
        settle();
        await(() -> ((PriceList) prices.getItemAtPosition(1)).getPriceListName().equals("Export Euro"));
        prices.setSelection(1);
        settle();
        takeOrder(main, note, "SO-103");
        return note;
    }

    /** "+" on the note, and the part searched for picked in the line dialog; the dialog's view. */
    private static View newLine(MainActivity main, View note, String part) {
        click(note, R.id.iv_add_item);
        View line = dialog(main, AddDispatchItemTableDialog.class).getView();
        // The tax list loads with the dialog, and the part is picked only after it has loaded.
        await(() -> ((Spinner) line.findViewById(R.id.sp_tax)).getAdapter().getCount() > 1);
        pick(main, line, R.id.ll_dialog_partno, PartNoDialog.class, R.id.et_partno, part, R.id.lv_partno);
        // A selected unit shows that the part's units have loaded.
        await(() -> ((Spinner) line.findViewById(R.id.sp_uom)).getSelectedItemPosition() > 0);
        return line;
    }

    private void pickCustomer(MainActivity main, View note, String term) {
        pick(main, note, R.id.ll_dialog_customer, CustomerDispatchDialog.class, R.id.et_customer, term,
                R.id.lv_customer);
        Spinner prices = note.findViewById(R.id.sp_price);
        // Index 1 is the first price list after the one at index 0.
        await(() -> prices.getAdapter().getCount() > 1);
        prices.setSelection(1);
        settle();
    }

    /** Ticks the sales order in the sales-order dialog and saves it. */
    private void takeOrder(MainActivity main, View note, String number) {
        click(note, R.id.ll_dialog_vouchertype);
        DialogFragment d = dialog(main, DispatchVoucherTypeDialog.class);
        ListView lv = d.getView().findViewById(R.id.lv_customer);
        // The order rows come from the server, so the test waits for this order's row.
        await(() -> rowWith(lv, number) != null);
        rowWith(lv, number).findViewById(R.id.chk_vouchertype).performClick();
        click(d.getView(), R.id.btn_save);
        TextView total = note.findViewById(R.id.tv_order_total);
        // A non-zero total shows that the server's recalculation of the taken lines has come back.
        await(() -> !itemLines(note).isEmpty() && !total.getText().toString().equals("0"));
    }

    private static void setDiscountPercent(View note, String percent) {
        EditText box = note.findViewById(R.id.et_main_discount);
        box.requestFocus();
        box.setText(percent);
        String before = text(note, R.id.tv_order_total);
        // Moving focus to the amount box triggers the recalculation. The wait needs the total to
        // change, so the new percent must change it.
        note.findViewById(R.id.et_main_discount_amount).requestFocus();
        await(() -> !text(note, R.id.tv_order_total).equals(before));
    }

    /** Signs with a finger stroke on the signature dialog and saves it. */
    private static void sign(MainActivity main) {
        DigitalSignatureDialog d = dialog(main, DigitalSignatureDialog.class);
        View pad = ((FrameLayout) d.getView().findViewById(R.id.fl_signature)).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        // Down, move and up at separate points draw one stroke, which makes the pad count as
        // signed.
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 30, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 80, 60, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 140, 40, 0));
        click(d.getView(), R.id.btn_save);
    }

    /** Saves the note, signs it and waits until it is saved. */
    private static void saveSigned(MainActivity main, View note) {
        click(note, R.id.btn_save);
        sign(main);
        // Waits for the success toast, after which the note is on the server.
        awaitToast("Record is Save Successfully.");
    }

    /** Answers No to printing after a save: the list of notes is shown again. */
    private static void leaveWithoutPrint(MainActivity main) {
        // The negative button is No.
        printPrompt().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        await(() -> shown(main) instanceof DispatchOrdersFragment);
    }

    /** Presses Print and answers Yes. */
    private static void print(View note) {
        click(note, R.id.btn_print);
        // The positive button is Yes.
        printPrompt().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** A printer that discovery finds, in this bond state and with no service known yet. */
    private static BluetoothDevice found(int bondState) {
        // The shadow device is named and given the bond state asked for, then announced through an
        // ACTION_FOUND broadcast.
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(PRINTER);
        shadowOf(device).setName("Counter Printer");
        shadowOf(device).setBondState(bondState);
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        idle();
        return device;
    }

    /** Searches March 2026 and opens the row-th note of the list. */
    private View openNote(MainActivity main, int rowIndex) {
        // Reuses the list if it is already shown, so a note opened after printing uses the list
        // the app returned to.
        Fragment notes = shown(main) instanceof DispatchOrdersFragment ? shown(main) : openDispatch(main);
        ListView list = search(notes, 2026, 3, 1, 2026, 3, 31);
        await(() -> list.getAdapter().getCount() > rowIndex);
        // The tap goes to the row's inner layout, not to the list row itself.
        row(list, rowIndex).findViewById(R.id.ll_adapter).performClick();
        idle();
        View note = awaitScreen(main, DispatchOrderItemDetailFragment.class);
        // The lines arrive after the screen, so the test waits for them.
        await(() -> !itemLines(note).isEmpty());
        return note;
    }

    /** Taps the pencil of the row-th line, types the quantity and saves the line dialog. */
    private static void editQty(MainActivity main, View note, int rowIndex, String qty) {
        editItemLine(note, rowIndex);
        AddDispatchItemTableDialog d = dialog(main, AddDispatchItemTableDialog.class);
        Spinner uoms = d.getView().findViewById(R.id.sp_uom);
        // Typing starts only once the line's unit is selected.
        await(() -> uoms.getSelectedItemPosition() > 0);
        ((EditText) d.getView().findViewById(R.id.et_qty)).setText(qty);
        click(d.getView(), R.id.btn_save);
    }

    /**
     * Waits (without running the app's main thread) until the socket is connected, then takes
     * its output: what the app writes to the printer lands on this paper.
     */
    private static Paper paperIn(Supplier<BluetoothSocket> socket) {
        // Uses a ten-second wall-clock deadline, and the loop sleeps 10 ms between checks.
        long deadline = System.currentTimeMillis() + 10_000;
        while (socket.get() == null || !socket.get().isConnected()) {
            assertTrue("printer not connected", System.currentTimeMillis() < deadline);
            SystemClock.sleep(10);
        }
        Paper paper = new Paper();
        // Bytes written from here on land in Paper.
        shadowOf(socket.get()).setOutputStream(paper);
        return paper;
    }

    /** The printer's paper: the bytes written to the socket's output stream. */
    private static final class Paper extends PipedOutputStream {
        /**
         * Every write goes into this buffer. Both write methods are overridden, so the pipe itself
         * is never used.
         */
        private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        /**
         * Synchronized because the app writes from its own thread while the test reads.
         */
        @Override
        public synchronized void write(int b) {
            bytes.write(b);
        }

        @Override
        public synchronized void write(byte[] b, int off, int len) {
            bytes.write(b, off, len);
        }

        /**
         * Does nothing, as there is no connected pipe to flush.
         */
        @Override
        public void flush() {
        }

        /** The printed text lines, ESC commands (3 bytes each) left out. */
        synchronized List<String> lines() {
            byte[] all = bytes.toByteArray();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            // Each 0x1B and the two bytes after it are skipped; for example, 1B 61 01 'N' 'o'
            // yields "No".
            for (int i = 0; i < all.length; i++) {
                if (all[i] == 0x1B) {
                    i += 2;
                } else {
                    text.write(all[i]);
                }
            }
            // The remaining bytes are decoded as UTF-8 and split on newlines; split drops trailing
            // empty strings.
            return List.of(new String(text.toByteArray(), StandardCharsets.UTF_8).split("\n"));
        }

        /** Whether the line's text was sent right after exactly these command bytes. */
        synchronized boolean hasCommandsBefore(String line, int... commands) {
            // Each int is narrowed to a byte, so values above 0x7F wrap to match the stored bytes.
            byte[] c = new byte[commands.length];
            for (int i = 0; i < c.length; i++) {
                c[i] = (byte) commands[i];
            }
            byte[] want = concat(c, line.getBytes(StandardCharsets.UTF_8));
            byte[] all = bytes.toByteArray();
            // Slides the pattern over the buffer one position at a time, copying a window at each
            // position.
            for (int i = 0; i + want.length <= all.length; i++) {
                if (Arrays.equals(Arrays.copyOfRange(all, i, i + want.length), want)) {
                    return true;
                }
            }
            return false;
        }

        private static byte[] concat(byte[] a, byte[] b) {
            byte[] r = Arrays.copyOf(a, a.length + b.length);
            System.arraycopy(b, 0, r, a.length, b.length);
            return r;
        }
    }

    /** Waits for the "Print / Do you want to print?" prompt. */
    private static AlertDialog printPrompt() {
        await(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // Both the title and the message must match, so other alert dialogs do not end the
            // wait.
            return d != null && d.isShowing() && "Print".equals(String.valueOf(shadowOf(d).getTitle()))
                    && "Do you want to print?".equals(String.valueOf(shadowOf(d).getMessage()));
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Waits for the totals the server computed: subtotal, tax and total. */
    private static void assertTotals(View note, String subtotal, String tax, String total) {
        String expected = subtotal + " " + tax + " " + total;
        // If the wait times out, assertEquals reports the expected and actual totals instead of a
        // bare timeout.
        try {
            await(() -> totals(note).equals(expected));
        } catch (AssertionError timedOut) {
            assertEquals(expected, totals(note));
        }
    }

    private static String totals(View note) {
        return text(note, R.id.tv_order_subtotal) + " " + text(note, R.id.tv_order_tax) + " "
                + text(note, R.id.tv_order_total);
    }

    /** The activity the app started last. */
    private static Intent lastStarted(MainActivity main) {
        // peekNextStartedActivity leaves the intent queued.
        return shadowOf(main).peekNextStartedActivity();
    }

    private static String rowText(ListView list, int position) {
        return String.join(" ", texts(row(list, position)));
    }
}
