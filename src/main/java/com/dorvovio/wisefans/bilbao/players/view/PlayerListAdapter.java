/*
 * Feeds a list of players from a vector shared with the caller, building one row per entry with a
 * tablet or phone layout and caching the looked-up child views in a holder kept as the row's tag.
 * A null entry gives a hidden row that carries no holder. getView then has to rebuild any recycled
 * row whose tag is empty. A player's avatar is read first from a bundled asset named by player id.
 * The remote image is then loaded on top with options that depend on whether that asset was found.
 */
package com.dorvovio.wisefans.bilbao.players.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorvovio.wisefans.bilbao.R;
import com.dorvovio.wisefans.bilbao.model.vo.PlayerVO;
import com.dorvovio.wisefans.bilbao.players.PlayersFragment;
import com.dorvovio.wisefans.bilbao.sponsor.PlayerAds;
import com.dorvovio.wisefans.bilbao.util.Utils;
import com.dorvovio.wisefans.bilbao.util.WFLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public class PlayerListAdapter extends BaseAdapter{
	
	private PlayersFragment mFragment ;
	private Activity activity;
	private LayoutInflater inflater = null;
	/**
	 * Held by reference, so changes the caller makes to the vector show up on the next redraw;
	 * null counts as an empty list.
	 */
	private Vector<PlayerVO> data;
    private ImageLoader mImageLoader;
    /**
     * Holds whichever of the two option sets was picked for the row being bound; it is overwritten
     * on every bind.
     */
    private DisplayImageOptions mOptions;
	private AssetManager assetManager = null;
	/**
	 * Shows the social_default placeholder and clears the view before loading, so a recycled row
	 * never flashes another player's picture; images are cached on disk only and decoded as
	 * RGB_565, at two bytes per pixel.
	 */
	private DisplayImageOptions mOptionsResetView;
	/**
	 * Same caching and decoding, but the view is not cleared, so a bitmap already set from the
	 * assets stays visible while the remote image loads.
	 */
	private DisplayImageOptions mOptionsNoResetView;
    
	public PlayerListAdapter(PlayersFragment mFragment, Vector<PlayerVO> data){
		this.mFragment = mFragment;
		this.activity = mFragment.getActivity();
		this.data = data;
		this.assetManager = activity.getAssets();
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mOptionsResetView = new DisplayImageOptions.Builder()
		.cacheInMemory(false).cacheOnDisc(true).showImageOnLoading(R.drawable.social_default).resetViewBeforeLoading(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		
		mOptionsNoResetView = new DisplayImageOptions.Builder()
		.cacheInMemory(false).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		
		mImageLoader = ImageLoader.getInstance();
	}	
	
	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for an empty list rather than indexing into it.
		return data == null || data.size() == 0 ? null : data.get(position);
	}
	public PlayerVO getPlayerItem(int pos){
		// Bounds-checked lookup, e.g. pos 5 in a list of 5 players gives null.
		return (pos < 0 || pos >= data.size() ) ? null: data.get(pos);
	}
	@Override
	public long getItemId(int position) {
		// The id is the position, so ids shift whenever entries are inserted or removed.
		return position;
	}

	// Builds the row view for a player; a null entry yields a hidden row
	public View getView(int position, View view, ViewGroup parent) {
		PlayerVO player = data.get(position);
		if (player == null){
			if (view == null){ 
				if (Utils.isTablet(activity)) {
					view =  inflater.inflate(R.layout.player_list_item_600, null);						
				} else {
					view =  inflater.inflate(R.layout.player_list_item, null);
				}
			}
			// This row gets no tag. If it is later recycled for a real player, the tag check below
			// rebuilds it.
			view.setVisibility(View.GONE);
		}else{
			ViewHolder holder;
			// A row built for a null entry has no holder, so it is built anew.
			if (view == null || view.getTag() == null){ 
				if (Utils.isTablet(activity)) {
					view =  inflater.inflate(R.layout.player_list_item_600, null);						
				} else {
					view =  inflater.inflate(R.layout.player_list_item, null);
				}
				holder = new ViewHolder();
				holder.name = (TextView) view.findViewById(R.id.player_name);
				holder.updated_time = (TextView) view.findViewById(R.id.player_updated_time);
				holder.thumb_image = (ImageView) view.findViewById(R.id.player_image);
				holder.latest_post = (TextView) view.findViewById(R.id.player_latest_post);
				holder.post_count = (TextView) view.findViewById(R.id.player_post_count);
				holder.comment_count = (TextView) view.findViewById(R.id.number_comment);
				holder.imvFavoriteStatus = (ImageView) view.findViewById(R.id.favorite_status);
				holder.iconSocial = (ImageView) view.findViewById(R.id.ic_social);	
				holder.layoutPlayerItem = (RelativeLayout) view.findViewById(R.id.player_list_item);
				holder.layoutAds = (PlayerAds) view.findViewById(R.id.layout_ads);
				holder.rl_comment = (RelativeLayout) view.findViewById(R.id.rl_comment);
				view.setTag(holder);
			}else{
				holder = (ViewHolder)view.getTag();
			}
			// Called on every bind because a recycled row may come from a layout state where the
			// ad area was visible.
			showViewType(holder);
			
			try {
				// For bundled images only the asset is tried and the loader is skipped. The asset
				// path is built from the player id, not from player.image.
				if (player.image != null && player.image.startsWith("player_images/")) {
					showAvatarCache(player, holder.thumb_image);
				} else {
					// With the asset found, the no-reset options keep it on screen until the
					// remote image replaces it. Without it, the view is cleared to the placeholder
					// first.
					if (showAvatarCache(player, holder.thumb_image)) {
						mOptions = mOptionsNoResetView;
					} else {
						mOptions = mOptionsResetView;
					}
					mImageLoader.displayImage(player.image, holder.thumb_image, mOptions);
				}
			} catch (OutOfMemoryError e) {
				WFLog.getInstance().logE("PlayerListAdapter", "OutOfMemoryError " + e.toString());
			}

			holder.latest_post.setText(player.latest_post);
			holder.updated_time.setText(Utils.getDateTime(activity, player.latest_post_time,false));
			
			// A blank popular name falls back to the real name, e.g. "  " trims to length 0 and
			// name is shown.
			if(player.popular_name != null && player.popular_name.trim().length() > 0){
				holder.name.setText(player.popular_name);
			}else{
				holder.name.setText(player.name);
			}
			// The unread badge appears only for a positive count, e.g. 3 shows "3"; zero or
			// negative hides it.
			if (player.uread_count > 0){
				holder.post_count.setVisibility(View.VISIBLE);				
				holder.post_count.setText(player.uread_count+"");
			}else{
				holder.post_count.setVisibility(View.GONE);	
			}
			if(player.number_comment_lastest > 0){
				holder.comment_count.setText(Integer.toString(player.number_comment_lastest));
				holder.rl_comment.setVisibility(View.VISIBLE);
			}else{
				holder.rl_comment.setVisibility(View.GONE);
			}
			if (player.is_favorite == 1) {
				holder.imvFavoriteStatus.setVisibility(View.VISIBLE);				
			}else
				holder.imvFavoriteStatus.setVisibility(View.GONE);
			
			//type == 0: is Facebook in social
			if (player.latest_post_type == 0) { 
				holder.iconSocial.setBackgroundResource(R.drawable.social_fbicon);		
			} else if(player.latest_post_type == 1) { //1 is Twitter in social			 
				holder.iconSocial.setBackgroundResource(R.drawable.social_twicon);
			} else {
				// Any other post type clears the icon by passing resource 0.
				holder.iconSocial.setBackgroundResource(0);
			}	
		}
		return view;
	}		
	/**
	 * Returns true once the asset for this player id opens and is decoded into the view. A missing
	 * asset throws IOException, leaves the view untouched and returns false.
	 */
	private boolean showAvatarCache(PlayerVO player, ImageView imv) {
		boolean loaded = false;
		// read player avatar from the bundled assets
		try {
			InputStream is = assetManager.open("player_images/" + player.id + ".jpg");
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			imv.setImageBitmap(bitmap);
			is.close();
			loaded = true;
		} catch (IOException ex) {
			// ignore else here
		}
		return loaded;
	}
	
	// display viewtype
	private void showViewType(ViewHolder holder) {
		// Keeps the ad area hidden and the player content shown in every bound row.
		holder.layoutAds.setVisibility(View.GONE);
		holder.layoutPlayerItem.setVisibility(View.VISIBLE);
	}
	
	private class ViewHolder {
		TextView name;
		TextView latest_post;
		TextView updated_time;
		ImageView thumb_image;
		ImageView imvFavoriteStatus;
		TextView post_count;
		TextView comment_count;
		RelativeLayout rl_comment;
		ImageView iconSocial;
		RelativeLayout layoutPlayerItem;
		PlayerAds layoutAds;
	}

}
