// Stand-in for the ticketing SDK's answer to getHolderInformation.
package com.android.digimobee.hcemobeepass.HMPTypes;

public class InfoElementListReturnedData {
    public ReturnedData executionData = new ReturnedData();
    public InfoElement[] infoElementList = new InfoElement[0];
}
