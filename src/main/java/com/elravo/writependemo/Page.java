/*
 * Keeps an ordered list of strokes for one page, draws them onto a bitmap, saves and restores them
 * through data streams, and removes strokes either one by one or by area. The bounds of the last
 * removed stroke are kept so callers can fetch them with getRectF. The stream layout is a
 * read-only flag, then a stroke count, then each stroke in list order, and readFromStream expects
 * exactly that layout.
 */
package com.elravo.writependemo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.ListIterator;

public class Page {

    private LinkedList<Stroke> mStrokeList = new LinkedList<Stroke>();// 所有笔画
    /**
     * Set to the list size after addStroke and removeStroke; clear, readFromStream and
     * eraseStrokesIn do not update it.
     */
    private int strkeStep = 0;
    private boolean mis_readonly = false;
    /**
     * Holds the bounds of the most recently removed stroke, and stays null until removeStroke or
     * eraseStrokesIn removes one.
     */
    private RectF mRemoveRectF = null;
    
    public Page() {
    }
    
    public void addStroke( Stroke stroke ) {
        mStrokeList.add( stroke );
        strkeStep = mStrokeList.size();
    }

    public void removeStroke( Stroke stroke ) {
        // The bounds are read before removal, so they are recorded even if the stroke was not in
        // the list. List.remove drops only the first element equal to the stroke.
        mRemoveRectF = stroke.getRectF();
        mStrokeList.remove( stroke );
        strkeStep = mStrokeList.size();
    }

    public LinkedList<Stroke> getStrokeList() {
        return mStrokeList;
    }
    
    public RectF getRectF(){
        return mRemoveRectF;
    } 
    /**
     * 根据滚动条偏移，绘制图案
     * 
     * @param bitmap
     * @param scrollOffsetX
     * @param scrollOffsetY
     */
    public void draw( Bitmap bitmap, int scrollOffsetX, int scrollOffsetY ) {
        if (bitmap == null) {
            return;
        }
        // -1 marks that no stroke has been drawn yet. Strokes go into a scratch copy, and each
        // time the color differs from the previous stroke, the scratch layer is composited onto
        // the target and cleared. For colors A, A, B, both A strokes share one layer, which is
        // flushed before B is drawn.
        int color = -1;
        // The copy starts with the target's current pixels, so the first flush draws those pixels
        // over themselves before the layer is erased.
        Bitmap writeBitmap = bitmap.copy( bitmap.getConfig(), true );
        for (Stroke stroke : mStrokeList) {            
            if ( color != stroke.getColor() && color != -1 ) {
                Canvas canvas = new Canvas ( bitmap );
                canvas.drawBitmap( writeBitmap, 0, 0, null );
                writeBitmap.eraseColor( 0 );
            }

            stroke.draw( writeBitmap, scrollOffsetX, scrollOffsetY );
            color =  stroke.getColor();
        }

        // Flushes the last color run, since the loop only flushes when a new color starts.
        Canvas canvas = new Canvas ( bitmap );
        canvas.drawBitmap( writeBitmap, 0, 0, null );

        // Frees the scratch bitmap's pixels, so it must not be used after this point.
        writeBitmap.recycle();        
        System.gc();
    }

    /**
     * Works like the other draw, but strokes for which Stroke.in(drawZone) is false are skipped
     * and do not change the tracked color.
     */
    public void draw( Bitmap bitmap, int scrollOffsetX, int scrollOffsetY, RectF drawZone ) {
        if (bitmap == null) {
            return;
        }
        int color = -1;
        Bitmap writeBitmap = bitmap.copy( bitmap.getConfig(), true );

        for (Stroke stroke : mStrokeList) {
            if ( stroke.in( drawZone ) ) {
                if ( color != stroke.getColor() && color != -1 ) {
                    Canvas canvas = new Canvas ( bitmap );
                    canvas.drawBitmap( writeBitmap, 0, 0, null );
                    writeBitmap.eraseColor( 0 );
                }

                stroke.draw( writeBitmap, scrollOffsetX, scrollOffsetY );
                color =  stroke.getColor();
            }
        }
        
        Canvas canvas = new Canvas ( bitmap );
        canvas.drawBitmap( writeBitmap, 0, 0, null );
        
        writeBitmap.recycle();        
        System.gc();
    }

    public void writeToStream( DataOutputStream dataOutputStream ) throws IOException {
        dataOutputStream.writeBoolean( mis_readonly );

        dataOutputStream.writeInt( mStrokeList.size() );

        /* io all strokes */
        ListIterator<Stroke> siter = mStrokeList.listIterator();
        while (siter.hasNext()) {
            Stroke stroke = siter.next();

            stroke.writeToStream( dataOutputStream );
        }
    }

    public void readFromStream( DataInputStream dataInputStream ) throws IOException {
        mis_readonly = dataInputStream.readBoolean();

        // Existing strokes are dropped first, so reading replaces the list rather than appending
        // to it. The count read next decides how many Stroke records are consumed, and a count of
        // zero or less reads none.
        mStrokeList.clear();

        int N = dataInputStream.readInt();

        /* io all strokes */
        Stroke stroke;
        for (int i = 0; i < N; i++) {
            stroke = new Stroke( dataInputStream );
            mStrokeList.add( stroke );
        }
    }

    /**
     * Builds a page straight from a stream in the layout that writeToStream produces.
     */
    public Page( DataInputStream dataInputStream ) throws IOException {
        readFromStream( dataInputStream );
    }

    /**
     * Leaves mRemoveRectF and the read-only flag as they are.
     */
    public void clear() {
        mStrokeList.clear();
    }

    /**
     * Removes only the first stroke in list order for which Stroke.in(area) holds, and returns its
     * bounds. If none matches, it returns null and leaves mRemoveRectF unchanged. The break is
     * required because the list was changed outside the iterator, so a further next call would
     * throw ConcurrentModificationException.
     */
    public RectF eraseStrokesIn(RectF area )
    {
        Stroke stroke;
        RectF ret = null;
        ListIterator<Stroke> siter = mStrokeList.listIterator();
        while (siter.hasNext()) {
            stroke = siter.next();

            if (stroke.in( area )) {
                mRemoveRectF = stroke.getRectF();
                ret = mRemoveRectF;
                mStrokeList.remove( stroke );
                break;
            }
        }
        
        return ret;
    }
}
