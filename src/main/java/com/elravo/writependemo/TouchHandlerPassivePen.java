/*
 * Turns multi-pointer touch input into ink strokes whose width varies with speed and, in
 * handwriting mode, into recognized text. onTouchEvent sorts each pointer into palm, finger or
 * stylus and sends accepted samples to touch_down, touch_move and touch_up, which keep per-pointer
 * state in a TouchPen. Batches of samples go to drawPoint, which spaces them out with insertPoint
 * and stamps dabs through native drawing calls. Outside handwriting mode, finished strokes go to
 * the WriteOprater as Stroke objects. In handwriting mode, points also collect in a short buffer
 * that FreeStylus recognizes once writing pauses for mRecoTime. The constructors store a bitmap,
 * but only setBitmap, setTextBitmap and setHwMode pass one to the native drawing code.
 */
package com.elravo.writependemo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.hanwang.FreeStylus;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;

public class TouchHandlerPassivePen {
	
    /**
     * When true, finger pointers are ignored at down, move and up, so only stylus or mouse input
     * draws.
     */
    private boolean mStylusPriority = false;
	 
	private static final boolean DEBUG = false;
	/**
	 * Pointer IDs from MotionEvent index mTouchPen directly, so every ID must be below this count.
	 */
	private static final int MAX_TOUCH = 10;//最大支持触屏点数
	private static final int MAX_DRAWPOINT = 1024;//书写过程中，抬笔时刻保存的点数前值
	private static final String TAG = "TouchHandlerPassivePen";
	/**
	 * Capacity of each pen's node array. insertPoint adds one node per drawn batch, so touch_move
	 * and touch_up flush it with saveStroke once it is full.
	 */
	private final int NODE_COUNT = 1024;
	
	/**
	 * Per-pointer drawing state, one instance per possible pointer ID, reused across strokes:
	 * touch_down and setStartSample reset the fields rather than allocating a new object.
	 */
	class TouchPen{
		public int mSampleNum;// 书写过程中每抬笔间隔时刻点密度其值为7
		
		private float mLastX;//上一点在屏幕上的x坐标
		private float mLastY;//上一点在屏幕上的y坐标
		private long mDtime;//上一点的事件时间
		private long mLastTime;//上次绘制时的事件时间
		private float mSumDistance;//为支持颜色随笔画改变而提供的扩展，当多个点之间距离大于30左右，便跳转到另外一种颜色
		private Velocity mVelocity;//计算笔画速度类
		private boolean isFirstMove;
		
		/**
		 * Holds the pending batch. The draw rules in touch_move and touch_up fill at most eight of
		 * the ten rows before drawPoint consumes them.
		 */
		float[][] mSamples;//存储实际的生成的典型点数值,存储格式为x坐标、y坐标、笔压数据
		/**
		 * Receives insertPoint's output; drawPoint passes length - 1 as the capacity.
		 */
		float[][] mDrawPoints;//存储根据距离插值生成的点（），存储格式x坐标、y坐标、笔压数据（笔压数据等差）
		private float mCfv;//[b,b+w]之间笔画像素混合
		private float mCfvStep;//笔压差异
		private float mPressure;//笔压大小
		private float mPressureStep;//点间笔压差异，在书写过程中当笔头移动产生的点间笔压梯度（move模式下产生的点）
		private float mPenType;
		private Rect mDrawRect;
		
		/**
		 * Raw sample batches, one per drawPoint call, kept until saveStroke packs them into a
		 * Stroke.
		 */
		private Stroke.Node[] mNodes;
		private int mNodeCount;
		
		TouchPen(){
			mSamples = new float[10][3];
			mDrawPoints = new float[MAX_DRAWPOINT][3];
			mSumDistance =0;
			mVelocity = new Velocity();
			mLastX = 0;
			mLastY = 0;
			mDtime = 0;
			mLastTime = 0;
			mSumDistance = 0;
			
			mDrawRect = new Rect(0, 0, 0, 0);
			
			mNodes =new Stroke.Node[NODE_COUNT];
			mNodeCount = 0;
		}
	}
	
	TouchPen[] mTouchPen = new TouchPen[MAX_TOUCH];
	
	private float mPenWidth = 4.0f;//笔画的宽度 固定值 X.
	private float mPenBaseWidth = 0;//笔画的基础宽度 基础宽度值 B. 最终笔画宽度 = B + pressure * X
	private Paint mPen = new Paint();
	private float mMiniPress = 0.07f;
	private final float DefaulPress = 0.5f;
	private int mColor = Color.WHITE;
	private int mRed = 255;
	private int mGreen = 255;
	private int mBlue = 255;
	private int mAph = 255;
	
	//isHwMode 是否为手写模式
	protected HWCallback mHwCallback;
	protected HWCallbackEx mHwCallbackEx;
	/**
	 * Chooses the target bitmap, turns on sample collection for recognition, stops saveStroke from
	 * producing strokes and delays the end of writing until recognition runs.
	 */
	private Boolean isHwMode = false;
	private boolean isHwRemainStroke = false;
	
	private int mScrollX = 0;
	private int mScrollY = 0;
	
	//用于保存该次笔迹的left，top，right，bottom值
	private float mLeft = 0;
	/**
	 * mLeft to mBottom are shared by all pointers: a touch_down on any pointer restarts them, and
	 * drawPoint only widens them, so saveStroke records the union of everything drawn since the
	 * last pen-down.
	 */
	private float mTop = 0;
	private float mRight = 0;
	private float mBottom = 0;
    private float mDe = 1.0f;
	
	/**
	 * Lower bound on computed pressure, applied only when mPenMode is 0. setPenWidth sets it to
	 * 1/width and setMiniPress overrides it.
	 */
	private float mMinPress = 0;
	
	/**
	 * A Handler made with no Looper argument binds to the constructing thread's looper, so the
	 * recognition runnable runs on that thread.
	 */
	Handler handler = new Handler();
    /**
     * Set on any move. Outside handwriting mode touch_up clears it; in handwriting mode it stays
     * true until the delayed recognition runs.
     */
    private boolean mIsWriting = false;
	
	SurfaceHolder mHolder = null;
	WriteOprater mView = null;
	
	/**
	 * Posted after a pen-up in handwriting mode, where mIsWriting returns to false only here.
	 * Outside handwriting mode touch_up sets it back to false.
	 */
	Runnable runnable = new Runnable() {
		public void run() {
			mIsWriting = false;
			reset();
		}
	};
	
