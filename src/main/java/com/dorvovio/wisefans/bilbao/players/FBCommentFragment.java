/*
 * Shows the Facebook comments of one post and lets the user add a comment. The post and player ids
 * and the like count travel in the arguments bundle. onCreate copies them into fields,
 * onCreateView loads the post from the database, and onResume asks FBCommentProxy for the
 * comments. The proxy answers through onCommentsLoaded, onChangeCommentListNotify and
 * onGetCommentsError, each of which rebuilds or refreshes the adapter and toggles the empty label.
 * The send button goes through FacebookShare, whose UI helper gets each lifecycle call forwarded
 * from this fragment.
 */
package com.dorvovio.wisefans.bilbao.players;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.Response;
import com.facebook.model.GraphObject;
import com.dorvovio.sharing.facebook.FacebookSessionStore;
import com.dorvovio.sharing.facebook.FacebookShare;
import com.dorvovio.wisefans.bilbao.R;
import com.dorvovio.wisefans.bilbao.app.HomeActivity;
import com.dorvovio.wisefans.bilbao.media.util.ImageUntils;
import com.dorvovio.wisefans.bilbao.media.wkbitmap.ImageCache;
import com.dorvovio.wisefans.bilbao.media.wkbitmap.ImageFetcher;
import com.dorvovio.wisefans.bilbao.model.FBCommentProxy;
import com.dorvovio.wisefans.bilbao.model.db.DBHelper;
import com.dorvovio.wisefans.bilbao.model.vo.CommentVO;
import com.dorvovio.wisefans.bilbao.model.vo.PostVO;
import com.dorvovio.wisefans.bilbao.players.view.FBCommentListAdapter;
import com.dorvovio.wisefans.bilbao.util.Utils;
import com.dorvovio.wisefans.bilbao.util.WFLog;
import com.dorvovio.wisefans.bilbao.view.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FBCommentFragment extends BaseFragment implements FBCommentProxy.LoadFBCommentListener {

	private PullToRefreshListView comment_listview;
	private TextView txt_no_comment;
	private EditText input_comment_text;
	public static final String FEED_ID = "FEED_ID";
	public static final String LIKE_COUNT = "LIKE_COUNT";
	private ImageFetcher cmtImageLoader;
	private Button btn_comment;
	private RelativeLayout load_more_footer = null;
	private FBCommentProxy commentProxy;
	private FBCommentListAdapter comment_list_adapter;
	private FragmentActivity mActivity;
	private FacebookShare fbShare;
	/**
	 * Holds the id Facebook returned for the last comment sent; it is reset to "" when that id
	 * cannot be read from the response.
	 */
	private String commentId = "";
	String playerId;
	String postId;
	int likeCount;
	/**
	 * Makes initData run only on the first onCreateView, so the proxy and image fetcher survive
	 * when the view is recreated.
	 */
	private boolean mFirstTime = true;
	/**
	 * Set from the database in onCreateView and replaced by the post handed to onCommentsLoaded;
	 * pull-refresh and sending both read it.
	 */
	private PostVO currentPost;

	/**
	 * Stores the values under the keys "postId", "playerId" and "likeCount", the same keys
	 * onCreate reads back.
	 */
	public static FBCommentFragment getIntance(String post_id, String playerid, int likeCount) {

		FBCommentFragment fg = new FBCommentFragment();
		Bundle bundle = new Bundle();
		bundle.putString("postId", post_id);
		bundle.putString("playerId", playerid);
		bundle.putInt("likeCount", likeCount);
		fg.setArguments(bundle);
		return fg;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments the ids stay null and the like count is 0, so the title falls back to
		// the no-likes string.
		String postId = getArguments() != null ? getArguments().getString("postId") : null;
		String playerId = getArguments() != null ? getArguments().getString("playerId") : null;
		int likeCount = getArguments() != null ? getArguments().getInt("likeCount") : 0;

		mActivity = getActivity();
		setParams(postId, playerId, likeCount);

		// An analytics event of type "Social Comment" is logged on every onCreate.
		Map<String, String> articleParams = new HashMap<String, String>();
		articleParams.put("type", "Social Comment");
		logEventFlurryAgent("Notification Opened", articleParams);
	}

	private void initData() {
		// The fragment is passed as both constructor arguments; as a LoadFBCommentListener it
		// receives the proxy's callbacks.
		commentProxy = new FBCommentProxy(this, this);
		final ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(ImageUntils.getMediaLocationFolder());
		// Gives the in-memory part of the thumbnail cache a 0.25 fraction, as the cache params
		// define it.
		cacheParams.setMemCacheSizePercent(0.25f);

		cmtImageLoader = new ImageFetcher(mActivity, ImageUntils.THUMBNAIL_SIZE_HEIGHT);
		// Placeholder avatar shown until a commenter's thumbnail has loaded.
		cmtImageLoader.setLoadingImage(R.drawable.fb_no_avatar_square);
		cmtImageLoader.addImageCache(mActivity.getSupportFragmentManager(), cacheParams);

	}

	public void setParams(String postId, String playerId, int likeCount) {
		this.postId = postId;
		this.playerId = playerId;
		this.likeCount = likeCount;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		fbShare = new FacebookShare(this);
		fbShare.getUiHelper().onCreate(savedInstanceState);

		// Uses the ids set in onCreate, so the arguments must already have been read.
		currentPost = DBHelper.getInstance().getPostTable().getPostById(playerId, postId);

		// Falls back to the host activity, cast to HomeActivity, when onCreate left mActivity
		// null.
		if (mActivity == null) {
			mActivity = (HomeActivity) getActivity();
		}
		if (mFirstTime) {
			initData();
			mFirstTime = false;
		}
		View view = inflater.inflate(R.layout.comment_list, container, false);
		this.comment_listview = (PullToRefreshListView) view.findViewById(R.id.comment_list);
		this.txt_no_comment = (TextView) view.findViewById(R.id.txt_no_comments);
		this.input_comment_text = (EditText) view.findViewById(R.id.input_comment_text);
		this.load_more_footer = (RelativeLayout) view.findViewById(R.id.load_more_footer);
		this.btn_comment = (Button) view.findViewById(R.id.btn_send_comment);

		Button btnBack = (Button) view.findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mActivity.finish();

			}
		});

		TextView title = (TextView) view.findViewById(R.id.txt_main_title);
		// With likeCount 3 the title is people_like_this formatted with 3; with 0 or less it is
		// no_people_like_this.
		String titleLable = likeCount > 0 ? getString(R.string.people_like_this, likeCount) : getString(R.string.no_people_like_this);
		title.setText(titleLable);

		return view;
	}

	@Override
	public void onResume() {
		// Every resume reloads the comments from the first offset, with a progress dialog, before
		// super.onResume runs.
		loadCommentsByOffset(currentPost);
		super.onResume();
		// fbShare exists only once onCreateView has run, hence the null checks in each lifecycle
		// forward.
		if (fbShare != null) {
			fbShare.getUiHelper().onResume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (fbShare != null) {
			fbShare.getUiHelper().onPause();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (fbShare != null) {
			fbShare.getUiHelper().onActivityResult(requestCode, resultCode, data);
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (fbShare != null) {
			fbShare.getUiHelper().onSaveInstanceState(outState);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (fbShare != null) {
			fbShare.getUiHelper().onDestroy();
		}
	}

	public FacebookShare getFbShare() {
		return fbShare;
	}

	@Override
	public void onStop() {
		// The comment thumbnails' cache is cleared on every stop.
		if (cmtImageLoader != null) {
			cmtImageLoader.clearCache();
		}
		super.onStop();
	}

	@Override
	public void onChangeCommentListNotify(final ArrayList<CommentVO> updateList, final boolean isPullRefresh) {
		if (!isStop) {
			closeProgressDialog();
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (updateList != null) {
						comment_list_adapter = new FBCommentListAdapter(FBCommentFragment.this, updateList, cmtImageLoader);
						comment_listview.setAdapter(comment_list_adapter);
						comment_list_adapter.notifyDataSetChanged();
					}
					if (comment_list_adapter != null) {
						if (comment_list_adapter.getCount() > 0) {
							txt_no_comment.setVisibility(View.GONE);
						} else {
							txt_no_comment.setVisibility(View.VISIBLE);
						}
					} else {
						txt_no_comment.setVisibility(View.VISIBLE);
					}
					load_more_footer.setVisibility(View.GONE);
					if (comment_listview != null && isPullRefresh) {
						comment_listview.onRefreshComplete();
					}
				}
			});

		}
	}

	@Override
	public void updateCurrentPost() {
	}

	/**
	 * Scrolls to a row only if it is below the adapter count; for example, position 5 with 5 rows
	 * is ignored.
	 */
	public void onSetFocusCommentItem(int position) {
		if (comment_listview != null && comment_list_adapter != null) {
			if (position < comment_list_adapter.getCount()) {
				comment_listview.setSelection(position);
			}
		}
	}

	@Override
	public void onCommentsLoaded(PostVO post, ArrayList<CommentVO> commentList) {
		// The post is taken even when stopped, so a later refresh or send uses it.
		currentPost = post;
		if (!isStop) {
			closeProgressDialog();
			load_more_footer.setVisibility(View.GONE);
			if (commentList != null && comment_listview != null) {
				if (commentList.size() > 0) {
					this.txt_no_comment.setVisibility(View.GONE);
				} else {
					this.txt_no_comment.setVisibility(View.VISIBLE);
				}
				comment_list_adapter = new FBCommentListAdapter(this, commentList, cmtImageLoader);
				comment_listview.setAdapter(comment_list_adapter);
				// If the proxy is still busy, the indicator is ended at once instead of starting a
				// second request; otherwise a pull request is sent and its result comes back
				// through onChangeCommentListNotify or onGetCommentsError.
				comment_listview.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						if (commentProxy.isProcessing()) {
							comment_listview.onRefreshComplete();
						} else {
							commentProxy.getCommentsByOffset(currentPost, true);
						}

					}
				});
			} else {
				txt_no_comment.setVisibility(View.VISIBLE);
			}
			// The send listener is attached only here, after a load result arrives while the
			// fragment is running; until then the button has no handler from this class.
			btn_comment.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Only an exactly empty field is refused; text made only of spaces is sent.
					if (input_comment_text.getText().toString().equals("")) {
						mActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showToastMassage(R.string.comment_empty_input);
							}
						});
					} else if (!Utils.checkNetworkAvailable(mActivity)) {// Check wifi and 3G
						mActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showToastMassage(R.string.msg_no_network);
							}
						});
					} else {
						showProgressDialog(mActivity.getString(R.string.processing_data));
						// Kept now because the field is cleared right after sendPostComment
						// returns, before the response can be handled.
						final String inputCommentText = input_comment_text.getText().toString();
						fbShare.sendPostComment(currentPost.id, FBCommentFragment.this, input_comment_text.getText().toString(), new FacebookShare.UserActionRequestListener() {
							@Override
							public void onCompleted(Response response) {
								closeProgressDialog();
								WFLog.getInstance().logD("sendPostComment ", "onCompleted " + response);
								if (response.getError() == null) {
									try {
										GraphObject result = response.getGraphObject();
										// Reads the new comment's "id" from the response; any
										// failure here leaves commentId "" and returns with no
										// toast and no count change.
										commentId = result.asMap().get("id").toString();
									} catch (Exception e) {
										commentId = "";
										WFLog.getInstance().logE(e.toString());
										return;
									}
									WFLog.getInstance().logD(response.toString());
									mActivity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											showToastMassage(R.string.comment_successful);
											// Bumps the post's comment count, pushes the post to
											// the parent list through
											// PlayerDetailActivity.postProxy, and adds the new
											// comment locally with the session user's name, so it
											// appears without a reload.
											currentPost.FB_comment_count++;
											PlayerDetailActivity.postProxy.updateOnePostToParent(currentPost);
											CommentVO inputComment = new CommentVO();
											inputComment.id = commentId;
											inputComment.message = inputCommentText;
											inputComment.from_name = FacebookSessionStore.getUsername(mActivity);
											commentProxy.addUserComment(inputComment);
										}
									});

								} else {
									// Error code 210 gets the same no_permission toast as
									// onNoPermission; every other error shows comment_error.
									if (response.getError().getErrorCode() == 210) {
										mActivity.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												showToastMassage(R.string.no_permission);
											}
										});
									} else {
										mActivity.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												showToastMassage(R.string.comment_error);
											}
										});

									}
								}
							}

							@Override
							public void onNoPermission() {
								closeProgressDialog();
								mActivity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										showToastMassage(R.string.no_permission);
									}
								});
							}

							@Override
							public void onAlreadyDone() {

							}
						});
						// The field is cleared and the keyboard hidden whatever the send outcome.
						input_comment_text.setText("");
						// Hides the soft keyboard from the comment field's window.
						InputMethodManager inputManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);// hide
						inputManager.hideSoftInputFromWindow(input_comment_text.getWindowToken(), 0);
					}
				}
			});
		}
	}

	@Override
	public void onGetCommentsError(String result, boolean isPullRefresh) {
		if (!isStop) {
			closeProgressDialog();
			load_more_footer.setVisibility(View.GONE);
			if (result != null) {
				showToastMassage(result);
			}
			if (comment_list_adapter != null) {
				comment_list_adapter.notifyDataSetChanged();
				if (comment_list_adapter.getCount() > 0) {
					this.txt_no_comment.setVisibility(View.GONE);
				} else {
					this.txt_no_comment.setVisibility(View.VISIBLE);
				}
			} else {
				txt_no_comment.setVisibility(View.VISIBLE);
			}
			if (comment_listview != null && isPullRefresh) {
				comment_listview.onRefreshComplete();
			}
		}
	}

	public void loadNextComments() {
		try {
			// Loads the next page only when the proxy is idle, the last item is visible and the
			// shared nextToken is non-empty; with 20 rows, a last visible position of 19 passes.
			// An exception, such as one raised before any adapter exists, is caught and printed,
			// and nothing is loaded.
			if (!commentProxy.isProcessing() && comment_listview.getLastVisiblePosition() >= comment_list_adapter.getCount() - 1
					&& !TextUtils.isEmpty(FBCommentProxy.nextToken)) {
				load_more_footer.setVisibility(View.VISIBLE);
				commentProxy.startGetNextComments();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void loadCommentsByOffset(PostVO post) {
		// A null post or one with an empty id is skipped with no dialog; otherwise this is a
		// first-page load, not a pull refresh.
		if (post != null && !post.id.equals("")) {
			showProgressDialog(getString(R.string.msg_loading));
			commentProxy.getCommentsByOffset(post, false);
		}
	}

}
