/*
 * Handles one pointer at a time, from its down event to its up event, keeping a box and a timer in
 * fields across calls. Events must arrive in order: down first, then moves, then up. Moves before
 * any down, or moves without the tracked pointer, return true and do nothing.
 */
package com.elravo.writependemo;

import android.graphics.RectF;
import android.view.MotionEvent;

/**
 * Erases along one pointer's path by growing a box over its moves and erasing that box at most
 * every 100 ms, and once more when the pointer lifts.
 */
public class TouchHandlerEraser {
    /**
     * -1 means no pointer is tracked; set on down and cleared on up.
     */
    private int penID = -1;
    private float oldX, oldY;
    private float newX, newY;
    /**
     * Box of points seen since the last erase; it starts as a zero-size box at the touch point.
     */
    private final RectF mRectF = new RectF();

    private WriteOprater mView = null;

    /**
     * Event time in ms of the last erase or of the down event.
     */
    private long mTime = 0;

    //将实例化后的视图传递到触屏事件处理类中
    public TouchHandlerEraser(WriteOprater view) {
        mView = view;
    }

    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();          //适用于多点触碰同样，替换getAction()
        if (action == MotionEvent.ACTION_MOVE) {
            if (penID == -1) {
                return true;
            }
            int idx = event.findPointerIndex(penID);
            if (idx == -1) {
                return true;
            }
            newX = event.getX(idx);
            newY = event.getY(idx);
            // Widen the box to hold the point; for example left 10, right 20 and x 5 give left 5.
            if (newX < mRectF.left) {
                mRectF.left = newX;
            }
            if (newX > mRectF.right) {
                mRectF.right = newX;
            }
            if (newY < mRectF.top) {
                mRectF.top = newY;
            }
            if (newY > mRectF.bottom) {
                mRectF.bottom = newY;
            }
            long time = event.getEventTime();
            // Example: down at 1000 ms, then a move at 1101 ms erases and sets mTime to 1101,
            // while a move at 1150 only grows the box.
            if (time - mTime > 100) {  //每100毫秒(10次/秒)擦除一次
                mTime = time;
                mView.eraseStrokesIn(mRectF);
                mRectF.left = event.getX();
                mRectF.right = event.getX();
                mRectF.top = event.getY();
                mRectF.bottom = event.getY();
            }

            oldX = newX;
            oldY = newY;
            return true;
        }
        if (action == MotionEvent.ACTION_DOWN) {
            mTime = event.getEventTime();
            penID = event.getPointerId(0);
            newX = event.getX();
            newY = event.getY();
            oldX = newX;
            oldY = newY;
            mRectF.left = oldX;
            mRectF.right = oldX;
            mRectF.top = oldY;
            mRectF.bottom = oldY;
            return true;
        }
        // This erases the moves since the last timed erase. Other actions fall through and return
        // false.
        if (action == MotionEvent.ACTION_UP) {
            mView.eraseStrokesIn(mRectF);
            penID = -1;
        }
        return false;
    }
}