	/**
	 * Recognizer input as x,y short pairs, with end-mark pairs between strokes. addSamplePoint
	 * stops at index 4092 so that getResult's two closing marks still fit in 4096 slots.
	 */
	private  short samplePoint[] = new short[4096];
    private int SampleCount = 0;
	/**
	 * Number of candidates requested from the recognizer; setResNum clamps it to MAXCANDNUM.
	 */
	private int mResNum = HWTest.MAXCANDNUM;
	
	/**
	 * Pause in milliseconds after a pen-up before recognition runs. Any new sample point cancels
	 * the pending run.
	 */
	private int mRecoTime = 1000;
	private int mFlag = HWTest.ALC_ALL;
	private int mMode = HWTest.HWRC_CHS_SENTENCE;

	static{
		// Every native method below depends on this library being loaded before the first instance
		// is made.
		System.loadLibrary("PenWriteNative");
	}

	/**
	 * This constructor leaves mView null, so saveStroke produces no strokes and no view updates
	 * happen for this instance.
	 */
	protected TouchHandlerPassivePen(Bitmap bitmap , SurfaceHolder holder){
		mBitmap = bitmap;
		if(mBitmap != null){
			mBitmapWidth = mBitmap.getWidth();
			mBitmapHeight = mBitmap.getHeight();
		}
		mHolder = holder;
		for(int i= 0;i< MAX_TOUCH;i++)
		{
		  mTouchPen[i] = new TouchPen();
		}
		  // The scroll fields are still 0 here. setScroll changes them later but never passes them
		  // to native code.
		  initNative(mScrollX, mScrollY);
	}
	
	@Override
	protected void finalize() throws Throwable {
		// Releases the native state set up by initNative when the object is collected.
		deInitNative();
		super.finalize();
	}
	public void setScroll(int x,int y){
		this.mScrollX = x;
		this.mScrollY = y;
	}
	public void setMiniPress(float press){
		this.mMinPress = press;
	}
	
	/**
	 * Only instances made here have a view to receive strokes from saveStroke and redraw requests
	 * from drawPoint and reset.
	 */
	public TouchHandlerPassivePen(Bitmap bitmap , WriteOprater view){
		mBitmap = bitmap;
		if(mBitmap != null){
			mBitmapWidth = mBitmap.getWidth();
			mBitmapHeight = mBitmap.getHeight();
		}
		mView = view;
		for(int i= 0;i<MAX_TOUCH;i++)
			mTouchPen[i] = new TouchPen();
		initNative(mScrollX, mScrollY);
	}
	/**
	 * If either bitmap is missing, only the flag changes. Otherwise every switch erases the text
	 * bitmap and hands the newly chosen target to native code.
	 */
	public void setHwMode(boolean enable){
		isHwMode = enable;
		if((mTextBitmap==null)||(mWriteBitmap==null)) return;
		mTextBitmap.eraseColor(Color.TRANSPARENT);
		if(enable){
			mBitmap = mTextBitmap;
			mBitmapWidth = mBitmap.getWidth();
			mBitmapHeight = mBitmap.getHeight();
			updateBitmapToNative();
		}else{
			mBitmap = mWriteBitmap;
			mBitmapWidth = mBitmap.getWidth();
			mBitmapHeight = mBitmap.getHeight();
			updateBitmapToNative();
		}
	}
	/**
	 * The parent argument is not read; behaves the same as the one-argument form.
	 */
	public void setHwMode(boolean enable,int parent){
		isHwMode = enable;
		if(mTextBitmap==null||mWriteBitmap==null) return;
		mTextBitmap.eraseColor(Color.TRANSPARENT);
		if(enable){
			mBitmap = mTextBitmap;
			mBitmapWidth = mBitmap.getWidth();
			mBitmapHeight = mBitmap.getHeight();
			updateBitmapToNative();
		}else{
			mBitmap = mWriteBitmap;
			mBitmapWidth = mBitmap.getWidth();
			mBitmapHeight = mBitmap.getHeight();
			updateBitmapToNative();
		}
	}
	public void setHwRemainStroke(boolean enable){
		isHwRemainStroke = enable;
	}
	public void clearHwStroke(){
		if(mTextBitmap==null) return;
		if(!mTextBitmap.isRecycled()){
		   mTextBitmap.eraseColor(Color.TRANSPARENT);
		}
	}
	/**
	 * Splits the ARGB value into channels, for example 0x80FF0000 gives alpha 128, red 255, green
	 * 0, blue 0. Clearing mColors stops any palette cycling.
	 */
	public void setColor(int color){
		mColor = color;
		mAph = 0xff & (mColor >> 24);
		mRed = 0xff & (mColor >> 16);
		mGreen = 0xff & (mColor >> 8);
		mBlue = 0xff & mColor;
		mPen.setColor(color);
		mColors = null;
		updateColorNative(mColor);
	}
	public int getColor(){
		return mColor;
	}
	private Bitmap mWriteBitmap;
	private Bitmap mTextBitmap;
	
   private Canvas mCanvas = new Canvas();
    private Bitmap mBaseBitmap;
    private Bitmap mWrittingBitmap;

  /**
   * A null or empty array is ignored. Otherwise the first color applies at once and the array is
   * kept so touch_move cycles through it.
   */
  public void setColors(int[] colors){
        if(colors != null && colors.length > 0){
            mColor = colors[0];
            mAph = 0xff & (mColor >> 24);
            mRed = 0xff & (mColor >> 16);
            mGreen = 0xff & (mColor >> 8);
            mBlue = 0xff & mColor;
            mPen.setColor(mColor);
            mColors = colors;
            updateColorNative(mColor);
        }
	}
	
    /**
     * Unlike setColor it leaves mColors in place, which is why touch_move uses it to step through
     * the palette without ending the cycling.
     */
    public void setNowColor(int color){
        mColor = color;
        mAph = 0xff & (mColor >> 24);
        mRed = 0xff & (mColor >> 16);
        mGreen = 0xff & (mColor >> 8);
        mBlue = 0xff & mColor;
        mPen.setColor(color);

	    Log.i(TAG, "=================  setNowColor:" + mColor + "\t\t" + "mGreen:" + mGreen);
		updateColorNative(mColor);
	}

	/**
	 * Makes (x, y, press) the only queued sample. drawPoint uses this to start the next batch from
	 * the point where the previous one ended.
	 */
	private void setStartSample(float x , float y  , float press,int penID){
		mTouchPen[penID].mSamples[0][0] = x;
		mTouchPen[penID].mSamples[0][1] = y;
		mTouchPen[penID].mSamples[0][2] = press;
		mTouchPen[penID].mSampleNum = 1;
	}
	  private int mColorTimes = 0;
	  private Paint mDrawPen = new Paint();
	  private int []mColors = null;
    //添加笔的样式
    private int mPenMode = 0x1;
	public void setPenMod(int mod){
	  	mPenMode = mod;
	}
    long CostTimeStartTest;
	
