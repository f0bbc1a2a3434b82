/*
 * Checks that each compaction scheme returns the original code point after a compact-then-expand
 * round trip, for three sample code points.
 */
package app.codec.range;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import org.junit.Test;

public class CompactionSchemeTest {

    @Test
    public void compactThenExpandGivesEachSchemesCodePointBack() {
        // The samples are picked so that neighbouring entries get different schemes, as the
        // assertNotSame checks below confirm.
        int[] codePoints = {'A', 0x3A9, 0x4E2D};
        for (int codePoint : codePoints) {
            CompactionScheme scheme = CompactionScheme.schemeFor(codePoint);
            assertEquals(codePoint, scheme.expandCodePoint(scheme.compactCodePoint(codePoint)));
        }
        // These two checks compare only neighbouring pairs; the first and third samples are never
        // compared with each other.
        assertNotSame(CompactionScheme.schemeFor('A'), CompactionScheme.schemeFor(0x3A9));
        assertNotSame(CompactionScheme.schemeFor(0x3A9), CompactionScheme.schemeFor(0x4E2D));
    }
}
