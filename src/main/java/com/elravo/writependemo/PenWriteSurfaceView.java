/*
 * Shows handwriting on a SurfaceView. Once the surface exists, it creates a full-size ARGB bitmap
 * and a TouchHandlerPassivePen that draws into it. After that, each touch event goes to the pen
 * and the bitmap is copied onto the surface. Touches that arrive before surfaceCreated are
 * consumed without drawing, because pen is still null.
 */
package com.elravo.writependemo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class PenWriteSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    private SurfaceHolder m_holder = null;
    private Bitmap mBitmap = null;
    private TouchHandlerPassivePen pen;
    private String TAG = "PenWriteView";

    @SuppressWarnings ( "deprecation" )
    public PenWriteSurfaceView( Context context ) {
        super( context );
        init();
    }

    public PenWriteSurfaceView( Context context, AttributeSet attrs ) {
        super( context, attrs );
        init();
    }

    /**
     * Registers this view for surface lifecycle callbacks; without this, surfaceCreated never runs
     * and pen stays null.
     */
    private void init() {
        m_holder = getHolder();
        m_holder.addCallback( this );
    }

    private Canvas mCanvas = null;

    public boolean onTouchEvent( MotionEvent event ) {
        if (pen != null) {
            pen.onTouchEvent( event );
            // lockCanvas returns null when the surface is not available, and in that case the draw
            // and post are skipped.
            mCanvas = m_holder.lockCanvas();
            if (mCanvas != null) {
                mCanvas.drawBitmap( mBitmap, 0, 0, null );
                m_holder.unlockCanvasAndPost( mCanvas );
            }
        }
        // Returning true claims the whole gesture, so later move and up events keep arriving.
        return true;
    }

    @Override
    public void surfaceChanged( SurfaceHolder holder, int format, int width, int height ) {

    }

    @Override
    public void surfaceCreated( SurfaceHolder holder ) {
        Log.i( "surfaceCreated", "surfaceCreated---------" );

        // The bitmap is sized from the view once, at creation. Because surfaceChanged does
        // nothing, a later size change keeps the old bitmap and pen.
        mBitmap = Bitmap.createBitmap( getWidth(), getHeight(), Bitmap.Config.ARGB_8888 );
        pen = new TouchHandlerPassivePen( mBitmap, m_holder );
        Log.i( "surfaceCreated", "getWidth() is " + getWidth() + " getHeight() is " + getHeight() );
        pen.setColor( Color.MAGENTA );
    }

    @Override
    public void surfaceDestroyed( SurfaceHolder holder ) {

    }

}
