package com.elravo.writependemo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Editable;
import android.text.Selection;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class PenWriteView extends LinearLayout implements  WriteOprater{

	private TouchHandlerPassivePen pen ;
	private TouchHandlerEraser mEraser ;
	private String TAG = "PenWriteView";
	
	private Bitmap mWriteBitmap = null;
	private Bitmap mBaseBitmap = null;
	
	public static final int ERASE_MODE = 0;
	public static final int WRITE_MODE = 1;
	public static final int MOVE_MODE = 2;
	public static final int CHILD_MODE = 3;
	public static final int ERASE_TEXT_MODE = 4;	
	public static final int ERASE_BITMAP_MODE = 5;	
	
	
	private int mMode = WRITE_MODE;
	private Page mPage = null;
	
	private boolean isDrawTextBitmap = false;
	private Bitmap mTextBitmap = null;
	private int mWidth = 0;
	private int mHeight = 0;
	
	private boolean isCleanWrite = true;
	private Handler mHandler = new Handler();
	private TextView mWriteTargetView = null;
	private HWFinishedListerner mHWFinishedListerner = null;
	private HWFinishedListernerEx mHWFinishedListernerEx = null;
	
	private Paint mTextPen = null;
	private int mScrollX = 0;
	private int mScrollY = 0;
	
	private float  mX = -1;
	private float  mY = -1;
	
	
	private float  mDownX = -1;
	private float  mDownY = -1;	
	

	
	public static final int FOUNTAINPEN = 0;
	public static final int BRUSHPEN = 1;	
	
	
	private boolean isWriteing = false;
	
	
	private boolean isFirstDraw = true;
	
	private int mColor = Color.BLACK;
	private int mEraseRectColor = Color.GRAY;
	private OnFinishedCreatListerner mOnFinishedCreatListerner = null;
	
	private boolean isWriteText = false;
	
	private long mDownTime = -1;
	private final long mDelayTime = 300;
	private final float mDelayLenth = 15;
	
	private boolean mIsDelay = false;
	private OnQuickClickedListenr mOnQuickClickedListenr = null;
	
	private int mEraseBitmapWidth = 30;
	TouchHandlerPassivePen mEraseBitmapPen ;
	
	private RectF mEraseRect = null;
	
	// header written in front of the PNG data of a saved note file
	private byte mEncBytes[] = {0x3f, 0x6a, 0x6f, 0x67};

	
	private ArrayList<MyTextInfo> mTextInfoList = new ArrayList<MyTextInfo>();
	
	// the picture last loaded into the base bitmap, drawn again under the page's strokes
	private Bitmap mLoadedBitmap = null;
	
	
	public interface OnFinishedCreatListerner{
		public void onFinishedCreat();
	}
	
	public void setOnFinishedCreatListerner(OnFinishedCreatListerner ls){
		mOnFinishedCreatListerner = ls;
	}


	
	
	private OnChildTouchListenr mOnChildTouchListenr  = null;

	
	
	Runnable mPageDrawRunnable = new Runnable(){
		public void run(){
			mWriteBitmap.eraseColor(mColor&0x00ffffff);
			mBaseBitmap.eraseColor(mColor&0x00ffffff);
			if(mLoadedBitmap != null){
				new Canvas(mBaseBitmap).drawBitmap(mLoadedBitmap, 0, 0, null);
			}
			mPage.draw(mBaseBitmap, 0,0);
			update();
		}
	};
	
	
	public TouchHandlerPassivePen getPassivePen(){
		return pen;
	}
	

	public void setOnChildTouchListenr(OnChildTouchListenr ls){
		mOnChildTouchListenr = ls;
	}
	
	
	public void setEraseRectColor(int color){
		mEraseRectColor = color;
	}
	
	
	public Bitmap getDrawingBitmap(){
		return mWriteBitmap;
	}
	
	
	public interface OnQuickClickedListenr{
		public boolean onQuickClicked(View view,float x,float y);		
	}	
	
	public interface OnChildTouchListenr{
		public boolean onTouchEvent(MotionEvent event);		
	}
	
	
	public interface HWFinishedListerner{
		public void getResultStr(String result);
	}
	
	public interface HWFinishedListernerEx{
		public void getResult(View view,String result,short[] alist);
	}
	
	public PenWriteView(Context context) {
		super(context);
		
		init();
		
	}

	public PenWriteView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	
	public void setIsDrawTextBitmap(boolean isDrawText){
		isDrawTextBitmap = isDrawText;
	}

	private void init(){
		mEraser = new TouchHandlerEraser(this);	
		pen = new TouchHandlerPassivePen(null,this);
		pen.setHWCallback(mHWCallbackEx);
		
		mTextPen = new Paint();
		mTextPen.setTextSize(24);		
	}
	
	
	public boolean isWriting(){
		return isWriteing;
	}
	
	
	
	public void setMode(int mode){
		mMode = mode;
		
		if(mBaseBitmap != null){
			Canvas canvas = new Canvas(mBaseBitmap);
			canvas.drawBitmap(mWriteBitmap, 0, 0, null);
			mWriteBitmap.eraseColor(mColor&0x00ffffff);
		}
		
	}
	


	public void updateBaseBitmap(){
		if(mBaseBitmap != null && mWriteBitmap != null){
			Canvas canvas = new Canvas(mBaseBitmap);
			canvas.drawBitmap(mWriteBitmap, 0, 0, null);
			mWriteBitmap.eraseColor(mColor&0x00ffffff);
		}
	}	
	
	public Bitmap getBitmap(){
		if(mBaseBitmap != null){
			Canvas canvas = new Canvas(mBaseBitmap);
			canvas.drawBitmap(mWriteBitmap, 0, 0, null);
			mWriteBitmap.eraseColor(mColor&0x00ffffff);
		}
		return mBaseBitmap;
	}
	
	public void setTextFlag(int flag){
		if(pen != null)
			pen.setFlag(flag);
	}
	
	public void setTextMode(int mode){
		if(pen != null)
			pen.setMode(mode);
	}
	public void setResNum(int num){
		if(pen != null)
			pen.setResNum(num);
	}
	
	public void setHwMode(boolean isHwMode){
		if(pen != null)
			pen.setHwMode(isHwMode);
		isDrawTextBitmap = isHwMode;
	}	
	
	public void setHwMode(boolean isHwMode,boolean autoReturn){
		if(pen != null)
			pen.setHwMode(isHwMode);			
		isDrawTextBitmap = isHwMode;
	}	
	
	public void setHWCallback(HWFinishedListerner hwCallback){
		mHWFinishedListerner = hwCallback;
	}
	
	public void setHWCallback(HWFinishedListernerEx hwCallbackEx){
		mHWFinishedListernerEx = hwCallbackEx;
	}
	private void updateChild(){
		Log.i(TAG, "updateChild");
		
		if(mWriteBitmap != null){
			
			Drawable bg = getBackground();		
			Canvas canvas = new Canvas(mWriteBitmap);
			
			View parent = (View)this.getParent();
			if (parent != null) {
				canvas.translate(-parent.getScrollX(), -parent.getScrollY());
			}

			if (bg != null) {
				bg.draw(canvas);
			}else{
				mWriteBitmap.eraseColor(mColor&0x00ffffff);
			}

			
			super.draw(canvas);
			super.dispatchDraw(canvas);
			
			 this.onDrawScrollBars(canvas);	
			
		}
	}
	
	
	public void updateClean(){
		if(mWriteBitmap != null){			
			isFirstDraw = false;
		}
	}

	protected TextView getFouceView(){

		ViewGroup parent = this;
		
		
		while(true){
			View exchildView = parent.getFocusedChild();
			if (exchildView instanceof TextView) {
				return (TextView) exchildView;
			} else if (exchildView == null) {
				return null;
			}else if(exchildView instanceof ViewGroup){
				parent = (ViewGroup)exchildView;
			}else{
				return null;
			}
			
		}
	}

	
	private TouchHandlerPassivePen.HWCallbackEx mHWCallbackEx = new TouchHandlerPassivePen.HWCallbackEx(){
		public void getResult(String result,short[] alist){
			isWriteing = false;
			
			String strs[] = result.split("\u0000");
			if (mWriteTargetView != null) {
				if(strs!= null &&strs.length> 0){
					if(mWriteTargetView instanceof EditText){
						int j = getEditTextCursorIndex((EditText)mWriteTargetView);
						
						insertText((EditText)mWriteTargetView, strs[0]);
						Editable etable = ((EditText)mWriteTargetView).getText();
						Selection.setSelection(etable, j+strs[0].length());
					}else{
						mWriteTargetView.setText(mWriteTargetView.getText().toString()+ strs[0]);
				
					}
				}
			}else{
				TextView tv = getFouceView();
				if (tv != null) {
					if(strs!= null &&strs.length> 0 ){
						if(tv instanceof EditText){
							int j = getEditTextCursorIndex((EditText)tv);						
							insertText((EditText)tv, strs[0]);
							Editable etable = ((EditText)tv).getText();
							Selection.setSelection(etable, j+strs[0].length());
						}
					}
				}
			}
			
			
			
			if(isWriteText ){
				if(strs!= null &&strs.length> 0){
					float startX = mX;
					
					// lay out the recognized characters from the pen-down point, snapped to text rows
					for(int i = 0;i < strs[0].length() ;i++){
						String text = strs[0].substring(i, i+1);
						mTextInfoList.add(new MyTextInfo(text, startX,(int)(mY / mTextPen.getTextSize()+0.5)  *mTextPen.getTextSize()));
						startX += (getTextWidth(text, mTextPen.getTextSize()) +2);
					}
					
					
					
					mX = -1;
					mY = -1;
				}
			}
			
			
			mHandler.removeCallbacks(mPageDrawRunnable);			
			
			new Handler().postDelayed(new Runnable(){
				public void run() {
					PenWriteView.this.invalidate();
				}				
			} ,100);	
			
	        if(mHWFinishedListerner!= null){
	        	mHWFinishedListerner.getResultStr(result);
	        }
	        
	        if(mHWFinishedListernerEx!= null){
	        	mHWFinishedListernerEx.getResult(PenWriteView.this, result,alist);
	        }
		}
	};
	
	
	private int getTextWidth(String str,float size) {  
        Paint pFont = new Paint();  
        pFont.setTextSize(size);  
        Rect rect = new Rect();  
        pFont.getTextBounds(str, 0, str.length(), rect);  
        return rect.width();  
    } 
	private int getTextHeight(String str,float size) {  
        Paint pFont = new Paint();  
        pFont.setTextSize(size);  
        Rect rect = new Rect();  
        pFont.getTextBounds(str, 0, str.length(), rect);  
        return rect.height();  
    } 	
	
	
	
	
	public void setWriteTarget(TextView v){
		mWriteTargetView = v;
	}
	
	
	 @Override  
	 protected void dispatchDraw(Canvas canvas) {  
	  
	     super.dispatchDraw(canvas);
		  
		if(isCleanWrite && !isWriteing || isFirstDraw ){
			updateClean();
		}
	    drawWrite (canvas);
		isCleanWrite = true;
		
	 }  	
	
	
	public void clearWrite(){
		mPage.clear();
		mLoadedBitmap = null;
		pen.abortHwReg();
		mWriteBitmap.eraseColor(Color.TRANSPARENT);
		mBaseBitmap.eraseColor(Color.TRANSPARENT);
		update();
	}
	
	
	private void drawText(){
	}
	
	protected void drawWrite(Canvas canvas){
		
		
		if(isWriteText){
			for(MyTextInfo ti : mTextInfoList){
				canvas.drawText(ti.text, ti.x , ti.y +mTextPen.getTextSize(), mTextPen);
			}
		}		
		
		canvas.drawBitmap(mBaseBitmap, 0, 0, null);
		canvas.drawBitmap(mWriteBitmap, 0, 0, null);
		
		if(mMode == WRITE_MODE && isDrawTextBitmap && mTextBitmap != null){
			canvas.drawBitmap(mTextBitmap, 0, 0, null);
		}
	}
	
	public void setWriteText (boolean isWrite){
		isWriteText = isWrite;
	}
	
	public void setWriteTextPen(Paint pen){
		if(pen != null)
			mTextPen = pen;
	}
	
	public void restTextBitmap(){
		mTextBitmap.eraseColor(mColor&0x00ffffff);
	}

	@Override   
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {   
        super.onSizeChanged(w, h, oldw, oldh); 

		mWidth = getWidth(); 
		mHeight = getHeight(); 
		  Log.i(TAG, "onSizeChanged w is " + w + " h is " + h + " mWidth is " + mWidth + " mHeight is " + mHeight );
		  if(mWidth > 0 && mHeight >0){    
			updateBaseBitmap();
			  
			if(mWriteBitmap!= null){
				mWriteBitmap.recycle();
			}
			if(mTextBitmap!= null){
				mTextBitmap.recycle();
			}
			Bitmap temp = mBaseBitmap;
			
			if ( mBaseBitmap == null) {  
				mBaseBitmap = Bitmap.createBitmap(getWidth(),  getHeight(), Bitmap.Config.ARGB_8888);  
				mBaseBitmap.eraseColor(mColor&0x00ffffff);
			}else if(mBaseBitmap.getWidth() != getWidth() ||
					  mBaseBitmap.getHeight() != getHeight()	){
				// keep the old content when the size changes
				mBaseBitmap = Bitmap.createBitmap(getWidth(),  getHeight(), Bitmap.Config.ARGB_8888);  	
				mBaseBitmap.eraseColor(mColor&0x00ffffff);
				if(temp != null){
					Canvas canvas = new Canvas(mBaseBitmap);
					canvas.drawBitmap(temp, 0, 0, null);
					update();
					temp.recycle();
				}
			}
				
			
			mWriteBitmap = Bitmap.createBitmap(getWidth(),  getHeight(), Bitmap.Config.ARGB_8888);    
			mWriteBitmap.eraseColor(mColor&0x00ffffff);  
				
			mTextBitmap = Bitmap.createBitmap(getWidth(),  getHeight(), Bitmap.Config.ARGB_8888);  
			mTextBitmap.eraseColor(mColor&0x00ffffff);
			
		    if(mPage== null){
		    	mPage = new Page();
		    }
		    
		    // a new base bitmap starts a new page; a resized one keeps the strokes drawn in it
		    if(temp == null){
		    	mPage.clear();
		    }


		    pen.setBitmap(mWriteBitmap);	
		    pen.setTextBitmap(mTextBitmap);	
		    
		    
		    mEraseBitmapPen = new  TouchHandlerPassivePen(mBaseBitmap,new WriteOprater(){
				public void update(Rect r) {
						PenWriteView.this.update(r);
				}
				public void update(){
					PenWriteView.this.update();
				}
				public void eraseStrokesIn(RectF rect) {}
				public void addStroke(Stroke stroke) {}
		    });
		    mEraseBitmapPen.setBitmap(mBaseBitmap);
		    mEraseBitmapPen.setColor(Color.TRANSPARENT);
		    mEraseBitmapPen.setPenWidth(mEraseBitmapWidth);
		    
		    
		    
		    
		    if(mOnFinishedCreatListerner != null){
		    	mOnFinishedCreatListerner.onFinishedCreat();
		    }
		    
		    
		 }  
	}

	
	public boolean saveToPng(String path){	
		try{
			File f = new File(path);
			if (f.exists()) {
				f.delete();
			}		 
			
			updateBaseBitmap();
			FileOutputStream fout = new FileOutputStream(f);
			 
			if(mBaseBitmap != null)
				mBaseBitmap.compress(Bitmap.CompressFormat.PNG, 100, fout);
			fout.flush();
			fout.close();
			return true;
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}	
	}
	
	
	public boolean saveToNoahFile(String path){	
		try{
			File f = new File(path);
			if (f.exists()) {
				f.delete();
			}		 
			
			updateBaseBitmap();
			FileOutputStream fout = new FileOutputStream(f);
			 
			if(mBaseBitmap != null)
				mBaseBitmap.compress(Bitmap.CompressFormat.PNG, 100, fout);
			fout.flush();
			fout.close();
			return encFile(path);
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}	
	}
	
	
	public boolean loadNoahFile(String path){	
		int byteread = 0; 		
		InputStream inStream = null;
		FileOutputStream fs = null;
		try {
			inStream = new FileInputStream(path);
			
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			return false;
		}
		try {
			fs = new FileOutputStream(path+"bak");
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			return false;
		}

		byte[] head = new byte[mEncBytes.length]; 
		byte[] buffer = new byte[1024]; 
		try {	
			// check the header, then copy the remaining PNG data to the temporary file
			byteread = inStream.read(head);
			if(byteread == mEncBytes.length){
				for(int i = 0; i< mEncBytes.length;i++){
					if(head[i]  != mEncBytes[i]){
						inStream.close();
						fs.close();
						return false;
					}
				}
			}
			
			while ( (byteread = inStream.read(buffer)) != -1) { 
			   fs.write(buffer, 0, byteread); 
			} 
		} catch (IOException e) {
			e.printStackTrace();
			try {
				inStream.close();
				fs.close();
			} catch (IOException e2) {
				e2.printStackTrace();
			}
			return false;
		} 
		
		try {
			fs.flush();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		try {
			inStream.close();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		try {
			fs.close();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} 		
		
		
		Bitmap bm =BitmapFactory.decodeFile(path+"bak");
		if(bm != null){

		    if(mBaseBitmap != null){
		    	Canvas canvas = new Canvas(mBaseBitmap);
		    	canvas.drawBitmap(bm, 0, 0, null);
		    	mLoadedBitmap = bm.copy(Bitmap.Config.ARGB_8888, false);
		    	bm.recycle();
		        System.gc();
				update();	
				
				return true;
		    }
		    return false;

		}
		
		return false;
		

	}

	
	
	
	public boolean loadImgFile(String path){	
		Bitmap bm =BitmapFactory.decodeFile(path);
		if(bm == null){
		   return false;
		}
	
		boolean isOK =saveToBaseBitmap(bm);
		bm.recycle();
        System.gc();

		return isOK;
	}	
	
	public boolean saveToBaseBitmap(Bitmap bm){	
		try{		
			int    height; 
			int    width; 
			
		   if(mBaseBitmap != null && !mBaseBitmap.isRecycled()){
			   mBaseBitmap.eraseColor(Color.TRANSPARENT);
		   }else{
			   width = this.getWidth();
			   height = this.getHeight();
			   if(width == 0 || height ==0){
				   width = bm.getWidth(); 
				   height = bm.getHeight(); 				   
			   }
			   mBaseBitmap =  Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		   }
	
		   Canvas canvas = new Canvas(mBaseBitmap);
		   canvas.drawBitmap(bm, 0, 0, null);
		   mLoadedBitmap = bm.copy(Bitmap.Config.ARGB_8888, false);
		   update();
			
			return true;
		}catch(Exception e){
			e.printStackTrace();
		}catch(Error e){
			e.printStackTrace();
		}			
		return false;
	}

	private Runnable mSetRunnable = new Runnable(){
		public void run() {
			isWriteing = false;
		}
		
	};
	
	public void setOnQuickClickedListenr(OnQuickClickedListenr ls){
		mOnQuickClickedListenr = ls;
	}	
	
	public void setDelay(boolean b){
		mIsDelay = b;
	}	
	
	private MotionEvent mDownMotionEvent = null;
    
    public boolean onTouchEvent(MotionEvent event) {
    	if(mMode == WRITE_MODE ){ 
    		
    		
    		mHandler.removeCallbacks(mSetRunnable);
    		if(event.getAction() == MotionEvent.ACTION_DOWN){
    			if(mDownMotionEvent!= null){
    				mDownMotionEvent.recycle();
    			}
    			mDownMotionEvent = MotionEvent.obtain(event);
    			
    			
        		mDownTime = event.getEventTime();
        		mDownX = event.getX();
        		mDownY = event.getY();  
        		
        		if(isDrawTextBitmap&&isWriteText){
        			if(mX == -1 && mY == -1){
        				mX = event.getX();
        				mY = event.getY();
        			}
        		}
    		}
    		
    		if(event.getAction() == MotionEvent.ACTION_UP){
    			
    			
    			if(mDownMotionEvent!= null){
    				mDownMotionEvent.recycle();
    			}
    			mDownMotionEvent = null;
    		}
    		
    		
    		double len = Math.hypot(event.getX() - mDownX, event.getY() - mDownY);
    		long dtime = event.getEventTime() - mDownTime;
    		if(event.getAction() == MotionEvent.ACTION_UP  && mIsDelay && !pen.isWriting()){
    			Log.i(TAG," ======= dtime is " + dtime + " mDelayTime is " + mDelayTime);
    			if(dtime < mDelayTime ){
    				if(mOnQuickClickedListenr != null){
    					Log.i(TAG," ======= mOnQuickClickedListenr.onQuickClicked");
    					mOnQuickClickedListenr.onQuickClicked(this,event.getRawX(),event.getRawY());
    				}
    				return true;
    			}
    			
    		}
    		
      		
    		// in delay mode the stroke starts only after the pen has moved or stayed down long enough
    		if((!mIsDelay|| len > mDelayLenth  || (mDownTime >=0 && dtime > mDelayTime )|| pen.isWriting() )){
    			if(pen != null){
    				
    				isWriteing = true;
    				if(mDownMotionEvent != null && mIsDelay){
    					pen.onTouchEvent(mDownMotionEvent);
    					if(mDownMotionEvent != null)
    					{
    						mDownMotionEvent.recycle();
    					}
    					mDownMotionEvent = null;
    				}    			
    				pen.onTouchEvent(event);
    				// outside handwriting mode the writing ends with the pen-up
    				if(event.getAction() == MotionEvent.ACTION_UP && !isDrawTextBitmap)
    					mHandler.post(mSetRunnable);
    			}
    			
    		}
    		
    		

    		
    	}else if(mMode == ERASE_MODE){
    		mEraser.onTouchEvent(event);   
    	}else  if(mMode == ERASE_TEXT_MODE){   
    		if(event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE){
    			eraseText(event.getX(), event.getY());
    		}
    	}else  if(mMode == ERASE_BITMAP_MODE){   
    		if(event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE){
    			eraseBitmap(event.getX(), event.getY());
    		}else if(event.getAction() == MotionEvent.ACTION_UP){
    			mWriteBitmap.eraseColor(Color.TRANSPARENT);
    			update();
    		}
    	}else if(mMode == CHILD_MODE){	
    		if(mOnChildTouchListenr != null){
    			mOnChildTouchListenr.onTouchEvent(event);
    		}
    	}
    	return true;
    }

    
    private void eraseBitmap(float x,float y){
    	int w = mEraseBitmapWidth/2;
    	mWriteBitmap.eraseColor(Color.TRANSPARENT);
    	Canvas canvas = new Canvas(mWriteBitmap);
    	Paint paint = new Paint();
    	paint.setAntiAlias(true);
    	paint.setColor(mEraseRectColor);
    	paint.setStyle(Paint.Style.STROKE);
    	paint.setStrokeWidth(3);
    	
    	
    	canvas.drawRect(new RectF(x-w,y-w,x+w,y+w),paint);
    	for(int i = (int)(x-w);i< (int)(x+w);i++){
    		for(int j = (int)(y-w) ;j< (int)(y+w);j++){
    			if(i >= 0 && i<mBaseBitmap.getWidth() && j>=0 && j< mBaseBitmap.getHeight()){
    				mBaseBitmap.setPixel(i,j, 0);
    			}
    		}
    	}
    	
    	update();
    }
	private boolean encFile(String oldPath){
		int byteread = 0; 		
		InputStream inStream = null;
		FileOutputStream fs = null;
		try {
			inStream = new FileInputStream(oldPath);
			
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			return false;
		}
		try {
			fs = new FileOutputStream(oldPath+"bak");
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			return false;
		}

		byte[] buffer = new byte[1024]; 
		try {	
			fs.write(mEncBytes);
			while ( (byteread = inStream.read(buffer)) != -1) { 
			   fs.write(buffer, 0, byteread); 
			} 
		} catch (IOException e) {
			e.printStackTrace();
			try {
				inStream.close();
				fs.close();
			} catch (IOException e2) {
				e2.printStackTrace();
			}
			return false;
		} 
		
		
		
		try {
			fs.flush();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		
		try {
			inStream.close();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		
		try {
			fs.close();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} 		

		File f = new File(oldPath);
		if (f.exists()) {
			f.delete();
		}				
		
		
		File newFile = new File(oldPath+"bak");

		return newFile.renameTo(f);
	}	
	
	
	public void setEraseBitmapWidth(int width){
		mEraseBitmapWidth = width;
	}
	
	
	private void eraseText(float x,float y){
	
		for(MyTextInfo ti : mTextInfoList){
			if(!ti.isContain(x, y)){
				continue;
			}
			mTextInfoList.remove(ti);
			update();
			break;
		}
	}
	
	
	public void setColor(int color){
		pen.setColor(color);
		mColor = color;
		if(mBaseBitmap != null){
			Canvas canvas = new Canvas(mBaseBitmap);
			canvas.drawBitmap(mWriteBitmap, 0, 0, null);
			mWriteBitmap.eraseColor(mColor&0x00ffffff);
		}
	}
	
	public void setColors(int [] colors){
		if(colors != null && colors.length > 0){
			pen.setColors(colors);
			mColor = colors[0];
			if(mBaseBitmap != null){
				Canvas canvas = new Canvas(mBaseBitmap);
				canvas.drawBitmap(mWriteBitmap, 0, 0, null);
				mWriteBitmap.eraseColor(mColor&0x00ffffff);
			}
		}
	}	
	
	
	public void setPenWidth(float width){
		pen.setPenWidth(width);
	}
	public void setMiniPress(float p){
		pen.setMiniPress(p);
	}	
	public void setPenBaseWidth(float width){
		pen.setPenBaseWidth(width);
	}		
	
	
	@Override
	public void addStroke(Stroke stroke){
		if(mPage== null){
	    	mPage = new Page();
	    }
		mPage.addStroke(stroke);
	}
	
	public void saveToFile(String path){
		Log.i(TAG, "saveToFile");
		
		File file = new File(path);	
		if(file.exists()){
			file.delete();
		}
		try {
			file.createNewFile();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		FileOutputStream fos = null;
		BufferedOutputStream buffer = null;
		DataOutputStream dataOut = null;
		try{
			fos = new FileOutputStream(file, true);
			buffer = new BufferedOutputStream(fos);
			dataOut = new DataOutputStream(buffer);
			
			mPage.writeToStream(dataOut);
			fos.flush();
		}catch(Exception e){
			
		}finally{
			if(dataOut != null){
				try {
					dataOut.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}else if(buffer != null){
				try {
					buffer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}				
			}
			else if(fos != null){
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}				
			}
		}
	}	
	
	   public void loadFromFile(String path){
		   final File file = new File(path);	
		   if(!file.exists()){
			   return;
		   }
		   Log.i(TAG, "loadFromFile  ");
		   
		   FileInputStream fis = null;
	        BufferedInputStream buffer = null;
	        DataInputStream dataIn = null;
		    try {

		        fis = new FileInputStream(file);
		        buffer = new BufferedInputStream(fis);
		        dataIn = new DataInputStream(buffer);
		        
		
		
				Log.i(TAG, "new Page  ");
				
				mPage = new Page(dataIn);
				
				
				
		        
		    } catch (FileNotFoundException e) {
				e.printStackTrace();
		    }catch (IOException e) {
				e.printStackTrace();
				// a damaged file leaves the page and the bitmap as they are
				return;
			}finally{
				
		        if(dataIn != null){
		        	try {
		        		dataIn.close();
		        	} catch (IOException e) {
		        		e.printStackTrace();
		        	}
		        }else if(buffer != null){
		        	try {
		        		buffer.close();
		        	} catch (IOException e) {
		        		e.printStackTrace();
		        	}				
		        }
		        else if(fis != null){
		        	try {
		        		fis.close();
		        	} catch (IOException e) {
		        		e.printStackTrace();
		        	}				
		        }
			}	   		   
		   View fv = (View) this.getParent();
		   if(fv != null){
			   mPage.draw(mBaseBitmap, fv.getScrollX(), fv.getScrollY());
			}else{
				mPage.draw(mBaseBitmap, 0,0);
			}
		  
		   invalidate();
		   
	   }		
   
	   public void setPen(int penMod) {
		   if(pen != null){
			   switch (penMod) {
			   case FOUNTAINPEN:
				   pen.setPenBaseWidth(0.0f);
				   pen.setPenWidth(3.0f);
				   pen.setPenMod(FOUNTAINPEN);
				   break;
			   case BRUSHPEN:
				   pen.setPenBaseWidth(0.0f);
				   pen.setPenWidth(8.0f);
				   pen.setPenMod(BRUSHPEN);
				   break;
			   default:
				   break;
			   }
		   }
	   }	

	   @Override
	   public void eraseStrokesIn(RectF rect){
		   mHandler.removeCallbacks(mPageDrawRunnable);
		   
		   mPage.eraseStrokesIn(rect);
		   // redraw the page once erasing has paused
		   mHandler.postDelayed(mPageDrawRunnable,200);
		   
	   }	
    private void update(RectF r){
    	Rect rect = new Rect((int)r.left,(int)r.top,(int)r.right+1,(int)r.bottom+1);
    	isCleanWrite = false;
    	invalidate(rect);
    }
    @Override
    public void update(){
    	isCleanWrite = false;
    	invalidate();
    }


	public Page getPage() {
		return mPage;
	}

	
	@Override  
	public void update(Rect r) {
		isCleanWrite = false;
		invalidate(r);
	}
	
	private void insertText(EditText mEditText, String mText) {
		mEditText.getText().insert(getEditTextCursorIndex(mEditText), mText);
	}
	    
	private int getEditTextCursorIndex(EditText mEditText) {
	        return mEditText.getSelectionStart();
	} 	
	
	
	public void setStylusPriorityMode(boolean priority){
		if(pen!= null){
			pen.setStylusPriorityMode(priority);
		}
	}
	
	
	public boolean isStylusPriorityMode(){
		if(pen!= null){
			return pen.isStylusPriorityMode();
		}
		return false;
	}
	
	
	public void setHWRecognizeTime(int rtime){
		if(pen!= null){
			pen.setHWRecognizeTime(rtime);
		}
	}	
	
	
	public int getHWRecognizeTime(){
		if(pen!= null){
			return pen.getHWRecognizeTime();
		}
		return 0;
	}
	
	public class MyTextInfo{
		private String text;
		private float x;
		private float y;
		public MyTextInfo(String text,float x,float y){
			this.text = text;
			this.x = x;
			this.y = y;
		}
		public Boolean isContain(float dx,float dy){
			Rect rect = new Rect();  
			mTextPen.getTextBounds(text, 0, text.length(), rect);  
			RectF rf = new RectF(x - 2,y - 2,x + rect.width()+2, y + mTextPen.getTextSize()+2);
		
			if(rf.contains(dx, dy)){
				return true;
			}else{
				return false;
			}
				
		}
	}

}
