/*
 * Checks the image loader against a local server. Each test loads a URL into a fresh ImageView and
 * inspects three things: the order of the callbacks, the drawable shown while loading and the
 * drawable left at the end. One case serves a 200x100 red PNG and checks how the decoded bitmap is
 * sized for three scale types, and how a corner radius clears the corner pixels. The other case
 * requests a missing file and checks the placeholder and error drawables.
 */
package com.meta.android.mpg.mix.device;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import platform.PlatformServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {
    private Activity activity;
    private PlatformServer server;

    @Before
    public void setUp() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        server = PlatformServer.start(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Loads url into a w x h view: "start", the drawable shown then, the bitmap or "failed", the last drawable. */
    private List<Object> load(String url, ScaleType type, int w, int h, int radius) throws Exception {
        ImageView view = new ImageView(activity);
        view.setScaleType(type);
        view.setLayoutParams(new ViewGroup.LayoutParams(w, h));
        final List<Object> events = new ArrayList<>();
        ImageLoader.load(view, url, radius, "mpg_image_place_holder", "mpg_default_head", new ImageLoader.ImageLoadCallback() {
            @Override
            public void onLoadSuccess(Bitmap bitmap) {
                events.add(bitmap);
            }

            @Override
            public void onLoadFailed() {
                events.add("failed");
            }

            @Override
            public void onLoadStart() {
                events.add("start");
            }
        });
        // Recorded right after load returns, so index 1 is the drawable the view shows before any
        // result arrives. "start" can only sit at index 0 if onLoadStart fires before load
        // returns, which the failure test asserts.
        events.add(view.getDrawable());
        // Waits up to 500 rounds of about 10 ms for the result callback to add a third event.
        // Idling the main looper runs callbacks posted to it, and the sleep gives the fetch time
        // to finish.
        for (int i = 0; i < 500 && events.size() < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        events.add(view.getDrawable());
        return events;
    }

    /**
     * Solid red PNG at the given size, encoded losslessly so decoded pixels stay exactly
     * Color.RED.
     */
    public static byte[] png(int w, int h) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Drawables loaded from one resource share a ConstantState, so assertSame on states tells
     * which resource the view shows without comparing pixels.
     */
    private Drawable.ConstantState state(String name) {
        return activity.getDrawable(activity.getResources().getIdentifier(name, "drawable", activity.getPackageName())).getConstantState();
    }

    @Test
    public void setsPictureScaledAsTheViewAsksAndRounded() throws Exception {
        server.serveFile("/files/wide.png", png(200, 100));
        String url = server.url("/files/wide.png");

        List<Object> crop = load(url, ScaleType.CENTER_CROP, 50, 40, 10);
        // The final drawable is a TransitionDrawable whose second layer holds the loaded bitmap.
        // That bitmap must be the very instance passed to onLoadSuccess.
        Bitmap shown = ((BitmapDrawable) ((TransitionDrawable) crop.get(3)).getDrawable(1)).getBitmap();
        assertSame(crop.get(2), shown);
        // CENTER_CROP yields exactly the 50x40 view size from the 200x100 source.
        assertEquals(50, shown.getWidth());
        assertEquals(40, shown.getHeight());
        assertEquals(Color.RED, shown.getPixel(25, 20));
        // With radius 10 the corner pixel is fully transparent while the centre stays red.
        assertEquals(0, Color.alpha(shown.getPixel(0, 0)));

        // FIT_CENTER scales by min(50/200, 40/100) = 0.25, giving 50x25 with no transparent
        // corners at radius 0.
        Bitmap fit = (Bitmap) load(url, ScaleType.FIT_CENTER, 50, 40, 0).get(2);
        assertEquals(50, fit.getWidth());
        assertEquals(25, fit.getHeight());
        assertEquals(Color.RED, fit.getPixel(0, 0));

        // CENTER_INSIDE into a 400x400 view keeps 200x100, so the picture is not scaled up.
        Bitmap inside = (Bitmap) load(url, ScaleType.CENTER_INSIDE, 400, 400, 0).get(2);
        assertEquals(200, inside.getWidth());
        assertEquals(100, inside.getHeight());
    }

    @Test
    public void showsPlaceholderWhileLoadingAndErrorImageWhenItFails() throws Exception {
        // Nothing is served at this path, so the request fails and the error drawable replaces the
        // placeholder.
        List<Object> events = load(server.url("/files/missing.png"), ScaleType.CENTER_CROP, 50, 50, 0);
        assertEquals("start", events.get(0));
        assertSame(state("mpg_image_place_holder"), ((Drawable) events.get(1)).getConstantState());
        assertEquals("failed", events.get(2));
        assertSame(state("mpg_default_head"), ((Drawable) events.get(3)).getConstantState());
    }
}
