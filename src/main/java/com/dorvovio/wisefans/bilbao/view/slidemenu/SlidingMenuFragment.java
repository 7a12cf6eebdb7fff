/*
 * Builds the side navigation menu for the home activity. It inflates a tablet or phone layout,
 * binds each menu row and its label, and sends a tap on a row to the activity's menu handler along
 * with a screen type. Each time the fragment resumes, it re-applies the label texts and shows
 * either the signed-in user's name, email and avatar, or a login prompt with a default avatar.
 * Logout goes through a confirm dialog. On confirmation it signs out through the account proxy,
 * calls the activity's toggle, re-runs the resume refresh, and sends the user home when the open
 * screen needs an account. The views are bound in onCreateView, so onResume and onClick rely on it
 * having run first.
 */
package com.dorvovio.wisefans.bilbao.view.slidemenu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorvovio.wisefans.bilbao.R;
import com.dorvovio.wisefans.bilbao.app.HomeActivity;
import com.dorvovio.wisefans.bilbao.model.WFAccountProxy;
import com.dorvovio.wisefans.bilbao.model.vo.WFUser;
import com.dorvovio.wisefans.bilbao.util.ImageUtils;
import com.dorvovio.wisefans.bilbao.util.Utils;
import com.dorvovio.wisefans.bilbao.view.WFCustomDialog;

/**
 * Registers itself as the one click listener for every menu row, so onClick tells the rows apart
 * by the clicked view's id.
 */
public class SlidingMenuFragment extends Fragment implements View.OnClickListener {

	/**
	 * Menu rows, looked up from the inflated layout in onCreateView; each has a matching label
	 * TextView further down and is wired to this fragment's onClick.
	 */
	private RelativeLayout layoutPlayer;
	private RelativeLayout layoutElenco;
	private RelativeLayout layoutVideo;
	private RelativeLayout layoutPhoto;
	private RelativeLayout layoutHome;
	private RelativeLayout layoutStar;
	private RelativeLayout layoutMatches;
	private RelativeLayout layoutNews;
	private RelativeLayout layoutClub;
	private RelativeLayout layoutUserInfor;
	private RelativeLayout layoutSearch;
	private RelativeLayout layoutMoreApp;
	private RelativeLayout layoutLogout;
	private TextView txtUserName;
	private TextView txtEmail;
	private RelativeLayout layoutSetting;
	private TextView tvPlayer;
	private TextView tvPhoto;
	private TextView tvVideo;
	private TextView tvStar;
	private TextView tvClub;
	private TextView tvMatches;
	private TextView tvSearch;
	private TextView tvMoreApp;
	private TextView tvElenco;
	private TextView tvSetting;
	private TextView tvHome;
	private TextView tvNews;
	private TextView tvLogout;
	private ImageView imgAvatar;
	/**
	 * Created on the first refresh that shows a signed-in user, together with displayImageOptions,
	 * so both stay null until then.
	 */
	private ImageLoader imageLoader;
	private RelativeLayout layoutStore;
	private TextView tvStore;
	private RelativeLayout layoutTimeLine;
	private TextView tvTimeLine;
	private DisplayImageOptions displayImageOptions;
	private RelativeLayout layoutFansCheering;
	private TextView tvFansCheering;

	/**
	 * Builds a new fragment with no arguments attached.
	 */
	public SlidingMenuFragment newInstance() {

		SlidingMenuFragment fragment = new SlidingMenuFragment();
		return fragment;
	}

	/**
	 * Bundle key under which mContent is written in onSaveInstanceState and read back in onCreate.
	 */
	private static final String KEY_CONTENT = "SlidingMenuFragment:Content";

	/**
	 * Carried across recreation through the saved-state bundle; it keeps this placeholder text
	 * until a saved value replaces it.
	 */
	private String mContent = "???";

