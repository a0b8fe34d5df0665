// Stands in for the app's remote sales server (test stand-in only; not part of the app).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Inquiries: price lists, stock items with their picture, ledger inquiry and
 * my outstanding. Ledgers, their bills and payments, and account groups are in seed.json.
 */
final class Inquiries {
    private Inquiries() {
    }

    static void register(StubServer s) {
        Data d = s.data;
        s.get("PriceListSearch/PriceListPopupSearchList", c -> priceLists(d, c));
        s.get("Sales/PriceList/GetPriceListWiseItemSummary", c -> priceListSummary(d, c));
        s.post("Popup/StockItemSearch/StockItemInquiryPopupSearchList", c -> Sales.items(d, c));
        s.get("Inventory/StockItem/GetStockItemInquiry", c -> itemInquiry(d, c));
        s.get("Inventory/StockItem/GetStockItemImage", c -> itemImage(d, c));
        s.get("Popup/LedgerSearch/LedgerInquiryPopupSearchList", c -> ledgers(d, 0, c.str("SearchTerm")));
        s.get("Account/Ledger/GetLedgerInquiry", c -> ledgerInquiry(d, c));
        s.get("Popup/AccountGroupSearch/MyOutstandingPopupSearchList", c -> groups(d, c.str("SearchTerm")));
        s.get("Account/Ledger/GetMyOutstanding", c -> outstanding(d, c));
    }

    // ---- shared helpers (also used by Approvals and Reports) ----

    /** True when the term is empty or the text holds it, ignoring case. */
    static boolean has(String text, String term) {
        if (term == null || term.trim().isEmpty()) {
            return true;
        }
        return text != null && text.toLowerCase(Locale.ROOT).contains(term.trim().toLowerCase(Locale.ROOT));
    }

    /** Start of the local day holding the date (seconds). */
    static long day(long secs) {
        ZoneId z = ZoneId.systemDefault();
        return Instant.ofEpochSecond(secs).atZone(z).toLocalDate().atStartOfDay(z).toEpochSecond();
    }

