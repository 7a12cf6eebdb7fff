/*
 * Hosts the app's main screen: one fragment container (main_container) under a header bar, with a
 * sliding side menu behind it. Screens are named by the TYPE_* ints, and a menu pick, a header
 * listener, a push-notification intent or a SCREEN_TYPE extra each leads to replacing the
 * container's fragment; some fragments are cached in fields and reused, others are built fresh
 * each time. mCurrentTab records which screen is showing and gates those switches so the current
 * screen is not reloaded, while updateHeaderBar sets it and reshapes the header controls to match.
 * A login round trip for fan cheering passes through onActivityResult, the showFanCheering flag
 * and onResume, and both the tab and that flag survive recreation through the saved-state bundle.
 */
package com.dorvovio.wisefans.bilbao.app;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.dorvovio.wisefans.bilbao.R;
import com.dorvovio.wisefans.bilbao.club.ClubFragment;
import com.dorvovio.wisefans.bilbao.common.WKSessionStores;
import com.dorvovio.wisefans.bilbao.match.MatchFragmentHolder;
import com.dorvovio.wisefans.bilbao.media.MediaFragment;
import com.dorvovio.wisefans.bilbao.media.VideoFragment;
import com.dorvovio.wisefans.bilbao.model.WFAccountProxy;
import com.dorvovio.wisefans.bilbao.model.db.DBHelper;
import com.dorvovio.wisefans.bilbao.model.push.CommonUtilities;
import com.dorvovio.wisefans.bilbao.model.vo.News;
import com.dorvovio.wisefans.bilbao.players.PlayerDetailActivity;
import com.dorvovio.wisefans.bilbao.players.PlayersFragment;
import com.dorvovio.wisefans.bilbao.search.SearchFragment;
import com.dorvovio.wisefans.bilbao.sosie.view.WISeFansStarSosieTab;
import com.dorvovio.wisefans.bilbao.timeline.TimeLineFragment;
import com.dorvovio.wisefans.bilbao.util.Utils;
import com.dorvovio.wisefans.bilbao.util.WFLog;
import com.dorvovio.wisefans.bilbao.view.castandtechcommittee.CastFragment;
import com.dorvovio.wisefans.bilbao.view.fanscheering.AllFragment;
import com.dorvovio.wisefans.bilbao.view.fanscheering.FansCheeringFragmentHolder;
import com.dorvovio.wisefans.bilbao.view.fanscheering.JustMeFragment;
import com.dorvovio.wisefans.bilbao.view.gridmenu.LivelyGridMenuFragment;
import com.dorvovio.wisefans.bilbao.view.news.NewsDetailActivity;
import com.dorvovio.wisefans.bilbao.view.news.NewsFragment;
import com.dorvovio.wisefans.bilbao.view.setting.MoreAppsFragment;
import com.dorvovio.wisefans.bilbao.view.setting.SettingFragment;
import com.dorvovio.wisefans.bilbao.view.slidemenu.ActivityBaseClone;
import com.dorvovio.wisefans.bilbao.view.store.MainStoreFragment;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Relies on inherited members that are not declared here: getSlidingMenu, toggle,
 * setSlidingActionBarEnabled, the store preferences object and mSlidingMenuFragment.
 */
public class HomeActivity extends ActivityBaseClone {

    /**
     * Intent extra key read by handleJumpScreen. Its int value is one of the TYPE_* screens, and a
     * missing extra reads as -1, which selects no screen.
     */
    public static final String SCREEN_TYPE = "SCREEN_TYPE";

    /**
     * Screen ids: each is stored in mCurrentTab, used as a case in onItemMenuClickListener and
     * updateHeaderBar, and may arrive as the SCREEN_TYPE extra. The values must stay distinct
     * because they are only compared with ==.
     */
    public static final int TYPE_PLAYER = 0;
    public static final int TYPE_VIDEO = 1;
    public static final int TYPE_PHOTO = 2;
    public static final int TYPE_NEWS = 3;
    public static final int TYPE_CAST_AND_TECHCOMMITTEE = 4;// ban ve va kt
    public static final int TYPE_MATCHES = 5;
    public static final int TYPE_CLUB = 6;
    public static final int TYPE_SEARCH = 7;
    public static final int TYPE_SETTING = 8;
    public static final int TYPE_MORE_APP = 9;
    public static final int TYPE_NRN_PROFILE = 10;
    public static final int TYPE_STAR = 11;
    public static final int TYPE_HOME = 12;
    public static final int TYPE_STORE = 13;
    public static final int TYPE_FANSCHEERING_JUSTME = 14;
    public static final int TYPE_FANSCHEERING_ALL = 15;
    public static final int TYPE_TIME_LINE = 16;
    public static final int TYPE_VOTES = 17;
    public static final int TYPE_FANSCHEERING = 18;
    /**
     * Request codes for startActivityForResult. On a successful login, onActivityResult maps each
     * code to the showFanCheering or showVoting flag.
     */
    public static final int REQUEST_CODE_LOGIN_CHEERING = 1000;
    public static final int REQUEST_CODE_LOGIN_VOTE = 1001;

