// Stands in for the app's remote sales server (test stand-in only; not part of the app).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Sales orders: grid, detail, dropdowns, searches, price-list rate, line and order
 * calculation, save. Also holds the helpers the dispatch notes share (calculation, lookups).
 * Rate type: only tax-exclusive rates are used (items carry RateType "1").
 * Rounding types of a voucher type: 1 nearest, 2 up, 3 down, to a multiple of RoundingTypeVal.
 */
final class Sales {
    private static final BigDecimal HUNDRED = BigDecimal.valueOf(100);

    private Sales() {
    }

    static void register(StubServer s) {
        Data d = s.data;
        s.post("Sales/SalesOrder/GetSalesOrderGrid", c -> grid(d, c, "salesOrders", "SalesOrderCode", "SalesOrderDate",
                "SalesOrderNumber", "SalesOrderDetailList", "SOQty"));
        s.post("Sales/SalesOrder/GetSalesOrderDetail", c -> detail(d, c));
        s.get("Dropdown/GetVoucherTypeSelectList", c -> voucherTypes(d, c));
        s.get("Dropdown/GetCurrencySelectList", c -> currencies(d));
        s.get("Sales/Customer/GetCustomerAddress", c -> address(d, c));
        s.get("Dropdown/GetPriceListSelectList", c -> priceLists(d, c));
        s.get("Popup/CustomerSearch/CustomerPopupSearchList", c -> customers(d, c));
        s.post("Popup/StockItemSearch/StockItemPopupSearchList", c -> items(d, c));
        s.get("Dropdown/GetTaxSelectList", c -> taxes(d));
        s.get("DropDown/GetUOMSelectList", c -> uoms(d, c));
        s.get("Sales/PriceList/GetPriceListWiseItemRate", c -> rate(d, c));
        s.post("Sales/SalesOrder/CalculateSingleRow", c -> row(c.body()));
        s.post("Sales/SalesOrder/CalculateAllRow", c -> allRows(c.body()));
        s.post("Sales/SalesOrder/SaveSalesOrder", c -> save(d, c));
    }

    // ---------------------------------------------------------------- grid and detail

