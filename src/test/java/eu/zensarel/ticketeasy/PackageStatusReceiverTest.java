/*
 * Sends the system's first-launch broadcast and checks that PackageStatusReceiver logs the
 * install-referrer answer as a warning under its own tag.
 */
package eu.zensarel.ticketeasy;

import static eu.zensarel.ticketeasy.AppTestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PackageStatusReceiverTest {

    @Test
    public void firstLaunchAsksTheInstallReferrerAndLogsItsAnswer() {
        app().sendBroadcast(new Intent("android.intent.action.PACKAGE_FIRST_LAUNCH"));
        // The log line is only there after the main looper runs, so the test polls with waitUntil,
        // which idles the looper in 100 ms steps for up to ten seconds, instead of reading the log
        // right after sending.
        waitUntil(() -> !ShadowLog.getLogsForTag(PackageStatusReceiver.LOG_TAG).isEmpty());
        // No Play store on this device: the client finds no referrer service to bind and answers 2, FEATURE_NOT_SUPPORTED.
        ShadowLog.LogItem answer = ShadowLog.getLogsForTag(PackageStatusReceiver.LOG_TAG).get(0);
        assertEquals(Log.WARN, answer.type);
        assertEquals("InstallReferrer Response.FEATURE_NOT_SUPPORTED", answer.msg);
    }
}
