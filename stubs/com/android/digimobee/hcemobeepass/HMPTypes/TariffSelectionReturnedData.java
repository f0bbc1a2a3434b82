// Stand-in for the ticketing SDK's answer to selectTariff: paymentInfo is the payment page URL for method "5", else the order id.
package com.android.digimobee.hcemobeepass.HMPTypes;

public class TariffSelectionReturnedData {
    public ReturnedData executionData = new ReturnedData();
    public String paymentInfo;
}