    /**
     * The grid of sales orders or dispatch notes (the list, with its field names): those dated
     * From_Date..To_Date (by day) of the salesman asked for, by date and code.
     */
    static JsonArray grid(Data d, Call c, String list, String codeField, String dateField, String numberField,
            String linesField, String qtyField) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : d.list(list)) {
            JsonObject o = e.getAsJsonObject();
            if (inDays(Data.secs(o, dateField), c.seconds("From_Date"), c.seconds("To_Date"))
                    && ofSalesMan(o, c.str("SalesManCode"))) {
                rows.add(o);
            }
        }
        rows.sort(Comparator.comparingLong((JsonObject o) -> Data.secs(o, dateField))
                .thenComparingInt(o -> o.get(codeField).getAsInt()));
        JsonArray out = new JsonArray();
        for (JsonObject o : rows) {
            JsonObject r = new JsonObject();
            r.add(codeField, o.get(codeField));
            r.add("CoCode", o.get("CoCode"));
            r.add("CustomerCode", o.get("CustomerCode"));
            r.addProperty("TransDate", Data.text(o, dateField));
            r.add("CustomerName", o.get("CustomerName"));
            r.add("VoucherNo", o.get(numberField));
            r.add("TotalQty", sum(o.getAsJsonArray(linesField), qtyField));
            r.add("NetAmount", o.get("FNetAmount"));
            r.add("IsCancelled", o.get("IsCancelled"));
            r.add("IsApproved", o.get("IsApproved"));
            r.addProperty("IsApprovedText", o.get("IsApproved").getAsBoolean() ? "Approved" : "Pending");
            out.add(r);
        }
        return out;
    }

    private static JsonObject detail(Data d, Call c) throws Refusal {
        int code = c.integer("SalesOrderCode");
        if (code == 0) {
            return template(d, c.user(), 2);
        }
        return order(d, code).deepCopy();
    }

    private static JsonObject order(Data d, int code) throws Refusal {
        JsonObject o = d.find("salesOrders", "SalesOrderCode", String.valueOf(code));
        if (o == null) {
            throw new Refusal("Sales order " + code + " does not exist.");
        }
        return o;
    }

    /** A new transaction's header: today, the user's store, base currency, no lines. */
    static JsonObject template(Data d, JsonObject user, int typeOfVoucher) {
        JsonObject company = d.obj("company");
        JsonObject store = store(d, Data.text(user, "StoreCode"));
        JsonObject currency = d.find("currencies", "CurrencyCode", Data.text(company, "BaseCurrencyCode"));
        JsonObject godown = store.getAsJsonArray("GoDowns").get(0).getAsJsonObject();
        JsonObject t = new JsonObject();
        t.add("CoCode", company.get("CoCode"));
        t.add("StoreCode", store.get("StoreCode"));
        t.add("StoreName", store.get("StoreName"));
        t.addProperty("TransactionSrNo", 0);
        t.addProperty(typeOfVoucher == 2 ? "SalesOrderCode" : "DispatchCode", 0);
        t.addProperty(typeOfVoucher == 2 ? "SalesOrderNumber" : "DispatchNumber", "");
        t.addProperty(typeOfVoucher == 2 ? "SalesOrderDate" : "DispatchDate",
                String.valueOf(LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond()));
        t.addProperty("IsCodeAutoGenerated", true);
        t.addProperty("VoucherTypeCode", 0);
        t.addProperty("VoucherTypeName", "");
        t.addProperty("CustomerCode", 0);
        t.addProperty("CustomerName", "");
        t.addProperty("Address", "");
        t.addProperty("IsExcempted", false);
        t.add("ForeignCurrencyCode", currency.get("CurrencyCode"));
        t.add("CurrencySymbol", currency.get("CurrencySymbol"));
        t.add("CurrencyNoOfDecimal", currency.get("NoOfDecimalPoint"));
        t.addProperty("PriceListCode", 0);
        t.addProperty("PriceListName", "");
        for (String k : new String[] {"DiscountPercent", "FSubTotalAmount", "FTaxAmount", "FNetAmount",
                "FItem_DiscountAmount", "FTrans_DiscountAmount", "FRoundingDiff", "RoundingType", "RoundingTypeVal"}) {
            t.addProperty(k, 0);
        }
        t.addProperty("IsCancelled", false);
        t.addProperty("IsValueWiseDiscount", false);
        t.addProperty("IsApproved", false);
        t.addProperty("Remarks", "");
        t.addProperty("NetAmountToRound", false);
        t.add("DefaultGoDownCode", godown.get("GoDownCode"));
        t.add("DefaultGoDownName", godown.get("GoDownName"));
        t.addProperty("AccesptDiscountOnAmount", false);
        t.addProperty("OpenCloseDay", false);
        t.addProperty("SalesManCode", Data.code(user, "SalesManCode"));
        t.add(typeOfVoucher == 2 ? "SalesOrderDetailList" : "DispatchNoteDetailList", new JsonArray());
        return t;
    }

    // ---------------------------------------------------------------- dropdowns and searches

    private static JsonArray voucherTypes(Data d, Call c) {
        JsonArray out = new JsonArray();
        for (JsonElement e : d.list("voucherTypes")) {
            JsonObject v = e.getAsJsonObject();
            if (c.str("TypeOfVoucher") != null && c.integer("TypeOfVoucher") != v.get("TypeOfVoucher").getAsInt()) {
                continue;
            }
            JsonObject r = new JsonObject();
            r.add("Text", v.get("VoucherTypeName"));
            r.addProperty("Value", Data.text(v, "VoucherTypeCode"));
            for (String k : new String[] {"IsCodeAutoGenerated", "NetAmountToRound", "RoundingType",
                    "RoundingTypeVal", "DefaultGoDownCode"}) {
                r.add(k, v.get(k));
            }
            out.add(r);
        }
        return out;
    }

    private static JsonArray currencies(Data d) {
        JsonArray out = new JsonArray();
        for (JsonElement e : d.list("currencies")) {
            JsonObject v = e.getAsJsonObject();
            out.add(option(v.get("CurrencyName").getAsString(), Data.text(v, "CurrencyCode"),
                    "NoOfDecimalPoint", Data.text(v, "NoOfDecimalPoint")));
        }
        return out;
    }

    private static JsonObject address(Data d, Call c) {
        JsonObject cu = d.find("customers", "CustomerCode", String.valueOf(c.integer("CustomerCode")));
        JsonObject r = new JsonObject();
        r.addProperty("Address", cu == null ? "" : Data.text(cu, "Address"));
        return r;
    }

    /** Price lists of the customer (all when none chosen) in the currency, effective on the date. */
    private static JsonArray priceLists(Data d, Call c) {
        JsonObject cu = d.find("customers", "CustomerCode", String.valueOf(c.integer("CustomerCode")));
        int currency = c.integer("CurrencyCode");
        long date = c.seconds("VoucherDate");
        int stored = c.integer("PriceListCode");
        JsonArray out = new JsonArray();
        for (JsonElement e : d.list("priceLists")) {
            JsonObject p = e.getAsJsonObject();
            int code = p.get("PriceListCode").getAsInt();
            boolean ok = (cu == null || cu.getAsJsonArray("PriceListCodes").contains(p.get("PriceListCode")))
                    && (currency == 0 || currency == p.get("CurrencyCode").getAsInt())
                    && (date == 0 || !day(Data.secs(p, "EffectiveFromDate")).isAfter(day(date)));
            if (ok || (stored != 0 && code == stored)) {
                JsonObject cur = d.find("currencies", "CurrencyCode", Data.text(p, "CurrencyCode"));
                JsonObject r = new JsonObject();
                r.addProperty("PriceListCode", String.valueOf(code));
                r.add("PriceListName", p.get("PriceListName"));
                r.addProperty("CurrencyCode", Data.text(p, "CurrencyCode"));
                r.add("CurrencySymbol", cur.get("CurrencySymbol"));
                out.add(r);
            }
        }
        return out;
    }

    private static JsonArray customers(Data d, Call c) {
        String term = c.str("SearchTerm");
        int only = c.integer("CustomerCode");
        JsonArray out = new JsonArray();
        for (JsonElement e : d.list("customers")) {
            JsonObject cu = e.getAsJsonObject();
            if ((only == 0 || only == cu.get("CustomerCode").getAsInt())
                    && (Inquiries.has(Data.text(cu, "CustomerName"), term) || Inquiries.has(Data.text(cu, "AccountNo"), term))) {
                JsonObject r = new JsonObject();
                for (String k : new String[] {"CustomerCode", "CustomerName", "IsExcempted", "AccountNo", "AcGroupName"}) {
                    r.add(k, cu.get(k));
                }
                out.add(r);
            }
        }
        return out;
    }

    /** The item search of the sales forms and of the item inquiry. */
    static JsonArray items(Data d, Call c) {
        String term = c.str("PartNoSearch");
        JsonArray out = new JsonArray();
        for (JsonElement e : d.list("items")) {
            JsonObject it = e.getAsJsonObject();
            if (Inquiries.has(Data.text(it, "PartNo"), term) || Inquiries.has(Data.text(it, "ItemName"), term)) {
                out.add(itemRow(it, Data.text(d.find("uoms", "UOMCode", Data.text(it, "UOMCode")), "UOMSymbol")));
            }
        }
        return out;
    }

    /** An item as a row of the item searches, with its unit's symbol. */
    private static JsonObject itemRow(JsonObject it, String symbol) {
        JsonObject r = new JsonObject();
        r.add("PartNo", it.get("PartNo"));
        r.add("ItemName", it.get("ItemName"));
        r.addProperty("ItemCode", Data.text(it, "ItemCode"));
        r.addProperty("UOMCode", Data.text(it, "UOMCode"));
        r.addProperty("UOMSymbol", symbol);
        r.addProperty("TaxCode", Data.text(it, "TaxCode"));
        r.addProperty("RateType", Data.text(it, "RateType"));
        r.addProperty("UOM1Symbol", symbol);
        r.addProperty("DefaultUOMCode", Data.text(it, "UOMCode"));
        r.addProperty("DefaultUOMSymbol", symbol);
        return r;
    }

    private static JsonArray taxes(Data d) {
        JsonArray out = new JsonArray();
        for (JsonElement e : d.list("taxes")) {
            JsonObject t = e.getAsJsonObject();
            out.add(option(Data.text(t, "TaxShortCode"), Data.text(t, "TaxCode"), "Rate", Data.text(t, "Rate")));
        }
        return out;
    }

    /** The item's units: its own UOM and any other UOM a price list rates it in. */
    private static JsonArray uoms(Data d, Call c) {
        JsonObject it = d.find("items", "ItemCode", c.str("ItemCode"));
        List<String> codes = new ArrayList<>();
        if (it != null) {
            codes.add(Data.text(it, "UOMCode"));
            for (JsonElement p : d.list("priceLists")) {
                for (JsonElement r : p.getAsJsonObject().getAsJsonArray("Items")) {
                    String u = Data.text(r.getAsJsonObject(), "UOMCode");
                    if (Data.text(it, "ItemCode").equals(Data.text(r.getAsJsonObject(), "ItemCode")) && !codes.contains(u)) {
                        codes.add(u);
                    }
                }
            }
        }
        JsonArray out = new JsonArray();
        for (JsonElement e : d.list("uoms")) {
            JsonObject u = e.getAsJsonObject();
            if (it == null || codes.contains(Data.text(u, "UOMCode"))) {
                out.add(option(Data.text(u, "UOMSymbol"), Data.text(u, "UOMCode"),
                        "NoOfDecimalPoint", Data.text(u, "NoOfDecimalPoint")));
            }
        }
        return out;
    }

    /** The item's rate and discount in the price list for the UOM and the slab holding the qty. */
    private static JsonObject rate(Data d, Call c) throws Refusal {
        JsonObject p = d.find("priceLists", "PriceListCode", String.valueOf(c.integer("PriceListCode")));
        if (p == null) {
            throw new Refusal("Please select price list.");
        }
        long on = c.seconds("AsOnDate");
        if (on != 0 && day(Data.secs(p, "EffectiveFromDate")).isAfter(day(on))) {
            throw new Refusal("Price list " + Data.text(p, "PriceListName") + " is not effective on that date.");
        }
        BigDecimal qty = c.dec("UpToQty");
        JsonObject best = null;
        for (JsonElement e : p.getAsJsonArray("Items")) {
            JsonObject r = e.getAsJsonObject();
            if (!String.valueOf(c.integer("ItemCode")).equals(Data.text(r, "ItemCode"))
                    || !String.valueOf(c.integer("UOMCode")).equals(Data.text(r, "UOMCode"))) {
                continue;
            }
            BigDecimal upTo = r.get("UpToQty").getAsBigDecimal();
            BigDecimal bestUpTo = best == null ? null : best.get("UpToQty").getAsBigDecimal();
            boolean covers = upTo.signum() == 0 || qty.compareTo(upTo) <= 0;
            boolean bestCovers = best != null && (bestUpTo.signum() == 0 || qty.compareTo(bestUpTo) <= 0);
            if (best == null || (covers && !bestCovers) || (covers && upTo.compareTo(bestUpTo) < 0)
                    || (!covers && !bestCovers && upTo.compareTo(bestUpTo) > 0)) {
                best = r;
            }
        }
        JsonObject out = new JsonObject();
        out.addProperty("Rate", best == null ? BigDecimal.ZERO : best.get("Rate").getAsBigDecimal());
        out.addProperty("Discount", best == null ? BigDecimal.ZERO : best.get("Discount").getAsBigDecimal());
        return out;
    }

    // ---------------------------------------------------------------- calculation

    /**
     * One line: amount = qty × rate − discount %, tax on the amount at the tax rate (none when
     * the customer is exempt), net = amount + tax; rounded to CurrencyNoOfDecimal. The inputs are
     * echoed so the app can send the row back.
     */
    static JsonObject row(JsonObject in) {
        int dec = decimals(in);
        BigDecimal qty = Data.num(in, "SoQty");
        BigDecimal rate = Data.num(in, "FRate");
        BigDecimal pct = Data.num(in, "LineDiscountPercent");
        BigDecimal taxRate = Data.num(in, "TaxRate");
        boolean exempt = Data.flag(in, "IsExcempted");
        BigDecimal gross = round(qty.multiply(rate), dec);
        BigDecimal discount = round(gross.multiply(pct).divide(HUNDRED), dec);
        BigDecimal amount = gross.subtract(discount).max(BigDecimal.ZERO);
        BigDecimal tax = exempt ? round(BigDecimal.ZERO, dec) : round(amount.multiply(taxRate).divide(HUNDRED), dec);
        int rateType = Data.code(in, "TaxRateType");
        JsonObject r = new JsonObject();
        r.addProperty("AcceptDiscountOnAmount", Data.flag(in, "AcceptDiscountOnAmount"));
        r.addProperty("IsExcempted", exempt);
        r.addProperty("CurrencyNoOfDecimal", dec);
        r.addProperty("SoQty", qty);
        r.addProperty("FRate", rate);
        r.addProperty("LineDiscountPercent", pct);
        r.addProperty("TaxRateType", rateType);
        r.addProperty("TaxRate", taxRate);
        r.addProperty("FLineDiscountAmount", discount);
        r.addProperty("FTaxAmount", tax);
        r.addProperty("FAmount", amount);
        r.addProperty("FNetAmount", amount.add(tax));
        r.addProperty("SoRateType", in.has("SoRateType") ? Data.code(in, "SoRateType") : rateType);
        BigDecimal zero = round(BigDecimal.ZERO, dec);
        r.addProperty("FLineVoucherDiscountAmount", zero);
        r.addProperty("FLineVoucherDiscountTaxAmount", zero);
        r.addProperty("FLineVoucherDiscountNetAmount", zero);
        return r;
    }

    /**
     * All lines: each line recomputed as in row(); subtotal = Σ amount; the voucher discount
     * (FTrans_DiscountAmount when IsValueWiseDiscount, else DiscountPercent of the subtotal) is
     * spread over the lines by amount with its tax effect; tax = Σ line tax − Σ discount tax;
     * net = subtotal − discount + tax, rounded when NetAmountToRound.
     */
    static JsonObject allRows(JsonObject in) throws Refusal {
        JsonArray lines = Data.array(in, "CalculationDetailList");
        List<JsonObject> rows = new ArrayList<>();
        int dec = 2;
        BigDecimal sub = BigDecimal.ZERO;
        BigDecimal lineTax = BigDecimal.ZERO;
        BigDecimal itemDiscount = BigDecimal.ZERO;
        for (JsonElement e : lines) {
            JsonObject r = row(e.getAsJsonObject());
            rows.add(r);
            dec = r.get("CurrencyNoOfDecimal").getAsInt();
            sub = sub.add(r.get("FAmount").getAsBigDecimal());
            lineTax = lineTax.add(r.get("FTaxAmount").getAsBigDecimal());
            itemDiscount = itemDiscount.add(r.get("FLineDiscountAmount").getAsBigDecimal());
        }
        BigDecimal transDiscount;
        BigDecimal pct;
        if (Data.flag(in, "IsValueWiseDiscount")) {
            transDiscount = round(Data.num(in, "FTrans_DiscountAmount"), dec);
            pct = sub.signum() == 0 ? BigDecimal.ZERO
                    : transDiscount.multiply(HUNDRED).divide(sub, 2, RoundingMode.HALF_UP);
        } else {
            pct = Data.num(in, "DiscountPercent");
            transDiscount = round(sub.multiply(pct).divide(HUNDRED), dec);
        }
        if (transDiscount.signum() < 0 || pct.signum() < 0 || transDiscount.compareTo(sub) > 0) {
            throw new Refusal("Discount must be between 0 and the sub total.");
        }
        BigDecimal discountTax = BigDecimal.ZERO;
        BigDecimal left = transDiscount;
        for (int i = 0; i < rows.size(); i++) {
            JsonObject r = rows.get(i);
            BigDecimal share = i == rows.size() - 1 ? left
                    : sub.signum() == 0 ? BigDecimal.ZERO
                    : round(transDiscount.multiply(r.get("FAmount").getAsBigDecimal()).divide(sub, 10, RoundingMode.HALF_UP), dec);
            left = left.subtract(share);
            BigDecimal shareTax = r.get("IsExcempted").getAsBoolean() ? round(BigDecimal.ZERO, dec)
                    : round(share.multiply(r.get("TaxRate").getAsBigDecimal()).divide(HUNDRED), dec);
            discountTax = discountTax.add(shareTax);
            r.addProperty("FLineVoucherDiscountAmount", round(share, dec));
            r.addProperty("FLineVoucherDiscountTaxAmount", shareTax);
            r.addProperty("FLineVoucherDiscountNetAmount", round(share.add(shareTax), dec));
        }
        BigDecimal tax = lineTax.subtract(discountTax);
        BigDecimal net = sub.subtract(transDiscount).add(tax);
        BigDecimal rounded = net;
        BigDecimal step = Data.num(in, "RoundingTypeVal");
        if (Data.flag(in, "NetAmountToRound") && step.signum() > 0) {
            int type = Data.code(in, "RoundingType");
            RoundingMode mode = type == 2 ? RoundingMode.CEILING : type == 3 ? RoundingMode.FLOOR : RoundingMode.HALF_UP;
            rounded = net.divide(step, 0, mode).multiply(step);
        }
        JsonObject out = new JsonObject();
        out.addProperty("NetAmountToRound", Data.flag(in, "NetAmountToRound"));
        out.addProperty("ReCalculateRecords", Data.flag(in, "ReCalculateRecords"));
        out.addProperty("RoundingType", Data.code(in, "RoundingType"));
        out.addProperty("RoundingTypeVal", step.toPlainString());
        out.addProperty("FSubTotalAmount", round(sub, dec));
        out.addProperty("FTaxAmount", round(tax, dec));
        out.addProperty("FNetAmount", round(rounded, dec));
        out.addProperty("FItem_DiscountAmount", round(itemDiscount, dec).toPlainString());
        out.addProperty("FRoundingDiff", round(rounded.subtract(net), dec).toPlainString());
        out.addProperty("FTrans_DiscountAmount", round(transDiscount, dec).toPlainString());
        out.addProperty("DiscountPercent", pct.stripTrailingZeros().toPlainString());
        JsonArray list = new JsonArray();
        rows.forEach(list::add);
        out.add("CalculationDetailList", list);
        return out;
    }

    // ---------------------------------------------------------------- save

    private static JsonObject save(Data d, Call c) throws Refusal {
        JsonObject b = c.body();
        int code = c.integer("SalesOrderCode");
        JsonObject old = code == 0 ? null : order(d, code);
        if (old != null && old.get("IsCancelled").getAsBoolean()) {
            throw new Refusal("A cancelled sales order cannot be changed.");
        }
        JsonObject type = voucherType(d, c.str("VoucherTypeCode"), 2);
        JsonObject customer = customer(d, c.integer("CustomerCode"));
        JsonObject currency = d.find("currencies", "CurrencyCode", String.valueOf(c.integer("ForeignCurrencyCode")));
        JsonObject priceList = d.find("priceLists", "PriceListCode", String.valueOf(c.integer("PriceListCode")));
        List<String> why = new ArrayList<>();
        if (c.seconds("SalesOrderDate") <= 0) {
            why.add("Please enter the order date.");
        }
        if (currency == null) {
            why.add("Please select currency.");
        }
        if (priceList == null) {
            why.add("Please select price list.");
        }
        JsonArray in = Data.array(b, "SalesOrderDetailSaveModelList");
        if (in.size() == 0) {
            why.add("Please add at least one item.");
        }
        String number = number(d, c, type, old, "salesOrders", "SalesOrderNumber", "sales order number", why);
        int dec = currency == null ? 2 : currency.get("NoOfDecimalPoint").getAsInt();
        boolean exempt = customer.get("IsExcempted").getAsBoolean();
        JsonArray calc = new JsonArray();
        JsonArray lines = new JsonArray();
        int nextLine = d.nextLineCode("salesOrders", "SalesOrderDetailList", "SalesOrderDetailCode");
        for (JsonElement e : in) {
            JsonObject l = e.getAsJsonObject();
            Line line = line(d, l, "SoQty", lines.size() + 1, type, why);
            if (line == null) {
                continue;
            }
            JsonObject calcIn = line.calcIn(l, "SoQty", exempt, dec);
            JsonObject r = row(calcIn);
            calc.add(calcIn);
            int lineCode = Data.code(l, "SalesOrderDetailCode");
            JsonObject o = new JsonObject();
            o.addProperty("SalesOrderDetailCode", lineCode != 0 ? lineCode : nextLine++);
            o.add("CoCode", d.obj("company").get("CoCode"));
            o.addProperty("SalesOrderCode", 0);
            line.describe(o, l, dec);
            o.add("SOQty", r.get("SoQty"));
            o.add("FRate", r.get("FRate"));
            o.add("LineDiscountPercent", r.get("LineDiscountPercent"));
            o.add("FLineDiscountAmount", r.get("FLineDiscountAmount"));
            o.add("FAmount", r.get("FAmount"));
            o.add("FLineTaxAmount", r.get("FTaxAmount"));
            o.add("FLineNetAmount", r.get("FNetAmount"));
            lines.add(o);
        }
        if (!why.isEmpty()) {
            throw new Refusal(why.toArray(new String[0]));
        }
        JsonObject totalsIn = totalsIn(calc, old, type);
        JsonObject t = allRows(totalsIn);

        JsonObject o = old != null ? old : new JsonObject();
        int orderCode = old != null ? code : d.nextCode("salesOrders", "SalesOrderCode");
        JsonObject store = store(d, String.valueOf(c.integer("TransStoreCode") != 0 ? c.integer("TransStoreCode")
                : Data.code(c.user(), "StoreCode")));
        JsonObject godown = godown(d, type.get("DefaultGoDownCode").getAsInt());
        for (JsonElement l : lines) {
            l.getAsJsonObject().addProperty("SalesOrderCode", orderCode);
        }
        o.addProperty("SalesOrderCode", orderCode);
        o.addProperty("SalesOrderNumber", number);
        o.addProperty("SalesOrderDate", String.valueOf(c.seconds("SalesOrderDate")));
        o.add("CoCode", d.obj("company").get("CoCode"));
        o.add("StoreCode", store.get("StoreCode"));
        o.add("StoreName", store.get("StoreName"));
        o.addProperty("TransactionSrNo", old != null ? old.get("TransactionSrNo").getAsInt() : orderCode);
        o.add("VoucherTypeCode", type.get("VoucherTypeCode"));
        o.add("VoucherTypeName", type.get("VoucherTypeName"));
        o.add("IsCodeAutoGenerated", type.get("IsCodeAutoGenerated"));
        o.add("CustomerCode", customer.get("CustomerCode"));
        o.add("CustomerName", customer.get("CustomerName"));
        o.addProperty("Address", c.str("Address") == null || c.str("Address").trim().isEmpty()
                ? Data.text(customer, "Address") : c.str("Address").trim());
        o.add("IsExcempted", customer.get("IsExcempted"));
        o.add("ForeignCurrencyCode", currency.get("CurrencyCode"));
        o.add("CurrencySymbol", currency.get("CurrencySymbol"));
        o.addProperty("CurrencyNoOfDecimal", dec);
        o.add("PriceListCode", priceList.get("PriceListCode"));
        o.add("PriceListName", priceList.get("PriceListName"));
        o.addProperty("DiscountPercent", 0);
        o.add("FSubTotalAmount", t.get("FSubTotalAmount"));
        o.add("FTaxAmount", t.get("FTaxAmount"));
        o.add("FNetAmount", t.get("FNetAmount"));
        o.addProperty("FItem_DiscountAmount", Data.num(t, "FItem_DiscountAmount"));
        o.addProperty("FTrans_DiscountAmount", 0);
        o.addProperty("FRoundingDiff", Data.num(t, "FRoundingDiff"));
        o.addProperty("IsCancelled", false);
        o.addProperty("IsValueWiseDiscount", false);
        if (old == null) {
            o.addProperty("IsApproved", c.bool("IsApproved"));
        }
        o.addProperty("Remarks", c.str("Remarks") == null ? "" : c.str("Remarks"));
        o.add("NetAmountToRound", totalsIn.get("NetAmountToRound"));
        o.add("RoundingType", totalsIn.get("RoundingType"));
        o.add("RoundingTypeVal", totalsIn.get("RoundingTypeVal"));
        o.add("DefaultGoDownCode", godown.get("GoDownCode"));
        o.add("DefaultGoDownName", godown.get("GoDownName"));
        o.addProperty("AccesptDiscountOnAmount", c.bool("AccesptDiscountOnAmount"));
        o.addProperty("OpenCloseDay", false);
        o.addProperty("SalesManCode", c.str("SalesManCode") != null ? c.integer("SalesManCode")
                : Data.code(c.user(), "SalesManCode"));
        o.add("LoginCode", c.user().get("Login_Id"));
        o.add("SalesOrderDetailList", lines);
        if (old == null) {
            addNew(d, "salesOrders", o, type);
        }
        JsonObject r = new JsonObject();
        r.addProperty("SalesOrderVoucherNumber", number);
        r.addProperty("SalesOrderCode", orderCode);
        return r;
    }

    // ---------------------------------------------------------------- save helpers (also for dispatch notes)

    /**
     * The voucher's number: the saved one's when it is changed, the type's next when the type
     * numbers its vouchers, else the one typed in field (a reason when it is empty or taken in
     * the list). what names the number in the reasons, e.g. "sales order number".
     */
    static String number(Data d, Call c, JsonObject type, JsonObject old, String list, String field, String what,
            List<String> why) {
        if (old != null) {
            return Data.text(old, field);
        }
        if (type.get("IsCodeAutoGenerated").getAsBoolean()) {
            return Data.text(type, "Prefix") + Data.text(type, "NextNumber");
        }
        String number = c.str(field) == null ? "" : c.str(field).trim();
        if (number.isEmpty()) {
            why.add("Please enter " + what + ".");
        } else if (d.find(list, field, number) != null) {
            why.add(Character.toUpperCase(what.charAt(0)) + what.substring(1) + " " + number + " already exists.");
        }
        return number;
    }

    /** Adds a new voucher to the list and, when its type numbers its vouchers, moves the type's number on. */
    static void addNew(Data d, String list, JsonObject voucher, JsonObject type) {
        d.list(list).add(voucher);
        if (type.get("IsCodeAutoGenerated").getAsBoolean()) {
            type.addProperty("NextNumber", type.get("NextNumber").getAsInt() + 1);
        }
    }

    /** A line to save: its item, unit and tax, its godown, and its quantity. */
    static final class Line {
        final JsonObject item;
        final JsonObject uom;
        final JsonObject tax;
        final JsonObject godown;
        final BigDecimal qty;

        Line(JsonObject item, JsonObject uom, JsonObject tax, JsonObject godown, BigDecimal qty) {
            this.item = item;
            this.uom = uom;
            this.tax = tax;
            this.godown = godown;
            this.qty = qty;
        }

        /** The line's input to row(): its quantity (in qtyField), rate and discount, with the tax's rate. */
        JsonObject calcIn(JsonObject l, String qtyField, boolean exempt, int dec) {
            JsonObject calcIn = new JsonObject();
            calcIn.addProperty("IsExcempted", exempt);
            calcIn.addProperty("CurrencyNoOfDecimal", dec);
            calcIn.add("SoQty", l.get(qtyField));
            calcIn.add("FRate", l.get("FRate"));
            calcIn.add("LineDiscountPercent", l.get("LineDiscountPercent"));
            calcIn.add("TaxRate", tax.get("Rate"));
            calcIn.addProperty("TaxRateType", Data.text(item, "RateType"));
            return calcIn;
        }

        /**
         * Writes into the line's record o its item, unit, godown and tax, the currency's decimals,
         * and the references it was saved with (l's RefNo and LinkLineCode, "" when absent).
         */
        void describe(JsonObject o, JsonObject l, int dec) {
            o.add("ItemCode", item.get("ItemCode"));
            o.add("PartNo", item.get("PartNo"));
            o.add("ItemName", item.get("ItemName"));
            o.add("UOMCode", uom.get("UOMCode"));
            o.add("UOMSymbol", uom.get("UOMSymbol"));
            o.add("StoreCode", godown.get("StoreCode"));
            o.add("StoreName", godown.get("StoreName"));
            o.add("GoDownCode", godown.get("GoDownCode"));
            o.add("GoDownName", godown.get("GoDownName"));
            o.add("TaxCode", tax.get("TaxCode"));
            o.add("TaxShortCode", tax.get("TaxShortCode"));
            o.add("TaxRate", tax.get("Rate"));
            o.addProperty("SoRateType", Data.code(item, "RateType"));
            o.addProperty("NoOfDecimals", dec);
            o.addProperty("RefNo", Data.text(l, "RefNo") == null ? "" : Data.text(l, "RefNo"));
            o.addProperty("LinkLineCode", Data.text(l, "LinkLineCode") == null ? "" : Data.text(l, "LinkLineCode"));
        }
    }

    /**
     * Line n of a save, its quantity in qtyField: null, with a reason, when its item, unit or tax
     * is not found; a reason too when its quantity is not above 0. A line without a known godown
     * takes the voucher type's default one.
     */
    static Line line(Data d, JsonObject l, String qtyField, int n, JsonObject type, List<String> why) {
        JsonObject item = d.find("items", "ItemCode", String.valueOf(Data.code(l, "ItemCode")));
        JsonObject uom = d.find("uoms", "UOMCode", String.valueOf(Data.code(l, "UOMCode")));
        JsonObject tax = d.find("taxes", "TaxCode", String.valueOf(Data.code(l, "TaxCode")));
        if (item == null || uom == null || tax == null) {
            why.add("Line " + n + ": please select item, unit and tax.");
            return null;
        }
        BigDecimal qty = Data.num(l, qtyField);
        if (qty.signum() <= 0) {
            why.add("Line " + n + ": quantity of " + Data.text(item, "PartNo") + " must be more than 0.");
        }
        JsonObject godown = godown(d, Data.code(l, "GoDownCode"));
        if (godown == null) {
            godown = godown(d, type.get("DefaultGoDownCode").getAsInt());
        }
        return new Line(item, uom, tax, godown, qty);
    }

    /** The totals' input for the lines, rounded as the voucher being changed was, else as its type says. */
    static JsonObject totalsIn(JsonArray calc, JsonObject old, JsonObject type) {
        JsonObject round = old != null ? old : type;
        JsonObject in = new JsonObject();
        in.add("CalculationDetailList", calc);
        in.add("NetAmountToRound", round.get("NetAmountToRound"));
        in.add("RoundingType", round.get("RoundingType"));
        in.add("RoundingTypeVal", round.get("RoundingTypeVal"));
        return in;
    }

    // ---------------------------------------------------------------- shared helpers

    /** The voucher type of that code and TypeOfVoucher, else a refusal. */
    static JsonObject voucherType(Data d, String code, int typeOfVoucher) throws Refusal {
        JsonObject t = d.find("voucherTypes", "VoucherTypeCode", String.valueOf(Data.num(code).intValue()));
        if (t == null || t.get("TypeOfVoucher").getAsInt() != typeOfVoucher) {
            throw new Refusal("Please select voucher type.");
        }
        return t;
    }

    static JsonObject customer(Data d, int code) throws Refusal {
        JsonObject cu = d.find("customers", "CustomerCode", String.valueOf(code));
        if (cu == null) {
            throw new Refusal("Please select customer.");
        }
        return cu;
    }

    /** The store of that code, else the first store. */
    static JsonObject store(Data d, String code) {
        JsonObject s = d.find("stores", "StoreCode", String.valueOf(Data.num(code).intValue()));
        return s != null ? s : d.list("stores").get(0).getAsJsonObject();
    }

    /** The godown of that code with its store's StoreCode and StoreName, or null. */
    static JsonObject godown(Data d, int code) {
        for (JsonElement s : d.list("stores")) {
            for (JsonElement g : s.getAsJsonObject().getAsJsonArray("GoDowns")) {
                if (g.getAsJsonObject().get("GoDownCode").getAsInt() == code) {
                    JsonObject r = g.getAsJsonObject().deepCopy();
                    r.add("StoreCode", s.getAsJsonObject().get("StoreCode"));
                    r.add("StoreName", s.getAsJsonObject().get("StoreName"));
                    return r;
                }
            }
        }
        return null;
    }

    static LocalDate day(long seconds) {
        return Instant.ofEpochSecond(seconds).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    /** Whether the date falls on a day from the day of from to the day of to (0 = open). */
    static boolean inDays(long date, long from, long to) {
        LocalDate d = day(date);
        return (from == 0 || !d.isBefore(day(from))) && (to == 0 || !d.isAfter(day(to)));
    }

    static boolean ofSalesMan(JsonObject o, String salesMan) {
        return salesMan == null || salesMan.trim().isEmpty()
                || Data.num(salesMan).intValue() == Data.code(o, "SalesManCode");
    }


    static BigDecimal round(BigDecimal v, int dec) {
        return v.setScale(dec, RoundingMode.HALF_UP);
    }

    static JsonElement sum(JsonArray lines, String field) {
        BigDecimal s = BigDecimal.ZERO;
        for (JsonElement l : lines) {
            s = s.add(Data.num(l.getAsJsonObject(), field));
        }
        return new com.google.gson.JsonPrimitive(s);
    }

    private static int decimals(JsonObject in) {
        String s = Data.text(in, "CurrencyNoOfDecimal");
        return s == null || s.trim().isEmpty() ? 2 : Data.num(s).intValue();
    }

    private static JsonObject option(String text, String value, String extraKey, String extra) {
        JsonObject r = new JsonObject();
        r.addProperty("Text", text);
        r.addProperty("Value", value);
        r.addProperty(extraKey, extra);
        return r;
    }
}
