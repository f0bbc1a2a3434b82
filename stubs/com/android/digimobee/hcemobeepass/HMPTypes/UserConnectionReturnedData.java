// Stand-in for the ticketing SDK's answer to connectUser: connectionResult 0 ok, 1 unknown e-mail, 2 wrong password, 3 empty or malformed e-mail.
package com.android.digimobee.hcemobeepass.HMPTypes;

public class UserConnectionReturnedData {
    public int connectionResult;
    public ReturnedData executionCode = new ReturnedData();
}
