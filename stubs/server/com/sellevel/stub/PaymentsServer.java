/*
 * Stand-in for the payments server, which can't be had here. It serves the paths the app calls
 * (see All_URLs and the screens that call it) on 127.0.0.1 and does the work for real, in memory:
 * accounts with passwords, balances that sales, bill payments and transfers change, a bill book,
 * rotating session tokens, operations for reports and profits, support questions, device tokens.
 * Seed data comes from a plain text file (system property payments.data, else
 * stubs/server/com/sellevel/stub/accounts.txt relative to the working directory).
 *
 * Run:   java stubs/server/com/sellevel/stub/PaymentsServer.java <port>     (0 = any free port)
 * Tests: PaymentsServer s = PaymentsServer.start(0); ... s.port() ... s.stop();
 *
 * Money the app reads with getString + Float.parseFloat is sent as a string with two decimals.
 * Commission: sales (top-ups, vouchers) earn amount * value / 100 and cost amount + tax (tax is a
 * flat amount per sale, as the app's preview adds it); bills earn the flat value and cost the
 * bill's total. after_commission = price - commission, price = what left the balance.
 */
package com.sellevel.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

public class PaymentsServer {

    /** A login: the point of sale or an agent. Codes are numeric (the app reads them as ints). */
    public static final class Account {
        public final String code, name, nationalId, mobile;
        public final int userType;
        String password;
        double balance;

        Account(String code, String password, String name, String nationalId, String mobile, int userType, double balance) {
            this.code = code; this.password = password; this.name = name; this.nationalId = nationalId;
            this.mobile = mobile; this.userType = userType; this.balance = balance;
        }
    }

    /** One line of the bill book. provider is etisalat, mobinil, vodafone, tedata, egypttele or adsl. */
    public static final class Bill {
        public final String provider, phone, customer, brn;
        public final double amount, fees;
        int requestId;
        boolean paid;

        Bill(String provider, String phone, String customer, double amount, double fees, String brn) {
            this.provider = provider; this.phone = phone; this.customer = customer;
            this.amount = amount; this.fees = fees; this.brn = brn;
        }
    }

    /** A sale, bill payment or transfer, as processreport lists it. */
    public static final class Op {
        public final int id, serviceId;
        public final double price, commission, afterCommission;
        public final String requestClient, requestType, requestedBy;
        public final LocalDateTime createdAt;

        Op(int id, double price, double commission, String requestClient, String requestType, String requestedBy,
           int serviceId, LocalDateTime createdAt) {
            this.id = id; this.price = price; this.commission = commission; this.afterCommission = round(price - commission);
            this.requestClient = requestClient; this.requestType = requestType; this.requestedBy = requestedBy;
            this.serviceId = serviceId; this.createdAt = createdAt;
        }
    }

    /** A support question sent with sendissue. */
    public static final class Issue {
        public final int id;
        public final String by, title, body;
        public String answer = "";

        Issue(int id, String by, String title, String body) {
            this.id = id; this.by = by; this.title = title; this.body = body;
        }
    }

    /** kind: T top-up, V voucher, I bill inquiry, P bill payment; id is the commission id. */
    record Service(String provider, char kind, int id, String name) {}

