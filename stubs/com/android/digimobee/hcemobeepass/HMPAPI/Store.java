// Stand-in for what stands behind the ticketing SDK: the ticketing server's records, the phone's
// secure element and SDK storage, and the server's catalogue. Not SDK API: the HMPAPI classes and
// the stand-ins standin.reader.TicketReader / standin.billing.PaymentPage use it.
//
// State: JSON files under context.getFilesDir()/hmp/ (read on every call, written when changed).
//  device.json  (the phone)
//    serviceList  [{id, name, status, errorCode, errorMessage}]  absent before the first online fetch;
//                 status 0 = not installed, 1 = installation failed (errorCode/errorMessage), 2 = installed
//    serial       secure element (card) serial, 8 hex digits, made once by installSSE
//    user         {firstName, name, email, birthDate "dd/MM/yyyy", smsOptIn}  the local holder, absent before registration
//    account      e-mail of the account bound to this phone (absent = not signed in, getIsOnline false)
//    phone, token
//  server.json  (the ticketing back office)
//    accounts     [{email, password, firstName, name, phone, birthDate "dd/MM/yyyy", smsOptIn}]
//    installation {serviceId, serial, phone, smsOptIn, account, token, installedAt}
//    orders       [{id, serial, account, tariffId, method, coupon, price, currency, paid, loaded, createdAt}]
//    purchases    [{transactionNumber, orderId, serial, tariffId, price, currency, coupon, date}]
//    couponsUsed  [{code, serial, account, date}]
//    contracts    [{id, serial, tariffId, type, remaining, end, loadedAt, transactionNumber, status}]
//                 end = first instant (00:00) of a pass's last valid day, 0 for tickets; status 1 = used up/expired
//    validations  [{serial, contractId, tariffId, type, time, line, direction, zone, validityEnd, ended}]
//    nextOrder, nextTransaction, nextContract
//  Times are epoch milliseconds.
//
// PAID FLAG: an order's payment is recorded ONLY in <filesDir>/hmp/server.json -> orders[i].paid (boolean,
// false when the order is made). No code in main sets it to true: the payment page (PaymentPage) always
// leaves orders unpaid. A test may set it by editing that file. An order whose price is 0 (free coupon)
// counts as paid.
//
// Codes (executionCode): 0 ok; 1 phone data unreadable; 2 no card (installSSE not done); 3 service not
// installed on this phone; 4 no user registered on this phone; 5 service list never downloaded;
// 6 no purchase of that tariff; 16 card already installed (installSSE); -47 the server refused, with a message.
package com.android.digimobee.hcemobeepass.HMPAPI;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.digimobee.hcemobeepass.HMPTypes.InfoElement;
import com.android.digimobee.hcemobeepass.HMPTypes.PaymentMethod;
import com.android.digimobee.hcemobeepass.HMPTypes.PurchasedTariff;
import com.android.digimobee.hcemobeepass.HMPTypes.ReturnedData;
import com.android.digimobee.hcemobeepass.HMPTypes.Tariff;
import com.android.digimobee.hcemobeepass.HMPTypes.TariffElement;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public final class Store {
    static final Object LOCK = new Object();
    static final String ACTION_CARD_UPDATED = "com.android.digimobee.hcemobeepass.CARD_UPDATED";
    static final int E_DEVICE = 1, E_NO_CARD = 2, E_NOT_INSTALLED = 3, E_NO_USER = 4, E_NO_LIST = 5,
            E_NO_PURCHASE = 6, E_CARD_EXISTS = 16, E_REFUSED = -47;
    static final int PASS = 3;
    private static final String UNREADABLE = "Les données TicketEasy de ce téléphone sont illisibles.";
    /** A pass stays valid until 04:00 the day after its last day. */
    static final long END_OF_SERVICE = TimeUnit.HOURS.toMillis(28);
    /** Credentials given by HMPSSEManagement.setCredentials, for the whole process. */
    static volatile String login, password, passphrase;
    private static JSONObject catalogue;

    final Context app;
    final File dir;
    JSONObject device, server;
    private String deviceText, serverText;

    /** An answer other than success, carried to the caller's ReturnedData. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    interface Op {
        void run(Store s) throws Exception;
    }

    private Store(Context context) {
        app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        dir = new File(app.getFilesDir(), "hmp");
    }

    static Store open(Context context) throws IOException {
        Store s = new Store(context);
        s.deviceText = s.text("device.json");
        s.device = parse(s.deviceText, E_DEVICE, UNREADABLE);
        s.serverText = s.text("server.json");
        s.server = parse(s.serverText, E_REFUSED, "Le serveur TicketEasy ne répond pas. Réessayez plus tard.");
        return s;
    }

    /** Runs op on the stored state under the lock and saves it when op succeeds. */
    static ReturnedData run(Context context, Op op) {
        synchronized (LOCK) {
            try {
                Store s = open(context);
                op.run(s);
                s.save();
                return new ReturnedData();
            } catch (Exception e) {
                return error(e);
            }
        }
    }

    static ReturnedData error(Exception e) {
        if (e instanceof Fail) return new ReturnedData(((Fail) e).code, 1, e.getMessage());
        return new ReturnedData(E_REFUSED, 1, "Erreur du service TicketEasy : " + e);
    }

    /** The reason the phone's stored state cannot be read, or null. */
    static ReturnedData deviceProblem(Context context) {
        synchronized (LOCK) {
            try {
                Store s = new Store(context);
                parse(s.text("device.json"), E_DEVICE, UNREADABLE);
                return null;
            } catch (Exception e) {
                return error(e);
            }
        }
    }

    private String text(String name) throws IOException {
        File f = new File(dir, name);
        if (!f.exists()) return "{}";
        try (InputStream in = new FileInputStream(f)) {
            return read(in);
        }
    }

    private static JSONObject parse(String text, int code, String message) {
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            throw new Fail(code, message);
        }
    }

    void save() throws IOException {
        deviceText = write("device.json", device, deviceText);
        serverText = write("server.json", server, serverText);
    }

    private String write(String name, JSONObject o, String old) throws IOException {
        String t = o.toString();
        if (t.equals(old)) return old;
        if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("cannot create " + dir);
        File tmp = new File(dir, name + ".tmp");
        try (FileOutputStream out = new FileOutputStream(tmp)) {
            out.write(t.getBytes(StandardCharsets.UTF_8));
        }
        if (!tmp.renameTo(new File(dir, name))) throw new IOException("cannot write " + name);
        return t;
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        return b.toString("UTF-8");
    }

    // ---- catalogue ----

    static synchronized JSONObject catalogue() {
        if (catalogue == null) {
            try (InputStream in = Store.class.getClassLoader()
                    .getResourceAsStream("com/android/digimobee/hcemobeepass/catalogue.json")) {
                catalogue = new JSONObject(read(in));
            } catch (Exception e) {
                throw new Fail(E_REFUSED, "Le catalogue TicketEasy est indisponible.");
            }
        }
        return catalogue;
    }

    /** The catalogue's service, when sid names it. */
    static JSONObject service(int sid) {
        JSONObject svc = catalogue().optJSONObject("service");
        if (svc.optInt("id") != sid) throw new Fail(E_REFUSED, "Service TicketEasy inconnu (n° " + sid + ").");
        return svc;
    }

    static JSONObject tariff(String id) {
        for (JSONObject t : list(catalogue().optJSONArray("tariffs"))) if (t.optString("id").equals(id)) return t;
        return null;
    }

    static JSONObject coupon(String code) {
        for (JSONObject c : list(catalogue().optJSONArray("coupons"))) if (c.optString("code").equals(code)) return c;
        return null;
    }

    static TariffElement element(JSONObject t) {
        TariffElement e = new TariffElement();
        e.id = t.optString("id");
        e.name = t.optString("name");
        e.description = str(t, "description");
        e.alerts = str(t, "alerts");
        e.numberOfTickets = t.optInt("numberOfTickets");
        e.type = t.optInt("type");
        return e;
    }

    static Tariff tariffOnSale(JSONObject t, JSONArray methods, boolean available) {
        Tariff r = new Tariff();
        r.tariffElement = element(t);
        r.available = available;
        r.price = t.optDouble("price");
        r.currency = t.optString("currency");
        r.paymentMethodList = new PaymentMethod[methods.length()];
        for (int i = 0; i < methods.length(); i++) {
            PaymentMethod m = new PaymentMethod();
            m.id = methods.optString(i);
            m.name = catalogue().optJSONObject("paymentMethods").optString(m.id);
            r.paymentMethodList[i] = m;
        }
        return r;
    }

    // ---- checks ----

    String serial() {
        return str(device, "serial");
    }

    /** The card serial; fails when the secure element was never installed. */
    String card() {
        String serial = serial();
        if (serial == null) throw new Fail(E_NO_CARD, "Aucune carte TicketEasy n'est installée sur ce téléphone.");
        return serial;
    }

    JSONObject entry(int sid) {
        for (JSONObject e : list(device.optJSONArray("serviceList"))) if (e.optInt("id") == sid) return e;
        return null;
    }

    /** Checks that the service is installed on this phone and known to the server, then updates the card. */
    void ready(int sid) throws JSONException {
        service(sid);
        String serial = card();
        JSONObject e = entry(sid);
        if (e == null || e.optInt("status") != 2)
            throw new Fail(E_NOT_INSTALLED, "Le service TicketEasy n'est pas installé sur ce téléphone.");
        JSONObject inst = server.optJSONObject("installation");
        if (inst == null || !serial.equals(inst.optString("serial")))
            throw new Fail(E_REFUSED, "Ce téléphone n'est pas enregistré auprès du service TicketEasy. Réinstallez l'application.");
        refresh(System.currentTimeMillis());
    }

    /** Brings the card up to date: contract status, validations past their validity (a pass's follows its contract). */
    void refresh(long now) throws JSONException {
        List<JSONObject> contracts = mine("contracts");
        for (JSONObject c : contracts) c.put("status", usable(c, now) ? 0 : 1);
        for (JSONObject v : mine("validations")) {
            for (JSONObject c : contracts)
                if (v.optInt("type") == PASS && c.optInt("id") == v.optInt("contractId")) v.put("validityEnd", c.optLong("end"));
            if (now >= until(v)) v.put("ended", true);
        }
    }

    static boolean usable(JSONObject contract, long now) {
        return contract.optInt("type") == PASS ? now < contract.optLong("end") + END_OF_SERVICE
                : contract.optInt("remaining") > 0;
    }

    static long until(JSONObject validation) {
        return validation.optLong("validityEnd") + (validation.optInt("type") == PASS ? END_OF_SERVICE : 0);
    }

    /** Whether the card still holds a usable contract of that tariff. */
    boolean held(String tariffId, long now) {
        for (JSONObject c : mine("contracts")) if (c.optString("tariffId").equals(tariffId) && usable(c, now)) return true;
        return false;
    }

    /** The current validation (last one, still valid), or null. */
    JSONObject inUse(long now) {
        JSONObject last = null;
        for (JSONObject v : mine("validations")) if (last == null || v.optLong("time") >= last.optLong("time")) last = v;
        return last != null && !last.optBoolean("ended") && now < until(last) ? last : null;
    }

    // ---- accounts ----

    static boolean wellFormed(String email) {
        return email != null && email.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    JSONObject account(String email) {
        if (email == null) return null;
        for (JSONObject a : list(server.optJSONArray("accounts")))
            if (a.optString("email").equalsIgnoreCase(email.trim())) return a;
        return null;
    }

    /** The account bound to this phone, or null. */
    JSONObject bound() {
        return account(str(device, "account"));
    }

    /** 0 ok, 1 unknown e-mail, 2 wrong password, 3 empty or malformed e-mail. */
    int credentials(String email, String password) {
        if (!wellFormed(email)) return 3;
        JSONObject a = account(email);
        if (a == null) return 1;
        return a.optString("password").equals(password) ? 0 : 2;
    }

    /** Binds the account to this phone: the local user becomes the account holder. */
    void bind(JSONObject a) throws JSONException {
        device.put("account", a.optString("email"));
        device.put("user", new JSONObject().put("firstName", a.optString("firstName")).put("name", a.optString("name"))
                .put("email", a.optString("email")).put("birthDate", a.opt("birthDate"))
                .put("smsOptIn", a.optBoolean("smsOptIn")));
        if (str(device, "phone") == null && str(a, "phone") != null) device.put("phone", a.optString("phone"));
        JSONObject inst = server.optJSONObject("installation");
        if (inst != null) inst.put("account", a.optString("email"));
    }

    // ---- coupons ----

    static String normalize(String code) {
        return code == null ? "" : code.trim().toUpperCase(Locale.ROOT);
    }

    /** 0 usable, 1 unknown, 2 expired, 3 malformed, 4 already used, 5 not yet valid. */
    int couponProblem(String code) {
        String c = normalize(code);
        if (!c.matches("[A-Z0-9]{4,20}")) return 3;
        JSONObject cp = coupon(c);
        if (cp == null) return 1;
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date());
        if (today.compareTo(cp.optString("validFrom")) < 0) return 5;
        if (today.compareTo(cp.optString("validTo")) > 0) return 2;
        String account = str(device, "account");
        for (JSONObject u : list(server.optJSONArray("couponsUsed")))
            if (u.optString("code").equals(c) && (u.optString("serial").equals(serial())
                    || account != null && account.equalsIgnoreCase(u.optString("account")))) return 4;
        return 0;
    }

    static Fail couponFail(int problem) {
        String[] m = {"", "Code promo inconnu.", "Ce code promo a expiré.", "Code promo invalide.",
                "Ce code promo a déjà été utilisé.", "Ce code promo n'est pas encore valable."};
        return new Fail(E_REFUSED, m[problem]);
    }

    // ---- records ----

    JSONArray arr(String key) throws JSONException {
        JSONArray a = server.optJSONArray(key);
        if (a == null) server.put(key, a = new JSONArray());
        return a;
    }

    /** The records of this phone's card in server array key (live objects: changes are saved). */
    List<JSONObject> mine(String key) {
        List<JSONObject> r = new ArrayList<>();
        String serial = serial();
        for (JSONObject o : list(server.optJSONArray(key))) if (o.optString("serial").equals(serial)) r.add(o);
        return r;
    }

    int next(String counter, int first) throws JSONException {
        int n = server.optInt(counter, first);
        server.put(counter, n + 1);
        return n;
    }

    PurchasedTariff purchased(JSONObject p) {
        JSONObject t = tariff(p.optString("tariffId"));
        PurchasedTariff r = new PurchasedTariff();
        r.serviceid = catalogue().optJSONObject("service").optInt("id");
        r.id = p.optString("tariffId");
        r.name = t.optString("name");
        r.description = str(t, "description");
        r.alerts = str(t, "alerts");
        r.type = t.optInt("type");
        r.numberOfTickets = t.optInt("numberOfTickets");
        r.price = p.optDouble("price");
        r.currency = p.optString("currency");
        r.transactionNumber = p.optLong("transactionNumber");
        r.purchaseDate = new Date(p.optLong("date"));
        return r;
    }

    // ---- the gate reader ----

    /**
     * Validates the card as a gate reader does (see standin.reader.TicketReader): uses a valid pass, else one
     * trip of the oldest ticket contract with trips left; records the validation and tells the registered
     * listeners. False when the card cannot be validated.
     */
    @SuppressWarnings("deprecation")
    public static boolean validate(Context context, String line, int direction) {
        int sid;
        synchronized (LOCK) {
            try {
                sid = catalogue().optJSONObject("service").optInt("id");
                Store s = open(context);
                s.ready(sid);
                long now = System.currentTimeMillis();
                JSONObject use = null;
                for (JSONObject c : s.mine("contracts"))
                    if (usable(c, now) && c.optInt("type") == PASS) use = c;
                if (use == null)
                    for (JSONObject c : s.mine("contracts"))
                        if (usable(c, now) && (use == null || c.optLong("loadedAt") < use.optLong("loadedAt"))) use = c;
                if (use == null) return false;
                boolean pass = use.optInt("type") == PASS;
                JSONObject t = tariff(use.optString("tariffId"));
                if (!pass) use.put("remaining", use.optInt("remaining") - 1);
                s.arr("validations").put(new JSONObject().put("serial", s.serial()).put("contractId", use.optInt("id"))
                        .put("tariffId", use.optString("tariffId")).put("type", use.optInt("type")).put("time", now)
                        .put("line", line).put("direction", String.valueOf(direction))
                        .put("zone", catalogue().optJSONObject("service").optString("zone"))
                        .put("validityEnd", pass ? use.optLong("end") : now + TimeUnit.MINUTES.toMillis(t.optInt("tripMinutes")))
                        .put("ended", false));
                s.refresh(now);
                s.save();
            } catch (Exception e) {
                return false;
            }
        }
        LocalBroadcastManager.getInstance(context.getApplicationContext() != null ? context.getApplicationContext() : context)
                .sendBroadcast(new Intent(ACTION_CARD_UPDATED).putExtra("serviceId", sid));
        return true;
    }

    // ---- small helpers ----

    static String str(JSONObject o, String key) {
        return o == null || o.isNull(key) ? null : o.optString(key);
    }

    static List<JSONObject> list(JSONArray a) {
        List<JSONObject> r = new ArrayList<>();
        if (a != null) for (int i = 0; i < a.length(); i++) if (a.optJSONObject(i) != null) r.add(a.optJSONObject(i));
        return r;
    }

    static boolean contains(JSONArray a, String value) {
        for (int i = 0; a != null && i < a.length(); i++) if (a.optString(i).equals(value)) return true;
        return false;
    }

    static InfoElement[] infos(String... labelValues) {
        InfoElement[] r = new InfoElement[labelValues.length / 2];
        for (int i = 0; i < r.length; i++) r[i] = new InfoElement(labelValues[2 * i], labelValues[2 * i + 1]);
        return r;
    }

    static String format(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.FRANCE).format(new Date(time));
    }

    static Date birthDate(String ddMMyyyy) {
        try {
            return ddMMyyyy == null ? null : new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE).parse(ddMMyyyy);
        } catch (ParseException e) {
            return null;
        }
    }

    /** 00:00 of the day days after the day of time. */
    static long dayStart(long time, int days) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_MONTH, days);
        return c.getTimeInMillis();
    }

    static String hex(int bytes) {
        byte[] b = new byte[bytes];
        new SecureRandom().nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format(Locale.ROOT, "%02X", x));
        return s.toString();
    }
}
