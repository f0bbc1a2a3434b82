// Stand-in for the card-payment page (billing provider) that payment method "5" opens in OgoneView:
// https://paiement.ticketeasy.example/order/<orderId>. It never takes a payment: whatever the user
// submits, the order stays unpaid (server.json orders[i].paid stays false, see HMPAPI.Store).
package standin.billing;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PaymentPage {
    private static final Pattern PAGE = Pattern.compile("(https://[^/?#]+/order/(\\d+))/?");

    private PaymentPage() {
    }

    /** The URL the page navigates to when the user submits the card form (the order stays unpaid). */
    public static String submit(String pageUrl) {
        Matcher m = page(pageUrl);
        return m.group(1) + "/retour?orderID=" + m.group(2);
    }

    /** The URL the page navigates to when the user cancels: carries Alias.Status=3. */
    public static String cancel(String pageUrl) {
        Matcher m = page(pageUrl);
        return m.group(1) + "/annulation?orderID=" + m.group(2) + "&Alias.Status=3";
    }

    private static Matcher page(String url) {
        Matcher m = PAGE.matcher(url == null ? "" : url);
        if (!m.matches()) throw new IllegalArgumentException("not a payment page URL: " + url);
        return m;
    }
}