    static final Map<String, Service> SERVICES = new HashMap<>();
    static final int TRANSFER_SERVICE_ID = -1;
    static {
        service("api/etisalattopup", "etisalat", 'T', 0, "شحن رصيد اتصالات");
        service("api/vodafonetopup", "vodafone", 'T', 7, "شحن رصيد فودافون");
        service("api/mobiniltopup", "mobinil", 'T', 5, "شحن رصيد أورنج");
        service("api/linkdsltopup", "linkdsl", 'T', 21, "شحن لينك دي إس إل");
        service("api/websitestopup", "websites", 'T', 1, "شحن محفظة لينك");
        service("api/etisalatvoucher", "etisalat", 'V', 1, "كارت شحن اتصالات");
        service("api/mobinilvoucher", "mobinil", 'V', 6, "كارت شحن أورنج");
        service("api/vodafonevoucher", "vodafone", 'V', 8, "كارت شحن فودافون");
        String[] games = {"silkroad", "cashu", "wolfteamen", "wolfteamar", "konkar", "crossfire", "tahdi", "facebook", "onecard"};
        String[] gameNames = {"سيلك رود", "كاش يو", "ولف تيم (إنجليزي)", "ولف تيم (عربي)", "كونكر", "كروس فاير", "تحدي", "فيسبوك", "ون كارد"};
        for (int i = 0; i < games.length; i++) service("api/" + games[i] + "voucher", games[i], 'V', 9 + i, gameNames[i]);
        String[][] bills = {   // provider, inquiry path name, payment path name, commission id, service_name
            {"etisalat", "etisalat", "etisalat", "3", "فاتورة اتصالات"},
            {"mobinil", "mobinil", "mobinil", "2", "فاتورة أورنج"},
            {"vodafone", "vodafone", "vodafone", "4", "فاتورة فودافون"},
            {"tedata", "tedata", "tedata", "19", "فاتورة تي داتا"},
            {"egypttele", "egypttele", "egypyttele", "20", "فاتورة المصرية للإتصالات"},
            {"adsl", "adsl", "adsl", "22", "فواتير"}};
        for (String[] b : bills) {
            service("api/" + b[1] + "inquiry", b[0], 'I', Integer.parseInt(b[3]), b[4]);
            service("api/" + b[2] + "payment", b[0], 'P', Integer.parseInt(b[3]), b[4]);
        }
    }

    static void service(String path, String provider, char kind, int id, String name) {
        SERVICES.put(path, new Service(provider, kind, id, name));
    }

    static final String EXPIRED = "انتهت صلاحية الجلسة، برجاء تسجيل الدخول مرة أخرى";
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final int REPORT_PER_PAGE = 10, ISSUES_PER_PAGE = 5;

    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Bill> bills = new LinkedHashMap<>();       // provider + ":" + phone
    private final Map<String, String> tokens = new HashMap<>();          // token -> account code
    private final Map<String, String> deviceTokens = new HashMap<>();    // account code -> device token
    private final List<Op> ops = new ArrayList<>();
    private final List<Issue> issues = new ArrayList<>();
    private final double[] commValue = new double[23], commTax = new double[23];
    private final StringBuilder help = new StringBuilder();
    private final SecureRandom random = new SecureRandom();
    private int seq = 100000;
    private HttpServer http;

    // ---------------------------------------------------------------- start, stop, accessors

    public static void main(String[] args) throws IOException {
        PaymentsServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("PaymentsServer listening on 127.0.0.1:" + s.port());
    }

    /** Starts on 127.0.0.1 (port 0 = a free port) with the seed file found as described above. */
    public static PaymentsServer start(int port) throws IOException {
        return start(port, Paths.get(System.getProperty("payments.data", "stubs/server/com/sellevel/stub/accounts.txt")));
    }

    public static PaymentsServer start(int port, Path data) throws IOException {
        PaymentsServer s = new PaymentsServer();
        s.load(data);
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.http.createContext("/", s::handle);
        s.http.start();
        return s;
    }

    public int port() { return http.getAddress().getPort(); }

    public void stop() { http.stop(0); }

    /** Balance of an account, or NaN for an unknown code. */
    public synchronized double balance(String code) {
        Account a = accounts.get(code);
        return a == null ? Double.NaN : a.balance;
    }

    public synchronized List<Op> operations() { return new ArrayList<>(ops); }

    public synchronized List<Issue> issues() { return new ArrayList<>(issues); }

    /** The device token last registered for a user, or null. */
    public synchronized String deviceToken(String user) { return deviceTokens.get(user); }

    /** Whether the bill of this phone (any provider) has been paid. */
    public synchronized boolean billPaid(String phone) {
        return bills.values().stream().anyMatch(b -> b.phone.equals(phone) && b.paid);
    }

    // ---------------------------------------------------------------- seed data

