// Stands in for the app's remote sales server (test stand-in only; not part of the app).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Sales reports from the point-of-sale sales in seed.json ("posSales", sold at
 * the "counters"), and the dispatch report from the dispatch notes (seed and saved).
 */
final class Reports {
    private Reports() {
    }

    /** HasRight (RightType, RightName) → the right's name in seed.json's "rights". */
    private static final Map<String, String> RIGHTS = Map.of(
            "6/1", "TenderWiseSalesReport",
            "6/2", "StockGroupSalesReport",
            "6/0", "DispatchNote",
            "0/0", "DispatchNote");

    static void register(StubServer s) {
        Data d = s.data;
        s.get("Common/HasRight", c -> {
            String right = RIGHTS.get(c.integer("RightType") + "/" + c.integer("RightName"));
            JsonObject o = new JsonObject();
            o.addProperty("HasRight", right != null && Approvals.hasRight(d, c, right));
            return o;
        });
        s.get("Popup/StoreSearch/StorePopupSearchList", c -> stores(d, c));
        s.get("Popup/CounterSearch/CounterPopupSearchList", c -> counters(d, c));
        s.get("Sales/SalesReport/TenderWiseSalesReport", c -> tender(d, c));
        s.get("Sales/SalesReport/GetStockCategoryOrStockGroupSales", c -> groupSales(d, c));
        s.get("Sales/SalesReport/GetStockCategoryOrStockGroupWiseItemSales", c -> groupItemSales(d, c));
        s.post("Sales/DispatchNote/GetDispatchNoteReport", c -> dispatchReport(d, c));
    }

    private static Object stores(Data d, Call c) {
        JsonArray out = new JsonArray();
        for (JsonObject st : Data.objs(d.list("stores"))) {
            if (Inquiries.has(Data.text(st, "StoreName"), c.str("SearchTerm"))) {
                JsonObject o = new JsonObject();
                o.addProperty("StoreId", Data.code(st, "StoreCode"));
                o.addProperty("StoreCode", Data.code(st, "StoreCode"));
                o.addProperty("StoreName", Data.text(st, "StoreName"));
                out.add(o);
            }
        }
        return out;
    }

    private static String storeName(Data d, int store) {
        return Inquiries.name(d, "stores", "StoreCode", String.valueOf(store), "StoreName");
    }

    private static Object counters(Data d, Call c) {
        int store = c.integer("StoreCode");
        JsonArray out = new JsonArray();
        for (JsonObject ct : Data.objs(d.list("counters"))) {
            if ((store == 0 || Data.code(ct, "StoreCode") == store)
                    && Inquiries.has(Data.text(ct, "CounterName"), c.str("SearchTerm"))) {
                JsonObject o = new JsonObject();
                o.addProperty("CounterCode", Data.code(ct, "CounterCode"));
                o.addProperty("CounterName", Data.text(ct, "CounterName"));
                o.addProperty("StoreCode", Data.code(ct, "StoreCode"));
                o.addProperty("StoreName", storeName(d, Data.code(ct, "StoreCode")));
                out.add(o);
            }
        }
        return out;
    }

