// Stands in for the app's remote sales server (test stand-in only; not part of the app).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.math.BigDecimal;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Dispatch notes: grid, detail, the customer's open sales orders and their
 * lines, calculation with a voucher discount, save with the stock check, and the printout.
 * A sales-order line is identified by MapRefNo = its SalesOrderDetailCode; its dispatched
 * quantity is the sum of the Qty of the lines of non-cancelled notes carrying that MapRefNo.
 * An item's stock in a store is its OpeningStock there less what was sold or dispatched
 * (currentStock), in the item's unit.
 */
final class Dispatch {
    private static final int WIDTH = 32;

    private Dispatch() {
    }

    static void register(StubServer s) {
        Data d = s.data;
        s.post("Sales/DispatchNote/GetDispatchNoteGrid", c -> Sales.grid(d, c, "dispatchNotes", "DispatchCode",
                "DispatchDate", "DispatchNumber", "DispatchNoteDetailList", "Qty"));
        s.post("Sales/DispatchNote/GetDispatchNoteDetail", c -> detail(d, c));
        s.post("Popup/SalesOrderSearch/DispatchSalesOrderPopupSearchList", c -> openOrders(d, c));
        s.post("Sales/DispatchNote/GetDispatchNoteDetailForSalesOrders", c -> orderLines(d, c));
        s.post("Popup/SalesOrderSearch/DispatchDetailSalesOrderPopupSearchList", c -> itemOrders(d, c));
        s.post("Sales/DispatchNote/CalculateAllRow", c -> Sales.allRows(c.body()));
        s.post("Sales/DispatchNote/SaveDispatchNote", c -> save(d, c));
        s.get("Common/PrintTransaction", c -> print(d, c));
    }

    private static JsonObject detail(Data d, Call c) throws Refusal {
        int code = c.integer("DispatchCode");
        if (code == 0) {
            JsonObject t = Sales.template(d, c.user(), 3);
            t.addProperty("Mode", "");
            t.addProperty("TransactionType", 17);
            t.addProperty("RefDispatchReturnCode", 0);
            t.addProperty("AcceptDiscountOnAmount", false);
            t.addProperty("MapRefNo", "");
            t.addProperty("SalesOrderCode", 0);
            t.addProperty("SalesOrderNumber", "");
            t.addProperty("SealNo", "");
            t.addProperty("SealNo2", "");
            t.addProperty("WBSlipNo", "");
            t.addProperty("VehicleId", 0);
            return t;
        }
        return note(d, code).deepCopy();
    }

    private static JsonObject note(Data d, int code) throws Refusal {
        JsonObject o = d.find("dispatchNotes", "DispatchCode", String.valueOf(code));
        if (o == null) {
            throw new Refusal("Dispatch note " + code + " does not exist.");
        }
        return o;
    }

    /** The customer's approved, open sales orders in the currency (and store) with quantity left. */
    private static JsonArray openOrders(Data d, Call c) {
        String term = c.str("SearchTerm");
        JsonArray out = new JsonArray();
        for (JsonElement e : d.list("salesOrders")) {
            JsonObject o = e.getAsJsonObject();
            if (!open(o) || o.get("CustomerCode").getAsInt() != c.integer("CustomerCode")
                    || (c.integer("CurrencyCode") != 0 && c.integer("CurrencyCode") != o.get("ForeignCurrencyCode").getAsInt())
                    || (c.integer("StoreCode") != 0 && c.integer("StoreCode") != o.get("StoreCode").getAsInt())
                    || !Inquiries.has(Data.text(o, "SalesOrderNumber"), term)) {
                continue;
            }
            boolean left = false;
            for (JsonElement l : o.getAsJsonArray("SalesOrderDetailList")) {
                left |= pending(d, l.getAsJsonObject(), 0).signum() > 0;
            }
            if (left) {
                JsonObject r = new JsonObject();
                r.add("SalesOrderCode", o.get("SalesOrderCode"));
                r.add("SalesOrderNumber", o.get("SalesOrderNumber"));
                out.add(r);
            }
        }
        return out;
    }

