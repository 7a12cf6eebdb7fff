/*
 * Binds Facebook comments into list rows and handles liking from each row. getView fills text,
 * date, author, like count and an avatar loaded by ImageFetcher from the Graph picture path, then
 * wires the like button to FacebookShare.sendLikeComment. The callbacks close the fragment's
 * progress dialog and, on success, flip the comment's user_liked flag and like count on the UI
 * thread. Binding the last row asks the fragment to load the next page.
 */
package com.dorvovio.wisefans.bilbao.players.view;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Response;
import com.dorvovio.sharing.facebook.FacebookShare;
import com.dorvovio.wisefans.bilbao.R;
import com.dorvovio.wisefans.bilbao.common.WebServiceConfig;
import com.dorvovio.wisefans.bilbao.media.wkbitmap.ImageFetcher;
import com.dorvovio.wisefans.bilbao.model.vo.CommentVO;
import com.dorvovio.wisefans.bilbao.players.FBCommentFragment;
import com.dorvovio.wisefans.bilbao.util.Utils;

import java.text.ParseException;
import java.util.ArrayList;

public class FBCommentListAdapter extends BaseAdapter {
	private ArrayList<CommentVO> data;
	private FragmentActivity activity;
	/**
	 * Static, so each construction replaces it for every instance with one from the newest
	 * activity.
	 */
	private static LayoutInflater inflater = null;
	private ImageFetcher imageLoader;
	private FacebookShare fbShare;
	FBCommentFragment controller;

	public FBCommentListAdapter(FBCommentFragment controller, ArrayList<CommentVO> data, ImageFetcher loader) {
		this.controller = controller;
		this.data = data;
		this.activity = controller.getActivity();
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.imageLoader = loader;
		this.fbShare = controller.getFbShare();
	}

	public int getCount() {
		return data.size();
	}

	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		// Row ids are positions, not comment ids, so they are not stable if the list order
		// changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View vi = convertView;
		final CommentVO comment = data.get(position);

		// Recycled rows carry no holder, so every child view is looked up by id again on each
		// bind.
		if (convertView == null)
			// inflate .xml
			vi = inflater.inflate(R.layout.comment_item, null);

		if (comment != null) {

			TextView comment_text = (TextView) vi.findViewById(R.id.comment_text);
			ImageView user_image = (ImageView) vi.findViewById(R.id.user_image);
			TextView user_name = (TextView) vi.findViewById(R.id.user_name);
			TextView created_time = (TextView) vi.findViewById(R.id.comment_created_time);
			TextView like_count = (TextView) vi.findViewById(R.id.comment_like_count);
			final ImageButton btn_like = (ImageButton) vi.findViewById(R.id.btn_like_comment);

			comment_text.setText(comment.message);

			try {
				// If the date cannot be parsed the exception is only printed and the time field is
				// left as it was.
				created_time.setText(Utils.getFacebookDate(comment.created_time, true));
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
			user_name.setText(comment.from_name);
			// Appending "" turns the int into text; passing the int itself would be read as a
			// string resource id.
			like_count.setText(comment.likes_count + "");

			// The avatar path is the Graph base URL, then the author's user id, then /picture, for
			// example base + 123 + /picture.
			String photo_url = WebServiceConfig.getGraphUrl() + comment.from_userId + "/picture";
			imageLoader.loadImage(photo_url, user_image);

			// unlike_icon shows for a comment the user already liked, like_icon_fb otherwise.
			if (comment.user_liked) {
				btn_like.setImageResource(R.drawable.unlike_icon);
			} else {
				btn_like.setImageResource(R.drawable.like_icon_fb);
			}
			btn_like.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!Utils.checkNetworkAvailable(activity)) {
						Toast.makeText(activity, R.string.msg_no_network, Toast.LENGTH_LONG).show();
					} else {
						controller.showProgressDialog(activity.getString(R.string.processing_data));
						// The current user_liked goes with the request, and the comment is
						// captured final, so the callbacks update this exact object even if the
						// row is recycled meanwhile.
						fbShare.sendLikeComment(comment.user_liked, comment.id, controller,
								new FacebookShare.UserActionRequestListener() {

									@Override
									public void onNoPermission() {
										controller.closeProgressDialog();
										controller.showToastMassage(R.string.no_permission);
									}

									// The server already holds the state the tap asked for, so the
									// comment takes it locally: liked after a like, not after an
									// unlike.
									@Override
									public void onAlreadyDone() {
										controller.closeProgressDialog();
										activity.runOnUiThread(new Runnable() {

											@Override
											public void run() {
												controller.showToastMassage(R.string.already_liked_unliked);
												comment.user_liked = !comment.user_liked;
												btn_like.setImageResource(comment.user_liked ? R.drawable.unlike_icon : R.drawable.like_icon_fb);
												// Unlike the success path, likes_count is left
												// unchanged here and the fragment is notified
												// instead of this adapter.
												controller.onChangeCommentListNotify(null, false);
											}
										});
									}

									@Override
									public void onCompleted(final Response response) {
										controller.closeProgressDialog();
										// On error only a toast appears; flag, count and icon stay
										// as they were.
										if (response.getError() != null) {
											controller.showToastMassage(controller.getString(R.string.cannot_likes,
													"comment"));
										} else {
											try {
												// State changes go through runOnUiThread so the icon
												// and list refresh happen on the UI thread,
												// whichever thread delivers the response.
												activity.runOnUiThread(new Runnable() {

													@Override
													public void run() {
														// Worked case: likes_count 4 with user_liked false
														// becomes true and 5; the next successful tap brings
														// it back to false and 4.
														if (comment.user_liked) {
															comment.user_liked = false;
															controller.showToastMassage(R.string.unlike_successfully);
															btn_like.setImageResource(R.drawable.like_icon_fb);
															comment.likes_count -= 1;
														} else {
															comment.user_liked = true;
															controller.showToastMassage(R.string.like_successfully);
															btn_like.setImageResource(R.drawable.unlike_icon);
															comment.likes_count += 1;
														}
														// Redraws the list so the new count text appears,
														// since like_count is only set in getView.
														notifyDataSetChanged();
													}
												});
											} catch (Exception e) {
											}
										}
									}
								});
					}
				}
			});

			// Reaching the last item triggers loading of the next page
			if (position + 1 == getCount()) {
				// Runs on every bind of the last position, so scrolling away and back calls it
				// again.
				controller.loadNextComments();
			}
		}
		return vi;
	}
}
