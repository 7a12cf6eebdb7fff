/*
 * Supplies the rows of a news list: it holds a list of News items, inflates a tablet or phone row
 * layout depending on Utils.isTablet, and fills each row's texts and thumbnail. Row views are
 * recycled through a ViewHolder kept as the view's tag, so child lookups happen only when a row is
 * first inflated. A caller swaps in a new list with notifyListObjectChanged, which also redraws
 * the list.
 */
package com.dorvovio.wisefans.bilbao.view.news;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorvovio.wisefans.bilbao.R;
import com.dorvovio.wisefans.bilbao.model.vo.News;
import com.dorvovio.wisefans.bilbao.util.ImageUtils;
import com.dorvovio.wisefans.bilbao.util.Utils;
import com.dorvovio.wisefans.widget.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class NewsAdapter extends BaseAdapter {

	/**
	 * Starts empty so getCount works when the constructor gets a null list; a non-null list passed
	 * in is kept by reference.
	 */
	private List<News> mListObject = new ArrayList<News>();
	private LayoutInflater mInflater;
	private Activity mActivity;

	private DisplayImageOptions mOptions;
	private ImageLoader mImageLoader;

	/**
	 * Every other field depends on the context; with a null context only the empty list is set.
	 */
	public NewsAdapter(Activity context, List<News> objects) {
		if (context != null) {
			mActivity = context;
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mImageLoader = ImageLoader.getInstance();

			mOptions = ImageUtils.getDisplayImageOptions(
					R.drawable.news_square, R.drawable.news_square);

			if (objects != null) {
				this.mListObject = objects;
			}
		}
	}

	/**
	 * The new list must not be null, since getCount calls size on it.
	 */
	public void notifyListObjectChanged(List<News> objectsChanged) {
		this.mListObject = objectsChanged;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mListObject.size();
	}

	@Override
	public Object getItem(int position) {
		return mListObject.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions: the row at position 3 has id 3.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means no recycled row is available, so a layout is inflated and its
		// child views are cached in a new holder.
		if (convertView == null) {
			if (Utils.isTablet(mActivity)) {
				convertView = mInflater.inflate(
						R.layout.view_listview_row_news_600, null);
			} else {
				convertView = mInflater.inflate(R.layout.view_listview_row_news,
						null);
			}

			holder = new ViewHolder();
			holder.content = (TextView) convertView
					.findViewById(R.id.txt_content);
			holder.thumbnail = (RoundedImageView) convertView
					.findViewById(R.id.img_thumbnail);
			holder.category = (TextView) convertView
					.findViewById(R.id.txt_category);
			holder.createDate = (TextView) convertView
					.findViewById(R.id.txt_createdate);
			holder.progressBar = (ProgressBar) convertView
					.findViewById(R.id.progressBar1);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		News news = mListObject.get(position);
		String content = Utils.getString(news.content, 150);
		holder.content.setText(content);
		// Hidden on every bind, so a recycled row never keeps a visible progress bar.
		holder.progressBar.setVisibility(View.GONE);
		holder.createDate.setText(news.createdDate);
        // The image loader fills the thumbnail asynchronously with the options built in the
        // constructor.
        mImageLoader.displayImage(news.thumbnail, holder.thumbnail, mOptions);
		holder.category.setText(news.title);
		return convertView;
	}

	/**
	 * Caches a row's child views so a recycled row skips findViewById.
	 */
	class ViewHolder {
		TextView content;
		RoundedImageView thumbnail;
		TextView createDate;
		TextView category;
		ProgressBar progressBar;
	}
}
