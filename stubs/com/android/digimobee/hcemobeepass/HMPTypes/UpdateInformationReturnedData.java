// Stand-in for the ticketing SDK's answer to updateUserInformation: connectionResult as connectUser; informationUpdateResult 2 e-mail used by another account, 4 incomplete or invalid.
package com.android.digimobee.hcemobeepass.HMPTypes;

public class UpdateInformationReturnedData {
    public ReturnedData executionData = new ReturnedData();
    public int connectionResult;
    public int informationUpdateResult;
}
