package com.dorvovio.wisefans.bilbao.util;

import android.content.Context;
import android.content.res.TypedArray;

public class ScreenUtil {
	private final Context mContext;

	public ScreenUtil(Context context) {
		mContext = context;
	}

	public float convertDpToPixel(float dp) {
		return dp * mContext.getResources().getDisplayMetrics().density;
	}

	/** The layout for this screen from an array that lists the phone layout, then the tablet one. */
	public int getResourceID(int arrayId) {
		TypedArray layouts = mContext.getResources().obtainTypedArray(arrayId);
		int id = layouts.getResourceId(Utils.isTablet(mContext) ? 1 : 0, 0);
		layouts.recycle();
		return id;
	}
}
