// Stand-in for the ticketing SDK's card holder / account information.
package com.android.digimobee.hcemobeepass.HMPTypes;

import java.util.Date;

public class UserInformation {
    public String firstName;
    public String name;
    public Date birthDate;
    public String phoneNumber;
    public String email;
    public String password;
    public boolean smsOptIn;

    public UserInformation(String firstName, String name, Date birthDate, String phoneNumber, String email,
                           String password, boolean smsOptIn) {
        this.firstName = firstName;
        this.name = name;
        this.birthDate = birthDate;
        this.phoneNumber = phoneNumber;
        this.email = email;
        this.password = password;
        this.smsOptIn = smsOptIn;
    }
}
