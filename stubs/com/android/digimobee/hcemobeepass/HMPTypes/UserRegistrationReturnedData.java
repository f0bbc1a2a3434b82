// Stand-in for the ticketing SDK's answer to registerUser: registrationResult 0 ok,
// 2 e-mail already used by another account, 4 information incomplete or invalid.
package com.android.digimobee.hcemobeepass.HMPTypes;

public class UserRegistrationReturnedData {
    public ReturnedData executionData = new ReturnedData();
    public int registrationResult;

    public UserRegistrationReturnedData() {
    }

    public UserRegistrationReturnedData(ReturnedData executionData) {
        this.executionData = executionData;
    }
}
