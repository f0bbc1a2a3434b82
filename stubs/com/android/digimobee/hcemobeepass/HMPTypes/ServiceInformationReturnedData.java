// Stand-in for the ticketing SDK's answer to getServiceInformation: the service's web pages.
package com.android.digimobee.hcemobeepass.HMPTypes;

public class ServiceInformationReturnedData {
    public ReturnedData executionData = new ReturnedData();
    public String urlUserPasswordReinitialization;
    public String RGPDPayload;
    public String TandCPayload;
}