    /** The lines of the chosen orders with the quantity left; lines that can't be taken as errors. */
    private static JsonObject orderLines(Data d, Call c) {
        JsonArray codes = Data.array(c.body(), "SalesOrderList");
        JsonArray lines = new JsonArray();
        JsonArray errors = new JsonArray();
        int currency = 0;
        for (JsonElement code : codes) {
            JsonObject o = d.find("salesOrders", "SalesOrderCode", String.valueOf(Data.num(code.getAsString()).intValue()));
            if (o == null) {
                errors.add(error("", "", "", "Sales order " + code.getAsString() + " does not exist."));
                continue;
            }
            for (JsonElement e : o.getAsJsonArray("SalesOrderDetailList")) {
                JsonObject l = e.getAsJsonObject();
                BigDecimal left = pending(d, l, 0);
                String why = o.get("IsCancelled").getAsBoolean() ? "The sales order is cancelled."
                        : !o.get("IsApproved").getAsBoolean() ? "The sales order is not approved."
                        : left.signum() <= 0 ? "Already fully dispatched." : null;
                if (why != null) {
                    errors.add(error(Data.text(o, "SalesOrderNumber"), Data.text(l, "PartNo"), Data.text(l, "ItemName"), why));
                    continue;
                }
                currency = currency == 0 ? o.get("ForeignCurrencyCode").getAsInt() : currency;
                JsonObject r = new JsonObject();
                r.add("CoCode", o.get("CoCode"));
                r.addProperty("DispatchCode", 0);
                r.addProperty("DispatchDetailCode", 0);
                r.addProperty("iLineNo", lines.size() + 1);
                r.add("SalesOrderCode", o.get("SalesOrderCode"));
                r.add("SalesOrderNumber", o.get("SalesOrderNumber"));
                r.addProperty("MapRefNo", Data.text(l, "SalesOrderDetailCode"));
                for (String k : new String[] {"PartNo", "ItemCode", "ItemName", "UOMCode", "UOMSymbol", "SoRateType",
                        "TaxShortCode", "TaxCode", "TaxRate", "FRate", "LineDiscountPercent"}) {
                    r.add(k, l.get(k));
                }
                r.addProperty("Qty", left);
                lines.add(r);
            }
        }
        JsonObject out = new JsonObject();
        out.addProperty("ForeignCurrencyCode", currency);
        out.add("DispatchNoteDetailList", lines);
        out.add("DispatchNoteDetailErrorList", errors);
        return out;
    }

