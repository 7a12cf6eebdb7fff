/*
 * Shows players as grid cells with photo, name and a selected mark, and lets a tap toggle a
 * player's favorite flag. Cells are recycled through a ViewHolder stored as the view's tag. A tap
 * flips is_favorite on the shared PlayerVO, updates the mark at once and reports the player to the
 * FavoriteListener.
 */
package com.dorvovio.wisefans.bilbao.players.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.dorvovio.wisefans.bilbao.R;
import com.dorvovio.wisefans.bilbao.model.vo.PlayerVO;
import com.dorvovio.wisefans.bilbao.players.FavoriteListener;
import com.dorvovio.wisefans.bilbao.util.ImageUtils;

import java.util.ArrayList;

public class FavoriteAdapter extends ArrayAdapter<PlayerVO> {
	private final Activity activity;
	/**
	 * getView reads rows from this field, while the row count comes from the list given to the
	 * ArrayAdapter constructor, so both must have the same size.
	 */
	private ArrayList<PlayerVO> values;
	protected ImageLoader imageLoader;
	private FavoriteListener listener;

	public FavoriteAdapter(Activity activity, ArrayList<PlayerVO> values, FavoriteListener listener) {
		super(activity, R.layout.player_favorite_list_item, values);
		this.activity = activity;
		this.values = values;
		this.listener = listener;
		imageLoader = ImageLoader.getInstance();
	}

	/**
	 * Only swaps the field and redraws; a list other than the one passed to the constructor must
	 * keep that list's size.
	 */
	public void refill(ArrayList<PlayerVO> values) {
		this.values = values;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.player_favorite_list_item, parent, false);
			viewholder = new ViewHolder();
			viewholder.image = (ImageView) convertView.findViewById(R.id.img_player);
			viewholder.name = (TextView) convertView.findViewById(R.id.player_name);
			viewholder.selected = (ImageView) convertView.findViewById(R.id.selected);

			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}

		final PlayerVO player = values.get(position);
		viewholder.name.setText(player.popular_name);

		// A final copy so the anonymous listeners below can reach the holder.
		final ViewHolder holder = viewholder;
		imageLoader.displayImage(player.image, viewholder.image,
				ImageUtils.getDisplayImageOptions(R.drawable.bg_bio_default, R.drawable.bg_bio_default),
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						// Fall back to the bundled player image
						imageLoader.displayImage("assets://player_images/" + player.id + ".jpg", holder.image,
								ImageUtils.getDisplayImageOptions(R.drawable.bg_bio_default, R.drawable.bg_bio_default));
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});

		// Set on every bind, since a recycled cell may still show the mark of another player.
		if (player.is_favorite == 1) {
			viewholder.selected.setVisibility(View.VISIBLE);
		} else {
			viewholder.selected.setVisibility(View.GONE);
		}

		// A new listener is set on each bind so a recycled cell toggles the player it now shows,
		// not the one it was first made for.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Example: a player at 0 becomes 1 and the mark shows; a second tap returns it to
				// 0 and hides it, and each tap calls onChange once.
				if (player.is_favorite == 1) {
					player.is_favorite = 0;
					holder.selected.setVisibility(View.GONE);
				} else {
					player.is_favorite = 1;
					holder.selected.setVisibility(View.VISIBLE);
				}
				listener.onChange(player);
			}
		});
		return convertView;
	}

	class ViewHolder {
		ImageView image;
		TextView name;
		ImageView selected;
	}
}
