// Stand-in for the ticketing SDK's tariff element: the description of a ticket or pass (type 3 = pass).
package com.android.digimobee.hcemobeepass.HMPTypes;

public class TariffElement implements java.io.Serializable {
    private static final long serialVersionUID = 1L;
    public String id;
    public String name;
    /** XML: ShortDesc, LongDesc, ASPolicy, ProfilLabel. */
    public String description;
    /** XML: PurchaseAlert, ProfilAlert; null when the tariff has none. */
    public String alerts;
    public int numberOfTickets;
    public int type;
}