    static BigDecimal money(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP);
    }

    /** Dr for a debit (positive) balance, Cr for a credit (negative) one. */
    static String drCr(BigDecimal signed) {
        return signed.signum() < 0 ? "Cr" : "Dr";
    }

    /** The name field of the record of list whose code field equals code, or "". */
    static String name(Data d, String list, String codeField, String code, String nameField) {
        JsonObject o = d.find(list, codeField, code);
        String n = o == null ? null : Data.text(o, nameField);
        return n == null ? "" : n;
    }

    // ---- price lists ----

    private static Object priceLists(Data d, Call c) {
        JsonArray out = new JsonArray();
        for (JsonObject p : Data.objs(d.list("priceLists"))) {
            if (!has(Data.text(p, "PriceListName"), c.str("SearchTerm"))) {
                continue;
            }
            JsonObject cur = d.find("currencies", "CurrencyCode", Data.text(p, "CurrencyCode"));
            JsonObject o = new JsonObject();
            o.addProperty("PriceListCode", Data.code(p, "PriceListCode"));
            o.addProperty("PriceListName", Data.text(p, "PriceListName"));
            o.addProperty("EffectiveFromDate", String.valueOf(Data.secs(p, "EffectiveFromDate")));
            o.addProperty("EffectiveFromTime", Data.text(p, "EffectiveFromTime"));
            o.addProperty("CurrencyCode", Data.code(p, "CurrencyCode"));
            o.addProperty("CurrencySymbol", cur == null ? "" : Data.text(cur, "CurrencySymbol"));
            o.addProperty("CurrencyDescription", cur == null ? "" : Data.text(cur, "CurrencyDescription"));
            out.add(o);
        }
        return out;
    }

    private static Object priceListSummary(Data d, Call c) throws Refusal {
        JsonObject p = d.find("priceLists", "PriceListCode", String.valueOf(c.integer("PriceListCode")));
        if (p == null) {
            throw new Refusal("Price list not found.");
        }
        List<JsonObject> rows = Data.objs(p, "Items");
        rows.sort(Comparator.comparing((JsonObject r) -> partNo(d, r))
                .thenComparing(r -> Data.code(r, "UOMCode"))
                .thenComparing(r -> Data.num(r, "UpToQty")));
        JsonArray list = new JsonArray();
        int n = 0;
        for (JsonObject r : rows) {
            JsonObject item = d.find("items", "ItemCode", Data.text(r, "ItemCode"));
            JsonObject o = new JsonObject();
            o.addProperty("RowNo", ++n);
            o.addProperty("PartNo", item == null ? "" : Data.text(item, "PartNo"));
            o.addProperty("ItemName", item == null ? "" : Data.text(item, "ItemName"));
            o.addProperty("ItemCode", Data.code(r, "ItemCode"));
            o.addProperty("UOMCode", Data.code(r, "UOMCode"));
            o.addProperty("UOMName", name(d, "uoms", "UOMCode", Data.text(r, "UOMCode"), "UOMName"));
            o.addProperty("Rate", Data.num(r, "Rate"));
            o.addProperty("UpToQty", Data.num(r, "UpToQty"));
            list.add(o);
        }
        JsonObject o = new JsonObject();
        o.addProperty("IsUsePriceListMatrix", Data.flag(p, "IsUsePriceListMatrix"));
        o.add("PriceListSummaryDetailList", list);
        return o;
    }

    private static String partNo(Data d, JsonObject row) {
        JsonObject item = d.find("items", "ItemCode", Data.text(row, "ItemCode"));
        String s = item == null ? null : Data.text(item, "PartNo");
        return s == null ? "" : s;
    }

    // ---- item inquiry ----

    private static JsonObject item(Data d, Call c) throws Refusal {
        JsonObject i = d.find("items", "ItemCode", String.valueOf(c.integer("ItemCode")));
        if (i == null) {
            throw new Refusal("Stock item not found.");
        }
        return i;
    }

    private static Object itemInquiry(Data d, Call c) throws Refusal {
        JsonObject i = item(d, c);
        String store = c.str("StoreCode");
        if (store == null || store.isEmpty() || c.integer("StoreCode") == 0) {
            store = Data.text(c.user(), "StoreCode");
        }
        BigDecimal available = Dispatch.currentStock(d, Data.text(i, "ItemCode"), String.valueOf(Data.num(store).intValue()));
        JsonObject o = new JsonObject();
        o.addProperty("PartNo", Data.text(i, "PartNo"));
        o.addProperty("ItemName", Data.text(i, "ItemName"));
        o.addProperty("ItemCode", Data.code(i, "ItemCode"));
        o.addProperty("UOMCode", Data.code(i, "UOMCode"));
        o.addProperty("UOMName", name(d, "uoms", "UOMCode", Data.text(i, "UOMCode"), "UOMName"));
        o.addProperty("TaxTypeCode", Data.code(i, "TaxCode"));
        o.addProperty("TaxTypeName", name(d, "taxes", "TaxCode", Data.text(i, "TaxCode"), "TaxName"));
        o.addProperty("ItemDescription", Data.text(i, "ItemDescription"));
        o.addProperty("StockGroupCode", Data.code(i, "StockGroupCode"));
        o.addProperty("StockGroupName", name(d, "stockGroups", "StockGroupCode", Data.text(i, "StockGroupCode"), "StockGroupName"));
        o.addProperty("StockCategoryCode", Data.code(i, "StockCategoryCode"));
        o.addProperty("StockCategoryName", name(d, "stockCategories", "StockCategoryCode", Data.text(i, "StockCategoryCode"), "StockCategoryName"));
        o.addProperty("DefaultPrice", Data.num(i, "DefaultPrice"));
        o.addProperty("AvailableStock", available);
        return o;
    }

    private static Object itemImage(Data d, Call c) throws Refusal {
        JsonObject i = item(d, c);
        String image = Data.text(i, "Image");
        if (image == null || image.isEmpty()) {
            throw new Refusal("No picture is available for item " + Data.text(i, "PartNo") + ".");
        }
        JsonObject o = new JsonObject();
        o.addProperty("StockItemImageBase64String", image);
        return o;
    }

    // ---- ledgers and account groups (also for the ageing summary) ----

    /** Ledgers of the group (0 = any) whose name or account no. holds the term. */
    static JsonArray ledgers(Data d, int group, String term) {
        JsonArray out = new JsonArray();
        for (JsonObject l : Data.objs(d.list("ledgers"))) {
            if (group != 0 && Data.code(l, "AcGroupCode") != group) {
                continue;
            }
            if (!has(Data.text(l, "LedgerName"), term) && !has(Data.text(l, "AccountNo"), term)) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("LedgerCode", Data.code(l, "LedgerCode"));
            o.addProperty("LedgerName", Data.text(l, "LedgerName"));
            o.addProperty("AccountNo", Data.text(l, "AccountNo"));
            o.addProperty("AcGroupName", groupName(d, l));
            o.addProperty("IsActiveText", "Active");
            out.add(o);
        }
        return out;
    }

    static String groupName(Data d, JsonObject ledger) {
        return name(d, "accountGroups", "AcGroupCode", Data.text(ledger, "AcGroupCode"), "AcGroupName");
    }

    /** Account groups whose name holds the term. */
    static JsonArray groups(Data d, String term) {
        JsonArray out = new JsonArray();
        for (JsonObject g : Data.objs(d.list("accountGroups"))) {
            if (has(Data.text(g, "AcGroupName"), term)) {
                JsonObject o = new JsonObject();
                o.addProperty("AcGroupCode", Data.code(g, "AcGroupCode"));
                o.addProperty("AcGroupName", Data.text(g, "AcGroupName"));
                out.add(o);
            }
        }
        return out;
    }

    /** Sign of a bill: +1 for a debit bill (the default), -1 for a credit bill. */
    static BigDecimal sign(JsonObject bill) {
        return "Cr".equalsIgnoreCase(Data.text(bill, "DrCr")) ? BigDecimal.ONE.negate() : BigDecimal.ONE;
    }

    /** What was paid against the bill up to the end of the day asOn (0 = ever), unsigned. */
    static BigDecimal paid(JsonObject bill, long asOn) {
        BigDecimal p = BigDecimal.ZERO;
        for (JsonObject pay : Data.objs(bill, "Payments")) {
            if (Sales.inDays(Data.secs(pay, "Date"), 0, asOn)) {
                p = p.add(Data.num(pay, "Amount"));
            }
        }
        return p;
    }

    /** One posting of a ledger: date, type, number and signed amount (debit positive). */
    private static final class Posting {
        final long date;
        final String type;
        final String no;
        final BigDecimal amount;

        Posting(long date, String type, String no, BigDecimal amount) {
            this.date = date;
            this.type = type;
            this.no = no;
            this.amount = amount;
        }
    }

    /** Each bill posts its amount on its date; each payment posts the opposite on its date. */
    private static List<Posting> postings(JsonObject ledger) {
        List<Posting> l = new ArrayList<>();
        for (JsonObject b : Data.objs(ledger, "Bills")) {
            BigDecimal sign = sign(b);
            l.add(new Posting(Data.secs(b, "BillDate"), Data.text(b, "VoucherTransType"), Data.text(b, "BillName"),
                    Data.num(b, "Amount").multiply(sign)));
            for (JsonObject p : Data.objs(b, "Payments")) {
                l.add(new Posting(Data.secs(p, "Date"), Data.text(p, "VoucherTransType"), Data.text(p, "VoucherNo"),
                        Data.num(p, "Amount").multiply(sign).negate()));
            }
        }
        l.sort(Comparator.comparingLong((Posting p) -> p.date).thenComparing(p -> p.no == null ? "" : p.no));
        return l;
    }

    private static JsonObject ledgerRow(long date, String type, String no, BigDecimal signed, BigDecimal running) {
        JsonObject o = new JsonObject();
        o.addProperty("VoucherDate", String.valueOf(date));
        o.addProperty("VoucherTransType", type);
        o.addProperty("VoucherNo", no);
        o.addProperty("DebitAmount", money(signed.signum() > 0 ? signed : BigDecimal.ZERO));
        o.addProperty("DebitCrDrCode", "Dr");
        o.addProperty("CreditAmount", money(signed.signum() < 0 ? signed.negate() : BigDecimal.ZERO));
        o.addProperty("CreditCrDrCode", "Cr");
        o.addProperty("RunningBalance", money(running.abs()));
        o.addProperty("RunningBalanceCrDrCode", drCr(running));
        return o;
    }

    /**
     * The ledger's postings from..to with a running balance, led by an opening-balance row (the
     * balance before From); no rows when nothing was posted in the range. Balance = closing.
     */
    private static Object ledgerInquiry(Data d, Call c) throws Refusal {
        JsonObject l = d.find("ledgers", "LedgerCode", String.valueOf(c.integer("LedgerCode")));
        if (l == null) {
            throw new Refusal("Please select ledger.");
        }
        long from = c.seconds("FromDate");
        long to = c.seconds("ToDate");
        BigDecimal opening = Data.num(l, "OpeningBalance");
        List<Posting> in = new ArrayList<>();
        for (Posting p : postings(l)) {
            if (from > 0 && p.date < from) {
                opening = opening.add(p.amount);
            } else if (Sales.inDays(p.date, from, to)) {
                in.add(p);
            }
        }
        JsonArray rows = new JsonArray();
        BigDecimal running = opening;
        if (!in.isEmpty()) {
            rows.add(ledgerRow(from > 0 ? from : in.get(0).date, "Opening Balance", "", opening, running));
            for (Posting p : in) {
                running = running.add(p.amount);
                rows.add(ledgerRow(p.date, p.type, p.no, p.amount, running));
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("Balance", money(running.abs()));
        o.addProperty("BalanceCrDrCode", drCr(running));
        o.add("LedgerInquiryDetailList", rows);
        return o;
    }

    /** The ledger serves the salesman: no salesman asked, or the ledger has none, or it is his. */
    static boolean forSalesMan(JsonObject ledger, String salesMan) {
        String own = Data.text(ledger, "SalesManCode");
        return salesMan == null || salesMan.trim().isEmpty() || own == null || own.isEmpty()
                || Data.num(own).compareTo(Data.num(salesMan)) == 0;
    }

    /** Open bills (dated up to AsOnDate, balance not nil) of the group's ledgers. */
    private static Object outstanding(Data d, Call c) {
        int group = c.integer("AcGroupCode");
        long asOn = c.seconds("AsOnDate");
        JsonArray out = new JsonArray();
        for (JsonObject l : Data.objs(d.list("ledgers"))) {
            if ((group != 0 && Data.code(l, "AcGroupCode") != group) || !forSalesMan(l, c.str("SalesManCode"))) {
                continue;
            }
            for (JsonObject b : Data.objs(l, "Bills")) {
                BigDecimal amount = Data.num(b, "Amount");
                BigDecimal paid = paid(b, asOn);
                BigDecimal balance = amount.subtract(paid);
                if (!Sales.inDays(Data.secs(b, "BillDate"), 0, asOn) || balance.signum() == 0) {
                    continue;
                }
                String code = sign(b).signum() < 0 ? "Cr" : "Dr";
                String other = code.equals("Dr") ? "Cr" : "Dr";
                JsonObject o = new JsonObject();
                o.addProperty("LedgerCode", Data.code(l, "LedgerCode"));
                o.addProperty("LedgerName", Data.text(l, "LedgerName"));
                o.addProperty("BillName", Data.text(b, "BillName"));
                o.addProperty("BillDate", String.valueOf(Data.secs(b, "BillDate")));
                o.addProperty("DueDate", String.valueOf(Data.secs(b, "DueDate")));
                o.addProperty("Amount", money(amount));
                o.addProperty("AmountCrDrCode", code);
                o.addProperty("Paid", money(paid));
                o.addProperty("PaidCrDrCode", other);
                o.addProperty("Balance", money(balance.abs()));
                o.addProperty("BalanceCrDrCode", balance.signum() < 0 ? other : code);
                out.add(o);
            }
        }
        return out;
    }
}
