// Stand-in for the ticketing SDK's answer to checkExistingUser: whether an account already uses the phone number.
package com.android.digimobee.hcemobeepass.HMPTypes;

public class CheckExistingUserReturnedData {
    public boolean isExisting;
}
