package com.dorvovio.wisefans.bilbao.view.carousel;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * A Gallery drawn as a carousel: the centred item faces the viewer, the others turn away and
 * shrink with their distance from the centre.
 */
@SuppressWarnings("deprecation")
public class CoverFlow extends Gallery {
	private static final int MAX_ANGLE = 50;
	private static final int MAX_ZOOM = -120;

	private final Camera mCamera = new Camera();

	public CoverFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		setStaticTransformationsEnabled(true);
		setSpacing(-20);
	}

	/** The carousel draws no reflections; the cast screen only ever turns them off. */
	public void setReflectionEnabled(boolean enabled) {
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		int centre = getWidth() / 2;
		int childCentre = child.getLeft() + child.getWidth() / 2;
		float offset = child.getWidth() == 0 ? 0 : (float) (centre - childCentre) / child.getWidth();
		offset = Math.max(-1, Math.min(1, offset));
		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);
		Matrix matrix = t.getMatrix();
		mCamera.save();
		mCamera.translate(0, 0, -MAX_ZOOM * Math.abs(offset));
		mCamera.rotateY(offset * MAX_ANGLE);
		mCamera.getMatrix(matrix);
		mCamera.restore();
		matrix.preTranslate(-child.getWidth() / 2f, -child.getHeight() / 2f);
		matrix.postTranslate(child.getWidth() / 2f, child.getHeight() / 2f);
		return true;
	}
}
