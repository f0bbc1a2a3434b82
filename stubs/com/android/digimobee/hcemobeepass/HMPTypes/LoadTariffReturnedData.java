// Stand-in for the ticketing SDK's answer to loadTariff / loadTariffWithCoupon: the purchase made
// (null when the order could not be loaded, e.g. not paid).
package com.android.digimobee.hcemobeepass.HMPTypes;

public class LoadTariffReturnedData extends ReturnedData {
    public PurchasedTariff purchasedTariff;
}
