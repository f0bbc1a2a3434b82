// Stand-in for the ticketing SDK's tariff on sale: what is sold, at which price, payable how.
package com.android.digimobee.hcemobeepass.HMPTypes;

public class Tariff implements java.io.Serializable {
    private static final long serialVersionUID = 1L;
    public TariffElement tariffElement;
    public boolean available;
    public double price;
    public String currency;
    public PaymentMethod[] paymentMethodList;
}