	@Override
	public void onResume() {
		super.onResume();

		// refresh the menu so it shows the current user's info
		updateTextMenu();
		// A null user means nobody is signed in, so the branch below hides the logout row and the
		// account header and falls back to the login label.
		WFUser user = WFAccountProxy.getInstance().getCurrentUser();
		if (user != null) {
			updateUserInfor(user);
			if (layoutLogout != null) {
				layoutLogout.setVisibility(View.VISIBLE);
				layoutUserInfor.setVisibility(View.VISIBLE);
			}
		} else {
			if (layoutLogout != null) {
				layoutLogout.setVisibility(View.GONE);
				layoutUserInfor.setVisibility(View.GONE);
			}

			// The avatar is reset explicitly because, after a logout, the previous user's image
			// would otherwise stay in the view.
			imgAvatar.setImageResource(R.drawable.ic_menu_user_default);
			setDefaultUserName(txtUserName);
		}
	}

	/**
	 * Fills the header from the user's username and email fields, then starts loading the avatar
	 * address into imgAvatar.
	 */
	private void updateUserInfor(WFUser user) {
		txtUserName.setText(user.username);
		txtEmail.setText(user.email);

		// The loader singleton and its options are fetched once and reused on later resumes; the
		// default user icon is passed as both image arguments of the options.
		if (imageLoader == null) {

			imageLoader = ImageLoader.getInstance();
			displayImageOptions = ImageUtils.getDisplayImageOptions(
					R.drawable.ic_menu_user_default,
					R.drawable.ic_menu_user_default);
		}
		// Universal Image Loader loads the image off the main thread, so the avatar can appear
		// after onResume has already returned.
		imageLoader.displayImage(user.avatar, imgAvatar, displayImageOptions);
	}

	/**
	 * Re-sets every row label from string resources on each resume; the club row takes the
	 * setting_about string rather than a menu_ string.
	 */
	private void updateTextMenu() {
		tvPlayer.setText(R.string.menu_player);
		tvPhoto.setText(R.string.menu_photo);
		tvVideo.setText(R.string.menu_video);
		tvStar.setText(R.string.menu_star);
		tvClub.setText(R.string.setting_about);
		tvMatches.setText(R.string.menu_matches);
		tvSearch.setText(R.string.menu_search);
		tvMoreApp.setText(R.string.menu_more_app);
		tvNews.setText(R.string.menu_news);
		tvSetting.setText(R.string.menu_setting);
		tvElenco.setText(R.string.menu_elenco);
		tvHome.setText(R.string.menu_home);
		tvStore.setText(R.string.menu_store);
		tvTimeLine.setText(R.string.menu_time_Line);
		tvFansCheering.setText(R.string.menu_fanscheering);
		tvLogout.setText(R.string.menu_button_logout);
	}

