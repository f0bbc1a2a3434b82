// Stand-in for the ticketing SDK's service installation: the local user, account sign-in and the
// installation of the service on this phone. State: see Store.
package com.android.digimobee.hcemobeepass.HMPAPI;

import android.content.Context;

import com.android.digimobee.hcemobeepass.HMPTypes.CheckExistingUserReturnedData;
import com.android.digimobee.hcemobeepass.HMPTypes.ReturnedData;
import com.android.digimobee.hcemobeepass.HMPTypes.UpdateInformationReturnedData;
import com.android.digimobee.hcemobeepass.HMPTypes.UserConnectionConfirmationReturnedData;
import com.android.digimobee.hcemobeepass.HMPTypes.UserConnectionReturnedData;
import com.android.digimobee.hcemobeepass.HMPTypes.UserInformation;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class HMPServiceInstallation {
    private final Context context;

    public HMPServiceInstallation(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** The local user (the bound account's holder, or the phone-only holder); null before registration. */
    public UserInformation getUserInformation() {
        UserInformation[] r = {null};
        Store.run(context, s -> {
            JSONObject u = s.device.optJSONObject("user");
            if (u == null) return;
            String phone = Store.str(s.device, "phone");
            r[0] = new UserInformation(u.optString("firstName"), u.optString("name"), Store.birthDate(Store.str(u, "birthDate")),
                    phone == null ? "" : phone, u.optString("email"), "", u.optBoolean("smsOptIn"));
        });
        return r[0];
    }

    /** Whether an account already uses this phone number. */
    public CheckExistingUserReturnedData checkExistingUser(int sid, String email, String cardNumber, String phoneNumber) {
        CheckExistingUserReturnedData r = new CheckExistingUserReturnedData();
        String phone = digits(phoneNumber);
        Store.run(context, s -> {
            Store.service(sid);
            for (JSONObject a : Store.list(s.server.optJSONArray("accounts")))
                if (!phone.isEmpty() && phone.equals(digits(Store.str(a, "phone")))) r.isExisting = true;
        });
        return r;
    }

    /** Checks e-mail and password (connectionResult 0 ok, 1 unknown e-mail, 2 wrong password, 3 malformed e-mail). */
    public UserConnectionReturnedData connectUser(int sid, String lang, String email, String password) {
        UserConnectionReturnedData r = new UserConnectionReturnedData();
        r.executionCode = Store.run(context, s -> {
            Store.service(sid);
            r.connectionResult = s.credentials(email, password);
        });
        return r;
    }

    /** Same check as connectUser, then binds the account to this phone. */
    public UserConnectionConfirmationReturnedData confirmUserConnection(int sid, String lang, String email, String password) {
        UserConnectionConfirmationReturnedData r = new UserConnectionConfirmationReturnedData();
        r.executionCode = Store.run(context, s -> {
            Store.service(sid);
            r.connectionResult = s.credentials(email, password);
            if (r.connectionResult == 0) s.bind(s.account(email));
        });
        return r;
    }

    /** Installs the service on this phone (needs the card and a local user); a failure is stored in the service entry. */
    public ReturnedData installService(int sid, String lang) {
        return Store.run(context, s -> {
            if (s.device.optJSONArray("serviceList") == null)
                throw new Store.Fail(Store.E_NO_LIST, "La liste des services n'a pas été téléchargée.");
            JSONObject e = s.entry(sid);
            if (e == null) throw new Store.Fail(Store.E_REFUSED, "Service TicketEasy inconnu (n° " + sid + ").");
            try {
                Store.service(sid);
                String serial = s.card();
                JSONObject u = s.device.optJSONObject("user");
                if (u == null) throw new Store.Fail(Store.E_NO_USER, "Aucun utilisateur n'est enregistré sur ce téléphone.");
                JSONObject old = s.server.optJSONObject("installation");
                String token = old != null && serial.equals(old.optString("serial")) ? Store.str(old, "token") : null;
                if (token == null) token = Store.str(s.device, "token") != null ? Store.str(s.device, "token") : Store.hex(16);
                s.device.put("token", token);
                s.server.put("installation", new JSONObject().put("serviceId", sid).put("serial", serial)
                        .put("phone", s.device.opt("phone")).put("smsOptIn", u.optBoolean("smsOptIn"))
                        .put("account", s.device.opt("account")).put("token", token)
                        .put("installedAt", System.currentTimeMillis()));
                e.put("status", 2).remove("errorCode");
                e.remove("errorMessage");
            } catch (Store.Fail f) {
                e.put("status", 1).put("errorCode", f.code).put("errorMessage", f.getMessage());
                s.save();
                throw f;
            }
        });
    }

    /**
     * Changes the bound account after checking e-mail and old password (connectionResult as connectUser).
     * informationUpdateResult: 2 new e-mail used by another account, 4 first name, name or password empty or
     * e-mail malformed.
     */
    public UpdateInformationReturnedData updateUserInformation(int sid, String lang, String email, String oldPassword,
                                                               UserInformation info) {
        UpdateInformationReturnedData r = new UpdateInformationReturnedData();
        r.executionData = Store.run(context, s -> {
            Store.service(sid);
            JSONObject a = s.bound();
            if (a == null) throw new Store.Fail(Store.E_REFUSED, "Aucun compte n'est connecté sur ce téléphone.");
            r.connectionResult = s.credentials(email, oldPassword);
            if (r.connectionResult != 0) return;
            if (s.account(email) != a)
                throw new Store.Fail(Store.E_REFUSED, "Ce compte n'est pas celui connecté sur ce téléphone.");
            if (info == null || empty(info.firstName) || empty(info.name) || empty(info.password) || !Store.wellFormed(info.email)) {
                r.informationUpdateResult = 4;
                return;
            }
            JSONObject other = s.account(info.email);
            if (other != null && other != a) {
                r.informationUpdateResult = 2;
                return;
            }
            a.put("email", info.email.trim()).put("password", info.password).put("firstName", info.firstName.trim())
                    .put("name", info.name.trim()).put("smsOptIn", info.smsOptIn);
            if (info.birthDate != null)
                a.put("birthDate", new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE).format(info.birthDate));
            s.bind(a);
        });
        return r;
    }

    static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** The phone number reduced to '+' and digits. */
    static String digits(String phone) {
        return phone == null ? "" : phone.replaceAll("[^+0-9]", "");
    }
}