    private void load(Path file) throws IOException {
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] f = line.split("\\|", -1);
            switch (f[0].trim()) {
                case "account" -> {
                    if (!f[1].trim().matches("\\d{1,9}")) throw new IOException("account codes are numeric: " + line);
                    accounts.put(f[1].trim(), new Account(f[1].trim(), f[2].trim(), f[3].trim(), f[4].trim(),
                            f[5].trim(), Integer.parseInt(f[6].trim()), Double.parseDouble(f[7].trim())));
                }
                case "commission" -> {
                    int id = Integer.parseInt(f[1].trim());
                    commValue[id] = Double.parseDouble(f[2].trim());
                    commTax[id] = Double.parseDouble(f[3].trim());
                }
                case "bill" -> bills.put(f[1].trim() + ":" + f[2].trim(), new Bill(f[1].trim(), f[2].trim(), f[3].trim(),
                        Double.parseDouble(f[4].trim()), Double.parseDouble(f[5].trim()), String.valueOf(7000001 + bills.size())));
                case "help" -> help.append(help.length() > 0 ? "\n" : "").append(f[1].trim());
                default -> throw new IOException("unknown seed line: " + line);
            }
        }
    }

    // ---------------------------------------------------------------- HTTP

    private synchronized void handle(HttpExchange ex) throws IOException {
        int code = 200;
        Map<String, Object> out;
        try {
            String path = ex.getRequestURI().getRawPath().replaceFirst("^/+", "");
            out = route(path, params(ex));
            if (out == null) { code = 404; out = obj("status", 0, "msg", "المسار غير موجود: " + path); }
        } catch (RuntimeException e) {
            code = 500;
            out = obj("status", 0, "msg", "خطأ في الخادم: " + e);
        }
        byte[] body = json(out).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(body); }
    }

    /** Query string and (for POST) a form body, merged; the body wins on a clash. */
    static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        parse(ex.getRequestURI().getRawQuery(), p);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] body = ex.getRequestBody().readAllBytes();
        if (body.length > 0 && (type == null || !type.contains("json"))) parse(new String(body, StandardCharsets.UTF_8), p);
        return p;
    }

    static void parse(String raw, Map<String, String> into) {
        if (raw == null) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            into.put(decode(eq < 0 ? pair : pair.substring(0, eq)), decode(eq < 0 ? "" : pair.substring(eq + 1)).trim());
        }
    }

    /** Lenient: %-decodes when it can, else keeps the raw text; raw UTF-8 read as Latin-1 is repaired. */
    static String decode(String s) {
        if (s.chars().anyMatch(c -> c >= 0x80) && s.chars().allMatch(c -> c <= 0xFF)) {
            try {
                s = StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(s.getBytes(StandardCharsets.ISO_8859_1))).toString();
            } catch (CharacterCodingException ignored) { /* really Latin-1: keep */ }
        }
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private Map<String, Object> route(String path, Map<String, String> p) {
        if (path.startsWith("updatedevicetoken/")) return updateDeviceToken(path.substring("updatedevicetoken/".length()));
        Service s = SERVICES.get(path);
        if (s != null) {
            return switch (s.kind()) {
                case 'T', 'V' -> sale(s, p);
                case 'I' -> inquiry(s, p);
                default -> payment(s, p);
            };
        }
        return switch (path) {
            case "android-login" -> login(p);
            case "api/balance" -> balance(p);
            case "api2/chargepos" -> chargePos(p);
            case "api2/chargeexcute" -> chargeExecute(p);
            case "api2/androidhelp" -> androidHelp(p);
            case "api3/forgetpassword" -> forgetPassword(p);
            case "api3/req" -> newAccountRequest(p);
            case "api2/resetpassword" -> resetPassword(p);
            case "api2/allissues" -> allIssues(p);
            case "api2/sendissue" -> sendIssue(p);
            case "api2/processreport" -> processReport(p);
            case "api2/profits" -> profits(p);
            default -> null;
        };
    }

    // ---------------------------------------------------------------- sessions

    private String issueToken(Account a) {
        String t;
        do { t = String.format("%032x", new java.math.BigInteger(128, random)); } while (tokens.containsKey(t));
        tokens.put(t, a.code);
        return t;
    }

    /** Revokes the request's _token and puts a fresh one in out; on an unknown token sets status 0. */
    private Account session(Map<String, String> p, Map<String, Object> out) {
        String t = p.get("_token");
        String code = t == null ? null : tokens.remove(t);
        Account a = code == null ? null : accounts.get(code);
        if (a == null) {
            out.put("_token", "");
            fail(out, EXPIRED);
        } else {
            out.put("_token", issueToken(a));
        }
        return a;
    }

    static Map<String, Object> fail(Map<String, Object> out, String msg) {
        out.put("status", 0);
        out.put("msg", msg);
        return out;
    }

    // ---------------------------------------------------------------- handlers

    private Map<String, Object> login(Map<String, String> p) {
        Account a = accounts.get(p.getOrDefault("username", ""));
        if (a == null || !a.password.equals(p.get("password")))
            return obj("status", 0, "msg", "كود المنفذ أو كلمة المرور غير صحيحة", "_token", "");
        List<Object> commissions = new ArrayList<>();
        for (int id = 0; id < commValue.length; id++) commissions.add(obj("id", id, "value", commValue[id], "tax", commTax[id]));
        return obj("status", 1, "msg", "مرحبا " + a.name, "_token", issueToken(a), "username", a.code, "full_name", a.name,
                "user_type", a.userType, "balance", money(a.balance), "commissions", commissions);
    }

    private Map<String, Object> balance(Map<String, String> p) {
        Map<String, Object> out = obj("status", 1, "_token", "");
        Account a = session(p, out);
        if (a != null) out.put("balance", money(a.balance));
        return out;
    }

    private Map<String, Object> chargePos(Map<String, String> p) {
        Map<String, Object> out = obj("status", 1, "_token", "");
        Account a = session(p, out);
        if (a == null) return out;
        List<Object> users = new ArrayList<>();
        for (Account u : accounts.values())
            if (u != a) users.add(obj("id", u.code, "user_type", u.userType, "full_name", u.name));
        out.put("users", users);
        out.put("balance", money(a.balance));
        return out;
    }

    private Map<String, Object> chargeExecute(Map<String, String> p) {
        Map<String, Object> out = obj("status", 1, "msg", "", "_token", "");
        Account a = session(p, out);
        if (a == null) return out;
        double amount = amount(p.get("amount"));
        Account to = accounts.get(p.getOrDefault("charged_to", ""));
        String type = p.getOrDefault("payment_type", ""), billNum = p.getOrDefault("bill_num", "");
        if (amount <= 0) return fail(out, "برجاء إدخال قيمة شحن صحيحة");
        if (to == null || to == a) return fail(out, "الحساب المحول إليه غير موجود");
        if (!type.matches("[012]")) return fail(out, "طريقة الدفع غير صحيحة");
        if (!type.equals("2") && billNum.isEmpty()) return fail(out, "يجب إدخال رقم الإيصال");
        if (a.balance < amount) return fail(out, "رصيدك غير كاف لإتمام التحويل");
        a.balance = round(a.balance - amount);
        to.balance = round(to.balance + amount);
        String how = switch (type) { case "0" -> "تحويل بالبريد"; case "1" -> "تحويل بنكي"; default -> "دفع مباشر"; };
        record(a, amount, 0, to.code, "شحن رصيد (" + how + (billNum.isEmpty() ? "" : " - إيصال " + billNum) + ")", TRANSFER_SERVICE_ID);
        out.put("msg", "تم شحن " + money(amount) + " جنيه إلى " + to.name + " بنجاح");
        return out;
    }

    private Map<String, Object> androidHelp(Map<String, String> p) {
        Map<String, Object> out = obj("status", 1, "_token", "");
        if (session(p, out) != null) out.put("anndroidhelp", help.toString());
        return out;
    }

    private Map<String, Object> forgetPassword(Map<String, String> p) {
        Account a = accounts.get(p.getOrDefault("id", ""));
        if (a == null) return obj("status", 0, "msg", "كود المنفذ غير موجود");
        if (!a.nationalId.equals(p.get("national_id")) || !a.mobile.equals(p.get("mobile")))
            return obj("status", 0, "msg", "الرقم القومي أو رقم الهاتف غير مطابق لبيانات المنفذ");
        return obj("status", 1, "msg", "سيتم إرسال كلمة المرور إلى رقم الهاتف المسجل " + a.mobile);
    }

    private Map<String, Object> newAccountRequest(Map<String, String> p) {
        String phone = p.getOrDefault("telephone", "");
        if (!phone.matches("\\d{8,15}")) return obj("status", 0, "msg", "برجاء إدخال رقم هاتف صحيح");
        if (accounts.values().stream().anyMatch(a -> a.mobile.equals(phone)))
            return obj("status", 0, "msg", "هذا الرقم مسجل لحساب قائم بالفعل");
        return obj("status", 1, "msg", "تم استلام طلبك وسيتم التواصل معك على الرقم " + phone);
    }

    private Map<String, Object> resetPassword(Map<String, String> p) {
        Map<String, Object> out = obj("status", 1, "msg", "", "_token", "");
        Account a = session(p, out);
        if (a == null) return out;
        String pass = p.getOrDefault("password", "");
        if (!a.password.equals(p.get("old_pass"))) return fail(out, "كلمة المرور القديمة غير صحيحة");
        if (!a.nationalId.equals(p.get("national_id"))) return fail(out, "الرقم القومي غير مطابق لبيانات المنفذ");
        if (pass.isEmpty() || !pass.equals(p.get("password_confirmation"))) return fail(out, "كلمة المرور الجديدة وتأكيدها غير متطابقين");
        a.password = pass;
        tokens.values().removeIf(a.code::equals);           // every old session of this account ends
        out.put("_token", issueToken(a));
        out.put("msg", "تم تغيير كلمة المرور بنجاح");
        return out;
    }

    private Map<String, Object> sale(Service s, Map<String, String> p) {
        Map<String, Object> out = obj("status", 1, "msg", "", "_token", "");
        Account a = session(p, out);
        if (a == null) return out;
        String phone = p.getOrDefault("phone", "");
        double amount = amount(p.get("amount"));
        if (s.kind() == 'T' && phone.isEmpty()) return fail(out, "برجاء إدخال رقم الهاتف");
        if (amount <= 0) return fail(out, "برجاء إدخال قيمة صحيحة");
        double tax = commTax[s.id()], total = round(amount + tax);
        if (a.balance < total) return fail(out, "رصيدك غير كاف لإتمام العملية");
        a.balance = round(a.balance - total);
        String serial = "SN" + (++seq);
        String pin = digits(14);
        Op op = record(a, total, round(amount * commValue[s.id()] / 100), s.kind() == 'T' ? phone : serial, s.name(), s.id());
        out.putAll(obj("msg", "تمت العملية بنجاح", "service_name", s.name(), "amount", money(amount), "phone", phone,
                "transaction", String.valueOf(op.id), "pos", Integer.parseInt(a.code), "timestamp", STAMP.format(op.createdAt),
                "added_tax", money(tax), "total", money(total)));
        if (s.kind() == 'V') out.putAll(obj("voucher_pin", pin, "short_code", "*858*" + pin + "#",
                "long_code", pin.replaceAll("(\\d{4})(?=\\d)", "$1-"), "serial_number", serial));
        return out;
    }

    private Bill bill(Service s, String phone) { return bills.get(s.provider() + ":" + phone); }

    private Map<String, Object> inquiry(Service s, Map<String, String> p) {
        Map<String, Object> out = obj("status", 1, "msg", "", "_token", "");
        Account a = session(p, out);
        if (a == null) return out;
        Bill b = bill(s, p.getOrDefault("phone", ""));
        if (b == null) return fail(out, "لا توجد فاتورة مستحقة لهذا الرقم");
        if (b.paid) return fail(out, "تم سداد هذه الفاتورة من قبل");
        b.requestId = ++seq;
        out.putAll(obj("msg", "تم الاستعلام بنجاح", "service_name", s.name(), "customer_name", b.customer, "phone", b.phone,
                "amount", money(b.amount), "fees", money(b.fees), "total", money(b.amount + b.fees), "brn", b.brn,
                "request_id", b.requestId));
        return out;
    }

    /** Identify_Result reads every field before status, so failures carry them too (echoed). */
    private Map<String, Object> payment(Service s, Map<String, String> p) {
        String phone = p.getOrDefault("phone", "");
        Map<String, Object> out = obj("status", 1, "msg", "", "_token", "", "service_name", s.name(),
                "customer_name", p.getOrDefault("customer_name", ""), "phone", phone, "amount", money(Math.max(0, amount(p.get("amount")))),
                "fees", money(Math.max(0, amount(p.get("fees")))), "total", money(Math.max(0, amount(p.get("total")))), "pos", 0,
                "timestamp", STAMP.format(LocalDateTime.now()));
        Account a = session(p, out);
        if (a == null) return out;
        out.put("pos", Integer.parseInt(a.code));
        Bill b = bill(s, phone);
        String rid = p.get("request_id");
        if (b == null) return fail(out, "لا توجد فاتورة مستحقة لهذا الرقم");
        if (b.paid) return fail(out, "تم سداد هذه الفاتورة من قبل");
        if (!s.provider().equals("adsl") && (b.requestId == 0 || !String.valueOf(b.requestId).equals(rid)))
            return fail(out, "برجاء الاستعلام عن الفاتورة أولا");
        double total = round(b.amount + b.fees);
        if (a.balance < total) return fail(out, "رصيدك غير كاف لسداد الفاتورة");
        a.balance = round(a.balance - total);
        b.paid = true;
        Op op = record(a, total, commValue[s.id()], b.phone, s.name(), s.id());
        out.putAll(obj("msg", "تم سداد الفاتورة بنجاح", "customer_name", b.customer, "amount", money(b.amount),
                "fees", money(b.fees), "total", money(total), "timestamp", STAMP.format(op.createdAt)));
        return out;
    }

    private Map<String, Object> sendIssue(Map<String, String> p) {
        Map<String, Object> out = obj("status", 1, "msg", "", "_token", "");
        Account a = session(p, out);
        if (a == null) return out;
        String title = p.getOrDefault("issue_title", ""), body = p.getOrDefault("issue_body", "");
        if (title.isEmpty() || body.isEmpty()) return fail(out, "برجاء كتابة عنوان الاستفسار ونصه");
        issues.add(new Issue(issues.size() + 1, a.code, title, body));
        out.put("msg", "تم إرسال استفسارك بنجاح");
        return out;
    }

    private Map<String, Object> allIssues(Map<String, String> p) {
        Map<String, Object> out = obj("status", 1, "_token", "");
        Account a = session(p, out);
        if (a == null) return out;
        List<Issue> mine = new ArrayList<>();
        for (Issue i : issues) if (i.by.equals(a.code)) mine.add(i);
        Collections.reverse(mine);                          // newest first
        out.put("issues", page(mine, p.get("page"), ISSUES_PER_PAGE,
                i -> obj("id", String.valueOf(i.id), "issue_title", i.title, "issue_body", i.body, "answer", i.answer)));
        return out;
    }

    /** The caller's operations inside start_date..end_date (y-M-d, inclusive), newest first; null on bad dates. */
    private List<Op> opsInRange(Account a, Map<String, String> p) {
        LocalDate from = date(p.get("start_date")), to = date(p.get("end_date"));
        if (from == null || to == null) return null;
        List<Op> mine = new ArrayList<>();
        for (Op o : ops) {
            LocalDate d = o.createdAt.toLocalDate();
            if (o.requestedBy.equals(a.code) && !d.isBefore(from) && !d.isAfter(to)) mine.add(o);
        }
        Collections.reverse(mine);
        return mine;
    }

    private Map<String, Object> processReport(Map<String, String> p) {
        Map<String, Object> out = obj("status", 1, "_token", "");
        Account a = session(p, out);
        if (a == null) return out;
        String posid = p.getOrDefault("posid", "");
        if (!posid.isEmpty() && !posid.equals(a.code)) return fail(out, "غير مسموح بعرض تقارير منفذ آخر");
        List<Op> mine = opsInRange(a, p);
        if (mine == null) return fail(out, "برجاء اختيار تاريخ صحيح");
        out.put("requests", page(mine, p.get("page"), REPORT_PER_PAGE, o -> obj("id", String.valueOf(o.id),
                "price", money(o.price), "commission", money(o.commission), "after_commission", money(o.afterCommission),
                "request_client", o.requestClient, "request_type", o.requestType, "requested_by", o.requestedBy,
                "service_id", String.valueOf(o.serviceId), "created_at", STAMP.format(o.createdAt))));
        return out;
    }

    private Map<String, Object> profits(Map<String, String> p) {
        Map<String, Object> out = obj("status", 1, "_token", "");
        Account a = session(p, out);
        if (a == null) return out;
        List<Op> mine = opsInRange(a, p);
        if (mine == null) return fail(out, "برجاء اختيار تاريخ صحيح");
        double commission = 0, after = 0, price = 0;
        for (Op o : mine) { commission += o.commission; after += o.afterCommission; price += o.price; }
        out.putAll(obj("count", mine.size(), "commission", money(commission), "after_commission", money(after), "price", money(price)));
        return out;
    }

    private Map<String, Object> updateDeviceToken(String rest) {
        int slash = rest.indexOf('/');
        String user = decode(slash < 0 ? rest : rest.substring(0, slash)), token = slash < 0 ? "" : decode(rest.substring(slash + 1));
        if (!accounts.containsKey(user)) return obj("status", 0, "msg", "المستخدم غير موجود");
        if (token.isEmpty()) return obj("status", 0, "msg", "رمز الجهاز فارغ");
        deviceTokens.put(user, token);
        return obj("status", 1, "msg", "تم تسجيل الجهاز");
    }

    // ---------------------------------------------------------------- helpers

    private Op record(Account a, double price, double commission, String client, String type, int serviceId) {
        Op op = new Op(++seq, round(price), round(commission), client, type, a.code, serviceId, LocalDateTime.now());
        ops.add(op);
        return op;
    }

    /** One page as the app reads it: total, per_page, current_page, last_page, from, to, data. */
    static <T> Map<String, Object> page(List<T> items, String pageParam, int per, Function<T, Object> row) {
        int last = Math.max(1, (items.size() + per - 1) / per), page;
        try { page = Math.min(Math.max(1, Integer.parseInt(pageParam)), last); } catch (NumberFormatException e) { page = 1; }
        int from = (page - 1) * per, to = Math.min(from + per, items.size());
        List<Object> data = new ArrayList<>();
        for (T t : items.subList(from, to)) data.add(row.apply(t));
        return obj("total", items.size(), "per_page", per, "current_page", page, "last_page", last,
                "from", items.isEmpty() ? 0 : from + 1, "to", to, "data", data);
    }

    /** y-M-d, not necessarily zero-padded; null if not a date. */
    static LocalDate date(String s) {
        try {
            String[] f = s.trim().split("-");
            return LocalDate.of(Integer.parseInt(f[0]), Integer.parseInt(f[1]), Integer.parseInt(f[2]));
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** A positive amount rounded to piasters, or -1 if the text is not one. */
    static double amount(String s) {
        try {
            double d = Double.parseDouble(s.trim());
            return Double.isFinite(d) && d > 0 ? round(d) : -1;
        } catch (RuntimeException e) {
            return -1;
        }
    }

    static double round(double d) { return Math.round(d * 100) / 100.0; }

    static String money(double d) { return String.format(Locale.ROOT, "%.2f", round(d) + 0.0); }

    private String digits(int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) b.append(random.nextInt(10));
        return b.toString();
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String json(Object v) {
        if (v == null) return "null";
        if (v instanceof Number || v instanceof Boolean) return v.toString();
        if (v instanceof Map<?, ?> m) {
            StringBuilder b = new StringBuilder("{");
            for (Map.Entry<?, ?> e : m.entrySet())
                b.append(b.length() > 1 ? "," : "").append(quote(e.getKey().toString())).append(':').append(json(e.getValue()));
            return b.append('}').toString();
        }
        if (v instanceof List<?> l) {
            StringBuilder b = new StringBuilder("[");
            for (Object o : l) b.append(b.length() > 1 ? "," : "").append(json(o));
            return b.append(']').toString();
        }
        return quote(v.toString());
    }

    static String quote(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            switch (c) {
                case '"' -> b.append("\\\"");
                case '\\' -> b.append("\\\\");
                case '\n' -> b.append("\\n");
                case '\r' -> b.append("\\r");
                case '\t' -> b.append("\\t");
                default -> {
                    if (c < 0x20 || c == 0x2028 || c == 0x2029) b.append(String.format("\\u%04x", (int) c));
                    else b.append(c);
                }
            }
        }
        return b.append('"').toString();
    }
}
