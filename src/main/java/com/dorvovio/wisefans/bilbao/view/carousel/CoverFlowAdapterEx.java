package com.dorvovio.wisefans.bilbao.view.carousel;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.dorvovio.wisefans.bilbao.R;
import com.dorvovio.wisefans.bilbao.model.vo.Cast;
import com.dorvovio.wisefans.bilbao.util.ImageUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The cast members' pictures for a CoverFlow, sized to the screen: an item is a third of the
 * screen's width and four thirds as high as wide.
 */
@SuppressWarnings("deprecation")
public class CoverFlowAdapterEx extends BaseAdapter {
	private final DisplayImageOptions mOptions = ImageUtils.getDisplayImageOptions(R.drawable.bio_default,
			R.drawable.bio_default);
	private List<Cast> mData = new ArrayList<Cast>();
	private Activity mActivity;
	private int mItemWidth;

	public CoverFlowAdapterEx(Activity activity, List<Cast> data) {
		setData(data);
		onConfigurationChanged(activity);
	}

	public void setData(List<Cast> data) {
		mData = data == null ? new ArrayList<Cast>() : data;
	}

	/** Sizes the items again for the screen as it is now. */
	public void onConfigurationChanged(Activity activity) {
		mActivity = activity;
		mItemWidth = activity.getResources().getDisplayMetrics().widthPixels / 3;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(mActivity);
		view.setLayoutParams(new Gallery.LayoutParams(mItemWidth, mItemWidth * 4 / 3));
		view.setScaleType(ImageView.ScaleType.CENTER_CROP);
		ImageLoader.getInstance().displayImage(mData.get(position).thumbnail, view, mOptions);
		return view;
	}
}
