package com.elravo.writependemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HandwritingTest extends PenTestSupport {
    static final int RED = 0xffff0000;

    PenWriteView view = show(new PenWriteView(activity));
    List<String> results = new ArrayList<>();

    /** 十: a horizontal stroke, then a vertical one across it. */
    void writeTen(float x, float y) {
        line(view, x - 40, y, x + 40, y);
        line(view, x, y - 40, x, y + 40);
    }

    @Test
    public void recognisedCharacterGoesToTheTargetAtItsCursor() {
        EditText target = new EditText(activity);
        target.setText("ab");
        target.setSelection(1);
        view.setWriteTarget(target);
        view.setHWCallback(result -> results.add(result));
        view.setHwMode(true);
        view.setHWRecognizeTime(300);
        view.setColor(RED);

        writeTen(100, 150);
        assertEquals(0, count(view.getDrawingBitmap(), RED, 100, 150, 50));
        assertTrue(count(render(view), RED, 100, 150, 3) > 0);
        idle(200);
        assertEquals("ab", target.getText().toString());
        assertTrue(view.isWriting());
        idle(100);
        assertEquals("a十b", target.getText().toString());
        assertFalse(view.isWriting());
        assertEquals("十", results.get(0).split("\u0000")[0]);
        assertEquals(0, count(render(view), RED, 100, 150, 50));

        writeTen(250, 150);
        idle(300);
        assertEquals("a十十b", target.getText().toString());
        assertEquals(2, results.size());
        assertEquals(0, view.getPage().getStrokeList().size());
    }

    @Test
    public void withoutTargetTheFocusedEditTextInsideTheViewGetsIt() {
        EditText inside = new EditText(activity);
        view.addView(inside);
        idle(0);
        inside.requestFocus();
        view.setHwMode(true);
        writeTen(200, 150);
        idle(1000);
        assertEquals("十", inside.getText().toString());
    }

    @Test
    public void writtenTextIsDrawnWhereWrittenAndErasedWhenTouched() {
        view.setWriteText(true);
        view.setHwMode(true);
        writeTen(100, 150);
        idle(1000);
        // Laid out from the pen-down point (60, 150), on the text row of 24 px that it falls in.
        assertTrue(count(render(view), 0, 75, 157, 17) < 35 * 35);
        view.setMode(PenWriteView.ERASE_TEXT_MODE);
        view.dispatchTouchEvent(event(time, time, MotionEvent.ACTION_DOWN, MotionEvent.TOOL_TYPE_STYLUS,
                new float[] {70, 155}));
        assertEquals(35 * 35, count(render(view), 0, 75, 157, 17));
    }
}
