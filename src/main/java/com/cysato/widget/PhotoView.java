/*
 * Shows a drawable through an image matrix: fit() resets it to the whole picture centred, and
 * after enable() touches drive drag panning and pinch or double-tap zoom through zoomBy. Each zoom
 * or pan ends in update(), which shifts the matrix so the picture stays centred or covers the
 * view. The scale field is zoom relative to the fitted size, and fit() puts it back to 1.
 */
package com.cysato.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/** ImageView that, once enable() is called, zooms by pinch or double tap (1x-4x) and pans. */
public class PhotoView extends ImageView {
	private static final float MAX = 4f;
	private final Matrix matrix = new Matrix();
	private final RectF rect = new RectF();
	private float scale = 1f;
	private boolean zoom;
	private final ScaleGestureDetector scaler;
	private final GestureDetector gestures;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		scaler = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// Scroll distances are the previous position minus the current one, so they are
				// negated to move the picture with the finger.
				matrix.postTranslate(-dx, -dy);
				update();
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (scale > 1f) {
					fit();
				} else {
					zoomBy(2f, e.getX(), e.getY());
				}
				return true;
			}
		});
	}

	public void enable() {
		zoom = true;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		if (gestures != null) { // null while ImageView's constructor runs
			fit();
		}
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		fit();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!zoom) {
			return super.onTouchEvent(event);
		}
		scaler.onTouchEvent(event);
		// Pan gestures are skipped while a pinch runs; returning true consumes every event, so
		// ImageView's own click handling isn't reached.
		if (!scaler.isInProgress()) {
			gestures.onTouchEvent(event);
		}
		return true;
	}

	/** Fits the whole picture centred in the view. */
	private void fit() {
		Drawable d = getDrawable();
		if (d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0) {
			return;
		}
		rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		// CENTER keeps the aspect ratio: a 400x200 picture in a 200x200 view scales by 0.5 and
		// sits at y 50.
		matrix.setRectToRect(rect, new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		scale = 1f;
		setImageMatrix(matrix);
	}

	private void zoomBy(float factor, float x, float y) {
		float target = Math.max(1f, Math.min(MAX, scale * factor));
		// Only the ratio is posted, about the focus point: at scale 3 with factor 2 the target is
		// clamped to 4 and the matrix grows by 4/3.
		matrix.postScale(target / scale, target / scale, x, y);
		scale = target;
		update();
	}

	/** Keeps the picture over the view: centred where smaller, edges not pulled inside where larger. */
	private void update() {
		Drawable d = getDrawable();
		if (d == null) {
			return;
		}
		rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		matrix.mapRect(rect);
		matrix.postTranslate(shift(rect.left, rect.right, getWidth()), shift(rect.top, rect.bottom, getHeight()));
		setImageMatrix(matrix);
	}

	private static float shift(float start, float end, int size) {
		if (end - start <= size) {
			// Centres a smaller extent: start 10, end 110, size 200 gives 40, moving it to
			// 50..150.
			return (size - (end - start)) / 2 - start;
		}
		// A larger extent is pulled back only when it leaves a gap: start 20 gives -20, and
		// neither edge inside gives 0.
		return start > 0 ? -start : end < size ? size - end : 0;
	}
}
