/*
 * Drives PenWriteSurfaceView against an in-memory SurfaceHolder. OnScreen hands out a Screen whose
 * lockCanvas always draws into one bitmap and whose unlockCanvasAndPost only counts posts. After a
 * stroke, the test can check both that frames were posted and that the ink reached the posted
 * bitmap along the line.
 */
package com.elravo.writependemo;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PenWriteSurfaceViewTest extends PenTestSupport {
    static final int MAGENTA = 0xffff00ff;

    /** The surface of a device: what is posted to it stays in a bitmap. */
    static class Screen implements SurfaceHolder {
        /**
         * Every lockCanvas wraps this same bitmap, so each posted frame accumulates here as it
         * would on a screen.
         */
        Bitmap posted = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        int posts;

        public Canvas lockCanvas() { return new Canvas(posted); }
        public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }
        public void unlockCanvasAndPost(Canvas canvas) { posts++; }
        public void addCallback(Callback callback) {}
        public void removeCallback(Callback callback) {}
        public boolean isCreating() { return false; }
        public void setType(int type) {}
        public void setFixedSize(int width, int height) {}
        public void setSizeFromLayout() {}
        public void setFormat(int format) {}
        public void setKeepScreenOn(boolean screenOn) {}
        public Rect getSurfaceFrame() { return new Rect(0, 0, W, H); }
        public Surface getSurface() { return null; }
    }

    static class OnScreen extends PenWriteSurfaceView {
        Screen screen;

        OnScreen(android.content.Context context) {
            super(context);
        }

        @Override
        public SurfaceHolder getHolder() {
            // Created on the first call rather than in an initialiser, so every caller gets the
            // same Screen however early getHolder is first reached.
            if (screen == null) {
                screen = new Screen();
            }
            return screen;
        }
    }

    @Test
    public void strokeIsDrawnInMagentaAndPostedToTheSurface() {
        OnScreen view = show(new OnScreen(activity));
        // Called by hand because addCallback ignores its callback and no real surface ever
        // announces itself.
        view.surfaceCreated(view.getHolder());
        line(view, 50, 100, 250, 100);
        assertTrue(view.screen.posts > 0);
        // The samples run every 20 px from 60 to 240, staying 10 px inside the line's ends. The
        // test sets no colour, so the magenta must come from the view itself.
        for (int x = 60; x <= 240; x += 20) {
            assertTrue("ink at " + x, count(view.screen.posted, MAGENTA, x, 100, 3) > 0);
        }
    }
}
