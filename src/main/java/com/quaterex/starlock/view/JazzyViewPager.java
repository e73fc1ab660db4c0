/*
 * Keeps a map from page position to page view, filled by the adapter. On every scroll step it
 * looks up the pages at position and position + 1 and applies the chosen effect's rotation, scale,
 * translation or alpha to them through ViewHelper. Each effect depends only on its arguments and
 * the page sizes, so the same offset gives the same look whether the user drags or the pager
 * settles. A position with no registered view is passed as null, and each effect skips that page.
 */
package com.quaterex.starlock.view;

import java.util.HashMap;
import java.util.Iterator;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.nineoldandroids.view.ViewHelper;

/**
 * ViewPager that transforms the two pages in view while it scrolls. The adapter registers each
 * page it creates with setObjectForPosition; only registered pages are transformed.
 */
public class JazzyViewPager extends ViewPager {

	public enum TransitionEffect {
		Standard, Tablet, CubeOut, FlipHorizontal, ZoomIn, RotateUp, RotateDown, Accordion
	}

	private static final float TABLET_ANGLE = 30f;
	private static final float CUBE_ANGLE = 90f;
	private static final float FLIP_ANGLE = 180f;
	private static final float ROTATE_ANGLE = 15f;
	private static final float ZOOM_MIN = 0.5f;

	private TransitionEffect mEffect = TransitionEffect.Standard;
	private HashMap<Integer, View> mObjs = new HashMap<Integer, View>();

	public JazzyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTransitionEffect(TransitionEffect effect) {
		mEffect = effect;
	}

	/**
	 * Call after adding the page to the pager. Pages the pager has since removed are forgotten, so
	 * an endless adapter does not keep every page it ever made.
	 */
	public void setObjectForPosition(View view, int position) {
		// Pruning goes through the iterator, because removing from the map while looping over its
		// values would otherwise throw ConcurrentModificationException. A view registered before
		// it is added has no parent yet and would itself be pruned at the next call.
		Iterator<View> it = mObjs.values().iterator();
		while (it.hasNext()) {
			if (it.next().getParent() != this) {
				it.remove();
			}
		}
		// A later view for the same position replaces the earlier one.
		mObjs.put(position, view);
	}

	/**
	 * position is the page on the left, position + 1 the one on the right; offset goes from 0
	 * (left page fully shown) to 1 (right page fully shown). Every effect leaves the left page
	 * untransformed at offset 0.
	 */
	@Override
	protected void onPageScrolled(int position, float offset, int offsetPixels) {
		View left = mObjs.get(position);
		View right = mObjs.get(position + 1);
		switch (mEffect) {
		case Tablet:
			animateTablet(left, right, offset);
			break;
		case CubeOut:
			animateCube(left, right, offset);
			break;
		case FlipHorizontal:
			animateFlip(left, right, offset, offsetPixels);
			break;
		case ZoomIn:
			animateZoom(left, right, offset);
			break;
		case RotateUp:
			animateRotate(left, right, offset, true);
			break;
		case RotateDown:
			animateRotate(left, right, offset, false);
			break;
		case Accordion:
			animateAccordion(left, right, offset);
			break;
		default:
			break;
		}
		super.onPageScrolled(position, offset, offsetPixels);
	}

	private void pivotCentre(View v) {
		ViewHelper.setPivotX(v, v.getWidth() * 0.5f);
		ViewHelper.setPivotY(v, v.getHeight() * 0.5f);
	}

	// Both pages turn about their own vertical centre line.
	private void animateTablet(View left, View right, float offset) {
		// At offset 0.5 the left page is turned -15° and the right page 15°; each page is at 0°
		// when it is fully shown.
		if (left != null) {
			pivotCentre(left);
			ViewHelper.setRotationY(left, -TABLET_ANGLE * offset);
		}
		if (right != null) {
			pivotCentre(right);
			ViewHelper.setRotationY(right, TABLET_ANGLE * (1 - offset));
		}
	}

