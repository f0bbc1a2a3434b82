// Stand-in for the ticketing SDK's answer to getPurchaseHistoryByTariffID: the latest purchase of that tariff, null when none.
package com.android.digimobee.hcemobeepass.HMPTypes;

public class PurchasedTariffReturnedData {
    public ReturnedData executionData = new ReturnedData();
    public PurchasedTariff purchasedTariff;
}
