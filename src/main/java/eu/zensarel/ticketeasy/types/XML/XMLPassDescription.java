/*
 * Holds short, long and policy title/text pairs; the three sub-object fields start null, and the
 * inner classes are package-private.
 */
package eu.zensarel.ticketeasy.types.XML;

public class XMLPassDescription {

  public String type;
  public ShortDesc shortDesc;
  public LongDesc longDesc;
  public ASPolicy asPolicy;

  class ShortDesc {
    public String title;
    public String text;
  }

  class LongDesc {
    public String title;
    public String text;
  }

  class ASPolicy {
    public String title;
    public String text;
  }
}
