// Stand-in for the ticketing SDK's entry of the service list: a ticketing service and its installation status on this device (2 = installed).
package com.android.digimobee.hcemobeepass.HMPTypes;

public class ServiceElement {
    public int id;
    public String name;
    public int status;
}
