package eu.zensarel.ticketeasy;

import static eu.zensarel.ticketeasy.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.digimobee.hcemobeepass.HMPAPI.HMPServiceManagement;
import com.android.digimobee.hcemobeepass.HMPTypes.Tariff;
import com.android.digimobee.hcemobeepass.HMPTypes.TariffWithDiscount;

import org.json.JSONArray;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import eu.zensarel.ticketeasy.payment.PostPaymentActivity;
import eu.zensarel.ticketeasy.types.Const;
import standin.billing.PaymentPage;

/** Buying in tests: what the buy list and the coupon check hand on, the screens they open, and the test-only paid switch. */
public final class BuyingTestSupport {


    /** A tariff as the buy list gets it from the SDK. */
    public static Tariff tariff(String id) {
        for (Tariff t : new HMPServiceManagement(app()).getAvailableTariffList(Const.serviceID, Const.language).tariffList)
            if (t.tariffElement.id.equals(id)) return t;
        throw new AssertionError(id);
    }

    /** The coupon's tariffs as the coupon check gets them. */
    public static TariffWithDiscount[] coupon(String code) {
        return new HMPServiceManagement(app()).checkCoupon(Const.serviceID, Const.language, code).tariffWithDiscountList;
    }


    /** Waits for the next activity the app starts, checks its class and launches it with that intent. */
    public static <T extends Activity> T follow(Class<T> cls) {
        Intent next = nextStarted();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return launch(cls, next);
    }


    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Taps the row of the list whose view id shows that text. */
    public static void tapRow(ViewGroup list, int id, String shown) {
        for (int i = 0; i < list.getChildCount(); i++)
            if (text(list.getChildAt(i), id).equals(shown)) {
                list.getChildAt(i).performClick();
                return;
            }
        throw new AssertionError(shown);
    }

    /** The host's WebView part: the payment page on the card screen makes this navigation. */
    public static void navigate(Activity ogone, String url) {
        WebView web = ogone.findViewById(R.id.webViewPayment);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
    }

    public static String loadedUrl(Activity ogone) {
        return shadowOf((WebView) ogone.findViewById(R.id.webViewPayment)).getLastLoadedUrl();
    }

    /** Waits until the payment screen shows its outcome. */
    public static <T extends Activity> T loaded(T postPayment) {
        waitUntil(() -> postPayment.findViewById(R.id.btn_go).getVisibility() == View.VISIBLE);
        return postPayment;
    }

    /** The receipt the app asked a viewer to show: its content URI must resolve through the FileProvider to the PDF file. */
    public static String opened(Intent view) throws Exception {
        assertEquals("application/pdf", app().getContentResolver().getType(view.getData()));
        File file;
        try (Cursor c = app().getContentResolver().query(view.getData(), null, null, null, null)) {
            assertTrue(c.moveToFirst());
            file = new File(app().getFilesDir(), "receipts/" + c.getString(c.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)));
            assertEquals(file.length(), c.getLong(c.getColumnIndexOrThrow(OpenableColumns.SIZE)));
        }
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
    }


    /** TEST ONLY: the billing provider accepts every order made so far (server.json orders[i].paid). */
    public static void allOrdersPaid() throws Exception {
        edit("server.json", s -> {
            JSONArray orders = s.getJSONArray("orders");
            for (int i = 0; i < orders.length(); i++) orders.getJSONObject(i).put("paid", true);
        });
    }

    /** A card order of the tariff, switched to paid, as the payment page hands it back to PostPaymentActivity. */
    public static Intent paidCardReturn(String tariffId) throws Exception {
        String page = new HMPServiceManagement(app()).selectTariff(Const.serviceID, Const.language, tariffId, "5").paymentInfo;
        allOrdersPaid();
        return new Intent(app(), PostPaymentActivity.class).putExtra("tariff", tariff(tariffId))
                .putExtra("paymentMethodId", "5").putExtra("redirect_url", PaymentPage.submit(page));
    }
}
