// Stand-in for the ticketing SDK's result of a call: executionCode 0 = success; otherwise a code
// and a French message (-47 = the server refused, see HMPAPI.Store for every code).
package com.android.digimobee.hcemobeepass.HMPTypes;

public class ReturnedData {
    public int executionCode;
    /** 0 = information, 1 = error (the app sets 3 on its own connection errors). */
    public int messageType;
    public String message;

    public ReturnedData() {
    }

    public ReturnedData(int executionCode, int messageType, String message) {
        this.executionCode = executionCode;
        this.messageType = messageType;
        this.message = message;
    }
}