    /** Open lines of approved orders holding the item (for the customer and currency when given). */
    private static JsonArray itemOrders(Data d, Call c) {
        String term = c.str("SearchTerm");
        JsonArray out = new JsonArray();
        for (JsonElement e : d.list("salesOrders")) {
            JsonObject o = e.getAsJsonObject();
            if (!open(o) || (c.integer("CustomerCode") != 0 && c.integer("CustomerCode") != o.get("CustomerCode").getAsInt())
                    || (c.integer("CurrencyCode") != 0 && c.integer("CurrencyCode") != o.get("ForeignCurrencyCode").getAsInt())
                    || !Inquiries.has(Data.text(o, "SalesOrderNumber"), term)) {
                continue;
            }
            for (JsonElement le : o.getAsJsonArray("SalesOrderDetailList")) {
                JsonObject l = le.getAsJsonObject();
                if (l.get("ItemCode").getAsInt() == c.integer("ItemCode") && pending(d, l, 0).signum() > 0) {
                    JsonObject r = new JsonObject();
                    r.add("SalesOrderCode", o.get("SalesOrderCode"));
                    r.add("SalesOrderNumber", o.get("SalesOrderNumber"));
                    r.addProperty("MapRefNo", Data.text(l, "SalesOrderDetailCode"));
                    r.add("Qty", l.get("SOQty"));
                    r.addProperty("DisQty", dispatched(d, Data.text(l, "SalesOrderDetailCode"), 0));
                    out.add(r);
                }
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- save

    private static JsonObject save(Data d, Call c) throws Refusal {
        JsonObject b = c.body();
        int code = c.integer("DispatchCode");
        JsonObject old = code == 0 ? null : note(d, code);
        if (old != null && old.get("IsCancelled").getAsBoolean()) {
            throw new Refusal("A cancelled dispatch note cannot be changed.");
        }
        JsonObject type = Sales.voucherType(d, c.str("VoucherTypeCode"), 3);
        JsonObject customer = Sales.customer(d, c.integer("CustomerCode"));
        JsonObject currency = d.find("currencies", "CurrencyCode", String.valueOf(c.integer("ForeignCurrencyCode")));
        JsonObject priceList = d.find("priceLists", "PriceListCode", String.valueOf(c.integer("PriceListCode")));
        List<String> why = new ArrayList<>();
        if (c.seconds("DispatchDate") <= 0) {
            why.add("Please enter the dispatch date.");
        }
        if (currency == null) {
            why.add("Please select currency.");
        }
        JsonArray in = Data.array(b, "DispatchNoteDetailSaveModelList");
        if (in.size() == 0) {
            why.add("Please add at least one item.");
        }
        String number = Sales.number(d, c, type, old, "dispatchNotes", "DispatchNumber", "dispatch number", why);
        int dec = currency == null ? 2 : currency.get("NoOfDecimalPoint").getAsInt();
        boolean exempt = customer.get("IsExcempted").getAsBoolean();
        JsonArray calc = new JsonArray();
        List<JsonObject> lines = new ArrayList<>();
        Map<String, BigDecimal> mapped = new LinkedHashMap<>();
        Map<String, BigDecimal> need = new LinkedHashMap<>();
        Map<String, JsonObject> needLine = new LinkedHashMap<>();
        for (JsonElement e : in) {
            JsonObject l = e.getAsJsonObject();
            int n = lines.size() + 1;
            Sales.Line line = Sales.line(d, l, "Qty", n, type, why);
            if (line == null) {
                continue;
            }
            JsonObject so = null;
            JsonObject soLine = null;
            String ref = Data.text(l, "MapRefNo");
            if (ref != null && !ref.trim().isEmpty() && !ref.trim().equals("0")) {
                ref = String.valueOf(Data.num(ref).intValue());
                for (JsonElement oe : d.list("salesOrders")) {
                    for (JsonElement sl : oe.getAsJsonObject().getAsJsonArray("SalesOrderDetailList")) {
                        if (ref.equals(Data.text(sl.getAsJsonObject(), "SalesOrderDetailCode"))) {
                            so = oe.getAsJsonObject();
                            soLine = sl.getAsJsonObject();
                        }
                    }
                }
                if (soLine == null || !open(so) || !Data.text(soLine, "ItemCode").equals(Data.text(line.item, "ItemCode"))) {
                    why.add("Line " + n + ": the sales order line of " + Data.text(line.item, "PartNo") + " is not open.");
                } else {
                    mapped.merge(ref, line.qty, BigDecimal::add);
                    BigDecimal left = pending(d, soLine, code);
                    if (mapped.get(ref).compareTo(left) > 0) {
                        why.add("Line " + n + ": only " + left.stripTrailingZeros().toPlainString() + " of "
                                + Data.text(line.item, "PartNo") + " is left to dispatch on " + Data.text(so, "SalesOrderNumber") + ".");
                    }
                }
            }
            String key = Data.text(line.item, "ItemCode") + "/" + Data.text(line.godown, "StoreCode");
            need.merge(key, line.qty, BigDecimal::add);
            calc.add(line.calcIn(l, "Qty", exempt, dec));
            JsonObject o = new JsonObject();
            int detailCode = Data.code(l, "DispatchDetailCode");
            o.addProperty("iLineNo", n);
            o.add("CoCode", d.obj("company").get("CoCode"));
            o.addProperty("DispatchDetailCode", detailCode);
            line.describe(o, l, dec);
            o.addProperty("MapRefNo", soLine == null ? "" : ref);
            o.addProperty("SalesOrderCode", so == null ? 0 : so.get("SalesOrderCode").getAsInt());
            o.addProperty("SalesOrderNumber", so == null ? "" : Data.text(so, "SalesOrderNumber"));
            o.add("SOQty", soLine == null ? new com.google.gson.JsonPrimitive(0) : soLine.get("SOQty"));
            o.addProperty("InvoiceTrackType", Data.code(l, "InvoiceTrackType"));
            o.addProperty("RefDispatchDetailCode", String.valueOf(Data.code(l, "RefDispatchDetailCode")));
            for (String k : new String[] {"WBFirstWeight", "WBSecondWeight", "WBNetWeight"}) {
                o.addProperty(k, Data.code(l, k));
            }
            lines.add(o);
            needLine.putIfAbsent(key, o);
        }
        if (!why.isEmpty()) {
            throw new Refusal(why.toArray(new String[0]));
        }
        // stock check: what this note needs of each item in each store against what the store
        // holds (plus what the note being edited had taken)
        Map<String, BigDecimal> had = taken(old);
        List<JsonObject> shortages = new ArrayList<>();
        List<String> shortText = new ArrayList<>();
        for (Map.Entry<String, BigDecimal> e : need.entrySet()) {
            JsonObject line = needLine.get(e.getKey());
            BigDecimal available = stock(d, line).add(had.getOrDefault(e.getKey(), BigDecimal.ZERO));
            if (e.getValue().compareTo(available) > 0) {
                JsonObject s = new JsonObject();
                s.add("PartNo", line.get("PartNo"));
                s.add("StoreName", line.get("StoreName"));
                s.add("GoDownName", line.get("GoDownName"));
                s.addProperty("Qty", available);
                shortages.add(s);
                shortText.add("Not enough stock of " + Data.text(line, "PartNo") + " in " + Data.text(line, "StoreName")
                        + ": " + available.stripTrailingZeros().toPlainString() + " available, "
                        + e.getValue().stripTrailingZeros().toPlainString() + " needed.");
            }
        }
        if (!shortages.isEmpty()) {
            throw new Refusal(shortages, shortText.toArray(new String[0]));
        }
        JsonObject totalsIn = Sales.totalsIn(calc, old, type);
        totalsIn.addProperty("IsValueWiseDiscount", true);
        totalsIn.addProperty("FTrans_DiscountAmount", c.dec("FTrans_DiscountAmount"));
        JsonObject t = Sales.allRows(totalsIn);

        int noteCode = old != null ? code : d.nextCode("dispatchNotes", "DispatchCode");
        int nextDetail = d.nextLineCode("dispatchNotes", "DispatchNoteDetailList", "DispatchDetailCode");
        JsonArray rows = t.getAsJsonArray("CalculationDetailList");
        JsonArray stored = new JsonArray();
        Set<String> orderNumbers = new LinkedHashSet<>();
        int firstOrder = 0;
        for (int i = 0; i < lines.size(); i++) {
            JsonObject o = lines.get(i);
            JsonObject r = rows.get(i).getAsJsonObject();
            o.addProperty("DispatchCode", noteCode);
            if (o.get("DispatchDetailCode").getAsInt() == 0 || old == null) {
                o.addProperty("DispatchDetailCode", nextDetail++);
            }
            o.add("Qty", r.get("SoQty"));
            o.add("FRate", r.get("FRate"));
            o.add("LineDiscountPercent", r.get("LineDiscountPercent"));
            o.add("FLineDiscountAmount", r.get("FLineDiscountAmount"));
            o.add("FAmount", r.get("FAmount"));
            o.add("FLineTaxAmount", r.get("FTaxAmount"));
            o.add("FLineNetAmount", r.get("FNetAmount"));
            for (String k : new String[] {"FLineVoucherDiscountAmount", "FLineVoucherDiscountTaxAmount", "FLineVoucherDiscountNetAmount"}) {
                o.add(k, r.get(k));
            }
            if (!Data.text(o, "SalesOrderNumber").isEmpty()) {
                orderNumbers.add(Data.text(o, "SalesOrderNumber"));
                firstOrder = firstOrder == 0 ? o.get("SalesOrderCode").getAsInt() : firstOrder;
            }
            stored.add(o);
        }
        JsonObject company = d.obj("company");
        JsonObject store = Sales.store(d, Data.text(c.user(), "StoreCode"));
        JsonObject godown = Sales.godown(d, type.get("DefaultGoDownCode").getAsInt());
        JsonObject n = old != null ? old : new JsonObject();
        n.addProperty("DispatchCode", noteCode);
        n.addProperty("DispatchNumber", number);
        n.addProperty("DispatchDate", String.valueOf(c.seconds("DispatchDate")));
        n.add("CoCode", company.get("CoCode"));
        n.add("StoreCode", old != null ? old.get("StoreCode") : store.get("StoreCode"));
        n.add("StoreName", old != null ? old.get("StoreName") : store.get("StoreName"));
        n.addProperty("TransactionSrNo", old != null ? old.get("TransactionSrNo").getAsInt() : noteCode);
        n.addProperty("TransactionType", 17);
        n.add("VoucherTypeCode", type.get("VoucherTypeCode"));
        n.add("VoucherTypeName", type.get("VoucherTypeName"));
        n.add("IsCodeAutoGenerated", type.get("IsCodeAutoGenerated"));
        n.add("CustomerCode", customer.get("CustomerCode"));
        n.add("CustomerName", customer.get("CustomerName"));
        n.addProperty("Address", c.str("Address") == null || c.str("Address").trim().isEmpty()
                ? Data.text(customer, "Address") : c.str("Address").trim());
        n.addProperty("IsExcempted", exempt);
        n.add("ForeignCurrencyCode", currency.get("CurrencyCode"));
        n.add("CurrencySymbol", currency.get("CurrencySymbol"));
        n.addProperty("CurrencyNoOfDecimal", dec);
        n.addProperty("PriceListCode", priceList == null ? 0 : priceList.get("PriceListCode").getAsInt());
        n.addProperty("PriceListName", priceList == null ? "" : Data.text(priceList, "PriceListName"));
        n.addProperty("DiscountPercent", Data.num(t, "DiscountPercent"));
        n.add("FSubTotalAmount", t.get("FSubTotalAmount"));
        n.add("FTaxAmount", t.get("FTaxAmount"));
        n.add("FNetAmount", t.get("FNetAmount"));
        n.addProperty("FItem_DiscountAmount", Data.num(t, "FItem_DiscountAmount"));
        n.addProperty("FTrans_DiscountAmount", Data.num(t, "FTrans_DiscountAmount"));
        n.addProperty("FRoundingDiff", Data.num(t, "FRoundingDiff"));
        n.addProperty("IsCancelled", false);
        n.addProperty("IsValueWiseDiscount", false);
        n.addProperty("IsApproved", true);
        n.addProperty("Remarks", c.str("Remarks") == null ? "" : c.str("Remarks"));
        n.add("NetAmountToRound", totalsIn.get("NetAmountToRound"));
        n.add("RoundingType", totalsIn.get("RoundingType"));
        n.add("RoundingTypeVal", totalsIn.get("RoundingTypeVal"));
        n.add("DefaultGoDownCode", godown.get("GoDownCode"));
        n.add("DefaultGoDownName", godown.get("GoDownName"));
        n.addProperty("AccesptDiscountOnAmount", c.bool("AccesptDiscountOnAmount"));
        n.addProperty("AcceptDiscountOnAmount", c.bool("AcceptDiscountOnAmount"));
        n.addProperty("OpenCloseDay", false);
        n.addProperty("SalesManCode", c.str("SalesManCode") != null ? c.integer("SalesManCode")
                : Data.code(c.user(), "SalesManCode"));
        n.add("LoginCode", c.user().get("Login_Id"));
        n.addProperty("Mode", c.str("Mode") == null ? "" : c.str("Mode"));
        for (String k : new String[] {"SealNo", "SealNo2", "WBSlipNo"}) {
            n.addProperty(k, c.str(k) == null ? "" : c.str(k));
        }
        n.addProperty("WBSlipDate", String.valueOf(c.seconds("WBSlipDate")));
        n.addProperty("VehicleId", c.integer("VehicleId"));
        n.addProperty("RefDispatchReturnCode", c.integer("RefDispatchReturnCode"));
        n.addProperty("MapRefNo", "");
        n.addProperty("SalesOrderCode", firstOrder);
        n.addProperty("SalesOrderNumber", String.join(", ", orderNumbers));
        n.addProperty("SignatureBase64", c.str("SignatureBase64") == null ? "" : c.str("SignatureBase64"));
        n.addProperty("Latitude", c.str("Latitude") == null ? "" : c.str("Latitude"));
        n.addProperty("Longitude", c.str("Longitude") == null ? "" : c.str("Longitude"));
        n.addProperty("DispatchLocation", c.str("DispatchLocation") == null ? "" : c.str("DispatchLocation"));
        n.addProperty("CSysDateTime", String.valueOf(System.currentTimeMillis() / 1000));
        n.add("DispatchNoteDetailList", stored);
        if (old == null) {
            Sales.addNew(d, "dispatchNotes", n, type);
        }
        JsonObject r = new JsonObject();
        r.addProperty("IsDispatchNoteSaved", true);
        r.addProperty("DispatchCode", noteCode);
        return r;
    }

    // ---------------------------------------------------------------- print

    /** The saved note as receipt lines (32 columns): header, customer, one block per item, totals. */
    private static JsonArray print(Data d, Call c) throws Refusal {
        if (c.integer("TransType") != 17) {
            throw new Refusal("Printing is available for dispatch notes only.");
        }
        JsonObject n = note(d, c.integer("TransCode"));
        JsonObject company = d.obj("company");
        String sym = Data.text(n, "CurrencySymbol");
        JsonArray out = new JsonArray();
        add(out, Data.text(company, "CompanyName"), 1, 1);
        add(out, Data.text(n, "StoreName"), 0, 1);
        add(out, "DISPATCH NOTE", 2, 1);
        add(out, "No: " + Data.text(n, "DispatchNumber"), 0, 0);
        add(out, "Date: " + Sales.day(Data.secs(n, "DispatchDate"))
                .format(DateTimeFormatter.ofPattern("dd-MM-yyyy")), 0, 0);
        add(out, "Customer: " + Data.text(n, "CustomerName"), 0, 0);
        if (!Data.text(n, "SalesOrderNumber").isEmpty()) {
            add(out, "Sales order: " + Data.text(n, "SalesOrderNumber"), 0, 0);
        }
        add(out, "-".repeat(WIDTH), 0, 0);
        for (JsonElement e : n.getAsJsonArray("DispatchNoteDetailList")) {
            JsonObject l = e.getAsJsonObject();
            add(out, Data.text(l, "PartNo") + " " + Data.text(l, "ItemName"), 0, 0);
            add(out, plain(l, "Qty") + " " + Data.text(l, "UOMSymbol") + " x " + plain(l, "FRate")
                    + (Data.num(l, "LineDiscountPercent").signum() > 0 ? " -" + plain(l, "LineDiscountPercent") + "%" : "")
                    + " = " + plain(l, "FAmount"), 0, 2);
        }
        add(out, "-".repeat(WIDTH), 0, 0);
        add(out, pair("Sub total", sym + " " + plain(n, "FSubTotalAmount")), 0, 0);
        if (Data.num(n, "FTrans_DiscountAmount").signum() > 0) {
            add(out, pair("Discount " + plain(n, "DiscountPercent") + "%", "-" + sym + " " + plain(n, "FTrans_DiscountAmount")), 0, 0);
        }
        add(out, pair("Tax", sym + " " + plain(n, "FTaxAmount")), 0, 0);
        if (Data.num(n, "FRoundingDiff").signum() != 0) {
            add(out, pair("Rounding", sym + " " + plain(n, "FRoundingDiff")), 0, 0);
        }
        add(out, pair("TOTAL", sym + " " + plain(n, "FNetAmount")), 1, 0);
        add(out, "-".repeat(WIDTH), 0, 0);
        add(out, "Received by customer", 0, 1);
        add(out, "Thank you", 0, 1);
        return out;
    }

    private static void add(JsonArray out, String text, int size, int align) {
        JsonObject r = new JsonObject();
        r.addProperty("PrintText", text);
        r.addProperty("PrintSize", size);
        r.addProperty("PrintAlign", align);
        out.add(r);
    }

    private static String pair(String left, String right) {
        int gap = Math.max(1, WIDTH - left.length() - right.length());
        return left + " ".repeat(gap) + right;
    }

    private static String plain(JsonObject o, String field) {
        return Data.num(o, field).toPlainString();
    }

    // ---------------------------------------------------------------- helpers

    private static boolean open(JsonObject order) {
        return order.get("IsApproved").getAsBoolean() && !order.get("IsCancelled").getAsBoolean();
    }

    /** Quantity of the sales-order line dispatched by non-cancelled notes other than skipNote. */
    private static BigDecimal dispatched(Data d, String mapRefNo, int skipNote) {
        BigDecimal s = BigDecimal.ZERO;
        for (JsonElement e : d.list("dispatchNotes")) {
            JsonObject n = e.getAsJsonObject();
            if (n.get("IsCancelled").getAsBoolean() || n.get("DispatchCode").getAsInt() == skipNote) {
                continue;
            }
            for (JsonElement l : n.getAsJsonArray("DispatchNoteDetailList")) {
                if (mapRefNo.equals(Data.text(l.getAsJsonObject(), "MapRefNo"))) {
                    s = s.add(Data.num(l.getAsJsonObject(), "Qty"));
                }
            }
        }
        return s;
    }

    private static BigDecimal pending(Data d, JsonObject soLine, int skipNote) {
        return Data.num(soLine, "SOQty")
                .subtract(dispatched(d, Data.text(soLine, "SalesOrderDetailCode"), skipNote)).max(BigDecimal.ZERO);
    }

    /** What a saved note took, by "ItemCode/StoreCode". */
    private static Map<String, BigDecimal> taken(JsonObject note) {
        Map<String, BigDecimal> m = new LinkedHashMap<>();
        if (note != null && !note.get("IsCancelled").getAsBoolean()) {
            for (JsonElement e : note.getAsJsonArray("DispatchNoteDetailList")) {
                JsonObject l = e.getAsJsonObject();
                m.merge(Data.text(l, "ItemCode") + "/" + Data.text(l, "StoreCode"), Data.num(l, "Qty"), BigDecimal::add);
            }
        }
        return m;
    }

    private static BigDecimal stock(Data d, JsonObject line) {
        return currentStock(d, Data.text(line, "ItemCode"), Data.text(line, "StoreCode"));
    }

    /**
     * An item's stock in a store: its opening stock there, less what the point-of-sale sales and
     * the dispatch notes (but cancelled ones) took from that store.
     */
    static BigDecimal currentStock(Data d, String itemCode, String storeCode) {
        JsonObject item = d.find("items", "ItemCode", itemCode);
        BigDecimal stock = Data.num(item.getAsJsonObject("OpeningStock"), storeCode);
        for (JsonElement e : d.list("posSales")) {
            JsonObject sale = e.getAsJsonObject();
            if (storeCode.equals(Data.text(sale, "StoreCode"))) {
                for (JsonElement l : sale.getAsJsonArray("Lines")) {
                    if (itemCode.equals(Data.text(l.getAsJsonObject(), "ItemCode"))) {
                        stock = stock.subtract(Data.num(l.getAsJsonObject(), "Qty"));
                    }
                }
            }
        }
        for (JsonElement n : d.list("dispatchNotes")) {
            stock = stock.subtract(taken(n.getAsJsonObject()).getOrDefault(itemCode + "/" + storeCode, BigDecimal.ZERO));
        }
        return stock;
    }

    private static JsonObject error(String order, String partNo, String itemName, String message) {
        JsonObject r = new JsonObject();
        r.addProperty("SalesOrderNumber", order);
        r.addProperty("PartNo", partNo);
        r.addProperty("ItemName", itemName);
        r.addProperty("Message", message);
        return r;
    }
}
