/*
 * Follows the app's own sequence of screens from the splash and reports where it stops. Each step
 * idles the main looper for up to three seconds while polling for a newly started intent. An
 * intent naming a component is launched as the next activity with its extras intact; no intent, or
 * one without a component, ends the walk. The walk is capped at twenty steps. The root view is
 * taken from a showing dialog if there is one, otherwise from the last activity, and is then
 * scanned for text and drawn to a bitmap.
 */
package eu.zensarel.ticketeasy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: launches SplashActivity as the launcher does, with the host's part only (a device with
 * NFC on, the main looper run), follows the app's own flow until it waits for the user, prints the
 * screen it reached with its texts and writes target/start/screen.png. Run: see README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // NFC must be on, otherwise Const.checkNFC sends the splash to the NFC settings instead of
        // onward.
        AppTestSupport.nfc(true);
        // The FAQ's docs service (stand-in) on a free local port, named by the app's docs_api_url setting.
        standin.faq.DocsServer docs = new standin.faq.DocsServer(0);
        // This writes to the same file that Prefs.initializeApp opens (package name plus "_prefs";
        // mode 0 is MODE_PRIVATE). commit() writes synchronously, so the setting is there before
        // the splash starts.
        AppTestSupport.app().getSharedPreferences(AppTestSupport.app().getPackageName() + "_prefs", 0).edit()
                .putString(standin.faq.DocsServer.SETTING, docs.baseUrl()).commit();
        System.out.println("FAQ docs service: " + docs.baseUrl());
        ActivityController<? extends Activity> current = Robolectric.buildActivity(SplashActivity.class).setup();
        // Follow the app: each activity it starts is launched in turn, until nothing new starts.
        for (int step = 0; step < 20; step++) {
            long quietUntil = System.currentTimeMillis() + 3000;
            android.content.Intent next = null;
            // A step ends as soon as an intent appears, or after three seconds of quiet, checking
            // every 200 ms of looper time.
            while (next == null && System.currentTimeMillis() < quietUntil) {
                AppTestSupport.waitUntil(() -> true);
                shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
                next = shadowOf(AppTestSupport.app()).getNextStartedActivity();
            }
            // An intent without a component, such as the NFC settings action, is a request to the
            // system rather than an app screen, so it is printed and ends the walk.
            if (next == null || next.getComponent() == null) {
                if (next != null) System.out.println("The app asked the system for: " + next.getAction());
                break;
            }
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            // The started intent is passed on so that the next activity receives its extras, as it
            // would on a device.
            current = Robolectric.buildActivity(cls, next).setup();
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root;
        // A dialog that is showing covers the activity, so its window is what the user sees and
        // what gets reported.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Reached: " + current.get().getClass().getSimpleName() + ", dialog " + dialog.getClass().getSimpleName());
            root = dialog.getWindow().getDecorView();
        } else {
            System.out.println("Reached: " + current.get().getClass().getSimpleName());
            root = current.get().getWindow().getDecorView();
        }
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        for (String text : texts) System.out.println("  | " + text);
        System.out.println("Screenshot: " + screenshot(root).getAbsolutePath());
    }

    private static void collectTexts(View view, List<String> out) {
        // A hidden or gone view is skipped together with all its children, so only the visible
        // texts are listed, in depth-first order.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), out);
    }

    private static File screenshot(View root) throws Exception {
        // A root that has never been laid out has width 0. It is measured at exactly 1080 px wide
        // and at most 1920 px tall, so the bitmap's height follows its content up to that limit.
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
            root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The white fill gives transparent areas a plain background in the PNG.
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        // The path is relative to the working directory of the test run.
        File file = new File("target/start/screen.png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
