// Stand-in for the ticketing SDK's answer to checkCoupon: couponVerificationResult 1 unknown, 2 expired, 3 malformed, 4 already used, 5 not yet valid.
package com.android.digimobee.hcemobeepass.HMPTypes;

public class CouponListReturnedData {
    public ReturnedData executionData = new ReturnedData();
    public int couponVerificationResult;
    public TariffWithDiscount[] tariffWithDiscountList = new TariffWithDiscount[0];
}
