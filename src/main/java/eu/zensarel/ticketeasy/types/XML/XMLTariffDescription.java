/*
 * Holder filled by getXMLTariffDescription; every string starts empty and every sub-object is
 * created with the holder, so a missing element reads as an empty string rather than null.
 */
package eu.zensarel.ticketeasy.types.XML;

public class XMLTariffDescription {

  public String type = "";
  public ShortDesc shortDesc = new ShortDesc();
  public LongDesc longDesc = new LongDesc();
  public ASPolicy asPolicy = new ASPolicy();
  public ProfilLabel profilLabel = new ProfilLabel();

  public class ShortDesc {
    public String title = "";
    public String text = "";
  }

  public class LongDesc {
    public String title = "";
    public String text = "";
  }

  public class ASPolicy {
    public String title = "";
    public String text = "";
  }

  public class ProfilLabel {
    public String title = "";
    public String text = "";
  }
}
