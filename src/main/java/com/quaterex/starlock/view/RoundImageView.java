/*
 * Draws the view's drawable clipped to a circle by filling a circle with a paint that carries a
 * bitmap shader. onDraw gets a bitmap through getBitmap, builds a centre-crop matrix that maps the
 * bitmap onto the circle's bounding square, and fills the circle. The paint and matrix fields are
 * shared across draws and rewritten each time. setLocation moves the view directly through layout
 * and keeps its current size.
 */
package com.quaterex.starlock.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view that draws its image in the circle inscribed in its content area: the image is
 * centre-cropped to cover the circle and nothing is drawn outside it. The scale type is not used.
 */
public class RoundImageView extends ImageView {
	/**
	 * Anti-aliasing smooths the circle's edge and bitmap filtering smooths the scaled image;
	 * onDraw replaces the shader on every draw.
	 */
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	/**
	 * setScale resets this matrix before the translation is added, so no earlier draw's transform
	 * carries over.
	 */
	private Matrix mMatrix = new Matrix();

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Moves the view so its top-left corner is at (left, top), keeping its size (the picture dragged
 * in StarLockView2).
	 */
	public void setLocation(int left, int top) {
		// Calling layout directly skips the parent's layout pass, so the parent may move the view
		// again the next time it lays out its children.
		layout(left, top, left + getWidth(), top + getHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		// super.onDraw is never called, so the ImageView's usual drawing of the drawable never
		// happens; with no drawable or no content area, nothing is drawn at all.
		if (drawable == null || w <= 0 || h <= 0) {
			return;
		}
		Bitmap bitmap = getBitmap(drawable, w, h);
		if (bitmap == null) {
			return;
		}
		// The circle fits the shorter side: a 200x120 content area gives a diameter of 120,
		// centred in that area.
		int diameter = Math.min(w, h);
		float cx = getPaddingLeft() + w / 2f;
		float cy = getPaddingTop() + h / 2f;

		// Centre crop: the larger of the two ratios makes the image cover the whole circle.
		float scale = Math.max(diameter / (float) bitmap.getWidth(),
				diameter / (float) bitmap.getHeight());
		mMatrix.setScale(scale, scale);
		// Example: a 400x300 bitmap in a 120 circle scales by max(0.3, 0.4) = 0.4 to 160x120, and
		// is then shifted so its centre sits on (cx, cy), leaving 20 px on each side outside the
		// circle.
		mMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2f,
				cy - bitmap.getHeight() * scale / 2f);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP,
				Shader.TileMode.CLAMP);
		shader.setLocalMatrix(mMatrix);
		mPaint.setShader(shader);
		canvas.drawCircle(cx, cy, diameter / 2f, mPaint);
	}

	/**
	 * A BitmapDrawable gives its bitmap; any other drawable is drawn into a new bitmap at its own size,
 * or at the view's size when it has none.
	 */
	private Bitmap getBitmap(Drawable drawable, int w, int h) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// A drawable that reports no intrinsic size, such as a ColorDrawable, which returns -1, is
		// rendered at the content size instead.
		int bw = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : w;
		int bh = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : h;
		Bitmap bitmap = Bitmap.createBitmap(bw, bh, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// The bounds are saved and restored so that rendering here does not change the bounds the
		// ImageView gave the drawable.
		Rect oldBounds = drawable.copyBounds();
		drawable.setBounds(0, 0, bw, bh);
		drawable.draw(canvas);
		drawable.setBounds(oldBounds);
		return bitmap;
	}
}
