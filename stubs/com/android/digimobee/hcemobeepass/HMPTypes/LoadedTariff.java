// Stand-in for the ticketing SDK's contract on the card (tariffStatus 1 = used up or expired).
package com.android.digimobee.hcemobeepass.HMPTypes;

public class LoadedTariff implements java.io.Serializable {
    private static final long serialVersionUID = 1L;
    public int tariffStatus;
    public TariffElement tariff;
    public String description;
    public String name;
    public InfoElement[] tariffInformationList;
}
