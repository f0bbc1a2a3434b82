// Stand-in for the ticketing SDK's secure element management: app credentials, the service list,
// the card (secure element) and the card-update notifications. State: see Store.
package com.android.digimobee.hcemobeepass.HMPAPI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.digimobee.hcemobeepass.HMPTypes.ReturnedData;
import com.android.digimobee.hcemobeepass.HMPTypes.ServiceElement;
import com.android.digimobee.hcemobeepass.HMPTypes.ServiceListReturnedData;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("deprecation") // LocalBroadcastManager: the in-process card-update broadcast
public class HMPSSEManagement {
    /** Non-null (code 1) when the phone's stored SDK data cannot be read. */
    public ReturnedData exceptionInConstructor;
    private final Context context;
    private final Map<INotify, BroadcastReceiver> receivers = new HashMap<>();

    public HMPSSEManagement(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        exceptionInConstructor = Store.deviceProblem(this.context);
    }

    /** Credentials of the app towards the server, kept for the whole process (used by the online fetch). */
    public void setCredentials(String login, String password, String passphrase, String lang, String versionName) {
        Store.login = login;
        Store.password = password;
        Store.passphrase = passphrase;
    }

    /** 0: the list stored on this phone (null before the first online fetch); 1: fetches it from the server and stores it. */
    public ServiceListReturnedData getServiceList(int online, String lang) {
        ServiceListReturnedData r = new ServiceListReturnedData();
        r.executionData = Store.run(context, s -> {
            if (online == 1) {
                if (empty(Store.login) || empty(Store.password) || empty(Store.passphrase))
                    throw new Store.Fail(Store.E_REFUSED, "Application non reconnue par le serveur TicketEasy : identifiants absents.");
                JSONObject svc = Store.catalogue().optJSONObject("service");
                JSONObject e = s.entry(svc.optInt("id"));
                if (e == null) e = new JSONObject().put("id", svc.optInt("id")).put("status", 0);
                s.device.put("serviceList", new JSONArray().put(e.put("name", svc.optString("name"))));
            }
            JSONArray list = s.device.optJSONArray("serviceList");
            if (list == null) return;
            r.serviceList = new ServiceElement[list.length()];
            for (int i = 0; i < list.length(); i++) {
                JSONObject o = list.getJSONObject(i);
                ServiceElement e = r.serviceList[i] = new ServiceElement();
                e.id = o.optInt("id");
                e.name = o.optString("name");
                e.status = o.optInt("status");
            }
        });
        return r;
    }

    /** Makes the card (secure element) with its serial number; 16 when it already exists. */
    public ReturnedData installSSE(int sid, String lang) {
        return Store.run(context, s -> {
            Store.service(sid);
            if (s.serial() != null)
                throw new Store.Fail(Store.E_CARD_EXISTS, "La carte TicketEasy est déjà installée sur ce téléphone.");
            s.device.put("serial", Store.hex(4));
        });
    }

    /** Non-zero when the stored service entry records a failed installation (its error), or is missing. */
    public ReturnedData getStoredServiceStatus(int sid) {
        return Store.run(context, s -> {
            if (s.device.optJSONArray("serviceList") == null)
                throw new Store.Fail(Store.E_NO_LIST, "La liste des services n'a pas été téléchargée.");
            JSONObject e = s.entry(sid);
            if (e == null) throw new Store.Fail(Store.E_REFUSED, "Service TicketEasy inconnu (n° " + sid + ").");
            if (e.optInt("status") == 1) throw new Store.Fail(e.optInt("errorCode"), e.optString("errorMessage"));
        });
    }

    /** notify.onFinishNotify() runs on the main thread each time a reader updated the card. */
    public synchronized void registerBroadcast(INotify notify, int sid, String lang) {
        if (notify == null || receivers.containsKey(notify)) return;
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                if (intent.getIntExtra("serviceId", sid) == sid) notify.onFinishNotify();
            }
        };
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(Store.ACTION_CARD_UPDATED));
        receivers.put(notify, receiver);
    }

    public synchronized void unregisterBroadcastReceivers() {
        for (BroadcastReceiver receiver : receivers.values()) LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        receivers.clear();
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }
}
