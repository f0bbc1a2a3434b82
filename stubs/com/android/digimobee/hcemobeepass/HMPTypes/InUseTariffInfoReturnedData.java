// Stand-in for the ticketing SDK's answer to getInUseTariffInfo / getInspectionInfo: the current validation, tariff null when none.
package com.android.digimobee.hcemobeepass.HMPTypes;

import java.util.Date;

public class InUseTariffInfoReturnedData {
    public ReturnedData executionData = new ReturnedData();
    public TariffElement tariff;
    public Date firstValidationDate;
    public Date validityEndDate;
    public InfoElement[] additionalInfo = new InfoElement[0];
}
