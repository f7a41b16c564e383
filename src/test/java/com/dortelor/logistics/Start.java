/*
 * Drives one Robolectric run of the app's first screen against StubServer. It builds
 * ChooseAreaActivity and, if asked, taps a view found by its text. If that tap started another
 * activity, it builds that one from the same intent. Whichever activity ends up in front is drawn
 * into a bitmap saved as PNG, and its visible non-empty texts are printed. Both click and print
 * walk the view tree recursively from the decor view.
 */
package com.dortelor.logistics;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dortelor.logistics.Activity.ChooseAreaActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a start: runs the server stand-in, launches the launcher, writes
 * target/screen.png and prints the screen's texts. -Dtap=TEXT taps the view showing TEXT
 * and shows the screen that opens. Run: mvn -B test -Dtest=Start [-Dtap=陕西]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        // Started first, so the server is already listening when the activity is set up.
        StubServer.start();
        Activity activity = Robolectric.buildActivity(ChooseAreaActivity.class).setup().get();
        String tap = System.getProperty("tap");
        if (tap != null && !tap.isEmpty()) {
            click(activity.getWindow().getDecorView(), tap);
        }
        // With no tap, or a tap that starts nothing, this is null and the launcher itself is drawn
        // and printed.
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null) {
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
        }
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's own size; the NATIVE graphics mode on the class lets
        // draw render actual pixels into it.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // The quality value 100 has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + activity.getClass().getSimpleName() + " (target/screen.png)");
        print(root);
    }

    /** Taps the view showing the text: its list entry, or the nearest clickable view around it. */
    private static boolean click(View v, String text) {
        // The text must match exactly. Children are searched in order and the loop below stops at
        // the first subtree that handled the tap, so the first match in depth-first order wins.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            // Walks up from the matched view itself. An AdapterView parent is checked before the
            // clickable flag, so a list row fires the list's item listener through
            // performItemClick rather than the row's own click. A match with no clickable ancestor
            // returns false, and the search goes on with its siblings.
            for (View c = v; c.getParent() instanceof View; c = (View) c.getParent()) {
                if (c.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) c.getParent();
                    int pos = list.getPositionForView(c);
                    return list.performItemClick(c, pos, list.getItemIdAtPosition(pos));
                }
                if (c.isClickable()) return c.performClick();
            }
            return false;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (click(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private static void print(View v) {
        // An invisible or gone view hides its whole subtree, so none of the texts below it are
        // printed.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println(((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
        }
    }
}
