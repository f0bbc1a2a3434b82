// Stand-in for the ticketing SDK's card-update listener (see HMPSSEManagement.registerBroadcast).
package com.android.digimobee.hcemobeepass.HMPAPI;

public interface INotify {
    /** Called on the main thread after a reader updated the card. */
    void onFinishNotify();
}
