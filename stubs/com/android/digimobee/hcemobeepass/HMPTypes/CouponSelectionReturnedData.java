// Stand-in for the ticketing SDK's answer to selectTariffWithCoupon (same paymentInfo as selectTariff).
package com.android.digimobee.hcemobeepass.HMPTypes;

public class CouponSelectionReturnedData {
    public ReturnedData executionData = new ReturnedData();
    public String paymentInfo;
}
