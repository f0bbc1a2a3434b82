// Stand-in for the ticketing SDK's discount a coupon gives on one tariff.
package com.android.digimobee.hcemobeepass.HMPTypes;

public class Discount implements java.io.Serializable {
    private static final long serialVersionUID = 1L;
    public double discountedPrice;
    public String currency;
    /** "#RRGGBB" */
    public String backgroundColor;
    /** "#RRGGBB" */
    public String textColor;
    public String description;
    public String logoURL;
}
