/*
 * Contract a view implements; the eraser calls only eraseStrokesIn, with a float box.
 */
package com.elravo.writependemo;

import android.graphics.Rect;
import android.graphics.RectF;

public interface WriteOprater {
    void addStroke(Stroke stroke);
    void eraseStrokesIn(RectF rectf);
    void update();
    void update(Rect rect);
}
