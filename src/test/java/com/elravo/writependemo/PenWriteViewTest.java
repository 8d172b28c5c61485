/*
 * Exercises PenWriteView through synthetic MotionEvents under Robolectric. Strokes are added to
 * the page's stroke list and inked on the drawing bitmap. Erase, bitmap-erase, child and delay
 * modes change what a touch does. The page also round-trips through a strokes file, a PNG and a
 * note file. Tests move the shared time forward between gestures so that each gesture gets later
 * event times. Two bitmaps are checked: getDrawingBitmap for the ink as it is written, and
 * getBitmap for the base page that redraws and loads land on.
 */
package com.elravo.writependemo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.MotionEvent;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PenWriteViewTest extends PenTestSupport {
    static final int RED = 0xffff0000;
    static final int BLUE = 0xff0000ff;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * A field initialiser, so every test starts with a fresh view that is already shown.
     */
    PenWriteView view = show(new PenWriteView(activity));

    @Test
    public void strokeInksPathAndAddsToPage() {
        view.setColor(RED);
        line(view, 50, 100, 250, 100);
        Bitmap ink = view.getDrawingBitmap();
        assertEquals(1, view.getPage().getStrokeList().size());
        // The check runs every 20 px from 60 to 240, inside the line's ends at 50 and 250, so a
        // gap anywhere along the stroke fails.
        for (int x = 60; x <= 240; x += 20) {
            assertTrue("ink at " + x, count(ink, RED, x, 100, 3) > 0);
        }
        // A spot 100 px below the line must stay clear, so ink does not spread beyond the stroke.
        assertEquals(0, count(ink, RED, 150, 200, 20));
        // The eraser pen, made after it with a transparent colour on the base bitmap, left its
        // colour and bitmap alone.
        assertTrue(count(render(view), RED, 150, 100, 3) > 0);
    }

    @Test
    public void everyMoveSampleIsDrawnWhateverItsSpacingAndTime() {
        view.setColor(RED);
        // Moves that carry no history are drawn through their own points.
        long down = time;
        view.dispatchTouchEvent(event(down, time, MotionEvent.ACTION_DOWN, MotionEvent.TOOL_TYPE_STYLUS,
                new float[] {50, 200}));
        // Each move comes 100 ms after the last and 50 to 70 px away, so the view must not drop
        // samples for being slow or far apart.
        for (float[] p : new float[][] {{100, 200}, {150, 250}, {200, 200}}) {
            view.dispatchTouchEvent(event(down, time += 100, MotionEvent.ACTION_MOVE, MotionEvent.TOOL_TYPE_STYLUS, p));
        }
        view.dispatchTouchEvent(event(down, time += 10, MotionEvent.ACTION_UP, MotionEvent.TOOL_TYPE_STYLUS,
                new float[] {200, 200}));
        // (140, 240) lies on the segment from (100, 200) to (150, 250), where y = x + 100. It is
        // found only if that middle move was drawn.
        assertTrue(count(view.getDrawingBitmap(), RED, 140, 240, 5) > 0);

        // One batch that jumps far outside the view and back.
        stroke(view, MotionEvent.TOOL_TYPE_STYLUS, 2, new float[] {50, 50},
                new float[] {2600, 50}, new float[] {60, 60}, new float[] {70, 60});
        // Samples that share one event time.
        stroke(view, MotionEvent.TOOL_TYPE_STYLUS, 0, new float[] {50, 100},
                new float[] {60, 100}, new float[] {70, 100}, new float[] {70, 100});
        // Three strokes count: the unbatched one, the batch through x = 2600, and the batch with
        // equal times. None may be dropped, and none may throw.
        assertEquals(3, view.getPage().getStrokeList().size());
    }

    @Test
    public void palmIsIgnoredAndStylusPriorityIgnoresFingers() {
        // A TOOL_TYPE_UNKNOWN contact adds no stroke. A finger adds one until stylus priority is
        // turned on, after which fingers are ignored.
        stroke(view, MotionEvent.TOOL_TYPE_UNKNOWN, new float[] {50, 50}, new float[] {150, 50});
        assertEquals(0, view.getPage().getStrokeList().size());
        stroke(view, MotionEvent.TOOL_TYPE_FINGER, new float[] {50, 50}, new float[] {150, 50});
        assertEquals(1, view.getPage().getStrokeList().size());
        view.setStylusPriorityMode(true);
        stroke(view, MotionEvent.TOOL_TYPE_FINGER, new float[] {50, 150}, new float[] {150, 150});
        assertEquals(1, view.getPage().getStrokeList().size());
    }

    @Test
    public void twoPointersWriteTwoStrokes() {
        view.setColor(RED);
        long down = time;
        view.dispatchTouchEvent(event(down, time, MotionEvent.ACTION_DOWN, MotionEvent.TOOL_TYPE_STYLUS,
                new float[] {50, 50}));
        // The 1 << 8 puts pointer index 1 into the action's pointer-index bits, so the second
        // pointer goes down at (50, 200).
        view.dispatchTouchEvent(event(down, time += 5, MotionEvent.ACTION_POINTER_DOWN | (1 << 8),
                MotionEvent.TOOL_TYPE_STYLUS, new float[] {50, 50}, new float[] {50, 200}));
        // One move event carries both pointers, batched from x = 60 to 200 in steps of 10, so both
        // strokes advance within the same events.
        MotionEvent move = event(down, time += 10, MotionEvent.ACTION_MOVE, MotionEvent.TOOL_TYPE_STYLUS,
                new float[] {50, 50}, new float[] {50, 200});
        for (int x = 60; x <= 200; x += 10) {
            move.addBatch(time += 10, coords(new float[] {x, 50}, new float[] {x, 200}), 0);
        }
        view.dispatchTouchEvent(move);
        // Pointer 1 lifts first with ACTION_POINTER_UP and the primary pointer lifts last with
        // ACTION_UP. Each lift must close its own stroke, which gives two.
        view.dispatchTouchEvent(event(down, time += 10, MotionEvent.ACTION_POINTER_UP | (1 << 8),
                MotionEvent.TOOL_TYPE_STYLUS, new float[] {200, 50}, new float[] {200, 200}));
        view.dispatchTouchEvent(event(down, time += 10, MotionEvent.ACTION_UP, MotionEvent.TOOL_TYPE_STYLUS,
                new float[] {200, 50}));
        assertEquals(2, view.getPage().getStrokeList().size());
        // Ink at x = 120 on both rows shows that each pointer drew its own line rather than
        // joining the other.
        assertTrue(count(view.getDrawingBitmap(), RED, 120, 50, 3) > 0);
        assertTrue(count(view.getDrawingBitmap(), RED, 120, 200, 3) > 0);
    }

    @Test
    public void penSettingsShapeTheInk() {
        view.setColors(new int[] {RED, BLUE});
        line(view, 20, 50, 380, 50);
        Bitmap ink = view.getDrawingBitmap();
        // With two colours set, the same line must hold pixels of each within 180 px of its
        // middle.
        assertTrue(count(ink, RED, 200, 50, 180) > 0);
        assertTrue(count(ink, BLUE, 200, 50, 180) > 0);

        view.setPen(PenWriteView.FOUNTAINPEN);
        view.setColor(RED);
        line(view, 20, 150, 380, 150);
        view.setMiniPress(1);
        line(view, 20, 250, 380, 250);
        // After setMiniPress(1), the fountain-pen line at y = 250 must be thicker than the one at
        // y = 150 drawn before it.
        assertTrue(thickness(ink, 200, 250) > thickness(ink, 200, 150));
        view.setPenWidth(12);
        view.setPenBaseWidth(4);
        line(view, 20, 200, 380, 200);
        // Pen width 12 with base width 4 must make the line at y = 200 thicker still than the one
        // at y = 250.
        assertTrue(thickness(ink, 200, 200) > thickness(ink, 200, 250));

        // The checks below reuse ink, so they rely on clearWrite clearing the drawing bitmap they
        // already hold.
        view.clearWrite();
        view.getPassivePen().setScroll(100, 50);
        line(view, 200, 150, 300, 150);
        // With scroll (100, 50), the touches from (200, 150) to (300, 150) ink from (100, 100) to
        // (200, 100). The point (150, 100) is therefore red, while the touched spot itself stays
        // empty.
        assertTrue(count(ink, RED, 150, 100, 3) > 0);
        assertEquals(0, count(ink, RED, 250, 150, 20));
        view.getPassivePen().setScroll(0, 0);
        line(view, 200, 250, 300, 250);
        // Once the scroll is back to (0, 0), ink lands exactly where it is touched.
        assertTrue(count(ink, RED, 250, 250, 3) > 0);
    }

    /**
     * Counts the pixels in column x, from y − 20 to y + 20, whose alpha is above 128, so faint
     * antialiased edges are left out. The lines compared lie 50 px apart, so this 41-pixel window
     * never reaches a neighbour.
     */
    static int thickness(Bitmap ink, int x, int y) {
        int n = 0;
        for (int j = y - 20; j <= y + 20; j++) {
            n += Color.alpha(ink.getPixel(x, j)) > 128 ? 1 : 0;
        }
        return n;
    }

    @Test
    public void liveDotsMatchTheStrokeRedrawnFromThePage() {
        view.setColor(0xff2060c0);
        // For both pens, and for a wide and a narrow width, a one-sample stroke at a fractional
        // point drawn live must match the same stroke redrawn from the page.
        for (int mode : new int[] {PenWriteView.FOUNTAINPEN, PenWriteView.BRUSHPEN}) {
            for (float width : new float[] {40, 8}) {
                view.setPen(mode);
                view.setPenWidth(width);
                // Clearing first leaves this stroke alone at index 0 and alone on the drawing
                // bitmap.
                view.clearWrite();
                stroke(view, MotionEvent.TOOL_TYPE_STYLUS, new float[] {100.3f, 80.7f});
                Bitmap redrawn = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
                view.getPage().getStrokeList().get(0).draw(redrawn, 0, 0);
                // The radius of 3 gives a 7 × 7 square of 49 pixels. Fewer than 49 transparent
                // ones proves the redraw drew a dot, so the equality below cannot pass on two
                // empty bitmaps.
                assertTrue(count(redrawn, 0, 100, 80, 3) < 49);
                assertArrayEquals(pixels(redrawn), pixels(view.getDrawingBitmap()));
            }
        }
    }

    static int[] pixels(Bitmap bitmap) {
        // Reads the whole W × H bitmap with row stride W, so assertArrayEquals compares every
        // pixel.
        int[] pixels = new int[W * H];
        bitmap.getPixels(pixels, 0, W, 0, 0, W, H);
        return pixels;
    }

    @Test
    public void eraserRemovesTouchedStrokeAndRedrawsTheRest() {
        view.setColor(RED);
        line(view, 50, 50, 250, 50);
        line(view, 50, 200, 250, 200);
        line(view, 50, 250, 250, 250);
        // A second layout, as when a keyboard opens, keeps the page.
        view.setLayoutParams(new android.widget.FrameLayout.LayoutParams(W, H + 20));
        idle(100);
        // The base bitmap follows the new height, yet the strokes written before the relayout must
        // still be on the page for erasing.
        assertEquals(H + 20, view.getBitmap().getHeight());
        view.setMode(PenWriteView.ERASE_MODE);
        // The swipe runs down x = 150 from y = 30 to 130 in 10 px steps. It crosses only the line
        // at y = 50, so one of the three strokes goes.
        stroke(view, MotionEvent.TOOL_TYPE_STYLUS, new float[] {150, 30}, new float[] {150, 40},
                new float[] {150, 50}, new float[] {150, 60}, new float[] {150, 70}, new float[] {150, 80},
                new float[] {150, 90}, new float[] {150, 100}, new float[] {150, 110}, new float[] {150, 120},
                new float[] {150, 130});
        assertEquals(2, view.getPage().getStrokeList().size());
        // A quick short swipe erases when it is lifted.
        line(view, 150, 240, 150, 260);
        assertEquals(1, view.getPage().getStrokeList().size());
        // Idle time lets the redraw after erasing run before the base bitmap is read.
        idle(200);
        Bitmap page = view.getBitmap();
        // Both erased lines are gone from the base bitmap. The line at y = 200, which neither
        // swipe crossed, is drawn back.
        assertEquals(0, count(page, RED, 150, 50, 10));
        assertEquals(0, count(page, RED, 150, 250, 10));
        assertTrue(count(page, RED, 150, 200, 3) > 0);
    }

    @Test
    public void bitmapEraserClearsSquareAndShowsItsOutline() {
        view.setColor(RED);
        line(view, 50, 100, 350, 100);
        view.setMode(PenWriteView.ERASE_BITMAP_MODE);
        view.setEraseBitmapWidth(40);
        view.setEraseRectColor(Color.GREEN);
        view.dispatchTouchEvent(event(time, time, MotionEvent.ACTION_DOWN, MotionEvent.TOOL_TYPE_STYLUS,
                new float[] {200, 100}));
        // The outline is found at (200, 80), 20 px (half the width of 40) above the touch at (200,
        // 100), so the square is centred on the touch.
        assertTrue(count(view.getDrawingBitmap(), Color.GREEN, 200, 80, 3) > 0);
        view.dispatchTouchEvent(event(time, time + 50, MotionEvent.ACTION_UP, MotionEvent.TOOL_TYPE_STYLUS,
                new float[] {200, 100}));
        // Lifting the pen removes the outline from the drawing bitmap.
        assertEquals(0, count(view.getDrawingBitmap(), Color.GREEN, 200, 100, 30));
        Bitmap base = view.getBitmap();
        // Within 18 px of the centre, inside the 20 px half-width, the red line is cleared from
        // the base bitmap. At x = 100, outside the square, it remains.
        assertEquals(0, count(base, RED, 200, 100, 18));
        assertTrue(count(base, RED, 100, 100, 3) > 0);
    }

    @Test
    public void strokesFileSavesAndLoadsThePage() throws Exception {
        view.setColor(RED);
        line(view, 50, 100, 250, 100);
        String path = folder.newFile().getPath();
        view.saveToFile(path);
        // Clearing between the save and the load means any red found afterwards can only have come
        // from the file.
        view.clearWrite();
        assertEquals(0, count(view.getBitmap(), RED, 150, 100, 20));

        view.loadFromFile(path);
        assertEquals(1, view.getPage().getStrokeList().size());
        // The loaded stroke keeps the colour it was saved with, not just its position.
        assertEquals(RED, view.getPage().getStrokeList().get(0).getColor());
        assertTrue(count(view.getBitmap(), RED, 150, 100, 3) > 0);

        // A stroke of more samples than a redraw holds is drawn as far as they reach.
        File longStroke = folder.newFile();
        // The samples step x by 0.1 from 50 along y = 200, three floats each. Sample 1000 reaches
        // x = 150, the point checked once the file is loaded.
        try (DataOutputStream out = oneStrokeFile(longStroke)) {
            out.writeInt(1);
            out.writeFloat(50);
            out.writeFloat(350);
            out.writeFloat(200);
            out.writeFloat(200);
            out.writeInt(3000);
            for (int i = 0; i < 3000; i++) {
                out.writeFloat(50 + i / 10f);
                out.writeFloat(200);
                out.writeFloat(0.5f);
            }
        }
        view.loadFromFile(longStroke.getPath());
        assertTrue(count(view.getBitmap(), RED, 150, 200, 3) > 0);
    }

    /** Opens a strokes file and writes it up to the first stroke's node count: one red stroke. */
    static DataOutputStream oneStrokeFile(File file) throws java.io.IOException {
        // The stream is returned still open so the caller can append the rest. Each caller closes
        // it with try-with-resources.
        DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
        out.writeBoolean(false);
        out.writeInt(1);
        out.writeInt(RED);
        out.writeInt(1);
        out.writeFloat(4);
        out.writeFloat(0);
        return out;
    }

    @Test
    public void damagedStrokesFileLeavesThePage() throws Exception {
        view.setColor(RED);
        line(view, 50, 100, 250, 100);
        File damaged = folder.newFile();
        try (DataOutputStream out = oneStrokeFile(damaged)) {
            // A node count of −1 cannot be read as a stroke, so the load must fail partway through
            // the file.
            out.writeInt(-1);
        }
        Page page = view.getPage();
        view.loadFromFile(damaged.getPath());
        // After the failed load, the view still holds the page it had before, with its one stroke.
        assertEquals(page, view.getPage());
        assertEquals(1, page.getStrokeList().size());
    }

    @Test
    public void picturesSaveAndLoad() throws Exception {
        view.setColor(RED);
        line(view, 50, 100, 250, 100);
        String png = folder.newFile("page.png").getPath();
        // saveToPng reports success, and the file decodes with the red line where it was written.
        assertTrue(view.saveToPng(png));
        assertTrue(count(BitmapFactory.decodeFile(png), RED, 150, 100, 3) > 0);

        PenWriteView other = show(new PenWriteView(activity));
        assertTrue(other.loadImgFile(png));
        assertTrue(count(other.getBitmap(), RED, 150, 100, 3) > 0);
        // Writing and erasing over a loaded picture triggers a redraw, and that redraw must keep
        // the picture's red line.
        writeAndErase(other);
        assertTrue(count(other.getBitmap(), RED, 150, 100, 3) > 0);
        // An empty file is not an image, so loadImgFile returns false.
        assertFalse(other.loadImgFile(folder.newFile().getPath()));
    }

    /** Writes a stroke at y = 250 and erases it again. */
    void writeAndErase(PenWriteView v) {
        // Blue keeps this stroke apart from the red already on the page. A short vertical swipe at
        // x = 150 crosses it, and the idle lets the redraw run.
        v.setColor(BLUE);
        line(v, 50, 250, 250, 250);
        v.setMode(PenWriteView.ERASE_MODE);
        line(v, 150, 240, 150, 260);
        idle(200);
        assertEquals(0, count(v.getBitmap(), BLUE, 150, 250, 10));
    }

    @Test
    public void noteFileHasHeaderBeforeThePicture() throws Exception {
        view.setColor(RED);
        line(view, 50, 100, 250, 100);
        File note = folder.newFile("page.note");
        assertTrue(view.saveToNoahFile(note.getPath()));
        byte[] bytes = Files.readAllBytes(note.toPath());
        // Four header bytes come first, then the start of the PNG signature, so the picture
        // follows the header directly.
        assertArrayEquals(new byte[] {0x3f, 0x6a, 0x6f, 0x67, (byte) 0x89, 'P', 'N', 'G'},
                java.util.Arrays.copyOf(bytes, 8));

        PenWriteView other = show(new PenWriteView(activity));
        assertTrue(other.loadNoahFile(note.getPath()));
        assertTrue(count(other.getBitmap(), RED, 150, 100, 3) > 0);
        writeAndErase(other);
        assertTrue(count(other.getBitmap(), RED, 150, 100, 3) > 0);

        File png = folder.newFile("page.png");
        assertTrue(view.saveToPng(png.getPath()));
        // A plain PNG lacks the header, so loadNoahFile rejects it.
        assertFalse(other.loadNoahFile(png.getPath()));
    }

    @Test
    public void clearWriteEmptiesPageAndBitmaps() {
        view.setColor(RED);
        line(view, 50, 100, 250, 100);
        view.setMode(PenWriteView.WRITE_MODE);
        line(view, 50, 200, 250, 200);
        view.clearWrite();
        assertEquals(0, view.getPage().getStrokeList().size());
        // A radius of W around the centre covers the whole bitmap, so all W × H pixels of both
        // bitmaps must be transparent.
        assertEquals(W * H, count(view.getDrawingBitmap(), 0, W / 2, H / 2, W));
        assertEquals(W * H, count(view.getBitmap(), 0, W / 2, H / 2, W));
    }

    @Test
    public void delayModeTellsQuickTapsFromWriting() {
        List<float[]> taps = new ArrayList<>();
        view.setDelay(true);
        view.setOnQuickClickedListenr((v, x, y) -> taps.add(new float[] {x, y}));
        // In delay mode a tap reaches the quick-click listener with its point and adds no stroke.
        tap(100, 100);
        assertEquals(1, taps.size());
        assertEquals(0, view.getPage().getStrokeList().size());

        long down = time;
        view.dispatchTouchEvent(event(down, time, MotionEvent.ACTION_DOWN, MotionEvent.TOOL_TYPE_STYLUS,
                new float[] {50, 200}));
        MotionEvent move = event(down, time += 10, MotionEvent.ACTION_MOVE, MotionEvent.TOOL_TYPE_STYLUS,
                new float[] {50, 200});
        move.addBatch(time += 10, coords(new float[] {150, 200}), 0);
        view.dispatchTouchEvent(move);
        // A 100 px move before lifting makes the gesture writing rather than a tap.
        assertTrue(view.isWriting());
        view.dispatchTouchEvent(event(down, time += 10, MotionEvent.ACTION_UP, MotionEvent.TOOL_TYPE_STYLUS,
                new float[] {150, 200}));
        idle(0);
        assertFalse(view.isWriting());
        // After the lift and idle, the stroke is on the page, writing has ended, and no tap was
        // reported for it.
        assertEquals(1, taps.size());
        assertEquals(1, view.getPage().getStrokeList().size());

        time += 100;
        tap(100, 100);
        // A tap that follows a stroke is still reported as a tap and adds nothing to the page.
        assertEquals(2, taps.size());
        assertEquals(1, view.getPage().getStrokeList().size());
    }

    /**
     * Down and up at one point 100 ms apart. Time then moves on 200 ms so the next gesture starts
     * after this one.
     */
    void tap(float x, float y) {
        view.dispatchTouchEvent(event(time, time, MotionEvent.ACTION_DOWN, MotionEvent.TOOL_TYPE_STYLUS,
                new float[] {x, y}));
        view.dispatchTouchEvent(event(time, time + 100, MotionEvent.ACTION_UP, MotionEvent.TOOL_TYPE_STYLUS,
                new float[] {x, y}));
        time += 200;
    }

    @Test
    public void childModeHandsTouchesOnAndCreationIsReported() {
        List<MotionEvent> touches = new ArrayList<>();
        view.setMode(PenWriteView.CHILD_MODE);
        view.setOnChildTouchListenr(e -> touches.add(e));
        line(view, 50, 100, 250, 100);
        // In child mode, the three events the line produced all go to the child-touch listener,
        // and no stroke is kept.
        assertEquals(3, touches.size());
        assertEquals(0, view.getPage().getStrokeList().size());

        int[] created = new int[1];
        PenWriteView other = new PenWriteView(activity);
        // The listener is set before show so it sees the creation that showing brings. It fires
        // once, and the drawing bitmap exists by then.
        other.setOnFinishedCreatListerner(() -> created[0]++);
        show(other);
        assertEquals(1, created[0]);
        assertTrue(other.getDrawingBitmap() != null);
    }
}
