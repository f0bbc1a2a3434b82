/*
 * Holder filled by getXMLTariffAlerts; both alerts are created eagerly so the parser can assign
 * into them, while strings stay null when their element is absent.
 */
package eu.zensarel.ticketeasy.types.XML;

public class XMLTariffAlerts {

  public String type;
  public PurchaseAlert purchaseAlert = new PurchaseAlert();
  public DescriptionAlert descriptionAlert = new DescriptionAlert();

  public class PurchaseAlert {
    public String title;
    public String endDate;
    public String profilLabelTitle;
    public String profilLabelText;
    public String text;
    public String textButton;
  }

  public class DescriptionAlert {
    public String title;
    public String text;
  }
}
