/*
 * Binds a player's posts, a vector shared with PlayerDetailActivity, to list rows whose single
 * layout holds both an ad panel and a post panel, showing one and hiding the other. Ad rows load a
 * banner and open an ad screen on tap. Post rows wire a like button through FacebookShare, which
 * updates the post, saves it through DBHelper and tells the activity to refresh. They also wire a
 * comment button that asks for read permission before opening the comment screen, and a photo that
 * opens the post's link. Binding the last row may ask the activity to fetch more posts. Later data
 * arrives through setData.
 */
package com.dorvovio.wisefans.bilbao.players.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Request;
import com.facebook.Response;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.dorvovio.sharing.facebook.FacebookShare;
import com.dorvovio.wisefans.bilbao.R;
import com.dorvovio.wisefans.bilbao.model.db.DBHelper;
import com.dorvovio.wisefans.bilbao.model.vo.ConfigVO;
import com.dorvovio.wisefans.bilbao.model.vo.PlayerVO;
import com.dorvovio.wisefans.bilbao.model.vo.PostVO;
import com.dorvovio.wisefans.bilbao.players.BaseFragment;
import com.dorvovio.wisefans.bilbao.players.PlayerDetailActivity;
import com.dorvovio.wisefans.bilbao.players.ViewFBCommentActivity;
import com.dorvovio.wisefans.bilbao.sponsor.AdsPlayerActivity;
import com.dorvovio.wisefans.bilbao.sponsor.PlayerAds;
import com.dorvovio.wisefans.bilbao.sponsor.ScrollingAdsItem;
import com.dorvovio.wisefans.bilbao.util.ImageUtils;
import com.dorvovio.wisefans.bilbao.util.Utils;
import com.dorvovio.wisefans.bilbao.util.WFLog;

import java.util.Vector;

/**
 * Post Adapter for view player detail posts 
 *
 */
public class PostListAdapter extends BaseAdapter {
	
	private PlayerDetailActivity activity;
	private Vector<PostVO> data;
	private LayoutInflater inflater = null;
	private ImageLoader imageLoader = null;
	private DisplayImageOptions mOptions;
	/**
	 * Passes 0 for both placeholder arguments, while post photos use blank_images.
	 */
	private DisplayImageOptions mOptionsAds;
	private DBHelper dbHelper;
	private FacebookShare fbShare;
	private PlayerVO player;
	
	// view types of a row
	private final int TYPE_ADS = 1;
	private final int TYPE_POST = 2;
			
	public PostListAdapter(PlayerDetailActivity activity, Vector<PostVO> posts, PlayerVO player) {
		this.activity = activity;
		this.data = posts;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		dbHelper = DBHelper.getInstance();
		fbShare = this.activity.getFbShare();
		this.imageLoader = ImageLoader.getInstance();
		mOptions = ImageUtils.getDisplayImageOptions(R.drawable.blank_images, R.drawable.blank_images);
		
		this.player = player;
		mOptionsAds = ImageUtils.getDisplayImageOptions(0, 0);
	}
	
	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		// Unlike getCount, only a null vector is guarded here, not the position.
		return data == null ? null: data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	// index of the post with the same id, or the last index if none matches
	public int getPosition(PostVO post) {
		// Scans by id: with ids [a, b, c] and a post whose id is d, the loop ends at 3 and 2 is
		// returned; an empty list returns -1.
		int size = 0;
		for (size=0 ; size < data.size(); size++) {
			if (post.id.equals(data.get(size).id))
				return size;
		}
		return size - 1;
	}
	