	/**
	 * Compared by exact equality with mPenType. That value is either one of these constants,
	 * chosen from the tool type, or, when penDrvType is not 2, the raw pressure reported at
	 * pen-down.
	 */
	private static final float TYPE_PALM  = 0.011764707f;
	private static final float TYPE_STYLUS = 0.003921569f;
	private static final float TYPE_HAND   = 0.007843138f;
	
  public boolean isWriting(){
		return mIsWriting;
	}
  
  /**
   * Returns true for down, move and up, including pointers it ignores. Any other action, such as
   * cancel, returns false and never reaches touch_up.
   */
  public boolean onTouchEvent(MotionEvent e) {
	  final int action = e.getActionMasked()  ;
	  if (action == MotionEvent.ACTION_MOVE) {
		  mIsWriting = true;
		  final int N = e.getHistorySize();
		  final int P = e.getPointerCount();
		  // i == N stands for the event's own samples, which follow its history.
		  for (int i = 0; i <= N; i++) {
			  boolean current = i == N;
			  for (int j=0; j < P; j++) {
   		          int penID = e.getPointerId(j);
   		          float pressure = current ? e.getPressure(j) : e.getHistoricalPressure(j, i);
 		          // A pointer marked as palm stays ignored for the rest of its contact, because
 		          // mPenType is only reassigned on the next down.
 		          if(mTouchPen[penID].mPenType == TYPE_PALM) 
		             continue;
		          else if(penDrvType != 2 && pressure == TYPE_PALM) 
		          {   mTouchPen[penID].mPenType = pressure; }
 		          else if(mStylusPriority && (mTouchPen[penID].mPenType == TYPE_HAND))
		             continue;
 		          else
		        	  touch_move(current ? e.getX(j) : e.getHistoricalX(j, i),current ? e.getY(j) : e.getHistoricalY(j, i), penID,current ? e.getEventTime() : e.getHistoricalEventTime(i));
			  }
		  }
	  } 
	  else if ((action == MotionEvent.ACTION_DOWN)||(action == MotionEvent.ACTION_POINTER_DOWN) ) {
            int tctype=0;
		    final int index = e.getActionIndex();
		    final float x = e.getX(index);//获取点的x坐标
		    final float y = e.getY(index);//获取点的y坐标
		    final int  penID = e.getPointerId(index);		
 		    // With penDrvType 2, the tool type decides: stylus and mouse count as stylus, finger
 		    // as hand, and any other type (such as eraser or unknown) as palm, which is then
 		    // ignored.
 		    if (penDrvType == 2) {//触摸屏
		          tctype=e.getToolType(index);
                  Log.e(TAG,"         tctype="+tctype+", actionIndex"+index);
	 	          if(tctype ==  MotionEvent.TOOL_TYPE_STYLUS || tctype ==  MotionEvent.TOOL_TYPE_MOUSE){			        	  
			          mTouchPen[penID].mPenType = TYPE_STYLUS;
                  } else if(tctype ==  MotionEvent.TOOL_TYPE_FINGER){
                      mTouchPen[penID].mPenType = TYPE_HAND;
		          } else {
			         mTouchPen[penID].mPenType =  TYPE_PALM;
                  }
		    } else {
			     // With another driver type, the pressure value at pen-down is stored as the pen
			     // type and matched against the constants above.
			     mTouchPen[penID].mPenType = e.getPressure(index);//获取电磁笔的类型
		    }
		    if(mTouchPen[penID].mPenType == TYPE_PALM){
			     //手掌
		    	 Log.i(TAG,"======= touch_down\ufffd\u01b4\ufffd");
		    	 return true;
		    } else if(mStylusPriority && (mTouchPen[penID].mPenType == TYPE_HAND)){
                  return true;
		    }	
		    touch_down(x,y,penID,e.getEventTime());
	  } 
	  else if ((action == MotionEvent.ACTION_UP) || (action == MotionEvent.ACTION_POINTER_UP)){
		final int index = e.getActionIndex();
		final float x = e.getX(index);//获取点的x坐标
		final float y = e.getY(index);//获取点的y坐标
		final int penID = e.getPointerId(e.getActionIndex());//抬笔的id
  	    if(mTouchPen[penID].mPenType == TYPE_PALM) 
		    return true;
	    else if(mStylusPriority && (mTouchPen[penID].mPenType == TYPE_HAND))
		    return true;
	    touch_up(x,y,penID);  	  
	  } else {
		  return false;
	  }
	  return true;
  }
	
	/**
	 * Starts a stroke for one pointer: it resets the velocity history, queues the down point with
	 * pressure 0.1 as the only sample, and arms the first-move taper.
	 */
	public void touch_down(float x, float y,int penID,long eventTime){
        mTouchPen[penID].isFirstMove = true;
        if(isHwMode){//若手写模式打开，开始识别逻辑
            // Two points one pixel apart, so even a tap gives the recognizer a trace of nonzero
            // length.
            addSamplePoint(x,y);
            addSamplePoint(x+1,y+1);
	    }
	    mTouchPen[penID].mVelocity.addPoint(x, y, eventTime,true);
	    float press = 0.1f;
	    mTouchPen[penID].mDtime =eventTime;
	    mTouchPen[penID].mLastX = x;
	    mTouchPen[penID].mLastY = y;
        setStartSample(x,y,press,penID);
		mTouchPen[penID].mLastTime = mTouchPen[penID].mDtime;
		// Restarts the shared stroke bounds from this point, placing the box up and to the left by
		// one pen width.
		mLeft = x - mPenWidth;
		mTop = y - mPenWidth;
		mRight = x;
		mBottom = y;
	}

