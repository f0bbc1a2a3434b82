package fr.welrinia.hcelib;

import android.nfc.cardemulation.HostApduService;
import android.os.Bundle;

/**
 * The card-emulation service that cCardEmulation names as its component. The APDU logic is hidden
 * with the rest of the package, so it has nothing to answer: it returns no response.
 */
public class cCardService extends HostApduService {
    @Override
    public byte[] processCommandApdu(byte[] commandApdu, Bundle extras) {
        return null;
    }

    @Override
    public void onDeactivated(int reason) {
    }
}
