// Stand-in for the ticketing SDK's answer to getAvailableTariffList: the tariffs on sale.
package com.android.digimobee.hcemobeepass.HMPTypes;

public class TariffListReturnedData {
    public ReturnedData executionData = new ReturnedData();
    public Tariff[] tariffList;
}
