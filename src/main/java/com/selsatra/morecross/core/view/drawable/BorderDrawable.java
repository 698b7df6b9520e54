/*
 * Draws a box border in which each side has its own width, color and style code, and each corner
 * has its own elliptical radius pair. draw moves the canvas to the bounds and paints the top and
 * left sides with drawHBorder and drawVBorder. It reaches the bottom and right sides by mirroring
 * the canvas, so the same two routines serve all four sides. Each routine clips a trapezoid for
 * the straight run and a curved band for each rounded corner, then strokes through that clip with
 * a pattern from getPathEffect. setParams must run before draw, because draw reads the width,
 * color and style rectangles without a null check.
 */
package com.selsatra.morecross.core.view.drawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathDashPathEffect;
import android.graphics.PathEffect;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class BorderDrawable extends Drawable {

	/**
	 * Per-side values are packed into Rect fields: top, right, bottom and left each hold the value
	 * for that side, not coordinates. width holds stroke widths, color holds ARGB ints and style
	 * holds codes read by getPathEffect.
	 */
	private Rect width;
	private Rect color;
	private Rect style;

	/**
	 * Shared by every border part. Each part overwrites the stroke width and path effect, while
	 * color and alpha are set once per side before the straight run and carried into that side's
	 * corner arcs.
	 */
	Paint borderPaint = new Paint();
	/**
	 * Drawable alpha from 0 to 255, used as a factor on each side's own color alpha.
	 */
	private int alpha = 255;
	/**
	 * Corner radii as (x, y) ellipse half-axes. A corner is drawn rounded only when both values
	 * are above zero.
	 */
	private PointF topleft = new PointF(0, 0);
	private PointF topright = new PointF(0, 0);
	private PointF bottomright = new PointF(0, 0);
	private PointF bottomleft = new PointF(0, 0);


	public BorderDrawable() {
		borderPaint.setStyle(Paint.Style.STROKE);//画线时仅绘制轮廓
		borderPaint.setAntiAlias(true);
	}

	/**
	 * Keeps the given Rect objects themselves and writes into width: a side whose style is 0 or 1
	 * gets width 0, so drawHBorder returns early for that side.
	 */
	public void setParams(Rect width, Rect color, Rect style) {
		this.width = width;
		this.color = color;
		this.style = style;

		// 样式为0或1时不绘制该边框
		if(this.style.top == 0 || this.style.top == 1) {
			this.width.top = 0;
		}
		if(this.style.right == 0 || this.style.right == 1) {
			this.width.right = 0;
		}
		if(this.style.bottom == 0 || this.style.bottom == 1) {
			this.width.bottom = 0;
		}
		if(this.style.left == 0 || this.style.left == 1) {
			this.width.left = 0;
		}
	}

	/**
	 * Reads at least eight values as x,y pairs clockwise from top-left: top-left, top-right,
	 * bottom-right, bottom-left. Negative values become 0, and a shorter array throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public void setRadius(float radius[]) {
		topleft.set(radius[0] < 0 ? 0 : radius[0], radius[1] < 0 ? 0 : radius[1]);
		topright.set(radius[2] < 0 ? 0 : radius[2], radius[3] < 0 ? 0 : radius[3]);
		bottomright.set(radius[4] < 0 ? 0 : radius[4], radius[5] < 0 ? 0 : radius[5]);
		bottomleft.set(radius[6] < 0 ? 0 : radius[6], radius[7] < 0 ? 0 : radius[7]);
	}

	/** 边框以内部1/2宽度绘制 */
	@Override
	public void draw(Canvas canvas) {
		canvas.save();
		// The helpers draw from 0 to width and from 0 to height, so the canvas origin is moved to
		// the corner of the bounds.
		canvas.translate(getBounds().left, getBounds().top);


		// 绘制上边框
		drawHBorder(canvas, color.top, style.top, topleft, topright, width.top, width.left, width.right, width.bottom);

		canvas.save();
		// Mirroring about the horizontal centre line puts the bottom edge at y = 0, so drawHBorder
		// paints it as if it were the top. The bottom radii take the place of the top radii, and
		// the top width acts as the opposite neighbour.
		canvas.scale(1, -1, getWidth() / 2, getHeight() / 2);
		// 绘制下边框
		drawHBorder(canvas, color.bottom, style.bottom, bottomleft, bottomright, width.bottom, width.left, width.right, width.top);
		canvas.restore();

		// 绘制左边框
		drawVBorder(canvas, color.left, style.left, topleft, bottomleft, width.left, width.top, width.bottom, width.right);

		canvas.save();
		// Mirroring about the vertical centre line lets drawVBorder paint the right side as if it
		// were the left, using the right radii and the left width as the opposite neighbour.
		canvas.scale(-1, 1, getWidth() / 2, getHeight() / 2);
		// 绘制右边框
		drawVBorder(canvas, color.right, style.right, topright, bottomright, width.right, width.top, width.bottom, width.left);
		canvas.restore();

		canvas.restore();
	}

	@Override
	public void setAlpha(int i) {
		// Each side resets the paint alpha from its own color, so the stored value is what takes
		// effect, applied there as a factor.
		alpha = i;
		borderPaint.setAlpha(i);

	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		borderPaint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}


	private int getWidth() {
		return getBounds().width();
	}

	private int getHeight() {
		return getBounds().height();
	}

	/**
	 * 绘制左右两边的边框
	 * @param canvas
	 * @param color
	 * @param style
	 * @param topradiu
	 * @param btmradiu
	 * @param borderWidth
	 * @param neighborHTopWidth
	 * @param neighborHBottomWidth
	 * @param neighborVWidth
	 */
	private void drawVBorder(Canvas canvas, int color, int style, PointF topradiu, PointF btmradiu, float borderWidth, float neighborHTopWidth, float neighborHBottomWidth, float neighborVWidth) {
		int width = getWidth();
		int height = getHeight();
		Path path = new Path();
		int anti = Color.alpha(color);

		// The straight run stops where a rounded corner starts: topT and bottomT are inset by the
		// corner y radii, or stay at the edges for square corners.
		float topT = topradiu.x > 0 && topradiu.y > 0 ? topradiu.y : 0;
		float bottomT = height - (btmradiu.x > 0 && btmradiu.y > 0 ? btmradiu.y : 0);

		// The stroke is centred at half the width, so it covers x from 0 to borderWidth, inside
		// the bounds.
		float borderLeft = borderWidth / 2;
		// Inner edge of this side, clamped when both vertical sides together exceed the box: width
		// 10, this side 8 and opposite 4 give 12 > 10, so realRight becomes 6.
		float realRight = borderWidth + neighborVWidth > width ? width - neighborVWidth : borderWidth;
		// A top or bottom neighbour width that reaches the full height is replaced by what the
		// other neighbour leaves.
		float realTop = neighborHTopWidth >= height ? height - neighborHBottomWidth : neighborHTopWidth;
		float realBottom = neighborHBottomWidth >= height ? height - neighborHTopWidth : neighborHBottomWidth;


		// 绘制直线边框
		canvas.save();


		// Clips to a trapezoid running from the outer straight run to the inner edge. At square
		// corners its slanted ends meet the neighbouring sides' clips and form the diagonal
		// joints.
		path.reset();
		path.moveTo(0, topT);
		path.lineTo(0, bottomT);
		path.lineTo(realRight, height - (btmradiu.y > realBottom ? btmradiu.y : realBottom));
		path.lineTo(realRight, topradiu.y > realTop ? topradiu.y : realTop);
		path.close();

		canvas.clipPath(path);

		path.reset();
		path.moveTo(borderLeft, 0);
		path.lineTo(borderLeft, height);

		// The straight run length is passed as gap, so style 5 stamps one bar pair spanning the
		// whole run.
		borderPaint.setPathEffect(getPathEffect(
				style, borderWidth, (bottomT - topT), 0, 0
				));
		borderPaint.setStrokeWidth(borderWidth);
		borderPaint.setColor(color);
		// Example: color alpha 128 with drawable alpha 127 gives 128 * 127 / 255 = 63 in integer
		// arithmetic.
		borderPaint.setAlpha(anti * alpha / 255);
		canvas.drawPath(path, borderPaint);
		// Restoring drops this clip before each corner part applies its own clip.
		canvas.restore();


		// 绘制弧线边框
		// 绘制左上角弧线
		if(topradiu.x > 0 && topradiu.y > 0 && realRight > 0) {
			//裁边
			canvas.save();
			// Corner clip: the outer quarter ellipse of the corner radii, a line in to the inner
			// edge, then back along the ellipse inscribed in the area left inside all border
			// widths.
			path.reset();
			path.moveTo(topradiu.x, 0);
			path.arcTo(new RectF(
					0,
					0,
					topradiu.x * 2,
					topradiu.y * 2
					), -90, -90);
			path.lineTo(realRight, topradiu.y < realTop ? realTop : topradiu.y);
			path.arcTo(new RectF(
					realRight,
					realTop,
					width - neighborVWidth,
					height - realBottom
					), 180, 90);
			path.close();

			canvas.clipPath(path);

			// The stroke is centred on the drawing ellipse and capped at twice the border width,
			// and the clip trims it to the band. Example: radii 10,10 with realRight 4 and realTop
			// 12 give paintW 20, paintH 24 and rW 20 > 4, so strokeW is 8.
			float maxW = Math.max(topradiu.x, realRight);
			float maxH = Math.max(topradiu.y, realTop);
			float paintW = maxW * 2;
			float paintH = maxH * 2;
			float rW = Math.min(paintW, paintH);
			float strokeW = rW > realRight ? realRight * 2 : rW;
			borderPaint.setStrokeWidth(strokeW);
			// gap 2 makes style 5 stamp short pieces that follow the curve. The last argument
			// offsets the stamps across the arc, with its sign tied to the sweep direction:
			// strokeW 8 and realRight 4 give 2.
			borderPaint.setPathEffect(getPathEffect(
					style, borderWidth, 2, 0, ((strokeW - realRight)/2)
					));
			// The corner is split with the top side in proportion to their widths. Left 4 and top
			// 12 give 4 * 90 / 16 = 22.5 degrees here, and drawHBorder sweeps the other 67.5 from
			// the top, so the two meet at 202.5 degrees.
			path.reset();
			path.addArc(new RectF(
					0,
					0,
					paintW,
					paintH
					), 180, realRight * 90 / (realRight + realTop));

			canvas.drawPath(path, borderPaint);
			canvas.restore();
		}


		// 绘制左下角弧线
		if(btmradiu.x > 0 && btmradiu.y > 0 && realRight > 0) {
			//裁边
			canvas.save();
			path.reset();
			// Mirrors the upper corner. Its arc sweeps negatively from 180 toward the bottom, so
			// the stamp offset uses realRight - strokeW instead.
			path.moveTo(btmradiu.x, height);
			path.arcTo(new RectF(
					0,
					height - btmradiu.y * 2,
					btmradiu.x * 2,
					height
					), 90, 90);
			path.lineTo(realRight, height - (btmradiu.y > realBottom ? btmradiu.y : realBottom));
			path.arcTo(new RectF(
					realRight,
					realTop,
					width - neighborVWidth,
					height - realBottom
					), 180, -90);
			path.close();

			canvas.clipPath(path);

			float maxW = Math.max(btmradiu.x, realRight);
			float maxH = Math.max(btmradiu.y, realBottom);
			float paintW = maxW * 2;
			float paintH = maxH * 2;
			float rW = Math.min(paintW, paintH);
			float strokeW = rW > realRight ? realRight * 2 : rW;
			borderPaint.setStrokeWidth(strokeW);
			borderPaint.setPathEffect(getPathEffect(
					style, borderWidth, 2, 0, (realRight - strokeW)/2
			));
			path.reset();
			path.addArc(new RectF(
					0,
					height - paintH,
					paintW,
					height
					), 180, realRight * -90 / (realRight + realBottom));

			canvas.drawPath(path, borderPaint);
			canvas.restore();
		}
	}




	/**
	 * 绘制上下边框
	 * @param canvas
	 * @param color
	 * @param style
	 * @param lfradiu
	 * @param rhradiu
	 * @param borderWidth
	 * @param neighborVLeftWidth
	 * @param neighborVRightWidth
	 * @param neighborHWidth
	 */
	private void drawHBorder(Canvas canvas, int color, int style, PointF lfradiu, PointF rhradiu, float borderWidth, float neighborVLeftWidth, float neighborVRightWidth, float neighborHWidth) {
		// 无宽度时不绘制
		if(borderWidth <= 0) {
			return;
		}
		// 绘制除四个边角的直线
		int width = getWidth();
		int height = getHeight();
		Path path = new Path();



		float borderTop = borderWidth / 2;
		// The straight run spans from the end of the left radius to the start of the right radius,
		// or the full width for square corners.
		float realLeft = lfradiu.x > 0 && lfradiu.y > 0 ? lfradiu.x : 0;
		float realRight = width - (rhradiu.x > 0 && rhradiu.y > 0 ? rhradiu.x : 0);
		// A border as tall as the box is cut back to leave room for the opposite horizontal side.
		float realBottom = borderWidth >= height ? height - neighborHWidth : borderWidth;
		float realLeftW = neighborVLeftWidth >= width ? width - neighborVRightWidth : neighborVLeftWidth;
		float realRightW = neighborVRightWidth >= width ? width - neighborVLeftWidth : neighborVRightWidth;


		// 绘制直线
		canvas.save();


		//先上裁剪区域
		path.reset();
		// Same trapezoid clip as in drawVBorder, turned on its side; its slanted ends form the
		// joints with the left and right sides.
		path.moveTo(realLeft, 0);
		path.lineTo(realRight, 0);
		path.lineTo(
				width - (rhradiu.x > realRightW ? rhradiu.x : realRightW),
				realBottom);
		path.lineTo(
				lfradiu.x > realLeftW ? lfradiu.x : realLeftW,
				realBottom);
		path.close();

		canvas.clipPath(path);

		//绘制直线
		path.reset();
		path.moveTo(0, borderTop);
		path.lineTo(width, borderTop);

		borderPaint.setPathEffect(getPathEffect(
				style, borderWidth, (realRight - realLeft), 0, 0
				));


		borderPaint.setStrokeWidth(borderWidth);
		borderPaint.setColor(color);
		borderPaint.setAlpha(Color.alpha(color) * alpha / 255);
		canvas.drawPath(path, borderPaint);
		canvas.restore();


		// 绘制弧线边框
		// 绘制左上角弧线
		if(lfradiu.x > 0 && lfradiu.y > 0 && realBottom > 0) {
			//裁边
			canvas.save();
			path.reset();
			// The left corner clip runs from the left edge along the outer ellipse to the top,
			// then in to the inner edge and back along the inscribed inner ellipse.
			path.moveTo(0, lfradiu.y);
			path.arcTo(new RectF(
					0,
					0,
					lfradiu.x * 2,
					lfradiu.y * 2
			), 180, 90);
			path.lineTo(
					lfradiu.x > realLeftW ? lfradiu.x : realLeftW,
					realBottom);
			path.arcTo(new RectF(
					realLeftW,
					realBottom,
					width - realRightW,
					height - neighborHWidth
			), -90, -90);
			path.close();

			canvas.clipPath(path);

			float maxW = Math.max(lfradiu.x, realLeftW);
			float maxH = Math.max(lfradiu.y, realBottom);
			float paintW = maxW * 2;
			float paintH = maxH * 2;
			float rW = Math.min(paintW, paintH);
			float strokeW = rW > realBottom ? realBottom * 2 : rW;
			borderPaint.setStrokeWidth(strokeW);
			borderPaint.setPathEffect(getPathEffect(
					style, borderWidth, 2, 0, ((realBottom - strokeW)/2)
			));
			// Sweeps from the top toward the left by this side's share: top 12 and left 4 give 12
			// * -90 / 16 = -67.5 degrees.
			path.reset();
			path.addArc(new RectF(
					0,
					0,
					paintW,
					paintH
			), -90, realBottom * -90 / (realLeftW + realBottom));

			canvas.drawPath(path, borderPaint);
			canvas.restore();
		}

		// 绘制右上角弧线
		if(rhradiu.x > 0 && rhradiu.y > 0 && realBottom > 0) {
			//裁边
			canvas.save();
			path.reset();
			// The right corner is the mirror image: its sweep is positive, so the stamp offset
			// becomes strokeW - realBottom.
			path.moveTo(width, rhradiu.y);
			path.arcTo(new RectF(
					width - rhradiu.x * 2,
					0,
					width,
					rhradiu.y * 2
			), 0, -90);
			path.lineTo(
					width - (rhradiu.x > realRightW ? rhradiu.x : realRightW),
					realBottom);
			path.arcTo(new RectF(
					realLeftW,
					realBottom,
					width - realRightW,
					height - neighborHWidth
			), -90, 90);
			path.close();

			canvas.clipPath(path);

			float maxW = Math.max(rhradiu.x, realRightW);
			float maxH = Math.max(rhradiu.y, realBottom);
			float paintW = maxW * 2;
			float paintH = maxH * 2;
			float rW = Math.min(paintW, paintH);
			float strokeW = rW > realBottom ? realBottom * 2 : rW;
			borderPaint.setStrokeWidth(strokeW);
			borderPaint.setPathEffect(getPathEffect(
					style, borderWidth, 2, 0, ((strokeW - realBottom)/2)
			));
			path.reset();
			path.addArc(new RectF(
					width - paintW,
					0,
					width,
					paintH
			), -90, realBottom * 90 / (realRightW + realBottom));

			canvas.drawPath(path, borderPaint);
			canvas.restore();
		}

	}


	/**
	 * Maps a style code to a stroke pattern. rate is used as the x position and strokeW as the y
	 * position of the stamp shape relative to the path, and gap as the stamp length and advance
	 * for style 5.
	 */
	private PathEffect getPathEffect(int style, float borderWidth, float gap, float rate, float strokeW) {
		switch (style) {
			// Codes 0 and 1 stroke solid; setParams also gives those sides width 0.
			case 0:
			case 1:
				return null;
			case 2:
				// Dots: a circle of diameter borderWidth repeated every 2 × borderWidth, started
				// half a step in and turned to follow the path.
				Path path2 = new Path();
				path2.addCircle(rate, strokeW, borderWidth / 2, Path.Direction.CCW);
				return new PathDashPathEffect(path2,
						borderWidth * 2,
						borderWidth,
						PathDashPathEffect.Style.ROTATE);
			case 3:
				// Dashes of 2 × borderWidth on and 2 × borderWidth off, with the pattern shifted
				// by one width.
				return new DashPathEffect(new float[]{borderWidth * 2, borderWidth * 2}, borderWidth);
			case 5:
				Path path5 = new Path();
				// Two bars, each a third of the width thick, with a third between them. Width 9
				// and offset 0 give bars from -4.5 to -1.5 and from 1.5 to 4.5 across the path, a
				// double line filling the stroke's span.
				float stdLen5_ = borderWidth / 3;
				float start5 = strokeW - borderWidth/2;

				path5.moveTo(rate, start5);
				path5.rLineTo(gap, 0);
				path5.rLineTo(0, stdLen5_);
				path5.rLineTo(-gap, 0);
				path5.close();

				path5.moveTo(rate, start5 + stdLen5_*2);
				path5.rLineTo(gap, 0);
				path5.rLineTo(0, stdLen5_);
				path5.rLineTo(-gap, 0);
				path5.close();

				// The advance equals the bar length, so the bars lie end to end without space.
				return new PathDashPathEffect(path5,
						gap,
						0,
						PathDashPathEffect.Style.ROTATE);
			default:
				// Any other code, 4 included, gets a bare PathEffect instance.
				return new PathEffect();
		}
	}
}
