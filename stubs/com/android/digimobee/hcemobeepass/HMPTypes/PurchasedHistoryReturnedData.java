// Stand-in for the ticketing SDK's answer to getPurchaseHistory: the card's purchases, newest first.
package com.android.digimobee.hcemobeepass.HMPTypes;

public class PurchasedHistoryReturnedData {
    public ReturnedData executionData = new ReturnedData();
    public PurchasedTariff[] purchaseHistory = new PurchasedTariff[0];
}
