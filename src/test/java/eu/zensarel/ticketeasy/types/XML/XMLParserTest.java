/*
 * Tests XMLParser's three readers on inline XML strings: the tariff description, tariff alerts and
 * pass alerts, plus inputs that fail. In each block a T child fills a title and an X child fills a
 * text, while other tags map to named fields. The tests pin down that mapping and what each reader
 * returns when parsing fails.
 */
package eu.zensarel.ticketeasy.types.XML;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XMLParserTest {

    @Test
    public void tariffDescriptionReadsEachBlockByPosition() {
        // A full description with four blocks in their usual order, each read into its own field.
        XMLTariffDescription description = XMLParser.getXMLTariffDescription(
                "<Tariff><ShortDesc><T>Ticket</T><X>Un voyage</X></ShortDesc>"
                        + "<LongDesc><T>Détail</T><X>Valable 1 h</X></LongDesc>"
                        + "<ASPolicy><T>Après-vente</T><X>Non remboursable</X></ASPolicy>"
                        + "<ProfilLabel>Tout public</ProfilLabel></Tariff>");
        assertEquals("Ticket", description.shortDesc.title);
        assertEquals("Un voyage", description.shortDesc.text);
        assertEquals("Valable 1 h", description.longDesc.text);
        assertEquals("Non remboursable", description.asPolicy.text);
        // ProfilLabel holds plain text with no T or X child, and that text lands in the title.
        assertEquals("Tout public", description.profilLabel.title);

        description = XMLParser.getXMLTariffDescription(
                "<Tariff><ProfilLabel>Tout public</ProfilLabel><ASPolicy><T>Après-vente</T><X>Non remboursable</X></ASPolicy></Tariff>");
        // With fewer blocks, in another order, ASPolicy must still fill asPolicy and not another
        // field.
        assertEquals("Après-vente", description.asPolicy.title);
        assertEquals("Non remboursable", description.asPolicy.text);
    }

    @Test
    public void tariffAlertsReadPurchaseAlertInOrder() {
        // In a purchase alert, ProfilLabel fills profilLabelTitle, P fills profilLabelText and B
        // fills textButton. The DescriptionAlert after it uses the T/X form.
        XMLTariffAlerts alerts = XMLParser.getXMLTariffAlerts(
                "<Alerts><PurchaseAlert><Title>Attention</Title><EndDate>31/12/2026</EndDate><Text>Justificatif</Text>"
                        + "<ProfilLabel>Moins de 26 ans</ProfilLabel><P>Pièce d'identité</P><B>J'ai compris</B></PurchaseAlert>"
                        + "<DescriptionAlert><T>Info</T><X>Texte</X></DescriptionAlert></Alerts>");
        assertEquals("Attention", alerts.purchaseAlert.title);
        assertEquals("31/12/2026", alerts.purchaseAlert.endDate);
        assertEquals("Justificatif", alerts.purchaseAlert.text);
        assertEquals("Moins de 26 ans", alerts.purchaseAlert.profilLabelTitle);
        assertEquals("Pièce d'identité", alerts.purchaseAlert.profilLabelText);
        assertEquals("J'ai compris", alerts.purchaseAlert.textButton);
        assertEquals("Texte", alerts.descriptionAlert.text);
    }

    @Test
    public void passAlertsReadPurchaseAndProfileAlerts() {
        // The pass reader uses its own field names (profileLabel, profileAlert), and here
        // ProfilAlert comes after the purchase alert.
        XMLPassAlerts alerts = XMLParser.getXMLPassAlerts(
                "<Alerts><PurchaseAlert><Title>Pass</Title><ProfilLabel>Moins de 26 ans</ProfilLabel><Text>Justificatif</Text>"
                        + "<B>Continuer</B></PurchaseAlert><ProfilAlert><T>Profil</T><X>Réservé aux moins de 26 ans</X></ProfilAlert></Alerts>");
        assertEquals("Pass", alerts.purchaseAlert.title);
        assertEquals("Moins de 26 ans", alerts.purchaseAlert.profileLabel);
        assertEquals("Justificatif", alerts.purchaseAlert.text);
        assertEquals("Continuer", alerts.purchaseAlert.textButton);
        assertEquals("Profil", alerts.profileAlert.title);
        assertEquals("Réservé aux moins de 26 ans", alerts.profileAlert.text);
    }

    @Test
    public void failuresGiveNullDescriptionAndEmptyAlerts() {
        // A null input gives a null description, not an empty one.
        assertNull(XMLParser.getXMLTariffDescription(null));
        // A description holding only a ShortDesc title also gives null rather than a partly filled
        // object.
        assertNull(XMLParser.getXMLTariffDescription("<Tariff><ShortDesc><T>seul</T></ShortDesc></Tariff>"));
        // The alerts XML is cut off before its closing tag, yet the reader still returns an alerts
        // object whose purchaseAlert exists with a null title.
        assertNull(XMLParser.getXMLTariffAlerts("<Alerts><PurchaseAlert><Title>T</Title></PurchaseAlert>").purchaseAlert.title);
        // A null input to the pass reader likewise gives an object with an empty purchaseAlert,
        // not null.
        assertNull(XMLParser.getXMLPassAlerts(null).purchaseAlert.title);
    }
}