    public void touch_move(float x, float y, int penID,long eventTime){
        if( isHwMode)
            addSamplePoint(x,y);
        float press = 0;
        // Measured from the last accepted point, not from the previous event.
        float distance = (float)Math.hypot(x - mTouchPen[penID].mLastX, y - mTouchPen[penID].mLastY);
        // With colors {A, B, C}, each time 30 or more pixels build up the pen switches to the next
        // color: A, B, C, A and so on. The modulo keeps mColorTimes inside the array.
        if(mColors != null){
            mTouchPen[penID].mSumDistance += distance;
            if(mTouchPen[penID].mSumDistance > 30){
                mColorTimes %= mColors.length;
                setNowColor(mColors[mColorTimes % mColors.length]);
                mColorTimes++;
                mTouchPen[penID].mSumDistance = 0;
            }
        }

        // After the first move, moves under one pixel are dropped. mLastX and mLastY are left
        // unchanged, so small moves add up until they reach a pixel.
        if (mTouchPen[penID].isFirstMove == false && distance < 1){
            return;
        }

        // Keeps the division below from dividing by zero when the point has not moved.
        if(distance < 0.1f)
            distance = 0.1f;

        //笔锋效果
        if(mTouchPen[penID].isFirstMove){
            press = (eventTime - mTouchPen[penID].mDtime)/(3*distance);
        } else {
            press = (eventTime - mTouchPen[penID].mDtime)/(2*distance);
        }
        press = press > 1.0f ? 1.0f : press;

        // In pen mode 0 the pressure has a floor of mMinPress, so fast strokes do not thin to
        // nothing.
        if(mPenMode == 0x0){
            press = press < mMinPress ? mMinPress : press;
        }

        mTouchPen[penID].mDtime = eventTime;
        mTouchPen[penID].mLastX = x;
        mTouchPen[penID].mLastY = y;


        // First move: the queued down sample is discarded and seven points are written, running
        // diagonally back up-left to the current point with pressure rising from 0. With width 4
        // and press 0.5, d is about 0.286 and dp is 0.05, so the points run from (x-2, y-2) with
        // pressure 0 to (x, y) with pressure 0.3.
        if(mTouchPen[penID].isFirstMove){

            //起笔阶段笔压渐进
            mTouchPen[penID].mSampleNum =0;

            //笔锋效果
            float d = mPenWidth * press/7.0f;
            float dp = press/10.0f;
            mTouchPen[penID].mSamples[mTouchPen[penID].mSampleNum][0] = mTouchPen[penID].mLastX - mPenWidth * press;
            mTouchPen[penID].mSamples[mTouchPen[penID].mSampleNum][1] = mTouchPen[penID].mLastY - mPenWidth * press;
            mTouchPen[penID].mSamples[mTouchPen[penID].mSampleNum++][2] = 0;

            mTouchPen[penID].mSamples[mTouchPen[penID].mSampleNum][0] = mTouchPen[penID].mLastX - 5 * d;
            mTouchPen[penID].mSamples[mTouchPen[penID].mSampleNum][1] = mTouchPen[penID].mLastY - 5 * d;
            mTouchPen[penID].mSamples[mTouchPen[penID].mSampleNum++][2] = 1 * dp;

            mTouchPen[penID].mSamples[mTouchPen[penID].mSampleNum][0] = mTouchPen[penID].mLastX - 4 * d;
            mTouchPen[penID].mSamples[mTouchPen[penID].mSampleNum][1] = mTouchPen[penID].mLastY - 4 * d;
            mTouchPen[penID].mSamples[mTouchPen[penID].mSampleNum++][2] = 2 * dp;

            mTouchPen[penID].mSamples[mTouchPen[penID].mSampleNum][0] = mTouchPen[penID].mLastX - 3 * d;
            mTouchPen[penID].mSamples[mTouchPen[penID].mSampleNum][1] = mTouchPen[penID].mLastY - 3 * d;
            mTouchPen[penID].mSamples[mTouchPen[penID].mSampleNum++][2] = 3 * dp;

            mTouchPen[penID].mSamples[mTouchPen[penID].mSampleNum][0] = mTouchPen[penID].mLastX - 2 * d;
            mTouchPen[penID].mSamples[mTouchPen[penID].mSampleNum][1] = mTouchPen[penID].mLastY - 2 * d;
            mTouchPen[penID].mSamples[mTouchPen[penID].mSampleNum++][2] = 4 * dp;

            mTouchPen[penID].mSamples[mTouchPen[penID].mSampleNum][0] = mTouchPen[penID].mLastX -  d;
            mTouchPen[penID].mSamples[mTouchPen[penID].mSampleNum][1] = mTouchPen[penID].mLastY -  d;
            mTouchPen[penID].mSamples[mTouchPen[penID].mSampleNum++][2] = 5 * dp;

            mTouchPen[penID].mSamples[mTouchPen[penID].mSampleNum][0] = mTouchPen[penID].mLastX;
            mTouchPen[penID].mSamples[mTouchPen[penID].mSampleNum][1] = mTouchPen[penID].mLastY;
            mTouchPen[penID].mSamples[mTouchPen[penID].mSampleNum++][2] = 6 * dp;

            //这个动作只可以做一次
            mTouchPen[penID].isFirstMove = false;
        }




        // Draws once seven samples are queued, or once at least two are queued and more than 5 ms
        // have passed since the last draw. For example, two queued samples and 8 ms since the last
        // draw trigger it, and the current point is appended first.
        if((mTouchPen[penID].mSampleNum >= 7) || (mTouchPen[penID].mSampleNum > 1 && (eventTime - mTouchPen[penID].mLastTime) > 5)) {
            //采样点足够或间隔时间足够时绘制.
            mTouchPen[penID].mSamples[mTouchPen[penID].mSampleNum][0] = x;
            mTouchPen[penID].mSamples[mTouchPen[penID].mSampleNum][1] = y;
            mTouchPen[penID].mSamples[mTouchPen[penID].mSampleNum++][2] = press;

            // drawPoint adds one node through insertPoint, so a full node array is flushed into a
            // Stroke first.
            if (mTouchPen[penID].mNodeCount >= NODE_COUNT) {
                saveStroke(penID);
            }

            drawPoint(penID);
            mTouchPen[penID].mLastTime = eventTime;
        }
        else{
            mTouchPen[penID].mSamples[mTouchPen[penID].mSampleNum][0] = x;
            mTouchPen[penID].mSamples[mTouchPen[penID].mSampleNum][1] = y;
            mTouchPen[penID].mSamples[mTouchPen[penID].mSampleNum++][2] = press;
        }
        // Each move feeds the three-point velocity history that touch_up uses to extend the
        // stroke's end.
        mTouchPen[penID].mVelocity.addPoint(x,y,eventTime);
    }
	
