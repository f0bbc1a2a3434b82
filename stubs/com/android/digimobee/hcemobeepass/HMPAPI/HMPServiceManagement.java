// Stand-in for the ticketing SDK's service management: registration, the card's contracts and
// validations, tariffs on sale, coupons, orders, loading of paid orders, purchases and receipts.
// State and codes: see Store.
package com.android.digimobee.hcemobeepass.HMPAPI;

import android.app.Activity;
import android.content.Context;

import com.android.digimobee.hcemobeepass.HMPTypes.CouponListReturnedData;
import com.android.digimobee.hcemobeepass.HMPTypes.CouponSelectionReturnedData;
import com.android.digimobee.hcemobeepass.HMPTypes.Discount;
import com.android.digimobee.hcemobeepass.HMPTypes.InUseTariffInfoReturnedData;
import com.android.digimobee.hcemobeepass.HMPTypes.InfoElement;
import com.android.digimobee.hcemobeepass.HMPTypes.InfoElementListReturnedData;
import com.android.digimobee.hcemobeepass.HMPTypes.LoadTariffReturnedData;
import com.android.digimobee.hcemobeepass.HMPTypes.LoadedTariff;
import com.android.digimobee.hcemobeepass.HMPTypes.PurchasedHistoryReturnedData;
import com.android.digimobee.hcemobeepass.HMPTypes.PurchasedTariff;
import com.android.digimobee.hcemobeepass.HMPTypes.PurchasedTariffReturnedData;
import com.android.digimobee.hcemobeepass.HMPTypes.ReturnedData;
import com.android.digimobee.hcemobeepass.HMPTypes.ServiceInformationReturnedData;
import com.android.digimobee.hcemobeepass.HMPTypes.Tariff;
import com.android.digimobee.hcemobeepass.HMPTypes.TariffDescriptionReturnedData;
import com.android.digimobee.hcemobeepass.HMPTypes.TariffListReturnedData;
import com.android.digimobee.hcemobeepass.HMPTypes.TariffSelectionReturnedData;
import com.android.digimobee.hcemobeepass.HMPTypes.TariffWithDiscount;
import com.android.digimobee.hcemobeepass.HMPTypes.UserInformation;
import com.android.digimobee.hcemobeepass.HMPTypes.UserRegistrationReturnedData;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HMPServiceManagement {
    private static final String HELD = "Vous avez encore ce titre sur votre carte : utilisez-le avant d'en racheter.";
    private final Context context;

    public HMPServiceManagement(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** Brings the card up to date with the server (expired or used-up contracts, ended validations). */
    public ReturnedData prepareApplication(int sid, String lang, int syncMode) {
        return Store.run(context, s -> s.ready(sid));
    }

    /**
     * Registers the holder of this phone. All of e-mail, password, first name and name empty: phone-only holder,
     * allowed only while the phone has no holder yet. Otherwise creates the account and binds it to this phone
     * (registrationResult 4 when first name, name or password is empty or the e-mail malformed, 2 when the
     * e-mail belongs to another account). acceptConnect: an existing account with that e-mail and password is
     * bound instead. The third argument is not used.
     */
    public UserRegistrationReturnedData registerUser(int sid, String lang, boolean unused, boolean acceptConnect,
                                                     UserInformation info) {
        UserRegistrationReturnedData r = new UserRegistrationReturnedData();
        r.executionData = Store.run(context, s -> {
            Store.service(sid);
            String email = trim(info.email), password = info.password == null ? "" : info.password;
            String first = trim(info.firstName), name = trim(info.name), phone = HMPServiceInstallation.digits(info.phoneNumber);
            boolean phoneOnly = email.isEmpty() && password.isEmpty() && first.isEmpty() && name.isEmpty();
            JSONObject a = phoneOnly ? null : s.account(email);
            if (phoneOnly) {
                if (s.device.has("user")) {
                    r.registrationResult = 4;
                    return;
                }
                s.device.put("user", new JSONObject().put("firstName", "").put("name", "").put("email", "")
                        .put("smsOptIn", info.smsOptIn));
                s.device.remove("account");
            } else if (!(acceptConnect && a != null && a.optString("password").equals(password))) {
                if (first.isEmpty() || name.isEmpty() || password.isEmpty() || !Store.wellFormed(email)) {
                    r.registrationResult = 4;
                    return;
                }
                if (a != null) {
                    r.registrationResult = 2;
                    return;
                }
                s.arr("accounts").put(a = new JSONObject().put("email", email).put("password", password)
                        .put("firstName", first).put("name", name)
                        .put("phone", phone.isEmpty() ? s.device.opt("phone") : phone)
                        .put("birthDate", info.birthDate == null ? null : Store.format(info.birthDate.getTime(), "dd/MM/yyyy"))
                        .put("smsOptIn", info.smsOptIn));
            }
            if (!phone.isEmpty()) s.device.put("phone", phone);
            if (a != null) s.bind(a);
        });
        return r;
    }

    /** The catalogue's tariffs; a tariff is unavailable while the card still holds tickets or a valid pass of it. */
    public TariffListReturnedData getAvailableTariffList(int sid, String lang) {
        TariffListReturnedData r = new TariffListReturnedData();
        r.executionData = Store.run(context, s -> {
            s.ready(sid);
            long now = System.currentTimeMillis();
            List<JSONObject> tariffs = Store.list(Store.catalogue().optJSONArray("tariffs"));
            r.tariffList = new Tariff[tariffs.size()];
            for (int i = 0; i < tariffs.size(); i++) {
                JSONObject t = tariffs.get(i);
                r.tariffList[i] = Store.tariffOnSale(t, t.optJSONArray("methods"), !s.held(t.optString("id"), now));
            }
        });
        return r;
    }

    /** The last validation while it is valid; tariff null when there is none. */
    public InUseTariffInfoReturnedData getInUseTariffInfo(int sid, String lang) {
        InUseTariffInfoReturnedData r = new InUseTariffInfoReturnedData();
        r.executionData = Store.run(context, s -> {
            s.ready(sid);
            JSONObject v = s.inUse(System.currentTimeMillis());
            if (v == null) return;
            r.tariff = Store.element(Store.tariff(v.optString("tariffId")));
            r.firstValidationDate = new Date(v.optLong("time"));
            r.validityEndDate = new Date(v.optLong("validityEnd"));
            r.additionalInfo = Store.infos("line_ID", v.optString("line"), "direction", v.optString("direction"),
                    "affichageZonePeage", v.optString("zone"));
        });
        return r;
    }

    /** What a controller reads from the card: the same as getInUseTariffInfo. */
    public InUseTariffInfoReturnedData getInspectionInfo(int sid, String lang) {
        return getInUseTariffInfo(sid, lang);
    }

    /** The card's contracts, newest first. */
    public TariffDescriptionReturnedData getLoadedTariffList(int sid, String lang) {
        TariffDescriptionReturnedData r = new TariffDescriptionReturnedData();
        r.executionData = Store.run(context, s -> {
            s.ready(sid);
            List<JSONObject> contracts = s.mine("contracts");
            Collections.sort(contracts, (x, y) -> Long.compare(y.optLong("loadedAt"), x.optLong("loadedAt")));
            r.tariffDescriptionList = new LoadedTariff[contracts.size()];
            for (int i = 0; i < contracts.size(); i++) {
                JSONObject c = contracts.get(i), t = Store.tariff(c.optString("tariffId"));
                LoadedTariff l = r.tariffDescriptionList[i] = new LoadedTariff();
                l.tariffStatus = c.optInt("status");
                l.tariff = Store.element(t);
                l.description = l.tariff.description;
                l.name = l.tariff.name;
                l.tariffInformationList = c.optInt("type") == Store.PASS
                        ? Store.infos("contractValidityEndDate", Store.format(c.optLong("end"), "dd/MM/yy"))
                        : Store.infos("remaining_tickets", String.valueOf(c.optInt("remaining")),
                        "contractValidityEndDate", "01/01/1997");
            }
        });
        return r;
    }

    public ServiceInformationReturnedData getServiceInformation(int sid, String lang) {
        ServiceInformationReturnedData r = new ServiceInformationReturnedData();
        try {
            JSONObject svc = Store.service(sid);
            r.urlUserPasswordReinitialization = svc.optString("urlUserPasswordReinitialization");
            r.RGPDPayload = svc.optString("RGPDPayload");
            r.TandCPayload = svc.optString("TandCPayload");
        } catch (Store.Fail f) {
            r.executionData = Store.error(f);
        }
        return r;
    }

    /** The card serial (hex digits), null before installSSE. */
    public String getSerialNumber(int sid) {
        String[] r = {null};
        Store.run(context, s -> {
            Store.service(sid);
            r[0] = s.serial();
        });
        return r[0];
    }

    /** The card holder's data: holderBirthDate (dd/MM/yyyy) when known. */
    public InfoElementListReturnedData getHolderInformation(int sid) {
        InfoElementListReturnedData r = new InfoElementListReturnedData();
        r.executionData = Store.run(context, s -> {
            Store.service(sid);
            s.card();
            JSONObject a = s.bound();
            String birth = Store.str(a != null ? a : s.device.optJSONObject("user"), "birthDate");
            r.infoElementList = birth == null ? new InfoElement[0] : Store.infos("holderBirthDate", birth);
        });
        return r;
    }

    /** True while an account is bound to this phone. */
    public boolean getIsOnline() {
        boolean[] r = {false};
        Store.run(context, s -> r[0] = s.bound() != null);
        return r[0];
    }

    /** Renews the token shared by this phone and the server. */
    public ReturnedData updateToken(int sid, String lang) {
        return Store.run(context, s -> {
            Store.service(sid);
            String serial = s.card(), token = Store.hex(16);
            s.device.put("token", token);
            JSONObject inst = s.server.optJSONObject("installation");
            if (inst != null && serial.equals(inst.optString("serial"))) inst.put("token", token);
        });
    }

    /** Sets this phone's number ("+" and 8 to 15 digits), also on the server installation and the bound account. */
    public ReturnedData setPhoneNumber(String phoneNumber) {
        return Store.run(context, s -> {
            String phone = HMPServiceInstallation.digits(phoneNumber);
            if (!phone.matches("\\+\\d{8,15}")) throw new Store.Fail(Store.E_REFUSED, "Numéro de téléphone invalide.");
            s.device.put("phone", phone);
            JSONObject inst = s.server.optJSONObject("installation"), a = s.bound();
            if (inst != null) inst.put("phone", phone);
            if (a != null) a.put("phone", phone);
        });
    }

    /** The card's purchases, newest first. */
    public PurchasedHistoryReturnedData getPurchaseHistory(int sid, String lang) {
        PurchasedHistoryReturnedData r = new PurchasedHistoryReturnedData();
        r.executionData = Store.run(context, s -> {
            s.ready(sid);
            List<PurchasedTariff> list = new ArrayList<>();
            for (JSONObject p : s.mine("purchases")) list.add(s.purchased(p));
            Collections.sort(list, (x, y) -> y.purchaseDate.compareTo(x.purchaseDate));
            r.purchaseHistory = list.toArray(new PurchasedTariff[0]);
        });
        return r;
    }

    /** The latest purchase of that tariff on the card (code 6 when none). */
    public PurchasedTariffReturnedData getPurchaseHistoryByTariffID(int sid, String tariffId, String lang) {
        PurchasedTariffReturnedData r = new PurchasedTariffReturnedData();
        r.executionData = Store.run(context, s -> {
            s.ready(sid);
            JSONObject last = null;
            for (JSONObject p : s.mine("purchases"))
                if (p.optString("tariffId").equals(tariffId) && (last == null || p.optLong("date") >= last.optLong("date"))) last = p;
            if (last == null) throw new Store.Fail(Store.E_NO_PURCHASE, "Aucun achat de ce titre sur cette carte.");
            r.purchasedTariff = s.purchased(last);
        });
        if (r.executionData.executionCode != 0) r.purchasedTariff = null;
        return r;
    }

    /** Writes the PDF receipt of that purchase to files/receipts/ and returns its path; null when there is no such purchase. */
    public String generateProofOfPurchase(int sid, int serviceId, String tariffId, long transactionNumber) {
        String[] r = {null};
        Store.run(context, s -> {
            Store.service(sid);
            s.card();
            for (JSONObject p : s.mine("purchases"))
                if (p.optLong("transactionNumber") == transactionNumber && p.optString("tariffId").equals(tariffId)
                        && Store.catalogue().optJSONObject("service").optInt("id") == serviceId)
                    r[0] = receipt(s, p);
        });
        return r[0];
    }

    /** Opens an order for the tariff; paymentInfo = the payment page URL for method "5", else the order id. */
    public TariffSelectionReturnedData selectTariff(int sid, String lang, String tariffElementId, String paymentMethodId) {
        TariffSelectionReturnedData r = new TariffSelectionReturnedData();
        r.executionData = Store.run(context, s -> {
            s.ready(sid);
            JSONObject t = Store.tariff(tariffElementId);
            if (t == null) throw new Store.Fail(Store.E_REFUSED, "Ce titre n'est pas en vente.");
            if (!Store.contains(t.optJSONArray("methods"), paymentMethodId))
                throw new Store.Fail(Store.E_REFUSED, "Ce moyen de paiement n'est pas proposé pour ce titre.");
            if (s.held(tariffElementId, System.currentTimeMillis())) throw new Store.Fail(Store.E_REFUSED, HELD);
            r.paymentInfo = order(s, t, paymentMethodId, null, t.optDouble("price"));
        });
        return r;
    }

    /** Opens an order for the coupon's tariff at the coupon's price (checked again on the server side). */
    public CouponSelectionReturnedData selectTariffWithCoupon(int sid, String lang, TariffWithDiscount tariffWithDiscount,
                                                              String paymentMethodId, String couponCode) {
        CouponSelectionReturnedData r = new CouponSelectionReturnedData();
        r.executionData = Store.run(context, s -> {
            s.ready(sid);
            int problem = s.couponProblem(couponCode);
            if (problem != 0) throw Store.couponFail(problem);
            JSONObject coupon = Store.coupon(Store.normalize(couponCode)), offer = null;
            String tariffId = tariffWithDiscount == null || tariffWithDiscount.tariff == null
                    || tariffWithDiscount.tariff.tariffElement == null ? null : tariffWithDiscount.tariff.tariffElement.id;
            for (JSONObject o : Store.list(coupon.optJSONArray("tariffs"))) if (o.optString("tariffId").equals(tariffId)) offer = o;
            if (offer == null) throw new Store.Fail(Store.E_REFUSED, "Ce code promo ne s'applique pas à ce titre.");
            if (!Store.contains(coupon.optJSONArray("methods"), paymentMethodId))
                throw new Store.Fail(Store.E_REFUSED, "Ce moyen de paiement n'est pas proposé avec ce code promo.");
            if (s.held(tariffId, System.currentTimeMillis())) throw new Store.Fail(Store.E_REFUSED, HELD);
            r.paymentInfo = order(s, Store.tariff(tariffId), paymentMethodId, coupon.optString("code"), offer.optDouble("price"));
        });
        return r;
    }

    /** couponVerificationResult 1..5 (with a non-zero executionCode), else the coupon's tariffs and discounts. */
    public CouponListReturnedData checkCoupon(int sid, String lang, String code) {
        CouponListReturnedData r = new CouponListReturnedData();
        r.executionData = Store.run(context, s -> {
            s.ready(sid);
            r.couponVerificationResult = s.couponProblem(code);
            if (r.couponVerificationResult != 0) throw Store.couponFail(r.couponVerificationResult);
            JSONObject coupon = Store.coupon(Store.normalize(code));
            List<TariffWithDiscount> list = new ArrayList<>();
            for (JSONObject o : Store.list(coupon.optJSONArray("tariffs"))) {
                JSONObject t = Store.tariff(o.optString("tariffId"));
                TariffWithDiscount w = new TariffWithDiscount();
                w.tariff = Store.tariffOnSale(t, coupon.optJSONArray("methods"), !s.held(t.optString("id"), System.currentTimeMillis()));
                Discount d = w.discount = new Discount();
                d.discountedPrice = o.optDouble("price");
                d.currency = t.optString("currency");
                d.backgroundColor = coupon.optString("backgroundColor");
                d.textColor = coupon.optString("textColor");
                d.description = coupon.optString("description");
                d.logoURL = Store.str(coupon, "logoURL");
                list.add(w);
            }
            r.tariffWithDiscountList = list.toArray(new TariffWithDiscount[0]);
        });
        return r;
    }

    /**
     * Loads the order on the card and records the purchase, only when the order is paid (server.json
     * orders[i].paid) or free. The order: the id in paymentInfo (".../order/<id>" or "<id>"), else the last open
     * order of this card with that payment method.
     */
    public LoadTariffReturnedData loadTariff(int sid, String lang, String paymentMethodId, String paymentInfo, Activity activity) {
        return load(sid, paymentMethodId, paymentInfo, null);
    }

    /** As loadTariff, for an order made with that coupon: refused without it; it also narrows the choice of the last open order. */
    public LoadTariffReturnedData loadTariffWithCoupon(int sid, String lang, String paymentMethodId, String paymentInfo,
                                                       String coupon, Activity activity) {
        return load(sid, paymentMethodId, paymentInfo, coupon == null ? "" : coupon);
    }

    private LoadTariffReturnedData load(int sid, String methodId, String paymentInfo, String coupon) {
        LoadTariffReturnedData r = new LoadTariffReturnedData();
        ReturnedData d = Store.run(context, s -> {
            s.ready(sid);
            if (coupon != null && Store.normalize(coupon).isEmpty())
                throw new Store.Fail(Store.E_REFUSED, "Code promo manquant : aucun titre n'a été chargé.");
            Matcher m = Pattern.compile("/order/(\\d+)").matcher(paymentInfo == null ? "" : paymentInfo);
            String id = m.find() ? m.group(1) : paymentInfo != null && paymentInfo.matches("\\d+") ? paymentInfo : null;
            JSONObject order = null;
            for (JSONObject o : s.mine("orders"))
                if (id != null ? o.optString("id").equals(id) : !o.optBoolean("loaded")
                        && (methodId == null || methodId.equals(o.optString("method")))
                        && (coupon == null || Store.normalize(coupon).equals(o.optString("coupon")))) order = o;
            if (order == null) throw new Store.Fail(Store.E_REFUSED, "Aucune commande en attente de chargement.");
            if (order.optBoolean("loaded")) throw new Store.Fail(Store.E_REFUSED, "Cette commande a déjà été chargée sur votre carte.");
            if (!order.optBoolean("paid") && order.optDouble("price") != 0)
                throw new Store.Fail(Store.E_REFUSED, "Le paiement n'a pas abouti : aucun titre n'a été chargé.");
            String code = Store.str(order, "coupon");
            if (code != null && s.couponProblem(code) == 4) throw Store.couponFail(4);
            JSONObject t = Store.tariff(order.optString("tariffId"));
            long now = System.currentTimeMillis();
            int transaction = s.next("nextTransaction", 100001);
            boolean pass = t.optInt("type") == Store.PASS;
            s.arr("contracts").put(new JSONObject().put("id", s.next("nextContract", 1)).put("serial", s.serial())
                    .put("tariffId", t.optString("id")).put("type", t.optInt("type"))
                    .put("remaining", pass ? 0 : t.optInt("numberOfTickets"))
                    .put("end", pass ? Store.dayStart(now, t.optInt("validityDays") - 1) : 0)
                    .put("loadedAt", now).put("transactionNumber", transaction).put("status", 0));
            JSONObject p = new JSONObject().put("transactionNumber", transaction).put("orderId", order.optInt("id"))
                    .put("serial", s.serial()).put("tariffId", t.optString("id")).put("price", order.optDouble("price"))
                    .put("currency", order.optString("currency")).put("coupon", code).put("date", now);
            s.arr("purchases").put(p);
            if (code != null) s.arr("couponsUsed").put(new JSONObject().put("code", code).put("serial", s.serial())
                    .put("account", s.device.opt("account")).put("date", now));
            order.put("loaded", true).put("loadedAt", now);
            r.purchasedTariff = s.purchased(p);
        });
        r.executionCode = d.executionCode;
        r.messageType = d.messageType;
        r.message = d.message;
        if (d.executionCode != 0) r.purchasedTariff = null;
        return r;
    }

    private static String order(Store s, JSONObject t, String method, String coupon, double price) throws JSONException {
        int id = s.next("nextOrder", 1);
        s.arr("orders").put(new JSONObject().put("id", id).put("serial", s.serial()).put("account", s.device.opt("account"))
                .put("tariffId", t.optString("id")).put("method", method).put("coupon", coupon).put("price", price)
                .put("currency", t.optString("currency")).put("paid", false).put("loaded", false)
                .put("createdAt", System.currentTimeMillis()));
        return "5".equals(method) ? Store.catalogue().optJSONObject("service").optString("paymentPage") + id : String.valueOf(id);
    }

    /** A one-page PDF (Helvetica, WinAnsi) with the purchase's lines. */
    private String receipt(Store s, JSONObject p) throws IOException {
        PurchasedTariff t = s.purchased(p);
        List<String> lines = new ArrayList<>();
        lines.add(Store.catalogue().optJSONObject("service").optString("name") + " - Justificatif d'achat");
        lines.add("");
        lines.add("Titre : " + t.name);
        lines.add("Prix : " + String.format(Locale.FRANCE, "%.2f", t.price) + " " + t.currency);
        if (Store.str(p, "coupon") != null) lines.add("Code promo : " + p.optString("coupon"));
        lines.add("Date d'achat : " + new SimpleDateFormat("dd/MM/yyyy 'à' HH:mm", Locale.FRANCE).format(t.purchaseDate));
        lines.add("N° de transaction : " + t.transactionNumber);
        lines.add("N° de carte : " + s.serial());
        StringBuilder text = new StringBuilder("BT /F1 12 Tf 50 800 Td 18 TL\n");
        for (String l : lines) text.append('(').append(l.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") '\n");
        byte[] content = text.append("ET").toString().getBytes(Charset.forName("windows-1252"));
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>",
                "<< /Length " + content.length + " >>\nstream\n"};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write("%PDF-1.4\n".getBytes(StandardCharsets.ISO_8859_1));
        StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format(Locale.ROOT, "%010d 00000 n \n", out.size()));
            out.write(((i + 1) + " 0 obj\n" + objects[i]).getBytes(StandardCharsets.ISO_8859_1));
            if (i == 4) {
                out.write(content);
                out.write("\nendstream".getBytes(StandardCharsets.ISO_8859_1));
            }
            out.write("\nendobj\n".getBytes(StandardCharsets.ISO_8859_1));
        }
        int start = out.size();
        out.write((xref + "trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n" + start + "\n%%EOF\n").getBytes(StandardCharsets.ISO_8859_1));
        File dir = new File(context.getFilesDir(), "receipts");
        if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("cannot create " + dir);
        File file = new File(dir, "recu-" + t.transactionNumber + ".pdf");
        try (FileOutputStream f = new FileOutputStream(file)) {
            out.writeTo(f);
        }
        return file.getAbsolutePath();
    }

    private static String trim(String s) {
        return s == null ? "" : s.trim();
    }
}
