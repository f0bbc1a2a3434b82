// Stand-in for a ticket gate reader (a device, not part of the app): validates the phone's TicketEasy
// card as a gate on a line would. Runs and tests call it to validate.
package standin.reader;

import android.content.Context;

import com.android.digimobee.hcemobeepass.HMPAPI.Store;

public final class TicketReader {
    private TicketReader() {
    }

    /**
     * Validates the card at a gate of that line, direction 1 = aller, 2 = retour. Uses a valid pass, else one
     * trip of the oldest ticket contract with trips left; records the validation (line, direction, zone) and
     * sends the card-update broadcast: listeners registered with HMPSSEManagement.registerBroadcast get
     * onFinishNotify() on the main thread (under Robolectric, once the main looper is idled).
     *
     * @return false when nothing was validated (no card, service not installed, nothing usable on the card)
     */
    public static boolean validate(Context context, String line, int direction) {
        return Store.validate(context, line, direction);
    }
}
