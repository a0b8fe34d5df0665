// Stands in for the app's remote sales server (test stand-in only; not part of the app).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Approval and the ageing summary. A transaction waits for approval while its
 * IsApproved is false: unapproved sales orders and dispatch notes (seed.json) and the vouchers
 * in seed.json's "approvals". Who approves what, and whether a remark is asked for, is
 * in seed.json's "approvalRules" (per voucher type); rights per user are in "rights".
 */
final class Approvals {
    private Approvals() {
    }

    static void register(StubServer s) {
        Data d = s.data;
        s.get("Popup/VoucherTypeSearch/ApprovalVoucherTypePopupSearchList", c -> voucherTypes(d, c));
        s.get("Common/GetApprovalList", c -> approvalList(d, c));
        s.get("Common/ApproveTransaction", c -> approve(d, c));
        s.get("Account/Ledger/HasAgeingSummaryViewRight", c -> {
            JsonObject o = new JsonObject();
            o.addProperty("HasViewRight", hasRight(d, c, "AgeingSummaryView"));
            return o;
        });
        s.get("PopUp/AccountGroupSearch/AgeingSummaryAcGroupPopupSearchList",
                c -> Inquiries.groups(d, c.str("SearchTerm")));
        s.get("PopUp/LedgerSearch/AgeingSummaryLedgerPopupSearchList",
                c -> Inquiries.ledgers(d, c.integer("AcGroupCode"), c.str("SearchTerm")));
        s.post("Account/Ledger/GetAgeingSummary", c -> ageing(d, c));
    }

    /** The logged-in user holds the named right (seed "rights": {"Login_Id": [names]}). */
    static boolean hasRight(Data d, Call c, String right) {
        for (JsonElement e : Data.array(d.obj("rights"), Data.text(c.user(), "Login_Id"))) {
            if (right.equals(e.getAsString())) {
                return true;
            }
        }
        return false;
    }

    /** Voucher types of seed.json ("voucherTypes" and "accountVoucherTypes"). */
    private static List<JsonObject> allVoucherTypes(Data d) {
        List<JsonObject> l = Data.objs(d.list("voucherTypes"));
        l.addAll(Data.objs(d.list("accountVoucherTypes")));
        return l;
    }

    private static Object voucherTypes(Data d, Call c) {
        JsonArray out = new JsonArray();
        for (JsonObject v : allVoucherTypes(d)) {
            if (Inquiries.has(Data.text(v, "VoucherTypeName"), c.str("SearchTerm"))) {
                JsonObject o = new JsonObject();
                o.addProperty("VoucherTypeCode", Data.code(v, "VoucherTypeCode"));
                o.addProperty("VoucherTypeName", Data.text(v, "VoucherTypeName"));
                o.addProperty("TypeOfVoucherName", Data.text(v, "TypeOfVoucherName"));
                out.add(o);
            }
        }
        return out;
    }

    private static JsonObject voucherType(Data d, int code) {
        for (JsonObject v : allVoucherTypes(d)) {
            if (Data.code(v, "VoucherTypeCode") == code) {
                return v;
            }
        }
        return null;
    }

    private static JsonObject rule(Data d, int voucherType) {
        return d.find("approvalRules", "VoucherTypeCode", String.valueOf(voucherType));
    }

    /** The login may approve vouchers of that type. */
    private static boolean approver(Data d, JsonObject rule, Call c) {
        if (rule == null) {
            return false;
        }
        String me = Data.text(c.user(), "Login_Id");
        for (JsonElement e : Data.array(rule, "Approvers")) {
            if (me != null && Data.num(me).compareTo(Data.num(e.getAsString())) == 0) {
                return true;
            }
        }
        return false;
    }

    /** One pending transaction: its record and how the app sees it. */
    private static final class Pending {
        final JsonObject record;
        final int transType;
        final int transCode;
        final long date;
        final String number;
        final String ledger;
        final int voucherType;
        final BigDecimal amount;

        Pending(JsonObject record, int transType, int transCode, long date, String number, String ledger,
                int voucherType, BigDecimal amount) {
            this.record = record;
            this.transType = transType;
            this.transCode = transCode;
            this.date = date;
            this.number = number;
            this.ledger = ledger;
            this.voucherType = voucherType;
            this.amount = amount;
        }
    }

