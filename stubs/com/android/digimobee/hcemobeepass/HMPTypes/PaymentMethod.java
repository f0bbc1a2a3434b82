// Stand-in for the ticketing SDK's payment method: "5" card page, "2" express payment, "6" coupon.
package com.android.digimobee.hcemobeepass.HMPTypes;

public class PaymentMethod implements java.io.Serializable {
    private static final long serialVersionUID = 1L;
    public String id;
    public String name;
}