    /** The sales dated From..To (by day) of the store asked for (0/"" = all). */
    private static List<JsonObject> sales(Data d, Call c) {
        int store = c.integer("StoreCode");
        long from = c.seconds("FromDate");
        long to = c.seconds("ToDate");
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject sale : Data.objs(d.list("posSales"))) {
            if ((store == 0 || Data.code(sale, "StoreCode") == store)
                    && Sales.inDays(Data.secs(sale, "SaleDate"), from, to)) {
                l.add(sale);
            }
        }
        return l;
    }

    /** Per counter (in code order): its total and the amounts per date and tender type. */
    private static Object tender(Data d, Call c) {
        int counter = c.integer("CounterCode");
        Map<Integer, Map<Long, Map<String, BigDecimal>>> byCounter = new TreeMap<>();
        for (JsonObject sale : sales(d, c)) {
            int ct = Data.code(sale, "CounterCode");
            if (counter != 0 && ct != counter) {
                continue;
            }
            byCounter.computeIfAbsent(ct, k -> new TreeMap<>())
                    .computeIfAbsent(Inquiries.day(Data.secs(sale, "SaleDate")), k -> new TreeMap<>())
                    .merge(Data.text(sale, "TenderType"), Data.num(sale, "Amount"), BigDecimal::add);
        }
        JsonArray out = new JsonArray();
        for (Map.Entry<Integer, Map<Long, Map<String, BigDecimal>>> ct : byCounter.entrySet()) {
            BigDecimal total = BigDecimal.ZERO;
            JsonArray rows = new JsonArray();
            for (Map.Entry<Long, Map<String, BigDecimal>> day : ct.getValue().entrySet()) {
                for (Map.Entry<String, BigDecimal> t : day.getValue().entrySet()) {
                    JsonObject r = new JsonObject();
                    r.addProperty("TenderDate", String.valueOf(day.getKey()));
                    r.addProperty("TenderType", t.getKey());
                    r.addProperty("Amount", Inquiries.money(t.getValue()));
                    rows.add(r);
                    total = total.add(t.getValue());
                }
            }
            JsonObject o = new JsonObject();
            o.addProperty("CounterName", Inquiries.name(d, "counters", "CounterCode", String.valueOf(ct.getKey()), "CounterName"));
            o.addProperty("TotalAmount", Inquiries.money(total));
            o.add("TenderWiseSalesDetailList", rows);
            out.add(o);
        }
        return out;
    }

    /** Qty, subtotal and tax summed; gross = subtotal + tax. */
    private static final class Sum {
        BigDecimal qty = BigDecimal.ZERO;
        BigDecimal subtotal = BigDecimal.ZERO;
        BigDecimal tax = BigDecimal.ZERO;

        void add(JsonObject line) {
            qty = qty.add(Data.num(line, "Qty"));
            subtotal = subtotal.add(Data.num(line, "Subtotal"));
            tax = tax.add(Data.num(line, "Tax"));
        }

        void add(Sum s) {
            qty = qty.add(s.qty);
            subtotal = subtotal.add(s.subtotal);
            tax = tax.add(s.tax);
        }

        void put(JsonObject o) {
            o.addProperty("Qty", qty);
            o.addProperty("Subtotal", Inquiries.money(subtotal));
            o.addProperty("Tax", Inquiries.money(tax));
            o.addProperty("Gross", Inquiries.money(subtotal.add(tax)));
        }

        void putFinal(JsonObject o) {
            o.addProperty("FinalSubtotal", Inquiries.money(subtotal));
            o.addProperty("FinalTax", Inquiries.money(tax));
            o.addProperty("FinalGross", Inquiries.money(subtotal.add(tax)));
        }
    }

    /** DisplayItemsAsPer 0 = stock group, 1 = stock category: the line's code field. */
    private static String groupField(Call c) {
        return c.integer("DisplayItemsAsPer") == 1 ? "StockCategoryCode" : "StockGroupCode";
    }

    private static String groupName(Data d, Call c, int code) {
        return c.integer("DisplayItemsAsPer") == 1
                ? Inquiries.name(d, "stockCategories", "StockCategoryCode", String.valueOf(code), "StockCategoryName")
                : Inquiries.name(d, "stockGroups", "StockGroupCode", String.valueOf(code), "StockGroupName");
    }

    private static Object groupSales(Data d, Call c) {
        String field = groupField(c);
        Map<Integer, Sum> groups = new TreeMap<>();
        Sum all = new Sum();
        for (JsonObject sale : sales(d, c)) {
            for (JsonObject line : Data.objs(sale, "Lines")) {
                groups.computeIfAbsent(Data.code(line, field), k -> new Sum()).add(line);
                all.add(line);
            }
        }
        List<Integer> codes = new ArrayList<>(groups.keySet());
        codes.sort(Comparator.comparing(k -> groupName(d, c, k)));
        JsonArray rows = new JsonArray();
        for (int code : codes) {
            JsonObject r = new JsonObject();
            r.addProperty("StockCategoryOrStockGroupCode", code);
            r.addProperty("StockCategoryOrStockGroupName", groupName(d, c, code));
            groups.get(code).put(r);
            rows.add(r);
        }
        JsonObject o = new JsonObject();
        all.putFinal(o);
        o.add("StockCategoryOrStockGroupSalesDetailList", rows);
        return o;
    }

    private static Object groupItemSales(Data d, Call c) {
        String field = groupField(c);
        int group = c.integer("StockCategoryOrStockGroupCode");
        Map<Integer, Map<String, Sum>> stores = new TreeMap<>();
        Sum all = new Sum();
        for (JsonObject sale : sales(d, c)) {
            for (JsonObject line : Data.objs(sale, "Lines")) {
                if (Data.code(line, field) != group) {
                    continue;
                }
                JsonObject item = d.find("items", "ItemCode", Data.text(line, "ItemCode"));
                String key = (item == null ? "" : Data.text(item, "ItemName")) + "\u0000"
                        + (item == null ? "" : Data.text(item, "PartNo"));
                stores.computeIfAbsent(Data.code(sale, "StoreCode"), k -> new TreeMap<>())
                        .computeIfAbsent(key, k -> new Sum()).add(line);
                all.add(line);
            }
        }
        JsonArray storeList = new JsonArray();
        for (Map.Entry<Integer, Map<String, Sum>> st : stores.entrySet()) {
            JsonArray items = new JsonArray();
            for (Map.Entry<String, Sum> it : st.getValue().entrySet()) {
                String[] k = it.getKey().split("\u0000", -1);
                JsonObject r = new JsonObject();
                r.addProperty("PartNo", k[1]);
                r.addProperty("ItemName", k[0]);
                it.getValue().put(r);
                items.add(r);
            }
            JsonObject so = new JsonObject();
            so.addProperty("StoreCode", st.getKey());
            so.addProperty("StoreName", storeName(d, st.getKey()));
            so.add("StockCategoryOrStockGroupWiseItemSalesDetailList", items);
            storeList.add(so);
        }
        JsonObject o = new JsonObject();
        o.addProperty("StockCategoryOrStockGroupCode", group);
        o.addProperty("StockCategoryOrStockGroupName", groupName(d, c, group));
        all.putFinal(o);
        o.add("StockCategoryOrStockGroupWiseStoreSalesList", storeList);
        return o;
    }

    /** Same number, ignoring how it is written; an empty/absent/0 filter matches everything. */
    private static boolean matches(String filter, String value) {
        BigDecimal f = Data.num(filter);
        return f.signum() == 0 || value == null || value.isEmpty() || f.compareTo(Data.num(value)) == 0;
    }

    /** Dispatch notes (not cancelled) dated From..To, of the voucher type/customer/salesman asked for. */
    private static Object dispatchReport(Data d, Call c) {
        long from = c.seconds("From_Date");
        long to = c.seconds("To_Date");
        int customer = c.integer("Customer_Code");
        int type = c.integer("VoucherTypeCode");
        List<JsonObject> notes = new ArrayList<>();
        for (JsonObject n : Data.objs(d.list("dispatchNotes"))) {
            if (!Data.flag(n, "IsCancelled")
                    && Sales.inDays(Data.secs(n, "DispatchDate"), from, to)
                    && (customer == 0 || Data.code(n, "CustomerCode") == customer)
                    && (type == 0 || Data.code(n, "VoucherTypeCode") == type)
                    && matches(c.str("SalesManCode"), Data.text(n, "SalesManCode"))) {
                notes.add(n);
            }
        }
        notes.sort(Comparator.comparingLong((JsonObject n) -> Data.secs(n, "DispatchDate"))
                .thenComparingInt(n -> Data.code(n, "DispatchCode")));
        JsonArray out = new JsonArray();
        for (JsonObject n : notes) {
            Set<String> orders = new LinkedHashSet<>();
            for (JsonObject line : Data.objs(n, "DispatchNoteDetailList")) {
                String so = Data.text(line, "SalesOrderNumber");
                if (so != null && !so.isEmpty()) {
                    orders.add(so);
                }
            }
            String headerSo = Data.text(n, "SalesOrderNumber");
            if (orders.isEmpty() && headerSo != null && !headerSo.isEmpty()) {
                orders.add(headerSo);
            }
            String voucherType = Data.text(n, "VoucherTypeName");
            if (voucherType == null) {
                voucherType = Inquiries.name(d, "voucherTypes", "VoucherTypeCode", Data.text(n, "VoucherTypeCode"), "VoucherTypeName");
            }
            String signature = Data.text(n, "SignatureBase64");
            long saved = Data.secs(n, "CSysDateTime");
            JsonObject o = new JsonObject();
            o.addProperty("DispatchCode", Data.code(n, "DispatchCode"));
            o.addProperty("TransDate", String.valueOf(Data.secs(n, "DispatchDate")));
            o.addProperty("VoucherTypeName", voucherType);
            o.addProperty("VoucherNo", Data.text(n, "DispatchNumber"));
            o.addProperty("CustomerName", Data.text(n, "CustomerName"));
            o.addProperty("SalesOrderNo", String.join(", ", orders));
            String location = Data.text(n, "DispatchLocation");
            o.addProperty("DispatchLocation", location == null ? "" : location);
            if (signature == null || signature.isEmpty()) {
                o.add("SignatureBase64", JsonNull.INSTANCE);
            } else {
                o.addProperty("SignatureBase64", signature);
            }
            o.addProperty("CSysDateTime", String.valueOf(saved > 0 ? saved : Data.secs(n, "DispatchDate")));
            out.add(o);
        }
        return out;
    }
}
