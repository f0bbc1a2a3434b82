package eu.zensarel.ticketeasy.home;

import static eu.zensarel.ticketeasy.AppTestSupport.*;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.digimobee.hcemobeepass.HMPAPI.HMPServiceManagement;
import com.android.digimobee.hcemobeepass.HMPTypes.UserInformation;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.GregorianCalendar;

import eu.zensarel.ticketeasy.types.Const;

/** Card states for the home tests (made through the SDK and server.json) and screen reading. */
public final class HomeFixtures {
    public static final long DAY = 86_400_000L;


    /** Buys the tariff with the card method: the order is opened, marked paid in server.json (test code only), then loaded. */
    public static void buy(String tariffId) throws Exception {
        HMPServiceManagement sdk = new HMPServiceManagement(app());
        sdk.selectTariff(Const.serviceID, Const.language, tariffId, "5");
        edit("server.json", s -> last(s, "orders").put("paid", true));
        if (sdk.loadTariff(Const.serviceID, Const.language, "5", null, null).executionCode != 0) throw new AssertionError("not loaded");
    }



    public static JSONObject last(JSONObject server, String key) {
        JSONArray a = server.optJSONArray(key);
        return a.optJSONObject(a.length() - 1);
    }

    /** Jeanne Martin, born 02/04/2005, signs up on this phone (an account bound to it: getIsOnline true). */
    public static void signIn() {
        new HMPServiceManagement(app()).registerUser(Const.serviceID, "", false, false, new UserInformation("jeanne", "martin",
                new GregorianCalendar(2005, 3, 2).getTime(), "+33612345678", "jeanne@example.fr", "secret1", false));
    }


    public static MainActivity home(int itemId) {
        return launch(MainActivity.class, new Intent().putExtra("itemId", itemId));
    }

    /** The visible texts under view, one per line. */
    public static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) return "";
        StringBuilder s = new StringBuilder();
        if (view instanceof TextView && ((TextView) view).length() > 0) s.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) s.append(texts(((ViewGroup) view).getChildAt(i)));
        return s.toString();
    }


    /** What a CircleProgressView draws: "text unit value". */
    public static String ring(View ring) throws Exception {
        StringBuilder s = new StringBuilder();
        for (String name : new String[]{"text", "unit", "value"}) {
            Field f = ring.getClass().getDeclaredField(name);
            f.setAccessible(true);
            s.append(name.equals("text") ? "" : " ").append(f.get(ring));
        }
        return s.toString();
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Waits until the view with that id shows text containing part. */
    public static void waitText(Activity a, int id, String part) {
        waitUntil(() -> a.findViewById(id) != null && texts(a.findViewById(id)).contains(part));
    }
}
