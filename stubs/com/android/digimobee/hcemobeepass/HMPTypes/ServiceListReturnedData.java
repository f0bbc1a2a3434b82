// Stand-in for the ticketing SDK's answer to getServiceList: the services known on this device (null list before the first online fetch).
package com.android.digimobee.hcemobeepass.HMPTypes;

public class ServiceListReturnedData {
    public ReturnedData executionData = new ReturnedData();
    public ServiceElement[] serviceList;
}