    /** Every transaction not yet approved and not cancelled. */
    private static List<Pending> pending(Data d) {
        List<Pending> l = new ArrayList<>();
        for (JsonObject so : Data.objs(d.list("salesOrders"))) {
            if (!Data.flag(so, "IsApproved") && !Data.flag(so, "IsCancelled")) {
                l.add(new Pending(so, typeOf(d, so), Data.code(so, "SalesOrderCode"),
                        Data.secs(so, "SalesOrderDate"), Data.text(so, "SalesOrderNumber"),
                        Data.text(so, "CustomerName"), Data.code(so, "VoucherTypeCode"),
                        Data.num(so, "FNetAmount")));
            }
        }
        for (JsonObject dn : Data.objs(d.list("dispatchNotes"))) {
            if (!Data.flag(dn, "IsApproved") && !Data.flag(dn, "IsCancelled")) {
                l.add(new Pending(dn, typeOf(d, dn), Data.code(dn, "DispatchCode"),
                        Data.secs(dn, "DispatchDate"), Data.text(dn, "DispatchNumber"),
                        Data.text(dn, "CustomerName"), Data.code(dn, "VoucherTypeCode"),
                        Data.num(dn, "FNetAmount")));
            }
        }
        for (JsonObject v : Data.objs(d.list("approvals"))) {
            if (!Data.flag(v, "IsApproved")) {
                l.add(new Pending(v, typeOf(d, v), Data.code(v, "TransCode"),
                        Data.secs(v, "TransDate"), Data.text(v, "TransNumber"),
                        Data.text(v, "LedgerName"), Data.code(v, "VoucherTypeCode"),
                        Data.num(v, "Amount")));
            }
        }
        return l;
    }

    /** TransType = the TypeOfVoucher of the record's voucher type (2 sales order, 3 dispatch note...). */
    private static int typeOf(Data d, JsonObject record) {
        JsonObject vt = voucherType(d, Data.code(record, "VoucherTypeCode"));
        return vt == null ? 0 : Data.code(vt, "TypeOfVoucher");
    }

    private static Object approvalList(Data d, Call c) {
        long from = c.seconds("FromDate");
        long to = c.seconds("ToDate");
        int type = c.integer("VoucherTypeCode");
        JsonArray out = new JsonArray();
        for (Pending p : pending(d)) {
            JsonObject rule = rule(d, p.voucherType);
            if ((type != 0 && p.voucherType != type) || !Sales.inDays(p.date, from, to) || !approver(d, rule, c)) {
                continue;
            }
            JsonObject vt = voucherType(d, p.voucherType);
            JsonObject o = new JsonObject();
            o.addProperty("TransCode", p.transCode);
            o.addProperty("TransType", p.transType);
            o.addProperty("TransDate", String.valueOf(p.date));
            o.addProperty("TransNumber", p.number);
            o.addProperty("LedgerName", p.ledger);
            o.addProperty("VoucherTypeName", vt == null ? "" : Data.text(vt, "VoucherTypeName"));
            o.addProperty("Amount", Inquiries.money(p.amount));
            o.addProperty("AskApprovalComment", Data.flag(rule, "AskApprovalComment"));
            o.addProperty("ApprovalCommentRequired", Data.flag(rule, "ApprovalCommentRequired"));
            out.add(o);
        }
        return out;
    }

    private static Object approve(Data d, Call c) throws Refusal {
        int type = c.integer("TransType");
        int code = c.integer("TransCode");
        Pending found = null;
        for (Pending p : pending(d)) {
            if (p.transType == type && p.transCode == code) {
                found = p;
            }
        }
        if (found == null) {
            throw new Refusal("This transaction is not pending approval.");
        }
        JsonObject rule = rule(d, found.voucherType);
        if (!approver(d, rule, c)) {
            throw new Refusal("You are not allowed to approve this transaction.");
        }
        String comment = c.str("ApprovalComment") == null ? "" : c.str("ApprovalComment").trim();
        if (Data.flag(rule, "ApprovalCommentRequired") && comment.isEmpty()) {
            throw new Refusal("Please enter remark.");
        }
        found.record.addProperty("IsApproved", true);
        found.record.add("ApprovedBy", c.user().get("Login_Id"));
        found.record.addProperty("ApprovalComment", comment);
        found.record.addProperty("ApprovedOn", String.valueOf(System.currentTimeMillis() / 1000));
        JsonObject o = new JsonObject();
        o.addProperty("IsApproved", true);
        return o;
    }

    // ---- ageing summary ----

    /** Codes from "1,2" / 1 / "" (empty = all). */
    private static List<Integer> codes(String s) {
        List<Integer> l = new ArrayList<>();
        if (s != null) {
            for (String p : s.split(",")) {
                int v = Data.num(p).intValue();
                if (v != 0) {
                    l.add(v);
                }
            }
        }
        return l;
    }

