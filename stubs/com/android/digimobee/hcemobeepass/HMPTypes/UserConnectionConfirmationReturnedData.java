// Stand-in for the ticketing SDK's answer to confirmUserConnection (same connectionResult codes as connectUser).
package com.android.digimobee.hcemobeepass.HMPTypes;

public class UserConnectionConfirmationReturnedData {
    public int connectionResult;
    public ReturnedData executionCode = new ReturnedData();
}
