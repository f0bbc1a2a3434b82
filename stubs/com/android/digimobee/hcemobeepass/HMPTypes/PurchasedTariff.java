// Stand-in for the ticketing SDK's purchase record: a tariff bought and loaded on the card.
package com.android.digimobee.hcemobeepass.HMPTypes;

import java.util.Date;

public class PurchasedTariff {
    public int serviceid;
    /** Tariff id. */
    public String id;
    public String name;
    public double price;
    public String currency;
    public String description;
    public String alerts;
    public int type;
    public int numberOfTickets;
    public long transactionNumber;
    public Date purchaseDate;
}