	/**
	 * Needs the fragment to be attached, because the string lookup goes through getActivity.
	 */
	private void setDefaultUserName(TextView txtUserName) {
		txtUserName.setText(getActivity().getString(R.string.login));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Picks the layout by device class, fragment_menu for tablets and fragment_menu_360dp
		// otherwise; both layouts must define every id looked up below, or a field stays null and
		// the calls on it later throw.
		View view = null;

		if (Utils.isTablet(getActivity())) {
			view = inflater.inflate(R.layout.fragment_menu, null);
		} else {
			view = inflater.inflate(R.layout.fragment_menu_360dp, null);
		}
		txtEmail = (TextView) view.findViewById(R.id.txt_user_email_value);
		txtUserName = (TextView) view.findViewById(R.id.txt_username);
		imgAvatar = (ImageView) view.findViewById(R.id.img_avatar);

		layoutUserInfor = (RelativeLayout) view.findViewById(R.id.ll_user_infor);

		layoutPlayer = (RelativeLayout) view.findViewById(R.id.layout_player);
		layoutPhoto = (RelativeLayout) view.findViewById(R.id.layout_photo);
		layoutVideo = (RelativeLayout) view.findViewById(R.id.layout_video);
		layoutStar = (RelativeLayout) view.findViewById(R.id.layout_star);
		layoutClub = (RelativeLayout) view.findViewById(R.id.layout_club);
		layoutMatches = (RelativeLayout) view
				.findViewById(R.id.layout_matches);
		layoutSearch = (RelativeLayout) view.findViewById(R.id.layout_search);
		layoutMoreApp = (RelativeLayout) view
				.findViewById(R.id.layout_more_app);
		layoutNews = (RelativeLayout) view.findViewById(R.id.layout_news);
		layoutSetting = (RelativeLayout) view
				.findViewById(R.id.layout_setting);
		layoutElenco = (RelativeLayout) view.findViewById(R.id.layout_elenco);
		layoutHome = (RelativeLayout) view.findViewById(R.id.layout_home);
		layoutStore = (RelativeLayout) view.findViewById(R.id.layout_store);
		layoutTimeLine = (RelativeLayout) view
				.findViewById(R.id.layout_timeline);
		layoutFansCheering = (RelativeLayout) view
				.findViewById(R.id.layout_fanscheering);
		layoutLogout = (RelativeLayout) view.findViewById(R.id.layout_logout);

		tvPlayer = (TextView) view.findViewById(R.id.menu_player);
		tvPhoto = (TextView) view.findViewById(R.id.menu_photo);
		tvVideo = (TextView) view.findViewById(R.id.menu_video);
		tvStar = (TextView) view.findViewById(R.id.menu_star);
		tvClub = (TextView) view.findViewById(R.id.menu_club);
		tvMatches = (TextView) view.findViewById(R.id.menu_matches);
		tvSearch = (TextView) view.findViewById(R.id.menu_search);
		tvMoreApp = (TextView) view.findViewById(R.id.menu_more_app);
		tvNews = (TextView) view.findViewById(R.id.menu_news);
		tvSetting = (TextView) view.findViewById(R.id.menu_setting);
		tvElenco = (TextView) view.findViewById(R.id.menu_elenco);
		tvHome = (TextView) view.findViewById(R.id.menu_home);
		tvStore = (TextView) view.findViewById(R.id.menu_store);
		tvTimeLine = (TextView) view.findViewById(R.id.menu_time_Line);
		tvFansCheering = (TextView) view.findViewById(R.id.menu_fanscheering);
		tvLogout = (TextView) view.findViewById(R.id.menu_button_logout);

		// All sixteen rows share this fragment as their listener, so a row added to a layout also
		// needs a case in onClick.
		layoutPlayer.setOnClickListener(this);
		layoutStar.setOnClickListener(this);
		layoutClub.setOnClickListener(this);
		layoutMatches.setOnClickListener(this);
		layoutSearch.setOnClickListener(this);
		layoutElenco.setOnClickListener(this);
		layoutMoreApp.setOnClickListener(this);
		layoutSetting.setOnClickListener(this);
		layoutNews.setOnClickListener(this);
		layoutHome.setOnClickListener(this);
		layoutPhoto.setOnClickListener(this);
		layoutVideo.setOnClickListener(this);
		layoutStore.setOnClickListener(this);
		layoutTimeLine.setOnClickListener(this);
		layoutFansCheering.setOnClickListener(this);
		layoutLogout.setOnClickListener(this);

		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Restores mContent only when a saved bundle holds the key; on a first launch the
		// placeholder stays.
		super.onCreate(savedInstanceState);
		if ((savedInstanceState != null)
				&& savedInstanceState.containsKey(KEY_CONTENT)) {
			mContent = savedInstanceState.getString(KEY_CONTENT);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The superclass writes its own state first, then mContent is added under KEY_CONTENT for
		// onCreate to read back.
		super.onSaveInstanceState(outState);
		outState.putString(KEY_CONTENT, mContent);
	}

	/**
	 * Builds only the listener for the confirm button; prepConfirmLogoutDialog shows the dialog
	 * that calls it.
	 */
	private void confirmLogOutAll() {
		WFCustomDialog.WFDialogListener confirmLogoutAllListener = new WFCustomDialog.WFDialogListener() {

			@Override
			public void onButtonClick() {
				// Logout runs before onResume so that the refresh finds no current user and
				// switches the header to its signed-out state.
				logOutCertifyId();
				// Casts the host to HomeActivity, so the fragment must be attached to that
				// activity when the button is pressed.
				HomeActivity homeActivity = ((HomeActivity) getActivity());
				homeActivity.toggle();
				onResume();
				// screens that need a signed-in user fall back to home
				if (homeActivity.mCurrentTab == HomeActivity.TYPE_FANSCHEERING_ALL
						|| homeActivity.mCurrentTab == HomeActivity.TYPE_FANSCHEERING_JUSTME
						|| homeActivity.mCurrentTab == HomeActivity.TYPE_FANSCHEERING
						|| homeActivity.mCurrentTab == HomeActivity.TYPE_VOTES) {
					homeActivity.onItemMenuClickListener(HomeActivity.TYPE_HOME, false);
				}
			}
		};

		prepConfirmLogoutDialog(confirmLogoutAllListener);
	}

	/**
	 * confirm logout
	 */

	private void prepConfirmLogoutDialog(WFCustomDialog.WFDialogListener confirmLogoutListener) {
		// Shows the confirm_log_out message with the app name as its title; the false flag and the
		// null second listener are passed to WFCustomDialog as they stand.
		WFCustomDialog.showConfirmDialog(getActivity(),
				getString(R.string.confirm_log_out),
				getString(R.string.app_name), false, confirmLogoutListener, null);
	}

	/**
	 * Any exception from the proxy's logout is dropped, so the confirm flow goes on to toggle and
	 * refresh the menu whatever the outcome.
	 */
	private void logOutCertifyId() {
		try {
			WFAccountProxy.getInstance().logout();
		} catch (Exception e) {
		}
	}

	// each menu entry opens the screen of its HomeActivity type
	@Override
	public void onClick(View v) {
		// A detached fragment has no activity, so taps that arrive then are ignored.
		HomeActivity fca = (HomeActivity) getActivity();
		if (fca == null) {
			return;
		}
		switch (v.getId()) {
		case R.id.layout_home:
			// Every menu tap passes true as the second argument, while the logout flow passes
			// false when it sends the user home.
			fca.onItemMenuClickListener(HomeActivity.TYPE_HOME, true);
			break;
		case R.id.layout_timeline:
			fca.onItemMenuClickListener(HomeActivity.TYPE_TIME_LINE, true);
			break;
		case R.id.layout_club:
			fca.onItemMenuClickListener(HomeActivity.TYPE_CLUB, true);
			break;
		case R.id.layout_news:
			fca.onItemMenuClickListener(HomeActivity.TYPE_NEWS, true);
			break;
		case R.id.layout_elenco:
			fca.onItemMenuClickListener(HomeActivity.TYPE_CAST_AND_TECHCOMMITTEE, true);
			break;
		case R.id.layout_matches:
			fca.onItemMenuClickListener(HomeActivity.TYPE_MATCHES, true);
			break;
		case R.id.layout_player:
			fca.onItemMenuClickListener(HomeActivity.TYPE_PLAYER, true);
			break;
		case R.id.layout_photo:
			fca.onItemMenuClickListener(HomeActivity.TYPE_PHOTO, true);
			break;
		case R.id.layout_video:
			fca.onItemMenuClickListener(HomeActivity.TYPE_VIDEO, true);
			break;
		case R.id.layout_fanscheering:
			fca.onItemMenuClickListener(HomeActivity.TYPE_FANSCHEERING, true);
			break;
		case R.id.layout_store:
			fca.onItemMenuClickListener(HomeActivity.TYPE_STORE, true);
			break;
		case R.id.layout_star:
			fca.onItemMenuClickListener(HomeActivity.TYPE_STAR, true);
			break;
		case R.id.layout_search:
			fca.onItemMenuClickListener(HomeActivity.TYPE_SEARCH, true);
			break;
		case R.id.layout_setting:
			fca.onItemMenuClickListener(HomeActivity.TYPE_SETTING, true);
			break;
		case R.id.layout_more_app:
			fca.onItemMenuClickListener(HomeActivity.TYPE_MORE_APP, true);
			break;
		case R.id.layout_logout:
			// The logout row opens the dialog only while a user is signed in; with no user the tap
			// does nothing.
			if (WFAccountProxy.getInstance().getCurrentUser() != null) {
				confirmLogOutAll();
			}
			break;
		default:
			break;
		}
	}
}