    /**
     * For each ledger (of the groups/ledgers asked for) with open bills as on AsOnDate: its
     * balance split by bill age (days from bill date, or due date when IsDueDateWise) into the
     * DaysString buckets ("30,60,90,0": 0-30, 31-60, 61-90, 91 and above), and a total; plus a
     * totals row. Keys are the table's column titles, each amount followed by its "_DrCr".
     */
    private static Object ageing(Data d, Call c) {
        long asOn = c.seconds("AsOnDate");
        boolean dueWise = c.bool("IsDueDateWise");
        List<Integer> groups = codes(c.str("AcGroupCodes"));
        List<Integer> ledgers = codes(c.str("LedgerCodes"));
        List<Integer> bounds = new ArrayList<>();
        for (String p : (c.str("DaysString") == null ? "" : c.str("DaysString")).split(",")) {
            if (!p.trim().isEmpty()) {
                bounds.add(Data.num(p).intValue());
            }
        }
        // Column titles: "from-to Days", an open last bucket (to 0) is "from+ Days"; when the
        // last bucket is closed, older bills go to an "Above n Days" column.
        List<String> titles = new ArrayList<>();
        List<Integer> tops = new ArrayList<>();
        int from = 0;
        for (int to : bounds) {
            if (to <= 0) {
                titles.add(from + "+ Days");
                tops.add(Integer.MAX_VALUE);
                break;
            }
            titles.add(from + "-" + to + " Days");
            tops.add(to);
            from = to + 1;
        }
        if (tops.isEmpty() || tops.get(tops.size() - 1) != Integer.MAX_VALUE) {
            titles.add("Above " + (from - 1 < 0 ? 0 : from - 1) + " Days");
            tops.add(Integer.MAX_VALUE);
        }
        BigDecimal[] grand = new BigDecimal[titles.size()];
        java.util.Arrays.fill(grand, BigDecimal.ZERO);
        BigDecimal grandTotal = BigDecimal.ZERO;
        JsonArray rows = new JsonArray();
        for (JsonObject l : Data.objs(d.list("ledgers"))) {
            if ((!groups.isEmpty() && !groups.contains(Data.code(l, "AcGroupCode")))
                    || (!ledgers.isEmpty() && !ledgers.contains(Data.code(l, "LedgerCode")))) {
                continue;
            }
            BigDecimal[] cells = new BigDecimal[titles.size()];
            java.util.Arrays.fill(cells, BigDecimal.ZERO);
            boolean open = false;
            for (JsonObject b : Data.objs(l, "Bills")) {
                long billDate = Data.secs(b, "BillDate");
                BigDecimal balance = Data.num(b, "Amount").subtract(Inquiries.paid(b, asOn));
                if (!Sales.inDays(billDate, 0, asOn) || balance.signum() == 0) {
                    continue;
                }
                long since = dueWise && Data.secs(b, "DueDate") > 0 ? Data.secs(b, "DueDate") : billDate;
                long age = Math.max(0, Math.floorDiv(Inquiries.day(asOn) - Inquiries.day(since) + 43200, 86400));
                int i = 0;
                while (age > tops.get(i)) {
                    i++;
                }
                cells[i] = cells[i].add(balance.multiply(Inquiries.sign(b)));
                open = true;
            }
            if (!open) {
                continue;
            }
            BigDecimal total = BigDecimal.ZERO;
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("LedgerCode", Data.code(l, "LedgerCode"));
            row.put("Group Name", Inquiries.groupName(d, l));
            row.put("Ledger Name", Data.text(l, "LedgerName"));
            for (int i = 0; i < titles.size(); i++) {
                amount(row, titles.get(i), cells[i]);
                grand[i] = grand[i].add(cells[i]);
                total = total.add(cells[i]);
            }
            amount(row, "Total Amount", total);
            grandTotal = grandTotal.add(total);
            rows.add(json(row));
        }
        Map<String, Object> totals = new LinkedHashMap<>();
        totals.put("Group Name", "");
        totals.put("Ledger Name", "Total");
        for (int i = 0; i < titles.size(); i++) {
            amount(totals, titles.get(i), grand[i]);
        }
        amount(totals, "Total Amount", grandTotal);
        JsonArray totalList = new JsonArray();
        totalList.add(json(totals));
        JsonObject model = new JsonObject();
        model.add("AgeingSummaryDetailList", rows);
        model.add("AgeingSummaryTotal", totalList);
        return model;
    }

    private static void amount(Map<String, Object> row, String title, BigDecimal signed) {
        row.put(title, Inquiries.money(signed));
        row.put(title + "_DrCr", Inquiries.drCr(signed));
    }

    private static JsonObject json(Map<String, Object> row) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, Object> e : row.entrySet()) {
            if (e.getValue() instanceof Number) {
                o.addProperty(e.getKey(), (Number) e.getValue());
            } else {
                o.addProperty(e.getKey(), String.valueOf(e.getValue()));
            }
        }
        return o;
    }
}
