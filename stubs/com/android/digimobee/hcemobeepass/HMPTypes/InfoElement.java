// Stand-in for the ticketing SDK's labelled value (e.g. remaining_tickets, contractValidityEndDate,
// line_ID, direction, affichageZonePeage, holderBirthDate).
package com.android.digimobee.hcemobeepass.HMPTypes;

public class InfoElement implements java.io.Serializable {
    private static final long serialVersionUID = 1L;
    public String label;
    public String value;

    public InfoElement(String label, String value) {
        this.label = label;
        this.value = value;
    }
}