    /**
     * Cached fragments such as this one are reused each time their screen is shown, so their state
     * carries over between switches. Screens without a field here get a new fragment on every
     * switch.
     */
    private MediaFragment mediaFragment;
    /**
     * Starts at TYPE_HOME, the grid onCreate shows. Within this class it is changed only by
     * updateHeaderBar, the media and player listeners, and restore.
     */
    public int mCurrentTab = TYPE_HOME;
    /**
     * Header controls that updateHeaderBar toggles: the media switch group, the player switch
     * group, and the image inside the player group, whose icon and click listener are reset on
     * every header update.
     */
    public LinearLayout mImgSwichMedia;
    public LinearLayout mImgSwichPlayer;
    public ImageView imvSwitchPlayer;
    private ClubFragment mClubFragment;
    private SearchFragment searchFragment;
    private VideoFragment videoFragment;
    /**
     * Set directly by handlePushNotification when it opens photos or videos; updateHeaderBar
     * writes txtHomeTitle instead.
     */
    private TextView mTitle;
    private PlayersFragment playerFragement;
    /**
     * Built anew on each Matches menu pick, but reused by match pushes, so setPushInfo and the
     * reload message reach the holder that is showing.
     */
    private MatchFragmentHolder mMatchFragmentHolder;
    /**
     * Header spinners; updateHeaderBar hides both on every call.
     */
    private ProgressBar mLoading;
    private ProgressBar prolivelyrefresh;
    private LivelyGridMenuFragment homeFragment;
    private TimeLineFragment mTimeLineFragment;

    /**
     * Header regions: search options shown only for TYPE_SEARCH, the right controls for home-like
     * screens, and the "more" controls for cast and club.
     */
    private ViewGroup layoutSearchOption;
    private LinearLayout layoutControlsRight;
    private LinearLayout layoutControlsRightMore;
    private TextView txtHomeTitle;