	/**
	 * Ends one pointer's stroke by drawing a tail that trails off, then storing the stroke.
	 */
	public void touch_up(float x,float y,int penID){
        if(isHwMode)
		   if(SampleCount <= 4092) {
            samplePoint[SampleCount++] = HWTest.STROKEENDMARK; // 笔画结束标记
            samplePoint[SampleCount++] = 0;
        }
		if (mTouchPen[penID].mNodeCount >= NODE_COUNT) {
			saveStroke(penID);
		}
		float press = 1;
        // If nothing is queued, the pen-up point is queued with pressure 1 so the tail has a
        // starting point.
        if(mTouchPen[penID].mSampleNum < 1){
        	mTouchPen[penID].mSamples[mTouchPen[penID].mSampleNum][0] = x;
        	mTouchPen[penID].mSamples[mTouchPen[penID].mSampleNum][1] = y;
        	mTouchPen[penID].mSamples[mTouchPen[penID].mSampleNum++][2] = press;
        }
            
		// Extends the stroke 4 ms ahead along the current velocity with pressure 0, so the stroke
		// end tapers out. At 1.25 px/ms in x, the tail point lands 5 px past the pen-up point.
		mTouchPen[penID].mVelocity.computeVelocity();
		int aheadTime = 4;
        float px = x +aheadTime * mTouchPen[penID].mVelocity.getXVelocity();
        float py = y +aheadTime * mTouchPen[penID].mVelocity.getYVelocity();
        mTouchPen[penID].mSamples[mTouchPen[penID].mSampleNum][0] = px;
        mTouchPen[penID].mSamples[mTouchPen[penID].mSampleNum][1] = py;
        mTouchPen[penID].mSamples[mTouchPen[penID].mSampleNum++][2] = 0;
        // The final batch is drawn before saveStroke, so its node is part of the stored stroke.
        drawPoint(penID);
        mTouchPen[penID].mSampleNum = 0;
        //抬笔时，将笔画储存起来.
        saveStroke(penID);
		
		mTouchPen[penID].mSampleNum = 0;
		
		// In handwriting mode, mIsWriting stays true until the delayed runnable performs
		// recognition.
		if(isHwMode)
			handler.postDelayed(runnable,mRecoTime);
		else
			mIsWriting = false;
	}
	
	/**
	 * Wraps the pen's node array and count in a Stroke, with the current color, pen mode, widths
	 * and shared bounds. The count is reset in every case, so in handwriting mode or without a
	 * view the nodes are simply dropped.
	 */
	private void saveStroke(int penID){
		if(!isHwMode && mView != null){
			Stroke stroke = new Stroke(mTouchPen[penID].mNodes,mTouchPen[penID].mNodeCount);
			stroke.setColor(mColor);
            stroke.setPenMod(mPenMode);
			stroke.setPenBaseWidth(mPenBaseWidth);
			stroke.setPenWidth(mPenWidth);
			stroke.setLeft(mLeft);
			stroke.setRight(mRight);
			stroke.setTop(mTop);
			stroke.setBottom(mBottom);
			
			mView.addStroke(stroke);
		}
		mTouchPen[penID].mNodeCount = 0;
	}

	/**
	 * For example, width 8 gives mDe 2 and mMinPress 0.125. Widths under 4 keep mDe at 1.
	 */
	public void setPenWidth(float w){
		mPenWidth = w;
        mDe = mPenWidth/4;
        mDe  = mDe < 1 ? 1 : mDe;
		mMinPress = 1/w;
	}
	public float getPenWidth(){
		return mPenWidth;
	}
	public void setPenBaseWidth(float w){
		mPenBaseWidth = w;
	}
    public void setFlag(int flag){
		mFlag = flag;
	}
	
	public void setMode(int mode){
	    mMode = mode;
	}
	
	public void setResNum(int resNum){
		mResNum = resNum > HWTest.MAXCANDNUM ? HWTest.MAXCANDNUM : resNum;
	}
    /**
     * Appends one point to the recognizer buffer. Once 4092 slots are used it writes an end mark
     * at 4092-4093 instead, so later points are lost.
     */
    private void addSamplePoint(float x,float y){
		if(SampleCount >= 4092){
			//Buffer full: terminate the stroke
			SampleCount = 4092;
			samplePoint[SampleCount++] = HWTest.STROKEENDMARK;
			samplePoint[SampleCount++] = 0;
			return;
		}
		// Cancelling the pending runnable means recognition only runs after writing has paused for
		// mRecoTime.
		handler.removeCallbacks(runnable);
		// mWriteBitmap must be set before writing in handwriting mode. Points outside it are
		// dropped, and coordinates are truncated to short.
		if(x < 0 || x >= mWriteBitmap.getWidth() || y < 0 || y >= mWriteBitmap.getHeight())
			return;
		samplePoint[SampleCount++] = (short)x;
		samplePoint[SampleCount++] = (short)y;
	}
	
	/**
	 * Runs on the handler after the pause: it recognizes, zeroes the buffer and redraws.
	 * HWCallbackEx receives this same array, so its contents are zero once the callback returns.
	 */
	private void reset(){
		//取结果
		if(FreeStylus.GetRecogMode()>=HWTest.HWRC_CHS_SENTENCE) getDetailResult();
		else getResult();
		
		for(int i=0;i<samplePoint.length;i=i+1)samplePoint[i]=0;
		SampleCount = 0;
		if(!isHwRemainStroke) clearHwStroke();
		if(mView != null)
			mView.update();
	}
	
	
	
	/**
	 * Drops the collected points and any pending recognition without calling the recognizer;
	 * outside handwriting mode it does nothing.
	 */
	public void abortHwReg()
	{
		if(isHwMode)
		{
		    handler.removeCallbacks(runnable);
		    for(int i=0;i<samplePoint.length;i=i+1)
		    {
		     samplePoint[i]=0;
		    }
		     SampleCount =0;
		    if(!isHwRemainStroke) 
		     clearHwStroke();
		    if(mView != null)
		      mView.update();
		}
		else
		return;
		
	}
	
	
	
