/*
 * Holds the pass alert texts that getXMLPassAlerts fills: a purchase alert and a profile alert,
 * both created with the holder so the parser can assign into them without null checks; that parser
 * does not set type.
 */
package eu.zensarel.ticketeasy.types.XML;

public class XMLPassAlerts {

  public String type;
  public PurchaseAlert purchaseAlert = new PurchaseAlert();
  public ProfileAlert profileAlert = new ProfileAlert();

  /**
   * Inner classes are non-static, so each instance belongs to an enclosing XMLPassAlerts, and
   * outside code creates one with outer.new.
   */
  public class PurchaseAlert {
    public String title;
    public String endDate;
    public String profileLabel;
    public String text;
    public String textButton;

    @Override
    public String toString() {
      // Wraps each String in quotes, so an unset field prints as 'null'.
      return "PurchaseAlert{" +
              "title='" + title + '\'' +
              ", endDate='" + endDate + '\'' +
              ", profileLabel='" + profileLabel + '\'' +
              ", text='" + text + '\'' +
              ", textButton='" + textButton + '\'' +
              '}';
    }
  }

  public class ProfileAlert {
    public String title;
    public String text;

    @Override
    public String toString() {
      return "ProfileAlert{" +
              "title='" + title + '\'' +
              ", text='" + text + '\'' +
              '}';
    }
  }

  public class DescriptionAlert {
    public String title;
    /**
     * endDate is an int here, so it starts at 0 and toString prints it unquoted.
     */
    public int endDate;
    public String profileLabel;
    public String text;

    @Override
    public String toString() {
      return "DescriptionAlert{" +
              "title='" + title + '\'' +
              ", endDate=" + endDate +
              ", profileLabel='" + profileLabel + '\'' +
              ", text='" + text + '\'' +
              '}';
    }
  }

  @Override
  public String toString() {
    return "XMLPassAlerts{" +
            "type='" + type + '\'' +
            ", purchaseAlert=" + purchaseAlert +
            ", profileAlert=" + profileAlert +
            '}';
  }
}
