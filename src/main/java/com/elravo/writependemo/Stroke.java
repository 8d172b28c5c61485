/*
 * Stores one pen stroke as nodes, each a run of (x, y, pressure) samples, plus a bounding box, and
 * draws it pixel by pixel into a mutable Bitmap with blended edges. draw tests the box against the
 * bitmap, then for each node drawPoint resamples the points into the shared mDrawPoints buffer
 * through insertPoint and walks the segments. Each segment is split recursively until it ends in
 * square or round dabs that blend border pixels with the pen color. The dab routines read mBitmap,
 * mScrollX, mScrollY and the color channels from fields that draw and setColor fill. writeToStream
 * and the stream constructor share one binary layout.
 */
package com.elravo.writependemo;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Stroke {
	/**
	 * setColor is the only writer of the four channel fields below, which the blend code uses
	 * while solid fills use mColor; with the defaults mColor is opaque black but mAph is 0, so
	 * setColor should run before draw.
	 */
	private int mColor = Color.BLACK;
	private int mRed = 0;
	private int mGreen = 0;
	private int mBlue = 0;
	private int mAph = 0;
	/**
	 * Dab width in pixels is mPenBaseWidth plus pressure times mPenWidth; base 1, width 4 and
	 * pressure 0.5 give 3.
	 */
	private float mPenWidth = 4;
	private float mPenBaseWidth = 0;
	private Node[] mNodes;
	private int mCount = 0;
	private float[][] mSamples = null;
	private Bitmap mBitmap = null;
	/**
	 * Scratch buffer reused for every node, rows holding x, y, pressure; one node draws at most
	 * 2048 points and insertPoint drops any samples beyond that.
	 */
	float[][] mDrawPoints = new float[2048][3];
	private int mSampleNum = 0;
	/**
	 * Per-segment pressure and width increments and their running values, set by insertPoint and
	 * drawPoint for the node being drawn.
	 */
	private float mPressureStep;
	private float mCfv;
	private float mPressure;
	private float mCfvStep;
	/**
	 * Scroll offset of the current draw call, subtracted from every dab position so samples stay
	 * in content coordinates.
	 */
	private int mScrollX = 0;
	private int mScrollY = 0;
	/**
	 * Bounding box in content coordinates, used by draw, in and getRectF; nothing here derives it
	 * from the samples, so it comes from the setters or the stream.
	 */
	private float mLeft = 0;
	private float mTop = 0;
	private float mRight = 0;
	private float mBottom = 0;
	/**
	 * 1 selects round dabs for the start, midpoints and end; any other value uses square dabs
	 * throughout.
	 */
	private int mPenMode = 1;

	public void setLeft(float left) {
		mLeft = left;
	}

	public void setRight(float right) {
		mRight = right;
	}

	public void setTop(float top) {
		mTop = top;
	}

	public void setBottom(float bottom) {
		mBottom = bottom;
	}

	public void setPenWidth(float penWidth) {
		mPenWidth = penWidth;
	}

	public void setPenBaseWidth(float penBaseWidth) {
		mPenBaseWidth = penBaseWidth;
	}

	public void setColor(int color) {
		mColor = color;
		// Alpha needs >>> because the masked value is negative once alpha is 0x80 or more;
		// 0x80FF0000 gives alpha 128, red 255, green 0, blue 0.
		mAph = (0xff000000 & mColor) >>> 24;
		mRed = (0x00ff0000 & mColor) >> 16;
		mGreen = (0x0000ff00 & mColor) >> 8;
		mBlue = 0x000000ff & mColor;
	}

	public void setPenMod(int penMod) {
		mPenMode = penMod;
	}

	public int getColor() {
		return mColor;
	}

	public void draw(Bitmap bitmap, int scrollX, int scrollY) {
		if (bitmap == null) {
			return;
		}
		// Shifts the content-space box by the scroll offset and skips the whole stroke when it
		// misses the bitmap; intersect changes only this local rect.
		RectF myRect = new RectF(mLeft - scrollX, mTop - scrollY, mRight
				- scrollX, mBottom - scrollY);
		if (!myRect.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight())) {
			return;
		}
		// The dab routines read these fields, so they are set before any node is drawn; mBitmap
		// keeps its reference after the call returns.
		mScrollX = scrollX;
		mScrollY = scrollY;
		mBitmap = bitmap;
		for (int i = 0; i < mCount; i++) {
			Node node = mNodes[i];
			// Each node is resampled and drawn on its own, so no segment joins the last point of
			// one node to the first of the next.
			mSamples = node.data;
			mSampleNum = node.size;
			drawPoint();
		}

	}

	/**
	 * Layout: color, pen mode, pen width, base width, node count, then left, right, top, bottom,
	 * then per node its sample count followed by x, y, pressure floats for each sample; the stream
	 * constructor reads this exact order.
	 */
	public void writeToStream(DataOutputStream out) throws IOException {
		out.writeInt(mColor);
		out.writeInt(mPenMode);
		out.writeFloat(mPenWidth);
		out.writeFloat(mPenBaseWidth);

		out.writeInt(mCount);
		out.writeFloat(mLeft);
		out.writeFloat(mRight);
		out.writeFloat(mTop);
		out.writeFloat(mBottom);
		Node node;
		for (int i = 0; i < mCount; i++) {
			node = mNodes[i];
			out.writeInt(node.size);

			for (int j = 0; j < node.size; j++) {
				out.writeFloat(node.data[j][0]);
				out.writeFloat(node.data[j][1]);
				out.writeFloat(node.data[j][2]);
			}
		}
	}

	/**
	 * A stream that ends early surfaces as the IOException thrown by DataInputStream, and negative
	 * counts are rejected by readCount.
	 */
	public Stroke(DataInputStream in) throws IOException {
		setColor(in.readInt());
		setPenMod(in.readInt());
		mPenWidth = in.readFloat();
		mPenBaseWidth = in.readFloat();

		mCount = readCount(in);
		mLeft = in.readFloat();
		mRight = in.readFloat();
		mTop = in.readFloat();
		mBottom = in.readFloat();

		Node node;
		// Initial capacity is capped at 1024 so a large stored count allocates nothing up front;
		// the list grows only as nodes are actually read, and a short stream throws before it gets
		// large.
		List<Node> nodes = new ArrayList<Node>(Math.min(mCount, 1024));

		for (int i = 0; i < mCount; i++) {
			node = new Node();
			node.size = readCount(in);
			node.data = readSamples(in, node.size);
			nodes.add(node);
		}
		mNodes = nodes.toArray(new Node[nodes.size()]);
	}

	/**
	 * Counts are signed ints, so a negative value becomes an IOException before any array is sized
	 * from it.
	 */
	private static int readCount(DataInputStream in) throws IOException {
		int count = in.readInt();
		if (count < 0) {
			throw new IOException("Invalid count: " + count);
		}
		return count;
	}

	private static float[][] readSamples(DataInputStream in, int size)
			throws IOException {
		// Starts with at most 1024 rows and doubles as rows arrive, never past size; for size 3000
		// the array goes 1024, 2048, 3000. The long arithmetic keeps the doubling from overflowing
		// int.
		float[][] data = new float[Math.min(size, 1024)][];
		for (int j = 0; j < size; j++) {
			if (j == data.length) {
				data = Arrays.copyOf(data,
						(int) Math.min((long) size, 2L * data.length));
			}
			float[] sample = new float[3];
			sample[0] = in.readFloat();
			sample[1] = in.readFloat();
			sample[2] = in.readFloat();
			data[j] = sample;
		}
		return data;
	}

	/**
	 * Copies the first count node references, sharing the nodes themselves with the caller; count
	 * must not exceed nodes.length. Bounds, color and widths keep their defaults until the setters
	 * are called.
	 */
	public Stroke(Node[] nodes, int count) {
		mNodes = new Node[count];
		System.arraycopy(nodes, 0, mNodes, 0, count);
		mCount = count;
	}

	/**
	 * 向屏幕xy方向插值轨迹点，同时对pressure插值，结果写入drawSam，不修改原始的samples
	 * */
	private int insertPoint(float[][] samples, int samCount, float[][] drawSam,
			int drawSamCount) {
		// idx is the next write slot and r the slots left; every write raises one and lowers the
		// other, so idx plus r stays 2047 for drawPoint's call. The copy after the inner loop runs
		// even when r is 0, landing in row 2047, and passing length minus one keeps that write
		// inside the buffer. samples needs at least one row, since row 0 is read unconditionally.
		int idx = 1;
		int r = drawSamCount - 1;
		/** 首个点直接复制 **/
		System.arraycopy(samples[0], 0, drawSam[0], 0, 3);

		for (int i = 1; r > 0 && i < samCount; i++) {
			float dx = samples[i][0] - samples[i - 1][0];
			float dy = samples[i][1] - samples[i - 1][1];

			float len = (float) Math.hypot(dx, dy);

			int cnt = 0;
			float xidx = 0;
			float yidx = 0;
			float pidx = 0;

			// 每6像素插一个点
			if (r > 0) {
				// From (0,0,0.2) to (30,0,0.8) the length is 30 and cnt 5, steps of 6 in x and
				// 0.12 in pressure, so points at x 6, 12, 18, 24 with pressure 0.32 to 0.68 come
				// before the copied end point. Segments shorter than 12 pixels give cnt 0 or 1 and
				// add nothing.
				cnt = (int) (len / 6);
				if (cnt > 1) {
					xidx = dx / cnt;
					yidx = dy / cnt;
					pidx = (samples[i][2] - samples[i - 1][2]) / cnt;
				}
			}

			for (int j = 1; r > 0 && j < cnt; j++, r--) {
				drawSam[idx][0] = xidx + drawSam[idx - 1][0];
				drawSam[idx][1] = yidx + drawSam[idx - 1][1];
				drawSam[idx][2] = pidx + drawSam[idx - 1][2];
				idx++;
			}
			System.arraycopy(samples[i], 0, drawSam[idx], 0, 3);
			idx++;
			r--;
		}

		/** 这个用于补全力度的 **/
		mPressureStep = (drawSam[idx - 1][2] - drawSam[0][2]) / (idx - 1);
		mPressure = drawSam[0][2];
		return idx;
	}

	private void drawPoint() {
		int idx = insertPoint(mSamples, mSampleNum, mDrawPoints,
				mDrawPoints.length - 1);

		// Width for the first point, stepped once per segment; base 1, width 4 and pressures 0.2
		// to 0.8 over 6 segments give widths from 1.8 to 4.2 in steps of 0.4.
		mCfv = mPenBaseWidth + mPressure * mPenWidth;
		mCfvStep = mPressureStep * mPenWidth;
		/** 每个pionts间插值 **/
		for (int i = 0; i < idx - 1; i++) {
			// In mode 1 the first segment goes through drawCircle for a round start; the other
			// segments use the segment drawPoint, which still puts round dabs at midpoints in this
			// mode.
			if (mPenMode == 1) {
				if (i == 0 || i > idx - 2) {
					drawCircle(mDrawPoints[i][0], mDrawPoints[i][1],
							mDrawPoints[i + 1][0], mDrawPoints[i + 1][1], mCfv,
							mCfvStep);
				} else {
					drawPoint(mDrawPoints[i][0], mDrawPoints[i][1],
							mDrawPoints[i + 1][0], mDrawPoints[i + 1][1], mCfv,
							mCfvStep);
				}
			} else {
				drawPoint(mDrawPoints[i][0], mDrawPoints[i][1],
						mDrawPoints[i + 1][0], mDrawPoints[i + 1][1], mCfv,
						mCfvStep);
			}
			mCfv += mCfvStep;
			mPressure += mPressureStep;
		}

		/** 最后一个点 **/
		if (mPenMode == 1) {

			// Segments never dab their own end point, so the final point is drawn here with the
			// fully stepped width.
			drawCircle(mDrawPoints[idx - 1][0], mDrawPoints[idx - 1][1], mCfv);
		} else {
			drawPoint(mDrawPoints[idx - 1][0], mDrawPoints[idx - 1][1], mCfv);
		}
		if (mPressure <= 0) {
			mPressure = mSamples[mSampleNum - 1][2];
		}
	}

	/** 两点比较近直接画圆，否则从中点二分递归 **/
	private void drawCircle(float x1, float y1, float x2, float y2, float w,
			float wstep) {
		// Splits at the midpoint until both axis gaps are under 2 pixels, halving the width step
		// so the halves together span w to w + wstep; (0,0) to (8,0) with w 4, wstep 1 becomes 4
		// step 0.5 and 4.5 step 0.5, and so on down to 1-pixel pieces. Once close, only the start
		// and midpoint get round dabs; the split branch continues through the segment drawPoint.
		if (Math.abs(x1 - x2) < 2 && Math.abs(y1 - y2) < 2) {
			drawCircle(x1, y1, w);
			drawCircle((x1 + x2) / 2, (y1 + y2) / 2, w + wstep / 2);
		} else {
			drawPoint(x1, y1, (x1 + x2) / 2, (y1 + y2) / 2, w, wstep / 2);
			drawPoint((x1 + x2) / 2, (y1 + y2) / 2, x2, y2, w + wstep / 2,
					wstep / 2);
		}
	}

	/** 两点比较近直接画点，否则从中点二分递归 **/
	private void drawPoint(float x1, float y1, float x2, float y2, float w,
			float wstep) {
		// Halves the same way as drawCircle's segment form; the end point is left for the next
		// segment's start or for drawPoint's final dab. The midpoint dab is round in mode 1 and
		// square otherwise.
		if (Math.abs(x1 - x2) < 2 && Math.abs(y1 - y2) < 2) {
			drawPoint(x1, y1, w);
			if (mPenMode == 1) {
				drawCircle((x1 + x2) / 2, (y1 + y2) / 2, w + wstep / 2);
			} else {
				drawPoint((x1 + x2) / 2, (y1 + y2) / 2, w + wstep / 2);
			}
		} else {
			drawPoint(x1, y1, (x1 + x2) / 2, (y1 + y2) / 2, w, wstep / 2);
			drawPoint((x1 + x2) / 2, (y1 + y2) / 2, x2, y2, w + wstep / 2,
					wstep / 2);
		}
	}

	/** 画园 **/
	private void drawCircle(float x, float y, float width) {
		// Dab coordinates arrive in content space and are shifted to bitmap pixels here; a
		// negative width draws nothing.
		x -= mScrollX;
		y -= mScrollY;
		float w = width / 2;
		if (w < 0) {
			return;
		}
		float fx1 = x - w;
		float fy1 = y - w;
		float fx2 = x + w;
		float fy2 = y + w;
		// Each edge coverage is the fraction of a border pixel inside the box: with fx1 10.3 and
		// fx2 13.6, fLeft is 0.7 over column 10, fRight 0.6 over column 14, and columns 11 to 13
		// are interior.
		float fLeft = (float) (1 - fx1 + Math.floor(fx1));
		float fTop = (float) (1 - fy1 + Math.floor(fy1));
		float fRight = (float) (fx2 - Math.floor(fx2));
		float fBottom = (float) (fy2 - Math.floor(fy2));

		int px1 = (int) (fx1);
		int py1 = (int) (fy1);
		int px2 = (int) (1 + fx2);
		int py2 = (int) (1 + fy2);
		float dep = 0;
		float dep2 = 0;
		int color = 0;
		int nowColor = 0;
		// Every write requires indices above 0 and below the bitmap size, so column 0 and row 0
		// are never touched.
		for (int i = px1 + 1; i < px2; i++) {
			if (i > 0 && i < mBitmap.getWidth() && py1 > 0
					&& py1 < mBitmap.getHeight()) {
				// Border pixels are blended only within w + 1 of the centre, which rounds the box;
				// the four corner pixels are not visited.
				float d = (float) Math.hypot(i - x, py1 - (y));
				if (d < w + 1) {
					dep = fTop;
					// Thin pens scale coverage by their width: width 0.5 (w 0.25) turns coverage
					// 0.6 into 0.3.
					if (width < 1 && dep > w) {
						dep *= width;
					}

					dep2 = 1 - dep;
					color = mBitmap.getPixel(i, py1);

					// Each channel, alpha included, is dep times the pen channel plus 1 - dep
					// times the existing one, truncated: coverage 0.25 of opaque black over opaque
					// white gives alpha 255 and red, green, blue 191.
					nowColor = ((int) (dep * mAph + dep2
							* ((0xff000000 & color) >>> 24))) << 24
							| ((int) (dep * mRed + dep2
									* ((0x00ff0000 & color) >> 16))) << 16
							| ((int) (dep * mGreen + dep2
									* ((0x0000ff00 & color) >> 8))) << 8
							| ((int) (dep * mBlue + dep2 * (0x000000ff & color)));
					mBitmap.setPixel(i, py1, nowColor);
				}
			}
			if (i > 0 && i < mBitmap.getWidth() && py2 > 0
					&& py2 < mBitmap.getHeight()) {
				float d = (float) Math.hypot(i - x, py2 - (y));
				if (d < w + 1) {
					dep = fBottom;
					if (width < 1 && dep > w) {
						dep *= width;
					}

					dep2 = 1 - dep;
					color = mBitmap.getPixel(i, py2);
					nowColor = ((int) (dep * mAph + dep2
							* ((0xff000000 & color) >>> 24))) << 24
							| ((int) (dep * mRed + dep2
									* ((0x00ff0000 & color) >> 16))) << 16
							| ((int) (dep * mGreen + dep2
									* ((0x0000ff00 & color) >> 8))) << 8
							| ((int) (dep * mBlue + dep2 * (0x000000ff & color)));
					mBitmap.setPixel(i, py2, nowColor);
				}
			}
		}
		// Left and right columns use the same rule, with row and column swapped in the distance.
		for (int i = py1 + 1; i < py2; i++) {

			if (px1 > 0 && px1 < mBitmap.getWidth() && i > 0
					&& i < mBitmap.getHeight()) {
				float d = (float) Math.hypot(i - y, px1 - x);
				if (d < w + 1) {
					dep = fLeft;
					if (width < 1 && dep > w) {
						dep *= width;
					}

					dep2 = 1 - dep;
					color = mBitmap.getPixel(px1, i);
					nowColor = ((int) (dep * mAph + dep2
							* ((0xff000000 & color) >>> 24))) << 24
							| ((int) (dep * mRed + dep2
									* ((0x00ff0000 & color) >> 16))) << 16
							| ((int) (dep * mGreen + dep2
									* ((0x0000ff00 & color) >> 8))) << 8
							| ((int) (dep * mBlue + dep2 * (0x000000ff & color)));
					mBitmap.setPixel(px1, i, nowColor);
				}
			}
			if (px2 > 0 && px2 < mBitmap.getWidth() && i > 0
					&& i < mBitmap.getHeight()) {
				float d = (float) Math.hypot(i - y, px2 - x);
				if (d < w + 1) {
					dep = fRight;
					if (width < 1 && dep > w) {
						dep *= width;
					}

					dep2 = 1 - dep;
					color = mBitmap.getPixel(px2, i);
					nowColor = ((int) (dep * mAph + dep2
							* ((0xff000000 & color) >>> 24))) << 24
							| ((int) (dep * mRed + dep2
									* ((0x00ff0000 & color) >> 16))) << 16
							| ((int) (dep * mGreen + dep2
									* ((0x0000ff00 & color) >> 8))) << 8
							| ((int) (dep * mBlue + dep2 * (0x000000ff & color)));
					mBitmap.setPixel(px2, i, nowColor);
				}
			}
		}
		/** 实心来了 **/
		if (width >= 1) {
			// Widths of 1 or more overwrite interior pixels within w + 0.5 of the centre with
			// mColor, with no blending.
			for (int i = px1 + 1; i < px2; i++) {
				for (int j = py1 + 1; j < py2; j++) {
					float d = (float) Math.hypot(i - x, j - y);
					if (d <= w + 0.5f) {
						if (i > 0 && i < mBitmap.getWidth() && j > 0
								&& j < mBitmap.getHeight()) {
							mBitmap.setPixel(i, j, mColor);
						}
					}
				}
			}
		} else {
			for (int i = px1 + 1; i < px2; i++) {
				for (int j = py1 + 1; j < py2; j++) {

					if (i > 0 && i < mBitmap.getWidth() && j > 0
							&& j < mBitmap.getHeight()) {
						// Thinner pens blend every interior pixel of the box at width squared, so
						// width 0.5 gives coverage 0.25.
						dep = width * width;
						dep2 = 1 - dep;
						color = mBitmap.getPixel(i, j);
						nowColor = ((int) (dep * mAph + dep2
								* ((0xff000000 & color) >>> 24))) << 24
								| ((int) (dep * mRed + dep2
										* ((0x00ff0000 & color) >> 16))) << 16
								| ((int) (dep * mGreen + dep2
										* ((0x0000ff00 & color) >> 8))) << 8
								| ((int) (dep * mBlue + dep2
										* (0x000000ff & color)));
						mBitmap.setPixel(i, j, nowColor);
					}
				}
			}
		}
	}

	/** 画点 **/
	private void drawPoint(float x, float y, float width) {
		// Square dab: same shift, box and edge coverages as the round dab, but with no distance
		// test, so the whole box is painted.
		x -= mScrollX;
		y -= mScrollY;
		float w = width / 2;
		if (w < 0) {
			return;
		}
		float fx1 = x - w;
		float fy1 = y - w;
		float fx2 = x + w;
		float fy2 = y + w;
		float fLeft = (float) (1 - fx1 + Math.floor(fx1));
		float fTop = (float) (1 - fy1 + Math.floor(fy1));
		float fRight = (float) (fx2 - Math.floor(fx2));
		float fBottom = (float) (fy2 - Math.floor(fy2));

		int px1 = (int) (fx1);
		int py1 = (int) (fy1);
		int px2 = (int) (1 + fx2);
		int py2 = (int) (1 + fy2);
		float dep = 0;
		float dep2 = 0;
		int color = 0;
		int nowColor = 0;
		if (px1 > 0 && px1 < mBitmap.getWidth() && py1 > 0
				&& py1 < mBitmap.getHeight()) {
			// Corner coverage is the product of its two edge fractions: fTop 0.5 and fLeft 0.7
			// give 0.35.
			dep = fTop * fLeft;
			if (width < 1 && dep > w) {
				dep *= width;
			}
			dep2 = 1 - dep;
			color = mBitmap.getPixel(px1, py1);
			nowColor = ((int) (dep * mAph + dep2
					* ((0xff000000 & color) >>> 24))) << 24
					| ((int) (dep * mRed + dep2 * ((0x00ff0000 & color) >> 16))) << 16
					| ((int) (dep * mGreen + dep2 * ((0x0000ff00 & color) >> 8))) << 8
					| ((int) (dep * mBlue + dep2 * (0x000000ff & color)));
			mBitmap.setPixel(px1, py1, nowColor);
		}
		if (px2 > 0 && px2 < mBitmap.getWidth() && py1 > 0
				&& py1 < mBitmap.getHeight()) {
			dep = fTop * fRight;
			if (width < 1 && dep > w) {
				dep *= width;
			}
			dep2 = 1 - dep;
			color = mBitmap.getPixel(px2, py1);
			nowColor = ((int) (dep * mAph + dep2
					* ((0xff000000 & color) >>> 24))) << 24
					| ((int) (dep * mRed + dep2 * ((0x00ff0000 & color) >> 16))) << 16
					| ((int) (dep * mGreen + dep2 * ((0x0000ff00 & color) >> 8))) << 8
					| ((int) (dep * mBlue + dep2 * (0x000000ff & color)));
			mBitmap.setPixel(px2, py1, nowColor);
		}
		if (px1 > 0 && px1 < mBitmap.getWidth() && py2 > 0
				&& py2 < mBitmap.getHeight()) {
			dep = fBottom * fLeft;
			if (width < 1 && dep > w) {
				dep *= width;
			}
			dep2 = 1 - dep;
			color = mBitmap.getPixel(px1, py2);
			nowColor = ((int) (dep * mAph + dep2
					* ((0xff000000 & color) >>> 24))) << 24
					| ((int) (dep * mRed + dep2 * ((0x00ff0000 & color) >> 16))) << 16
					| ((int) (dep * mGreen + dep2 * ((0x0000ff00 & color) >> 8))) << 8
					| ((int) (dep * mBlue + dep2 * (0x000000ff & color)));
			mBitmap.setPixel(px1, py2, nowColor);
		}
		if (px2 > 0 && px2 < mBitmap.getWidth() && py2 > 0
				&& py2 < mBitmap.getHeight()) {
			dep = fBottom * fRight;
			if (width < 1 && dep > w) {
				dep *= width;
			}
			dep2 = 1 - dep;
			color = mBitmap.getPixel(px2, py2);
			nowColor = ((int) (dep * mAph + dep2
					* ((0xff000000 & color) >>> 24))) << 24
					| ((int) (dep * mRed + dep2 * ((0x00ff0000 & color) >> 16))) << 16
					| ((int) (dep * mGreen + dep2 * ((0x0000ff00 & color) >> 8))) << 8
					| ((int) (dep * mBlue + dep2 * (0x000000ff & color)));
			mBitmap.setPixel(px2, py2, nowColor);
		}

		for (int i = px1 + 1; i < px2; i++) {
			if (i > 0 && i < mBitmap.getWidth() && py1 > 0
					&& py1 < mBitmap.getHeight()) {
				dep = fTop;
				if (width < 1 && dep > w) {
					dep *= width;
				}
				dep2 = 1 - dep;
				color = mBitmap.getPixel(i, py1);
				nowColor = ((int) (dep * mAph + dep2
						* ((0xff000000 & color) >>> 24))) << 24
						| ((int) (dep * mRed + dep2 * ((0x00ff0000 & color) >> 16))) << 16
						| ((int) (dep * mGreen + dep2 * ((0x0000ff00 & color) >> 8))) << 8
						| ((int) (dep * mBlue + dep2 * (0x000000ff & color)));
				mBitmap.setPixel(i, py1, nowColor);
			}
			if (i > 0 && i < mBitmap.getWidth() && py2 > 0
					&& py2 < mBitmap.getHeight()) {
				dep = fBottom;
				if (width < 1 && dep > w) {
					dep *= width;
				}
				dep2 = 1 - dep;
				color = mBitmap.getPixel(i, py2);
				nowColor = ((int) (dep * mAph + dep2
						* ((0xff000000 & color) >>> 24))) << 24
						| ((int) (dep * mRed + dep2 * ((0x00ff0000 & color) >> 16))) << 16
						| ((int) (dep * mGreen + dep2 * ((0x0000ff00 & color) >> 8))) << 8
						| ((int) (dep * mBlue + dep2 * (0x000000ff & color)));
				mBitmap.setPixel(i, py2, nowColor);
			}
		}
		for (int i = py1 + 1; i < py2; i++) {

			if (px1 > 0 && px1 < mBitmap.getWidth() && i > 0
					&& i < mBitmap.getHeight()) {
				dep = fLeft;
				if (width < 1 && dep > w) {
					dep *= width;
				}
				dep2 = 1 - dep;
				color = mBitmap.getPixel(px1, i);
				nowColor = ((int) (dep * mAph + dep2
						* ((0xff000000 & color) >>> 24))) << 24
						| ((int) (dep * mRed + dep2 * ((0x00ff0000 & color) >> 16))) << 16
						| ((int) (dep * mGreen + dep2 * ((0x0000ff00 & color) >> 8))) << 8
						| ((int) (dep * mBlue + dep2 * (0x000000ff & color)));
				mBitmap.setPixel(px1, i, nowColor);
			}
			if (px2 > 0 && px2 < mBitmap.getWidth() && i > 0
					&& i < mBitmap.getHeight()) {
				dep = fRight;
				if (width < 1 && dep > w) {
					dep *= width;
				}
				dep2 = 1 - dep;
				color = mBitmap.getPixel(px2, i);
				nowColor = ((int) (dep * mAph + dep2
						* ((0xff000000 & color) >>> 24))) << 24
						| ((int) (dep * mRed + dep2 * ((0x00ff0000 & color) >> 16))) << 16
						| ((int) (dep * mGreen + dep2 * ((0x0000ff00 & color) >> 8))) << 8
						| ((int) (dep * mBlue + dep2 * (0x000000ff & color)));
				mBitmap.setPixel(px2, i, nowColor);
			}
		}

		// The interior fills the whole box, with mColor at width 1 and up, or blended at width
		// squared for thinner pens.
		if (width >= 1) {
			for (int i = px1 + 1; i < px2; i++) {
				for (int j = py1 + 1; j < py2; j++) {
					if (i > 0 && i < mBitmap.getWidth() && j > 0
							&& j < mBitmap.getHeight()) {
						mBitmap.setPixel(i, j, mColor);
					}
				}
			}
		} else {
			for (int i = px1 + 1; i < px2; i++) {
				for (int j = py1 + 1; j < py2; j++) {

					if (i > 0 && i < mBitmap.getWidth() && j > 0
							&& j < mBitmap.getHeight()) {
						dep = width * width;
						dep2 = 1 - dep;
						color = mBitmap.getPixel(i, j);
						nowColor = ((int) (dep * mAph + dep2
								* ((0xff000000 & color) >>> 24))) << 24
								| ((int) (dep * mRed + dep2
										* ((0x00ff0000 & color) >> 16))) << 16
								| ((int) (dep * mGreen + dep2
										* ((0x0000ff00 & color) >> 8))) << 8
								| ((int) (dep * mBlue + dep2
										* (0x000000ff & color)));
						mBitmap.setPixel(i, j, nowColor);
					}
				}
			}
		}
	}

	/**
	 * Returns a new RectF each call, so changing it never moves the stroke's bounds.
	 */
	public RectF getRectF() {
		return new RectF(mLeft, mTop, mRight, mBottom);
	}

	/**
	 * True when the stored bounds overlap rect; intersect alters only the local copy, never the
	 * argument.
	 */
	public boolean in(RectF rect) {
		RectF rectf = new RectF(mLeft, mTop, mRight, mBottom);
		if (rectf.intersect(rect)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * One run of samples whose rows are x, y, pressure; only the first size rows are drawn or
	 * written.
	 */
	public static class Node {
		public int size = 0;
		public float[][] data = null;

		public Node() {

		}

		public Node(int size, float[][] data) {
			this.size = size;
			this.data = data;
		}
	}

}
