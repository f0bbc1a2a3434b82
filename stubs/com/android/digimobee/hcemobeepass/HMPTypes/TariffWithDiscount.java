// Stand-in for the ticketing SDK's tariff offered by a coupon, with its discount.
package com.android.digimobee.hcemobeepass.HMPTypes;

public class TariffWithDiscount implements java.io.Serializable {
    private static final long serialVersionUID = 1L;
    public Tariff tariff;
    public Discount discount;
}