	// Builds the row view for a post or an ad, loading more posts at the end of the list
	public View getView(int position, View view, ViewGroup parent) {
		final PostVO post = data.get(position);
		final ViewHolder holder;
		// A null entry gets its layout but no holder, no binding and no load-more check.
		if (post == null) {
			if (view == null) {
				if (Utils.isTablet(activity)) {
					view = inflater.inflate(R.layout.player_posts_item_600, null);
				} else {
					view = inflater.inflate(R.layout.player_posts_item, null);
				}
			}
		} else {
			if (view == null) {
				if (Utils.isTablet(activity)) {
					view = inflater.inflate(R.layout.player_posts_item_600, null);
				} else {
					view = inflater.inflate(R.layout.player_posts_item, null);
				}
				
				holder = new ViewHolder();

				// Ads item
				holder.layoutAds = (PlayerAds) view.findViewById(R.id.layout_ads);

				// Post item
				holder.layoutPost = (RelativeLayout) view.findViewById(R.id.layout_post);
				holder.message_text = (TextView) view.findViewById(R.id.message_text);
				holder.icon_image = (ImageView) view.findViewById(R.id.message_icon);
				holder.like_count = (TextView) view.findViewById(R.id.message_like_count);
				holder.comment_count = (TextView) view.findViewById(R.id.message_comment_count);				
				holder.iconLike = (ImageView) view.findViewById(R.id.icon_like);
				holder.btnLike = (RelativeLayout) view.findViewById(R.id.btn_like);
				holder.btnComment = (RelativeLayout) view.findViewById(R.id.imv_fb_comment);
				holder.tvDateTime = (TextView) view.findViewById(R.id.tv_date_time);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			if (post.getAds() != null) {
				showViewType(holder, TYPE_ADS);
				
				// The banner view is looked up inside the ad panel on each bind rather than kept
				// in the holder.
				final ImageView imgv = (ImageView) holder.layoutAds.findViewById(R.id.imv_ads);
				imageLoader.displayImage(post.getAds().getImage720(), imgv, mOptionsAds, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						// The banner stays hidden until loading completes, so a failed or
						// cancelled load leaves the ad panel showing no image.
						if (imgv != null)
							imgv.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						if (imgv != null)
							imgv.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {}
				});

				imgv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ScrollingAdsItem ads = post.getAds();
						// The ad is marked with type 1 and handed to the ad screen as an extra
						// under key_ads_player_item.
						ads.setType(1);
						Intent intent = new Intent(activity, AdsPlayerActivity.class);
						intent.putExtra("key_ads_player_item", ads);
						activity.startActivity(intent);
					}
				});
			} else {
				showViewType(holder, TYPE_POST);
				
				if (ConfigVO.isShowPostDateTime()) {
					holder.tvDateTime.setText(Utils.getDateTime(activity, post.created_time, false));
					holder.tvDateTime.setVisibility(View.VISIBLE);
				} else {
					holder.tvDateTime.setVisibility(View.GONE);
				}
				
				// Listeners are replaced on every bind so a recycled row acts on its current post.
				// Only type-0 posts react, and only with a network connection, after the
				// read-permission request calls back.
				holder.btnComment.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (post.post_type == 0) {
							if (Utils.checkNetworkAvailable(activity)) {
								fbShare.requestReadPermission(new Request.Callback() {
									@Override
									public void onCompleted(Response response) {
										showComments(post);
									}
								});
							} else {
								activity.showToastMassage(R.string.msg_no_network);
							}
						}
					}
				});
				
				if (post.FB_liked == 1) {
					holder.iconLike.setImageResource(R.drawable.ic_content_unliked);
				} else {
					holder.iconLike.setImageResource(R.drawable.ic_content_liked);
				}
				// Copied to a final local so the async callbacks below can change the icon.
				final ImageView iconLike = holder.iconLike;
				holder.btnLike.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!Utils.checkNetworkAvailable(activity)) {
							Toast.makeText(activity, R.string.msg_no_network, Toast.LENGTH_LONG).show();
						} else {
							// The progress dialog is closed in each of the three callbacks before
							// any UI work is posted.
							activity.showProgressDialog(activity.getString(R.string.processing_data));
							fbShare.sendLikePost(post.FB_liked, post.id, activity, new FacebookShare.UserActionRequestListener() {
								@Override
								public void onCompleted(Response response) {
									activity.closeProgressDialog();
									if (response.getError() != null) {
										activity.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												activity.showToastMassage(activity.getString(R.string.cannot_likes, "post"));
											}
										});
									} else {
										activity.runOnUiThread(new Runnable() {
											public void run() {
												// Branches on the state before the tap. A like turns
												// count 4 into 5 and the flag into 1. An unlike
												// lowers the count but never below 0. Both save the
												// post and ask the activity to refresh the list.
												if (post.FB_liked == 0) {
													activity.showToastMassage(R.string.like_successfully);
													iconLike.setImageResource(R.drawable.ic_content_unliked);
													post.FB_like_count++;
													post.FB_liked = 1;
													dbHelper.getPostTable().updatePost(post);
													activity.onChangePostListNotify(false, true);
												} else {
													activity.showToastMassage(R.string.unlike_successfully);
													iconLike.setImageResource(R.drawable.ic_content_liked);
													if (post.FB_like_count > 0) {
														post.FB_like_count--;
													}
													post.FB_liked = 0;
													dbHelper.getPostTable().updatePost(post);
													activity.onChangePostListNotify(false, true);
												}
											}
										});
									}
								}

								@Override
								public void onAlreadyDone() {
									activity.closeProgressDialog();
									activity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											// The server already holds the state the tap asked
											// for: liked after a like, not liked after an unlike.
											activity.showToastMassage(R.string.already_liked_unliked);
											// Only the flag and icon change here; the like count
											// is left as it was.
											post.FB_liked = post.FB_liked == 0 ? 1 : 0;
											iconLike.setImageResource(post.FB_liked == 1 ? R.drawable.ic_content_unliked : R.drawable.ic_content_liked);
											dbHelper.getPostTable().updatePost(post);
											activity.onChangePostListNotify(false, true);
										}
									});
								}

								@Override
								public void onNoPermission() {
									activity.closeProgressDialog();
									activity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											activity.showToastMassage(R.string.no_permission);
										}
									});
								}
							});
						}
					}
				});

				holder.message_text.setText(post.message);
				// Looked up on every bind and hidden by default, so a recycled row never keeps the
				// previous post's photo.
				final ImageView photoviewer = (ImageView) view.findViewById(R.id.fb_photo);
				photoviewer.setVisibility(View.GONE);
				// post_type 0 is Facebook, otherwise Twitter
				if (post.post_type == 0){
					holder.icon_image.setBackgroundResource(R.drawable.ic_playerdetail_fb);
					holder.like_count.setText(post.FB_like_count+"");

					// Everything is shown again first, because a recycled row may have had these
					// hidden by a status or event post.
					holder.like_count.setVisibility(View.VISIBLE);
					holder.iconLike.setVisibility(View.VISIBLE);
					holder.btnLike.setVisibility(View.VISIBLE);
					holder.btnComment.setVisibility(View.VISIBLE);
					holder.comment_count.setText(post.FB_comment_count+"");
					holder.comment_count.setVisibility(View.VISIBLE);
					
					if (post.picture != null && post.picture.length() > 0) {
						photoviewer.setVisibility(View.VISIBLE);
						imageLoader.displayImage(post.picture, photoviewer, mOptions);
						photoviewer.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// A photo without a link opens nothing.
								if (post.link != null && post.link.length() > 0) {
									showFullLink(post.link);
								}
							}
						});
					}
					
					// Status posts and links to Facebook event pages show neither the like nor the
					// comment controls.
					if("status".equals(post.message_type) 
							|| ("link".equals(post.message_type) && post.link != null && post.link.startsWith("https://www.facebook.com/events"))){
						setViewTypeLikeAndComment(holder, false, false);
					}
					
				} else {
					holder.icon_image.setBackgroundResource(R.drawable.ic_playerdetail_tw);
					holder.like_count.setVisibility(View.GONE);
					
					holder.comment_count.setVisibility(View.GONE);
					holder.btnLike.setVisibility(View.GONE);
					holder.btnComment.setVisibility(View.GONE);
				}
			}
			// On the last row, more is requested only if fewer rows than the configured maximum
			// are shown, the Facebook-post count is a multiple of the download page size, no load
			// is running, and the activity allows more. With a page size of 25, 50 posts trigger a
			// load but 47 do not; 0 posts also pass the modulo test.
			if (position ==  getCount() - 1) {
				if (getCount() < ConfigVO.getMaxPostShow()) {
					if (getCountFbPost() % (ConfigVO.getMaxPostDownload()) == 0 && !activity.isLoadingFromServer) {
						if (activity.canLoadMorePostFB) {
							WFLog.getInstance().logD("Load More post " + position);
							activity.loadMorePost();
						}
					}
				}
			}
		}
		return view;
	}

	/**
	 * Counts only non-null posts of type 0, so ad rows and other types do not affect the page-size
	 * test.
	 */
	private int getCountFbPost() {
		int count = 0;
		for (PostVO post : data) {
			if (post != null && post.post_type == 0)
				count ++;
		}
		return count;
	}
	// display view type
	private void showViewType(ViewHolder holder, int type) {
		// Any other type value leaves both panels as they were.
		switch (type) {
		case TYPE_ADS:
			holder.layoutAds.setVisibility(View.VISIBLE);
			holder.layoutPost.setVisibility(View.GONE);
			break;
		case TYPE_POST:
			holder.layoutAds.setVisibility(View.GONE);
			holder.layoutPost.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	/**
	 * The two flags are independent: likes cover the button, icon and count, and comments cover
	 * the button and count.
	 */
	private void setViewTypeLikeAndComment(ViewHolder holder, boolean isShowLike, boolean isShowComment) {
		if (isShowLike) {
			holder.btnLike.setVisibility(View.VISIBLE);
			holder.iconLike.setVisibility(View.VISIBLE);
			holder.like_count.setVisibility(View.VISIBLE);
		} else {
			holder.btnLike.setVisibility(View.GONE);
			holder.iconLike.setVisibility(View.GONE);
			holder.like_count.setVisibility(View.GONE);
		}
		if (isShowComment) {
			holder.btnComment.setVisibility(View.VISIBLE);		
			holder.comment_count.setVisibility(View.VISIBLE);
		} else {
			holder.btnComment.setVisibility(View.GONE);		
			holder.comment_count.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Swaps the vector reference. Rows are only redrawn once the adapter is notified of the
	 * change.
	 */
	public void setData(Vector<PostVO> data) {
		this.data = data;
	}
	
	private void showFullLink(String url) {
		// Sends a message with what set to 1 through the handler shared in BaseFragment, then
		// opens the URL with ACTION_VIEW.
		Message msgObj = BaseFragment.handler.obtainMessage();
		msgObj.what = 1;
		BaseFragment.handler.sendMessage(msgObj);
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		activity.startActivity(intent);
	}
	
	/**
	 * Opens the comment screen with request code REQUEST_FB_COMMENT, then records the current list position.
	 */
	private void showComments(PostVO post) {
		// Passes the post id, its like count and the id of the activity's current player. The
		// position is recorded after the screen is started.
		if (post != null) {
			
			Intent intent = new Intent(activity, ViewFBCommentActivity.class);
			intent.putExtra("FEED_ID", post.id);
			intent.putExtra("LIKE_COUNT", post.FB_like_count);
			intent.putExtra("PLAYER_ID", activity.getCurrentPlayer().id);
			activity.startActivityForResult(intent, PlayerDetailActivity.REQUEST_FB_COMMENT);
			activity.setCurrentPosition();
		}
	}
	
	/**
	 * One set of views per row, stored as the row's tag so that recycled rows skip the
	 * findViewById calls.
	 */
	static class ViewHolder {
		TextView message_text;
		TextView like_count;
		TextView comment_count;
		TextView tvDateTime;
		ImageView icon_image;
		ImageView iconLike;
		
		RelativeLayout btnComment;
		RelativeLayout btnLike;
		
		// layout for ads
		PlayerAds layoutAds;

		// layout for post item
		RelativeLayout layoutPost;
	}
}
