/*
 * Starts MainActivity through the test host, then walks the window's decor view depth first and
 * prints one line per visible view with its class, resource id, text and content description,
 * indenting two spaces per level. It then draws the same view into an ARGB bitmap and saves it as
 * a lossless PNG.
 */
package com.nortetra.talkit;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import stubs.Host;

/** The start: runs the app in its host, prints what its window shows and writes target/window.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        MainActivity activity = Host.start().get();
        View window = activity.getWindow().getDecorView();
        print(window, "");
        // The bitmap takes the decor view's laid-out size, so a window with zero width or height
        // after setup makes createBitmap throw; native graphics mode is what gives real pixels
        // here.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // FileOutputStream does not create folders, so the target folder must already exist or
        // this throws.
        try (FileOutputStream out = new FileOutputStream("target/window.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Window picture: target/window.png");
    }

    private static void print(View view, String indent) {
        // The return comes before the child loop, so a hidden view (INVISIBLE or GONE) is skipped
        // together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        String label = view.getContentDescription() != null ? " [" + view.getContentDescription() + "]" : "";
        // Views without an id have View.NO_ID, which is -1, so the test leaves them out instead of
        // asking Resources for a name that does not exist.
        String id = view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text + label);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