	/**
	 * Closes the buffer with two end marks, without a bounds check of its own; the 4092 limit in
	 * addSamplePoint leaves room for them. A new workspace is allocated on every call.
	 */
	private void getResult(){
		// 最后加两个0xffff结束笔画;
		samplePoint[SampleCount++] = HWTest.STROKEENDMARK;
		samplePoint[SampleCount++] = HWTest.STROKEENDMARK;
		long[] PCRam = new long[153600];
		long RamLen = 614400L;
		FreeStylus.SetWorkSpace(PCRam, RamLen);
		int flag = mFlag;
		// Latin word mode overrides the configured range flag.
		if(mMode == HWTest.HWRC_LATIN_WORD){
		    flag = 0x2b;
		}
		FreeStylus.SetRecogMode(mMode);
		FreeStylus.SetRecogRange(flag);
		FreeStylus.Recognize(samplePoint);
		// A string is built only when GetResult returns a positive count. The buffer is decoded
		// with Java's "unicode" charset (UTF-16), and the string is passed to each callback that
		// is set.
		byte[] buffer = new byte[1024];
		int i = FreeStylus.GetResult(mResNum,buffer);
		if(i>0){
			String str = "";
			try {
				str=  new String(buffer, "unicode");
				Log.i("HWDEBUG", "str="+str);
				if(mHwCallback!=null){
					mHwCallback.getResultStr(str);
				}
				if(mHwCallbackEx!=null){
					mHwCallbackEx.getResult(str, samplePoint);
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void getDetailResult(){
		//excute result
		getResult();
	}
	
    /**
     * Ring buffer of the last three points with their times. mIndex counts the points added since
     * the last down.
     */
    private class Velocity{
        private static final int MAX_NUM = 3;
        private float[] mXs;
        private float[] mYs;
        private long[]  mTimes;
        private int mIndex;

        Velocity(){
            mXs = new float[MAX_NUM];
            mYs = new float[MAX_NUM];
            mTimes = new long[MAX_NUM];
            mIndex = 0;
        }

        private void addPoint(float x, float y, long time){
            int index = mIndex % MAX_NUM;
            mXs[index] = x;
            mYs[index] = y;
            mTimes[index] = time;
            mIndex++;
        }
        /**
         * With isDown set, the history restarts from this point.
         */
        public void addPoint(float x, float y, long time,boolean isDown){
            if(isDown)
                mIndex = 0;
            int index = mIndex % MAX_NUM;
            mXs[index] = x;
            mYs[index] = y;
            mTimes[index] = time;
            mIndex++;
        }

        public void computeVelocity(){
            float deltaX = 0;
            float deltaY = 0;
            long deltaT = 0;
            // With only two recorded points, velocity is their difference. A zero or negative time
            // gap, here or over three points, is replaced by 10 ms.
            if(mIndex == 2){
                deltaT = mTimes[1] - mTimes[0];
                if(deltaT <= 0){
                    deltaT = 10;
                }
                mXVelocity = (mXs[1] - mXs[0]) / deltaT;
                mYVelocity = (mYs[1] - mYs[0]) / deltaT;
                return;
            }
            if(mIndex <2){
                mXVelocity = 0;
                mYVelocity = 0;
                return;
            }
            for(int i = 1 ; i < MAX_NUM; i++){
                // From three points on, slot mIndex % 3 holds the oldest point, so the two
                // differences run oldest to middle and middle to newest, and their sum is newest
                // minus oldest. For example, x = 0, 8, 20 at t = 0, 8, 16 gives 20/16 = 1.25
                // px/ms.
                int curIndex = (i + mIndex) % MAX_NUM;
                int lastIndex = (i + mIndex -1) % MAX_NUM;
                deltaX  += mXs[curIndex] - mXs[lastIndex];
                deltaY  += mYs[curIndex] - mYs[lastIndex];
                deltaT  += mTimes[curIndex] - mTimes[lastIndex];
            }
            if(deltaT <= 0){
                deltaT = 10;
            }

            mXVelocity = deltaX / deltaT;
            mYVelocity = deltaY / deltaT;
        }

        private float mXVelocity;
        private float mYVelocity;

        public float getXVelocity(){
            return mXVelocity;
        }

        public float getYVelocity(){
            return mYVelocity;
        }

        public void reset(){
            mIndex = 0;
        }
    }

    // 在采样点之间按距离插值，结果写入outPoint，返回输出点数
    private int insertPoint(float[][] inPoint, int n, float[][] outPoint,int m,int penID){
        float s[][] = new float[n][3];
        float xt,yt;
        // remain counts the free output slots. The first input point is copied to the output
        // unchanged, and s keeps raw copies of the inputs for the node.
        int remain = m - 1;
        m =1;
        System.arraycopy(inPoint[0], 0, outPoint[0], 0, 3);
        System.arraycopy(inPoint[0], 0, s[0], 0, 3);
        int i = 1;
        for(; remain > 0 && i < n ;i++){
            // 记录原始采样点，没有插值;
            System.arraycopy(inPoint[i], 0, s[i], 0, 3);
            xt = (inPoint[i][0] - inPoint[i - 1][0]);
            yt = (inPoint[i][1] - inPoint[i - 1][1]);
            float  delta = (float)Math.hypot(xt,yt);
            int times = 0;
            float xStep = 0, yStep = 0, pressStep = 0;
            if(remain > 0){
                // Segments are split about every 4 px. For example, (0,0) to (12,0) with pressure
                // 0 to 0.3 gives times 3, adding (4,0,0.1) and (8,0,0.2) before the endpoint.
                // Segments under 8 px get no extra points.
                times = (int)(delta / 4);
                if (times > 1) {
                    xStep = xt /times;
                    yStep = yt /times;
                    pressStep =  (inPoint[i][2] - inPoint[i - 1][2]) / times;
                }
            }

            for(int t = 1;remain > 0 && t < times ; remain--,t++,m++){
                outPoint[m][0] = xStep + outPoint[m-1][0];
                outPoint[m][1] = yStep + outPoint[m-1][1];
                outPoint[m][2] = pressStep + outPoint[m-1][2];
            }

            try {
                System.arraycopy(inPoint[i], 0, outPoint[m], 0, 3);
            }catch(Exception e){

            }

            m++;
            remain--;
        }

        // Records how many input samples were used, together with their raw copies, as the stroke
        // data for this batch.
        mTouchPen[penID].mNodes[mTouchPen[penID].mNodeCount++] = new Stroke.Node(i,s);

        // The pressure step is spread over all output points, which needs at least two of them;
        // every caller queues at least two samples first.
        mTouchPen[penID].mPressureStep = (outPoint[m-1][2] -outPoint[0][2]) / (m-1);
        mTouchPen[penID].mPressure = outPoint[0][2];
        return m;
    }

    /**
     * Draws one batch for a pen: it takes the batch's bounding box, interpolates, and stamps each
     * segment with a width that changes in even steps. It then redraws the affected area, widens
     * the shared bounds and starts the next batch from the last sample.
     */
    private void drawPoint(int penID){
        mTouchPen[penID].mDrawRect = getRect(penID);
        int n = insertPoint(mTouchPen[penID].mSamples, mTouchPen[penID].mSampleNum, mTouchPen[penID].mDrawPoints, mTouchPen[penID].mDrawPoints.length - 1,penID);
        // Width is the base plus pressure times pen width. For example, base 0, pressure 0.25 and
        // width 4 give 1.
        mTouchPen[penID].mCfv = mPenBaseWidth + mTouchPen[penID].mPressure * mPenWidth;
        mTouchPen[penID].mCfvStep = mTouchPen[penID].mPressureStep * mPenWidth;
        // The box is padded by width + 1 using the starting width when width does not grow, and
        // using the final width after the loop when it does not shrink. That covers the widest dab
        // either way.
        if(mTouchPen[penID].mCfvStep <= 0){
            //上笔或下笔时，填补空白处
            mTouchPen[penID].mDrawRect.left -= (int) (mTouchPen[penID].mCfv + 1);
            mTouchPen[penID].mDrawRect.top -= (int) (mTouchPen[penID].mCfv + 1);
            mTouchPen[penID].mDrawRect.right += (int) (mTouchPen[penID].mCfv + 1);
            mTouchPen[penID].mDrawRect.bottom += (int) (mTouchPen[penID].mCfv + 1);
        }
        for(int i = 0; i < n - 1; i++){
            // In pen mode 1 the first segment goes through drawCircle and the rest through
            // drawPoint.
            if(mPenMode== 0x1)
            {
                if(i == 0|| i > n - 2)
                {
                    drawCircle(mTouchPen[penID].mDrawPoints[i][0],mTouchPen[penID].mDrawPoints[i][1],mTouchPen[penID].mDrawPoints[i + 1][0],mTouchPen[penID].mDrawPoints[i + 1][1], mTouchPen[penID].mCfv,mTouchPen[penID].mCfvStep);
                } else {
                    drawPoint(mTouchPen[penID].mDrawPoints[i][0],mTouchPen[penID].mDrawPoints[i][1],mTouchPen[penID].mDrawPoints[i + 1][0],mTouchPen[penID].mDrawPoints[i + 1][1], mTouchPen[penID].mCfv,mTouchPen[penID].mCfvStep);
                }
            } else {
                drawPoint(mTouchPen[penID].mDrawPoints[i][0],mTouchPen[penID].mDrawPoints[i][1],mTouchPen[penID].mDrawPoints[i + 1][0],mTouchPen[penID].mDrawPoints[i + 1][1], mTouchPen[penID].mCfv,mTouchPen[penID].mCfvStep);
            }
            mTouchPen[penID].mCfv = mTouchPen[penID].mCfv + mTouchPen[penID].mCfvStep;

            //采用宽度连续变化.
            mTouchPen[penID].mPressure = mTouchPen[penID].mPressure + mTouchPen[penID].mPressureStep;
        }

        //  设置大一些的矩形区域，以应付线段连接的情况
        if (mTouchPen[penID].mCfvStep >= 0){
            mTouchPen[penID].mDrawRect.left -= (int) (mTouchPen[penID].mCfv + 1);
            mTouchPen[penID].mDrawRect.top -= (int) (mTouchPen[penID].mCfv + 1);
            mTouchPen[penID].mDrawRect.right += (int) (mTouchPen[penID].mCfv + 1);
            mTouchPen[penID].mDrawRect.bottom += (int) (mTouchPen[penID].mCfv + 1);
        }
        //轨迹最后点清理
        if(mPenMode== 0x1)
        {
            // Stamps the last interpolated point at the final width, since each segment only
            // stamps its start and middle.
            drawCircleBase(mTouchPen[penID].mDrawPoints[n - 1][0], mTouchPen[penID].mDrawPoints[n - 1][1], mTouchPen[penID].mCfv);
        } else {
            drawPointBase(mTouchPen[penID].mDrawPoints[n - 1][0], mTouchPen[penID].mDrawPoints[n - 1][1], mTouchPen[penID].mCfv);
        }
        // If the pressure has reached zero or below, as after a tail that ends at zero, it falls
        // back to the last queued sample's pressure.
        if(mTouchPen[penID].mPressure <= 0){
            mTouchPen[penID].mPressure = mTouchPen[penID].mSamples[mTouchPen[penID].mSampleNum-1][2];
        }
        // Only the padded box of this batch is redrawn.
        if(mView != null)
            mView.update(mTouchPen[penID].mDrawRect);

        //更新该次笔迹的left，top，right，bottom信息
        if(mTouchPen[penID].mDrawRect.left < mLeft){
            mLeft = mTouchPen[penID].mDrawRect.left;
        }
        if(mTouchPen[penID].mDrawRect.top < mTop){
            mTop = mTouchPen[penID].mDrawRect.top;
        }
        if(mTouchPen[penID].mDrawRect.right > mRight){
            mRight = mTouchPen[penID].mDrawRect.right;
        }
        if(mTouchPen[penID].mDrawRect.bottom > mBottom){
            mBottom = mTouchPen[penID].mDrawRect.bottom;
        }

        // The last sample becomes the first of the next batch, which keeps the segments joined and
        // the width continuous.
        setStartSample(mTouchPen[penID].mSamples[mTouchPen[penID].mSampleNum - 1][0],mTouchPen[penID].mSamples[mTouchPen[penID].mSampleNum - 1][1], mTouchPen[penID].mPressure, penID);
    }
	
	/**
	 * Like drawPoint, but short segments are stamped with circles at both the start and the
	 * midpoint.
	 */
	private void drawCircle(float x1, float y1,float x2, float y2, float w,float wstep){

		if(Math.abs(x1 - x2) < 2 && Math.abs(y1 - y2) < 2){
			drawCircleBase(x1, y1, w);
			drawCircleBase((x1+x2)/2, (y1+y2)/2, w + wstep/2);
		} else {
			drawPoint(x1, y1, (x1+x2)/2, (y1+y2)/2, w, wstep/2);
			drawPoint((x1+x2)/2, (y1+y2)/2, x2, y2, w + wstep/2, wstep/2);
		}
	}
	/**
	 * Holds one segment's endpoints and width values, with a readable toString.
	 */
	class DrawPointInfo{
		float x1;
		float x2;
		float y1;
		float y2;
		float w;
		float wstep;

		public DrawPointInfo(float x1,float y1,float x2,float y2,float w, float wstep){
			this.x1 = x1 ;
			this.y1 = y1;
			this.x2 = x2;
			this.y2 = y2;
			this.w = w;
			this.wstep = wstep;

		}

		public String toString(){
			return "{"+this.x1+","+this.y1+","+this.x2+","+this.y2+","+this.w+","+this.wstep+"}";
		}

	}
	/**
	 * Halves the segment, and its width step, until both axis gaps are under 2 px, then stamps the
	 * start and the midpoint. A 4 px segment splits into two 2 px halves, which are not under 2,
	 * and then into four 1 px pieces, giving eight dabs.
	 */
	private void drawPoint(float x1, float y1,float x2, float y2, float w,float wstep){
		if(Math.abs(x1 - x2) < 2 && Math.abs(y1 - y2) < 2){
			drawPointBase(x1, y1, w);
            if(mPenMode == 0x01){
                drawCircleBase((x1+x2)/2, (y1+y2)/2, w + wstep/2);
            } else {
                drawPointBase((x1+x2)/2, (y1+y2)/2, w + wstep/2);
            }
		} else {
			drawPoint(x1, y1, (x1+x2)/2, (y1+y2)/2, w, wstep/2);
			drawPoint((x1+x2)/2, (y1+y2)/2, x2, y2, w + wstep/2, wstep/2);
		}
	}

	public Rect getDrawRect(int id) {
		return mTouchPen[id].mDrawRect;
	}

	/**
	 * Integer bounding box of the queued samples. Right and bottom are one past the largest
	 * truncated coordinate.
	 */
	private Rect getRect(int penID){
		Rect ret = new Rect((int) mTouchPen[penID].mSamples[0][0], (int) mTouchPen[penID].mSamples[0][1], (int) (mTouchPen[penID].mSamples[0][0] + 1), (int) (mTouchPen[penID].mSamples[0][1] + 1));
		for (int i = 0; i < mTouchPen[penID].mSampleNum; i++) {
			if ((int) mTouchPen[penID].mSamples[i][0] < ret.left) {
				ret.left = (int) mTouchPen[penID].mSamples[i][0];
			}

			if ((int) (mTouchPen[penID].mSamples[i][0] + 1) > ret.right) {
				ret.right = (int) (mTouchPen[penID].mSamples[i][0] + 1);
			}
			if ((int) mTouchPen[penID].mSamples[i][1] < ret.top) {
				ret.top = (int) mTouchPen[penID].mSamples[i][1];
			}

			if ((int) (mTouchPen[penID].mSamples[i][1] + 1) > ret.bottom) {
				ret.bottom = (int) (mTouchPen[penID].mSamples[i][1] + 1);
			}
		}
		return ret;
	}

	private Bitmap mBitmap;
	private int mBitmapWidth = 0;
	private int mBitmapHeight = 0;
	
	private static final boolean DEBUG_NATIVE = true;
	/**
	 * Passed unchanged to every native draw call.
	 */
	private int ptrBindNativeObj;
	private void drawCircleBase(float x, float y,float width) {
		drawCircleNative(ptrBindNativeObj, x, y, width);
	}

	private void drawPointBase(float x, float y,float width) {
		drawPointNative(ptrBindNativeObj, x, y, width);
	}
	
	/**
	 * Mixes the pen color into one pixel with weight dep, channel by channel. With dep 0.25, each
	 * channel becomes 0.25 times the pen value plus 0.75 times the old value.
	 */
	private void draw(int x,int y,float dep){
		float dep2 = 1f - dep;
		int color = mBitmap.getPixel(x, y);
		int nowA = (int) (mAph * dep +  dep2 * ((0xff & (color >> 24)))) << 24;
		int nowR = (int) (mRed * dep + dep2 * (0xff & (color >> 16)))  << 16;
		int nowG = (int)(mGreen * dep + dep2 * (0xff & (color >> 8))) << 8;
		int nowB = (int)(mBlue * dep +dep2 * (0xff & color)) ;
		int nowColor = nowA | nowR | nowG | nowB;
		mBitmap.setPixel(x, y, nowColor);
		
	}
	
	public void setHWCallback(HWCallback callback){
		mHwCallback = callback;
	}
	public void setHWCallback(HWCallbackEx callback){
		mHwCallbackEx = callback;
	}
	/**
	 * Stores the writing bitmap and makes it the target only outside handwriting mode; in
	 * handwriting mode the text bitmap is re-sent if present.
	 */
	public void setBitmap(Bitmap bmp){
		mWriteBitmap = bmp;
		if(!isHwMode){
			if(mWriteBitmap!=null){
				mBitmap = mWriteBitmap;
				mBitmapWidth = mBitmap.getWidth();
				mBitmapHeight = mBitmap.getHeight();
				updateBitmapToNative();
			}
		}else{
			if(mTextBitmap != null){
			    mBitmap = mTextBitmap;
			    mBitmapWidth = mBitmap.getWidth();
			    mBitmapHeight = mBitmap.getHeight();
			    updateBitmapToNative();
			}
		}
	}
	/**
	 * Stores the text bitmap and makes it the target only in handwriting mode; otherwise the
	 * writing bitmap is re-sent if present.
	 */
	public void setTextBitmap(Bitmap bmp){
		mTextBitmap = bmp;
		if(isHwMode){
			if(mTextBitmap != null){
			    mBitmap = mTextBitmap;
			    mBitmapWidth = mBitmap.getWidth();
			    mBitmapHeight = mBitmap.getHeight();
			    updateBitmapToNative();
			}
		}else{
			if(mWriteBitmap != null){
			    mBitmap = mWriteBitmap;
			    mBitmapWidth = mBitmap.getWidth();
			    mBitmapHeight = mBitmap.getHeight();
			    updateBitmapToNative();
			}
		}
	}
	
	
    /**
     * Only stored; no drawing step in this class reads it.
     */
    public void setBaseBitmap(Bitmap bitmap){
        mBaseBitmap = bitmap;
    }
	
    public void setStylusPriorityMode(boolean isStylusPriority)  {
    	    mStylusPriority = isStylusPriority;
    }
    
    public boolean isStylusPriorityMode() {
    	    return mStylusPriority;
    }
    
    public void setHWRecognizeTime(int time) {
		mRecoTime = time;
	}
    
    public int getHWRecognizeTime() {
		return mRecoTime;
	}
	
	/**
	 * Reads the bitmap's private mNativeBitmap field by reflection. If that fails, the error is
	 * logged and 0 is passed to native code instead.
	 */
	private void updateBitmapToNative(){
		int nativeBitmap = 0;
		try {
			Field f = Bitmap.class.getDeclaredField("mNativeBitmap");
			nativeBitmap  = f.getInt(mBitmap);
		} catch (Exception e) {
			Log.i(TAG, e.toString());
		}
		updateBitmapNative(nativeBitmap);
	}
	private native void initNative(int scrollX,int scrollY);
	private native void deInitNative();
	private native void updateBitmapNative(int bitmap);
	private native void updateColorNative(int color);
	private native void drawPointNative(int obj,float x,float y,float w);
	private native void drawCircleNative(int obj,float x,float y,float w);

	/**
	 * Receives the recognized string after a handwriting pause.
	 */
	public interface HWCallback{
		public void getResultStr(String string);
	}
	/**
	 * Receives the recognized string together with the sample buffer, which reset zeroes right
	 * after the call.
	 */
	public interface HWCallbackEx{
		public void getResult(String str, short[] pt);
	}
	/**
	 * 2 means pointers are classified by tool type. Field initializers run before the constructor
	 * body, so this value is already set when construction finishes.
	 */
	private int  penDrvType = 2;
}