    /**
     * Clears the back stack, then shows a new JustMeFragment. It does not set mCurrentTab itself,
     * so its guard only skips the switch after updateHeaderBar or restore has recorded
     * TYPE_FANSCHEERING_JUSTME.
     */
    View.OnClickListener onBtnFansCheeringJustMeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mCurrentTab != TYPE_FANSCHEERING_JUSTME) {
                removeBackStack();
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                JustMeFragment justMeFragment = new JustMeFragment();
                fragmentTransaction.replace(R.id.main_container, justMeFragment);
                fragmentTransaction.commit();
            }
        }
    };

    /**
     * Same pattern as the JustMe listener, for the all-fans screen. A new AllFragment is built on
     * every switch.
     */
    View.OnClickListener onBtnFansCheeringAllClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mCurrentTab != TYPE_FANSCHEERING_ALL) {
                removeBackStack();
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                AllFragment allFragment = new AllFragment();
                fragmentTransaction.replace(R.id.main_container, allFragment);
                fragmentTransaction.commit();
            }
        }
    };

    /**
     * Unlike the cheering listeners, this one leaves the back stack alone. It builds a fresh
     * NewsFragment with argument -1, the same call the menu and jump paths use.
     */
    View.OnClickListener onBtnNewsClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mCurrentTab != TYPE_NEWS) {
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                fragmentTransaction.replace(R.id.main_container, NewsFragment.newInstance(-1));
                fragmentTransaction.commit();
            }
        }
    };

    /**
     * Sets mCurrentTab before committing, so a second tap while photos show does nothing. The
     * cached MediaFragment keeps its state across switches.
     */
    View.OnClickListener onBtnMediaClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mCurrentTab != TYPE_PHOTO) {
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                mCurrentTab = TYPE_PHOTO;
                if (mediaFragment == null) {
                    mediaFragment = new MediaFragment();
                }
                fragmentTransaction.replace(R.id.main_container, mediaFragment);
                fragmentTransaction.commit();
            }
        }
    };

    /**
     * Creates the player fragment with the plain constructor, whereas the menu, push and jump
     * paths use PlayersFragment.getInstance with the tab label. Whichever path fills
     * playerFragement first decides how the cached instance was built.
     */
    View.OnClickListener onBtnPlayerClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mCurrentTab != TYPE_PLAYER) {
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                mCurrentTab = TYPE_PLAYER;
                if (playerFragement == null) {
                    playerFragement = new PlayersFragment();
                }
                fragmentTransaction.replace(R.id.main_container, playerFragement);
                fragmentTransaction.commit();
            }
        }
    };

    /**
     * Deferred-navigation flags set by onActivityResult after a login. They are set as a pair, so
     * at most one is true afterwards, and onResume acts on showFanCheering and then clears it.
     */
    private boolean showFanCheering = false;
    private boolean showVoting = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tablets and phones load different layouts. Both must define every view id looked up
        // below for the later calls on these views to work.
        if (Utils.isTablet(this)) {
            setContentView(R.layout.activity_home);
            mImgSwichPlayer = (LinearLayout) findViewById(R.id.social_control);
        } else {
            setContentView(R.layout.activity_home_360dp);
        }

        mTitle = (TextView) findViewById(R.id.main_title);
        mImgSwichPlayer = (LinearLayout) findViewById(R.id.social_control);
        mImgSwichMedia = (LinearLayout) findViewById(R.id.media_control);
        imvSwitchPlayer = (ImageView) findViewById(R.id.imv_switch_player);
        mLoading = (ProgressBar) findViewById(R.id.pro_loading);

        prolivelyrefresh = (ProgressBar) findViewById(R.id.pro_lively_refresh);
        layoutControlsRight = (LinearLayout) findViewById(R.id.layout_controls_right);
        layoutControlsRightMore = (LinearLayout) findViewById(R.id.layout_controls_right_more);
        txtHomeTitle = (TextView) findViewById(R.id.txt_main_title);
        layoutSearchOption = (ViewGroup) findViewById(R.id.search_option_layout);

        // Show the home grid only if no fragment is in the container yet
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        // After recreation the FragmentManager has already restored the previous fragment into the
        // container, so adding here too would stack a second fragment on it.
        if (fm.findFragmentById(R.id.main_container) == null) {
            if (homeFragment == null) {
                homeFragment = new LivelyGridMenuFragment();
            }

            fragmentTransaction.add(R.id.main_container, homeFragment).commit();
        }

        SlidingMenu sm = getSlidingMenu();
        sm.setSlidingEnabled(true);
        setSlidingActionBarEnabled(true);

        // A scale of 0 keeps the menu behind from scrolling along while the content slides over
        // it.
        sm.setBehindScrollScale(0.0f);

        final RelativeLayout btnMenu = (RelativeLayout) findViewById(R.id.btn_slide_menu);
        btnMenu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toggle();
            }
        });

        // Registers for push until the server has kept this device's registration id.
        if (!store.getBoolean("IS_REGISTERED_DEVICE_TOKEN", false)) {
            // GCM registration is asynchronous; this call only starts it, and the result arrives
            // later through the push library's receiver.
            GCMRegistrar.register(this, CommonUtilities.SENDER_ID);
        }

        // Push extras are handled before SCREEN_TYPE. Both run on the launching intent here and on
        // each later intent in onNewIntent.
        handlePushNotification(getIntent());

        handleJumpScreen(getIntent());

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a RESULT_OK return is mapped, and only if the account proxy now reports a login; a
        // cancelled sign-up leaves both flags as they were. Example: a fan-cheering menu pick
        // while logged out starts SignUpActivity with 1000; on OK with a login, showFanCheering
        // becomes true, and onResume, which runs after this callback, swaps in
        // FansCheeringFragmentHolder.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
            case REQUEST_CODE_LOGIN_CHEERING: {
                if (WFAccountProxy.getInstance().isLoggedIn()) {
                    showFanCheering = true;
                    showVoting = false;
                }
                break;
            }
            case REQUEST_CODE_LOGIN_VOTE: {
                if (WFAccountProxy.getInstance().isLoggedIn()) {
                    showVoting = true;
                    showFanCheering = false;
                }
                break;
            }
            default:
                break;
            }
        }

        // Every result is forwarded to the fragment in the container, whatever the request code,
        // so a fragment that started a request through the activity still receives it.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_container);
        fragment.onActivityResult(requestCode, resultCode, data);

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The visible fragment gets the configuration change before the activity's own handling
        // runs.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_container);
        fragment.onConfigurationChanged(newConfig);

        super.onConfigurationChanged(newConfig);

    }

    /**
     * Records currentType as the current tab and rebuilds the header for it. It clears the title
     * and every control, then shows only the group for that type, returning at the first match.
     * res is read only for TYPE_STAR. Types with no branch, such as TYPE_NEWS or TYPE_SETTING, end
     * with just the title showing.
     */
    public void updateHeaderBar(int currentType, String title, int res) {
        mCurrentTab = currentType;
        // Null and empty titles both blank the text. Other titles are upper-cased in the device's
        // default locale, so "news" shows as NEWS.
        if (title == null || title.length() == 0) {
            txtHomeTitle.setText("");
        } else {
            txtHomeTitle.setText(title.toUpperCase(Locale.getDefault()));
        }

        //clear all
        imvSwitchPlayer.setOnClickListener(null);
        mImgSwichMedia.setVisibility(View.GONE);
        mImgSwichPlayer.setVisibility(View.GONE);
        // Because the image resets to 0 and the listener is dropped, a screen that wants the
        // player-switch icon or click handling must set them again after each call.
        imvSwitchPlayer.setImageResource(0);
        layoutControlsRight.setVisibility(View.GONE);
        layoutControlsRightMore.setVisibility(View.GONE);
        
        layoutSearchOption.setVisibility(View.GONE);

        mLoading.setVisibility(View.GONE);
        prolivelyrefresh.setVisibility(View.GONE);

        // Home, all three fan-cheering types, matches and store share the right-hand controls. The
        // setting button is shown only for home.
        if (mCurrentTab == TYPE_HOME || mCurrentTab == TYPE_FANSCHEERING_ALL || mCurrentTab == TYPE_FANSCHEERING_JUSTME || mCurrentTab == TYPE_FANSCHEERING || mCurrentTab == TYPE_MATCHES || mCurrentTab == TYPE_STORE) {
            layoutControlsRight.setVisibility(View.VISIBLE);
            if (mCurrentTab == TYPE_HOME) {
                Button mBtnSetting = (Button) findViewById(R.id.btn_lively_setting);
                mBtnSetting.setVisibility(View.VISIBLE);
            }
            return;
        }

        if (mCurrentTab == TYPE_SEARCH) {
            layoutSearchOption.setVisibility(View.VISIBLE);
            return;
        }

        if (mCurrentTab == TYPE_PHOTO || mCurrentTab == TYPE_VIDEO) {
            mImgSwichMedia.setVisibility(View.VISIBLE);
            return;
        }

        if (mCurrentTab == TYPE_PLAYER) {
            mImgSwichPlayer.setVisibility(View.VISIBLE);
            imvSwitchPlayer.setVisibility(View.VISIBLE);
            return;
        }
        
        if(mCurrentTab == TYPE_STAR){
            mImgSwichPlayer.setVisibility(View.VISIBLE);
            imvSwitchPlayer.setVisibility(View.VISIBLE);
            // Only a positive res is applied, so passing 0 keeps the icon cleared by the reset
            // above.
            if(res>0){
                imvSwitchPlayer.setImageResource(res);
            }
            return;
        }
        
        // Both types show the "more" controls. The refresh button inside is hidden first and shown
        // again only for the club screen.
        if (mCurrentTab == TYPE_CAST_AND_TECHCOMMITTEE || mCurrentTab == TYPE_CLUB) {

            layoutControlsRightMore.setVisibility(View.VISIBLE);
            RelativeLayout btRefresh = (RelativeLayout) layoutControlsRightMore.findViewById(R.id.btn_more_refresh);
            btRefresh.setVisibility(View.GONE);
            if (mCurrentTab == TYPE_CLUB) {
                btRefresh.setVisibility(View.VISIBLE);
            }
            return;
        }
    }

    /**
     * Entry point for side-menu picks and for returning home. It always empties the back stack,
     * optionally closes the menu, then replaces the container fragment for type unless type is
     * already the current tab. It sets mCurrentTab only through updateHeaderBar for TYPE_PHOTO,
     * and an unknown type commits nothing.
     */
    public void onItemMenuClickListener(int type, boolean isToggle) {
        // The back stack is cleared even when the tab does not change, so picking the current
        // screen still drops any screens pushed on top of it.
        removeBackStack();
        if (isToggle) {
            toggle();
        }

        if (mCurrentTab != type) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fm.beginTransaction();

            switch (type) {
            case TYPE_PLAYER:
                if (playerFragement == null) {
                    playerFragement = PlayersFragment.getInstance(getString(R.string.player_tab_label));
                }
                fragmentTransaction.replace(R.id.main_container, playerFragement);
                fragmentTransaction.commit();
                break;
            case TYPE_VIDEO:
                if (videoFragment == null) {
                    videoFragment = new VideoFragment();
                }
                fragmentTransaction.replace(R.id.main_container, videoFragment);
                fragmentTransaction.commit();
                break;
            case TYPE_PHOTO:
                // Updates the header and mCurrentTab before the transaction commits, unlike the
                // other cases here.
                updateHeaderBar(TYPE_PHOTO, getString(R.string.menu_photo), 1);
                if (mediaFragment == null) {
                    mediaFragment = new MediaFragment();
                }
                fragmentTransaction.replace(R.id.main_container, mediaFragment);
                fragmentTransaction.commit();
                break;
            case TYPE_NEWS:
                NewsFragment newsFragment = NewsFragment.newInstance(-1);
                fragmentTransaction.replace(R.id.main_container, newsFragment);
                fragmentTransaction.commit();
                break;

            case TYPE_CAST_AND_TECHCOMMITTEE:
                CastFragment castFragment = CastFragment.newInstance("player");
                fragmentTransaction.replace(R.id.main_container, castFragment);
                fragmentTransaction.commit();
                break;
            case TYPE_MATCHES:
                // Always a new holder here, replacing the cached one that push handling reuses.
                mMatchFragmentHolder = new MatchFragmentHolder();

                fragmentTransaction.replace(R.id.main_container, mMatchFragmentHolder);
                fragmentTransaction.commit();
                break;
            case TYPE_CLUB:
                if (mClubFragment == null) {
                    mClubFragment = new ClubFragment();
                }
                fragmentTransaction.replace(R.id.main_container, mClubFragment);
                fragmentTransaction.commit();
                break;
            case TYPE_SEARCH:
                if (searchFragment == null) {
                    searchFragment = new SearchFragment();
                }

                fragmentTransaction.replace(R.id.main_container, searchFragment);
                fragmentTransaction.commit();
                break;
            case TYPE_SETTING:
                SettingFragment settingFragment = new SettingFragment();
                // Tagged "settingfragment" so it can be looked up by that tag while it is
                // attached.
                fragmentTransaction.replace(R.id.main_container, settingFragment, "settingfragment");
                fragmentTransaction.commit();
                break;
            case TYPE_MORE_APP:
                MoreAppsFragment moreFragment = new MoreAppsFragment();
                fragmentTransaction.replace(R.id.main_container, moreFragment);
                fragmentTransaction.commit();
                break;
            case TYPE_STAR:
                store.saveBoolean("sosie_first", true);
                    WISeFansStarSosieTab    wiseFansStarTab = new WISeFansStarSosieTab();
                    fragmentTransaction.replace(R.id.main_container, wiseFansStarTab);
                    fragmentTransaction.commit();
                
                
                break;
            case TYPE_HOME:
                if (homeFragment == null) {
                    homeFragment = new LivelyGridMenuFragment();
                }
                fragmentTransaction.replace(R.id.main_container, homeFragment);
                // This commit does not throw if state has already been saved, which matters
                // because onBackPressed also routes here.
                fragmentTransaction.commitAllowingStateLoss();
                // Calls the inherited side-menu fragment's onResume directly, outside the
                // lifecycle, whenever home is shown from here.
                if (mSlidingMenuFragment != null) {
                    mSlidingMenuFragment.onResume();
                }
                break;
            case TYPE_STORE:
                MainStoreFragment storeFragment = new MainStoreFragment();
                fragmentTransaction.replace(R.id.main_container, storeFragment);
                fragmentTransaction.commit();
                break;
            case TYPE_FANSCHEERING_JUSTME: {
                removeBackStack();

                JustMeFragment justMeFragment = new JustMeFragment();
                fragmentTransaction.replace(R.id.main_container, justMeFragment);
                fragmentTransaction.commit();

                break;

            }
            case TYPE_FANSCHEERING_ALL: {
                AllFragment allFragment = new AllFragment();
                fragmentTransaction.replace(R.id.main_container, allFragment);
                fragmentTransaction.commit();
                break;
            }

            case TYPE_TIME_LINE: {
                if (mTimeLineFragment == null) {
                    mTimeLineFragment = new TimeLineFragment();
                }
                fragmentTransaction.replace(R.id.main_container, mTimeLineFragment);
                fragmentTransaction.commit();
                break;
            }

            case TYPE_FANSCHEERING: {
                // The flag is cleared first so an earlier pending switch cannot fire again in
                // onResume. Logged-out users go to sign-up instead and reach the cheering screen
                // through onActivityResult and onResume.
                showFanCheering = false;
                if (WFAccountProxy.getInstance().isLoggedIn()) {

                    FansCheeringFragmentHolder fansCheeringFragment = new FansCheeringFragmentHolder();
                    fragmentTransaction.replace(R.id.main_container, fansCheeringFragment);
                    fragmentTransaction.commit();

                } else {
                    WFAccountProxy.loggedFromStart = false;
                    Intent i = new Intent(HomeActivity.this, SignUpActivity.class);
                    startActivityForResult(i, REQUEST_CODE_LOGIN_CHEERING);
                }
                break;
            }

            default:
                break;
            }

        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The delivered intent is passed along directly, since getIntent keeps returning the one
        // that started the activity unless setIntent is called.
        WFLog.getInstance().logD("onNewIntent");
        handlePushNotification(intent);
        handleJumpScreen(intent);
        super.onNewIntent(intent);
    }

    /**
     * Handle push notification.
     */
    private void handlePushNotification(Intent intent) {
        // pushInfo is null when the intent carries no push, and then nothing happens. push_type
        // picks the target: media or album opens photos or videos, player the players list, match
        // the match holder, and new a news detail activity; any other type is ignored. Each
        // fragment branch either hands the data to the screen already showing or primes the
        // fragment and swaps it in.
        HashMap<String, String> pushInfo = extractPushInfo(intent);
        WFLog.getInstance().logD("Homeactivity ", "handlePushNotification");
        if (pushInfo != null) {
            Map<String, String> articleParams = new HashMap<String, String>();

            String pushtype = pushInfo.get("push_type");
            // push_type cannot be null here, because extractPushInfo returns a map only after
            // storing a non-empty type.
            if (pushtype.equals("media") || pushtype.equals("album")) {
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                String mediaType = pushInfo.get("push_media_type");
                // With no media type nothing is shown. "photo", in any letter case, goes to the
                // media fragment; every other value is treated as video.
                if (mediaType != null) {
                    if (mediaType.equalsIgnoreCase("photo")) {
                        if (mediaFragment == null) {
                            mediaFragment = new MediaFragment();
                        }
                        // If photos already show, the fragment opens the item at once. Otherwise
                        // it is primed with prepareOpenPushNotification before the replace
                        // commits.
                        if (mCurrentTab == TYPE_PHOTO) {
                            mediaFragment.openPushNotification(pushInfo);
                        } else {
                            mTitle.setText(getString(R.string.menu_photo));
                            mediaFragment.prepareOpenPushNotification(pushInfo);
                            fragmentTransaction.replace(R.id.main_container, mediaFragment);
                            // Push intents can arrive through onNewIntent after the activity's
                            // state is saved. This commit proceeds then instead of throwing,
                            // though the change can be lost if the activity is later recreated.
                            fragmentTransaction.commitAllowingStateLoss();
                        }
                    } else {
                        if (videoFragment == null) {
                            videoFragment = new VideoFragment();
                        }
                        if (mCurrentTab == TYPE_VIDEO) {
                            videoFragment.openPushNotification(pushInfo);
                        } else {
                            mTitle.setText(getString(R.string.menu_video));
                            videoFragment.prepareOpenPushNotification(pushInfo);
                            fragmentTransaction.replace(R.id.main_container, videoFragment);
                            fragmentTransaction.commitAllowingStateLoss();
                        }
                    }

                }

            } else if (pushtype.equals("player")) {
                if (playerFragement == null) {
                    playerFragement = PlayersFragment.getInstance(getString(R.string.player_tab_label));
                }
                // mCurrentTab can say players while the container holds another fragment. The
                // instanceof check decides between refreshing in place with initializeData and
                // re-attaching the cached fragment.
                if (mCurrentTab != TYPE_PLAYER) {
                    FragmentManager fm = getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fm.beginTransaction();
                    playerFragement.setPushInfo(pushInfo);
                    fragmentTransaction.replace(R.id.main_container, playerFragement);
                    fragmentTransaction.commitAllowingStateLoss();
                } else {
                    Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_container);
                    if (fragment instanceof PlayersFragment) {
                        playerFragement.setPushInfo(pushInfo);
                        playerFragement.initializeData();
                    } else {
                        FragmentManager fm = getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = fm.beginTransaction();
                        playerFragement.setPushInfo(pushInfo);
                        fragmentTransaction.replace(R.id.main_container, playerFragement);
                        fragmentTransaction.commitAllowingStateLoss();
                    }
                }

                articleParams.put("id", pushInfo.get("push_player_id"));
                articleParams.put("type", "player");
            } else if (pushtype.equals("match")) {
                // Closes the side menu if it is open, so the match screen is not left behind it.
                if (getSlidingMenu().isMenuShowing()) {
                    toggle();
                }
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                if (mMatchFragmentHolder == null) {
                    mMatchFragmentHolder = new MatchFragmentHolder();
                }
                // Push info is set before either branch, so both a newly attached holder and one
                // already showing see it.
                mMatchFragmentHolder.setPushInfo(pushInfo);
                if (mCurrentTab != TYPE_MATCHES) {

                    fragmentTransaction.replace(R.id.main_container, mMatchFragmentHolder);
                    fragmentTransaction.commitAllowingStateLoss();
                } else {
                    WFLog.getInstance().logD("Homeactivity ", "handlePushNotification old match");
                    // When matches already show, the holder is asked to reload through its handler
                    // with MSG_RELOAD instead of being replaced.
                    mMatchFragmentHolder.getHandler().sendEmptyMessage(MatchFragmentHolder.MSG_RELOAD);
                }
            } else if (pushtype.equals("new")) {
                // Only message, title and link are copied: message becomes the content and title
                // the category name. The detail activity starts on top, leaving the container
                // untouched.
                News news = new News();
                news.content = pushInfo.get("message");
                news.categoryName = pushInfo.get("title");
                news.newsDetailUrl = pushInfo.get("link");
                Bundle bundle = new Bundle();
                bundle.putSerializable("news_object_key", news);
                Intent newsDetailIntent = new Intent(this, NewsDetailActivity.class);
                newsDetailIntent.putExtras(bundle);
                startActivity(newsDetailIntent);
            }
        }
    }

    @Override
    public void onBackPressed() {

        // On home, back clears the two message-count entries from the session store and passes to
        // the superclass. On photos, the media fragment handles back itself. On a fan-cheering
        // screen, back pops one back-stack entry, or shows home when the stack is empty. On any
        // other screen, back returns straight to home.
        if (mCurrentTab == TYPE_HOME) {
            WKSessionStores.getIntance().delete(PlayersFragment.MESSAGE_COUNT);
            WKSessionStores.getIntance().delete(PlayerDetailActivity.DETAIL_MESSAGE_COUNT);
            super.onBackPressed();
        }
        else if (mCurrentTab == TYPE_PHOTO && mediaFragment != null) {
            mediaFragment.onBackPressed();
        } else if (mCurrentTab == TYPE_FANSCHEERING_ALL || mCurrentTab == TYPE_FANSCHEERING_JUSTME || mCurrentTab == TYPE_FANSCHEERING) {

            FragmentManager fm = getSupportFragmentManager();
            if (fm.getBackStackEntryCount() != 0) {
                fm.popBackStack();
            } else {
                onItemMenuClickListener(TYPE_HOME, false);
            }
        } else {

            onItemMenuClickListener(TYPE_HOME, false);
        }

    }

    /**
     * Extract push info.
     * 
     * @param intent
     *            the intent
     * @return the hash map
     */
    private HashMap<String, String> extractPushInfo(Intent intent) {
        // Builds the map only when push_type is present and non-empty. Otherwise, or if reading
        // the intent throws (for example on a null intent), it returns null. For player, the title
        // and message extras are stored as push_player_name and push_player_message. A type
        // outside player, media, album, match and new yields a map holding only push_type, and
        // missing extras are stored as null values.
        HashMap<String, String> pushInfo = new HashMap<String, String>();
        try {
            String pushType = intent.getStringExtra("push_type");
            if (pushType != null && !pushType.equals("")) {
                pushInfo.put("push_type", pushType);
                if (pushType.equals("player")) {
                    String playerId = intent.getStringExtra("push_player_id");
                    String postId = intent.getStringExtra("push_post_id");
                    String postType = intent.getStringExtra("push_post_type");
                    String playerName = intent.getStringExtra("title");
                    String message = intent.getStringExtra("message");

                    pushInfo.put("push_player_id", playerId);
                    pushInfo.put("push_post_id", postId);
                    pushInfo.put("push_post_type", postType);
                    pushInfo.put("push_player_name", playerName);
                    pushInfo.put("push_player_message", message);
                } else {
                    if (pushType.equals("media") || pushType.equals("album")) {
                        String albumId = intent.getStringExtra("push_album_id");
                        String mediaId = intent.getStringExtra("push_media_id");
                        String mediaType = intent.getStringExtra("push_media_type");

                        pushInfo.put("push_album_id", albumId);
                        pushInfo.put("push_media_id", mediaId);
                        pushInfo.put("push_media_type", mediaType);
                    } else if (pushType.equals("match")) {

                        pushInfo.put("objectId", intent.getStringExtra("objectId"));
                        pushInfo.put("tournamentId", intent.getStringExtra("tournamentId"));
                        pushInfo.put("seasonId", intent.getStringExtra("seasonId"));
                        pushInfo.put("message", intent.getStringExtra("message"));
                    } else if (pushType.equals("new")) {
                        pushInfo.put("categoryId", intent.getStringExtra("categoryId"));
                        pushInfo.put("newsId", intent.getStringExtra("newsId"));
                        pushInfo.put("title", intent.getStringExtra("title"));
                        pushInfo.put("message", intent.getStringExtra("message"));
                        pushInfo.put("link", intent.getStringExtra("link"));
                    }
                }
            } else {
                pushInfo = null;
            }
        } catch (Exception e) {
            pushInfo = null;
        }
        return pushInfo;
    }

    private void handleJumpScreen(Intent intent) {
        // Navigates to one of four screens named by SCREEN_TYPE: player, video, photo or news. Any
        // other value, including the -1 default, does nothing, as does naming the current tab.
        // Commits allow state loss, as in the push handlers.
        int type = intent.getIntExtra(SCREEN_TYPE, -1);
        switch (type) {
        case TYPE_PLAYER:
            if (mCurrentTab != TYPE_PLAYER) {
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                if (playerFragement == null) {
                    playerFragement = PlayersFragment.getInstance(getString(R.string.player_tab_label));
                }
                fragmentTransaction.replace(R.id.main_container, playerFragement);
                fragmentTransaction.commitAllowingStateLoss();
            }
            break;
        case TYPE_VIDEO:
            if (mCurrentTab != TYPE_VIDEO) {
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                if (videoFragment == null) {
                    videoFragment = new VideoFragment();
                }
                fragmentTransaction.replace(R.id.main_container, videoFragment);
                fragmentTransaction.commitAllowingStateLoss();
            }
            break;
        case TYPE_PHOTO:
            if (mCurrentTab != TYPE_PHOTO) {
                // Only the photo case updates the header and mCurrentTab first, so a repeat jump
                // to photos is skipped.
                updateHeaderBar(TYPE_PHOTO, getString(R.string.menu_photo), 1);
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                if (mediaFragment == null) {
                    mediaFragment = new MediaFragment();
                }
                fragmentTransaction.replace(R.id.main_container, mediaFragment);
                fragmentTransaction.commitAllowingStateLoss();
            }
            break;
        case TYPE_NEWS:
            if (mCurrentTab != TYPE_NEWS) {
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                fragmentTransaction.replace(R.id.main_container, NewsFragment.newInstance(-1));
                fragmentTransaction.commitAllowingStateLoss();
            }
            break;

        default:
            break;
        }
    }

    /**
     * popBackStack is asynchronous, so the entry count read by the loop does not drop while it
     * runs, and one pop request is queued per entry. With three entries, three pops are queued and
     * run later.
     */
    public void removeBackStack() {
        FragmentManager fm = getSupportFragmentManager();
        for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
            fm.popBackStack();
        }
    }

    // On save instance state
    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // Only the tab and the cheering flag are kept. showVoting and the cached fragment fields
        // start fresh on recreation.
        outState.putInt("currenttab", mCurrentTab);

        outState.putBoolean("showFanCheering", showFanCheering);

        super.onSaveInstanceState(outState);
    }

    // Restore instance state
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        // Runs after onCreate on recreation, so the tab recorded here overwrites the TYPE_HOME
        // default that onCreate left in place.
        mCurrentTab = savedInstanceState.getInt("currenttab");

        showFanCheering = savedInstanceState.getBoolean("showFanCheering");

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Acts on the flag set by onActivityResult or restored from the bundle, then clears it so
        // the switch happens only once.
        if (showFanCheering) {

            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fm.beginTransaction();

            FansCheeringFragmentHolder fansCheeringFragment = new FansCheeringFragmentHolder();
            fragmentTransaction.replace(R.id.main_container, fansCheeringFragment);
            fragmentTransaction.commit();
            showFanCheering = false;
        }
    }

    @Override
    protected void onDestroy() {
        // Tears down the account proxy, the session store and the database helper, each only if
        // its getInstance returns non-null, and then the cached player fragment.
        super.onDestroy();
        if (WFAccountProxy.getInstance() != null) {
            WFAccountProxy.getInstance().destroy();
        }

        if (WKSessionStores.getIntance() != null) {
            WKSessionStores.getIntance().destroy();
        }
        if (DBHelper.getInstance() != null) {
            DBHelper.getInstance().destroy();
        }
        if (playerFragement != null) {
            playerFragement.destroy();
        }
    }


}