	// The pages are two faces of a cube seen from outside, turning about their shared edge.
	private void animateCube(View left, View right, float offset) {
		// The pivots are the left page's right edge and the right page's left edge, which is the
		// edge they share. Halfway through, each page is turned 45°.
		if (left != null) {
			ViewHelper.setPivotX(left, left.getWidth());
			ViewHelper.setPivotY(left, left.getHeight() * 0.5f);
			ViewHelper.setRotationY(left, -CUBE_ANGLE * offset);
		}
		if (right != null) {
			ViewHelper.setPivotX(right, 0);
			ViewHelper.setPivotY(right, right.getHeight() * 0.5f);
			ViewHelper.setRotationY(right, CUBE_ANGLE * (1 - offset));
		}
	}

	/**
	 * Both pages are held in place (the translation undoes the scroll) and flip like a card: the
	 * left page shows for the first half of the turn, the right page for the second.
	 */
	private void animateFlip(View left, View right, float offset, int offsetPixels) {
		// Pages lie one width plus the page margin apart.
		int pageWidth = getWidth() + getPageMargin();
		if (left != null) {
			pivotCentre(left);
			// Example with width 1080, no margin and offsetPixels 540: the left page is shifted
			// +540 back to 0, and the right page, which would be at 540, is shifted -540 to 0, so
			// both stay in place on screen.
			ViewHelper.setTranslationX(left, offsetPixels);
			ViewHelper.setRotationY(left, FLIP_ANGLE * offset);
			// At offset 0.5 both pages are turned 90°, edge on, so swapping alpha there hides the
			// mirrored back of each card.
			ViewHelper.setAlpha(left, offset < 0.5f ? 1 : 0);
		}
		if (right != null) {
			pivotCentre(right);
			ViewHelper.setTranslationX(right, offsetPixels - pageWidth);
			ViewHelper.setRotationY(right, -FLIP_ANGLE * (1 - offset));
			ViewHelper.setAlpha(right, offset < 0.5f ? 0 : 1);
		}
	}

	// The leaving page shrinks to ZOOM_MIN, the coming page grows from ZOOM_MIN to full size.
	private void animateZoom(View left, View right, float offset) {
		if (left != null) {
			pivotCentre(left);
			// At offset 0.5 both pages are drawn at 0.75 of their size.
			float scale = 1 - (1 - ZOOM_MIN) * offset;
			ViewHelper.setScaleX(left, scale);
			ViewHelper.setScaleY(left, scale);
		}
		if (right != null) {
			pivotCentre(right);
			float scale = ZOOM_MIN + (1 - ZOOM_MIN) * offset;
			ViewHelper.setScaleX(right, scale);
			ViewHelper.setScaleY(right, scale);
		}
	}

	// The pages swing about their top centre (up) or bottom centre (down).
	private void animateRotate(View left, View right, float offset, boolean up) {
		// Example, rotating up at offset 0.5: the left page is at 7.5° and the right page at
		// -7.5°.
		float angle = up ? ROTATE_ANGLE : -ROTATE_ANGLE;
		if (left != null) {
			ViewHelper.setPivotX(left, left.getWidth() * 0.5f);
			ViewHelper.setPivotY(left, up ? 0 : left.getHeight());
			ViewHelper.setRotation(left, angle * offset);
		}
		if (right != null) {
			ViewHelper.setPivotX(right, right.getWidth() * 0.5f);
			ViewHelper.setPivotY(right, up ? 0 : right.getHeight());
			ViewHelper.setRotation(right, -angle * (1 - offset));
		}
	}

	// The left page folds towards the screen's left edge while the right page unfolds from the
	// right edge, so together they always fill the screen.
	private void animateAccordion(View left, View right, float offset) {
		if (left != null) {
			// Only scaleX changes, so the pivot's x is what matters: the left page's right edge
			// and the right page's left edge stay fixed. At offset 0.25 the left page is drawn at
			// 75% width and the right page at 25%.
			ViewHelper.setPivotX(left, left.getWidth());
			ViewHelper.setPivotY(left, 0);
			ViewHelper.setScaleX(left, 1 - offset);
		}
		if (right != null) {
			ViewHelper.setPivotX(right, 0);
			ViewHelper.setPivotY(right, 0);
			ViewHelper.setScaleX(right, offset);
		}
	}
}
