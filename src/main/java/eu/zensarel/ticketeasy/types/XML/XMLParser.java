/*
 * Turns XML strings into tariff description, tariff alert and pass alert holders, each method
 * making one pull-parser pass to END_DOCUMENT. On a known section start tag it steps through the
 * children with nextTag and nextText, mostly filling fields by position, and the loop's next()
 * resumes from wherever those reads left the parser. Any exception goes to toTreat; the
 * description method then returns null, and the alert methods return an empty holder.
 */
package eu.zensarel.ticketeasy.types.XML;

import com.android.digimobee.hcemobeepass.usagemodule.extensions.ExceptionExtensionKt;
import com.android.digimobee.hcemobeepass.usagemodule.extensions.ExceptionType;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class XMLParser {

  /**
   * A null xml also ends up in the catch, since the StringReader constructor rejects it.
   */
  public static XMLTariffDescription getXMLTariffDescription (String xml) {
    try {
      XMLTariffDescription tariffDesc = new XMLTariffDescription();

      // parse XML
      XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
      factory.setNamespaceAware(true);
      XmlPullParser xpp = factory.newPullParser();
      xpp.setInput(new StringReader(xml));

      int eventType = xpp.getEventType();
      while (eventType != XmlPullParser.END_DOCUMENT) {
        // Captured before any branch moves the parser, so the ShortDesc and LongDesc checks see
        // the tag this event started on.
        String actualTag = xpp.getName();

        if (eventType == XmlPullParser.START_TAG) {
          if (actualTag.equals("ShortDesc")){
            // Children are taken by position: for
            // <ShortDesc><Title>A</Title><Text>B</Text></ShortDesc>, title is A and text is B,
            // whatever the two children are named.
            xpp.nextTag();
            tariffDesc.shortDesc.title = xpp.nextText();
            xpp.nextTag();
            tariffDesc.shortDesc.text = xpp.nextText();
          }
          if (actualTag.equals("LongDesc")){
            xpp.nextTag();
            tariffDesc.longDesc.title = xpp.nextText();
            xpp.nextTag();
            tariffDesc.longDesc.text = xpp.nextText();
          }
          // Reads ProfilLabel's own text, then nextTag lands on the following tag so the next
          // check can match a sibling right after it.
          if (xpp.getName().equals("ProfilLabel")){
            tariffDesc.profilLabel.title = xpp.nextText();
            xpp.nextTag();
          }
          // Also read by the parser's current name, as ProfilLabel's branch may have advanced to it.
          if (xpp.getName().equals("ASPolicy")){
            xpp.nextTag();
            tariffDesc.asPolicy.title = xpp.nextText();
            xpp.nextTag();
            tariffDesc.asPolicy.text = xpp.nextText();
          }
        }
        // Advances one event from where the branches stopped, so end tags they left the parser on
        // are passed over by the START_TAG test.
        eventType = xpp.next();
      }
      return tariffDesc;

    }catch (Exception e){
      ExceptionExtensionKt.toTreat(e, XMLParser.class.getSimpleName(), ExceptionType.UNKNOWN);
      return null;
    }
  }

  /**
   * Failure yields a new holder, so callers get non-null sub-objects either way.
   */
  public static XMLTariffAlerts getXMLTariffAlerts (String xml) {
    try {
      XMLTariffAlerts tariffAlerts = new XMLTariffAlerts();

      // parse XML
      XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
      factory.setNamespaceAware(true);
      XmlPullParser xpp = factory.newPullParser();
      xpp.setInput(new StringReader(xml));

      int eventType = xpp.getEventType();
      while (eventType != XmlPullParser.END_DOCUMENT) {
        String actualTag = xpp.getName();

        if (eventType == XmlPullParser.START_TAG) {
          if (actualTag.equals("PurchaseAlert")){
            // Optional children are tried in the fixed order Title, EndDate, Text, ProfilLabel;
            // each match reads its text and moves on, so an out-of-order child stops the later
            // matches.
            xpp.nextTag();
            if (xpp.getName().equals("Title")){
              tariffAlerts.purchaseAlert.title = xpp.nextText();
              xpp.nextTag();
            }
            if (xpp.getName().equals("EndDate")){
              tariffAlerts.purchaseAlert.endDate = xpp.nextText();
              xpp.nextTag();
            }
            if (xpp.getName().equals("Text")){
              tariffAlerts.purchaseAlert.text = xpp.nextText();
              xpp.nextTag();
            }
            if (xpp.getName().equals("ProfilLabel")){
              // ProfilLabel is read as a pair: its own text, then the text of the element right
              // after it, whatever its name.
              tariffAlerts.purchaseAlert.profilLabelTitle = xpp.nextText();
              xpp.nextTag();
              tariffAlerts.purchaseAlert.profilLabelText = xpp.nextText();
              xpp.nextTag();
            }
            // Whichever element the parser stands on after the optional children gives the button
            // text. nextText needs a start tag, so standing on an end tag sends control to the
            // catch.
            tariffAlerts.purchaseAlert.textButton = xpp.nextText();
          }
          if (actualTag.equals("DescriptionAlert")){
            xpp.nextTag();
            tariffAlerts.descriptionAlert.title = xpp.nextText();
            xpp.nextTag();
            tariffAlerts.descriptionAlert.text = xpp.nextText();
          }
        }
        eventType = xpp.next();
      }
      return tariffAlerts;

    }catch (Exception e){
      ExceptionExtensionKt.toTreat(e, XMLParser.class.getSimpleName(), ExceptionType.UNKNOWN);
      return new XMLTariffAlerts();
    }
  }

  public static XMLPassAlerts getXMLPassAlerts (String xml) {
    try {
      XMLPassAlerts passAlerts = new XMLPassAlerts();

      // parse XML
      XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
      factory.setNamespaceAware(true);
      XmlPullParser xpp = factory.newPullParser();
      xpp.setInput(new StringReader(xml));

      int eventType = xpp.getEventType();
      while (eventType != XmlPullParser.END_DOCUMENT) {
        String actualTag = xpp.getName();

        if (eventType == XmlPullParser.START_TAG) {
          if (actualTag.equals("PurchaseAlert")){
            xpp.nextTag();
            // The order here is Title, EndDate, ProfilLabel, Text, unlike the tariff alerts, and
            // ProfilLabel fills a single field.
            if (xpp.getName().equals("Title")){
              passAlerts.purchaseAlert.title = xpp.nextText();
              xpp.nextTag();
            }
            if (xpp.getName().equals("EndDate")){
              passAlerts.purchaseAlert.endDate = xpp.nextText();
              xpp.nextTag();
            }
            if (xpp.getName().equals("ProfilLabel")){
              passAlerts.purchaseAlert.profileLabel = xpp.nextText();
              xpp.nextTag();
            }
            if (xpp.getName().equals("Text")){
              passAlerts.purchaseAlert.text = xpp.nextText();
              xpp.nextTag();
            }
            passAlerts.purchaseAlert.textButton = xpp.nextText();
          }
          if (actualTag.equals("ProfilAlert")){
            xpp.nextTag();
            passAlerts.profileAlert.title = xpp.nextText();
            xpp.nextTag();
            passAlerts.profileAlert.text = xpp.nextText();
          }
        }
        eventType = xpp.next();
      }
      return passAlerts;

    }catch (Exception e){
      ExceptionExtensionKt.toTreat(e, XMLParser.class.getSimpleName(), ExceptionType.UNKNOWN);
      return new XMLPassAlerts();
    }
  }
}
