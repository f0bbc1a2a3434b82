// Stand-in for the ticketing SDK's answer to getLoadedTariffList: the contracts on the card.
package com.android.digimobee.hcemobeepass.HMPTypes;

public class TariffDescriptionReturnedData {
    public ReturnedData executionData = new ReturnedData();
    public LoadedTariff[] tariffDescriptionList;
}
