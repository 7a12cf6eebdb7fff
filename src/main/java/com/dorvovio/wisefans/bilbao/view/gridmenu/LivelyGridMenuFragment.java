/*
 * Drives a home screen grid whose cells (news, bio, match, player, video and photo, plus club and
 * store links) each show one item, and refreshes the grid ten seconds after each pass while the
 * fragment stays added. A pass starts in updateData, which clears the per-cell flags and runs
 * LoadHomeDataFromDatabaseTask. That task picks random rows from the local databases into the m*
 * fields and sets a flag for each row it finds, then updateAllCellUI draws the flagged cells. If
 * any cell still lacks data, DataLoadFromLocalTask parses the cached or bundled home JSON, draws
 * the missing cells from it, and starts DataLoadFromServerTask when a network is available;
 * isUpdating stays true during that fetch. Each pass ends by scheduling the next on mTimer, which
 * the refresh button, a configuration change and onDestroy cancel.
 */
package com.dorvovio.wisefans.bilbao.view.gridmenu;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.dorvovio.wisefans.bilbao.R;
import com.dorvovio.wisefans.bilbao.app.HomeActivity;
import com.dorvovio.wisefans.bilbao.app.WISeFansApp;
import com.dorvovio.wisefans.bilbao.common.WKSessionStores;
import com.dorvovio.wisefans.bilbao.match.model.Match;
import com.dorvovio.wisefans.bilbao.match.model.Tournament;
import com.dorvovio.wisefans.bilbao.media.CategoryItem;
import com.dorvovio.wisefans.bilbao.media.MediaItem;
import com.dorvovio.wisefans.bilbao.media.db.DBManager;
import com.dorvovio.wisefans.bilbao.media.wkbitmap.AsyncTask;
import com.dorvovio.wisefans.bilbao.model.db.DBHelper;
import com.dorvovio.wisefans.bilbao.model.task.Transporter;
import com.dorvovio.wisefans.bilbao.model.vo.Cast;
import com.dorvovio.wisefans.bilbao.model.vo.News;
import com.dorvovio.wisefans.bilbao.model.vo.PlayerVO;
import com.dorvovio.wisefans.bilbao.players.BaseFragment;
import com.dorvovio.wisefans.bilbao.util.DateUtils;
import com.dorvovio.wisefans.bilbao.util.FileCache;
import com.dorvovio.wisefans.bilbao.util.ImageUtils;
import com.dorvovio.wisefans.bilbao.util.Utils;
import com.dorvovio.wisefans.bilbao.util.WFLog;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Also serves as the click listener for the grid cells, routing each one to a HomeActivity menu
 * type in onClick.
 */
public class LivelyGridMenuFragment extends BaseFragment implements View.OnClickListener{

    private static final String EVENT_NAME = "Home";
    public static final String HOME_DATA = "home_data";
    public static final String FIRST_LOAD = "home_data_first_load"; // key for checking whether the current load is the first one
    /**
     * Delay in milliseconds from the end of one pass to the start of the next; 10000 gives the ten
     * seconds mentioned in onCreateView.
     */
    private final int UPDATE_PERIOD = 10000;
    /**
     * Set by DataLoadFromServerTask while its fetch runs and cleared when it ends; updateAllCellUI
     * reads it so a pass does not start another local load during that fetch.
     */
    private boolean isUpdating = false;

    /**
     * Taken from the activity's view hierarchy rather than this fragment's layout, see initUI.
     */
    private Button btnRefresh, btnSetting;
    private ProgressBar proRefresh;

    /**
     * Currently inflated grid layout; replaced on a language rebuild and on every configuration
     * change.
     */
    private View view;
    /**
     * Container returned from onCreateView and kept across view recreation, so the grid is not
     * rebuilt each time the fragment is shown again.
     */
    private FrameLayout frameLayout;

    private RelativeLayout
            layoutNews,
            layoutBio,
            layoutMatch,
            layoutPlayer,
            layoutVideo,
            layoutPhoto,
            layoutClub,
            layoutStore,
            layoutStar;

    private ImageView
            imgThumbnailNews,
            imgProfileBio,
            imgLogoTeamHome,
            imgLogoTeamAway,
            imgThumbPlayer,
            imgThumbVideo,
            imgThumbPhoto,
            imgStatusType;

    private TextView
            txtTitleNews,
            txtSummaryNews,
            txtTimeNews,
            txtNameBio,
            txtPositionBio,
            txtTimeBio,
            txtNameTeamHome,
            txtNameTeamAway,
            txtTimeMatch,
            txtGoals,
            txtStatusPlayer,
            txtNamePlayer,
            txtTimePlayer,
            txtTimeVideo,
            txtTimePhoto;

    /**
     * Item shown in each cell. The database task writes these on its background thread,
     * DataLoadFromLocalTask writes them on the main thread, and the cell update methods read them.
     * They keep their last value between passes, so a cell with no new data is redrawn from the
     * previous item.
     */
    private PlayerVO mPlayer;
    private News mNews;
    private Cast mBio;
    private Match mMatch;
    private MediaItem mVideo;
    private CategoryItem mPhoto;
    private ImageLoader mImageLoader;
    private DisplayImageOptions mImageOptions;
    private DisplayImageOptions mPlayerOptions;
    private DisplayImageOptions mNewsOption;

    /**
     * One flag per content cell. The database task sets a flag when it found a row, each cell
     * update method sets its flag after drawing, and resetAllUpdatedFlags clears all six at the
     * start of a pass and after the local load.
     */
    private boolean
            playerIsUpdated,
            videoIsUpdated,
            photoIsUpdated,
            newsIsUpdated,
            bioIsUpdated,
            matchIsUpdated;

    /**
     * Pending delayed pass. updateAllCellUI cancels the previous timer before creating a new one,
     * so this field holds at most one scheduled pass.
     */
    private Timer mTimer;

    /**
     * Public no-argument constructor, which the framework needs when it recreates the fragment.
     */
    public LivelyGridMenuFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Logs an analytics event of type Home through the base class helper each time the
        // fragment is created.
        Map<String, String> articleParams = new HashMap<String, String>();
        articleParams.put("type", "Home");
        logEventFlurryAgent("Notification Opened", articleParams);

        mImageLoader = ImageLoader.getInstance();
        // Video, photo and team logos use options built with 0 for both arguments, the player and
        // bio images use bio_default, and the news thumbnail uses news_square.
        mImageOptions = ImageUtils.getDisplayImageOptions(0, 0);
        mPlayerOptions = ImageUtils.getDisplayImageOptions(R.drawable.bio_default, R.drawable.bio_default);
        mNewsOption = ImageUtils.getDisplayImageOptions(R.drawable.news_square,R.drawable.news_square);
    }

    @Override
    public void onStart() {

        super.onStart();
        ((HomeActivity)getActivity()).updateHeaderBar(HomeActivity.TYPE_HOME, getString(R.string.menu_home), -1);

    }
    
	@Override
	public void onResume() {
		super.onResume();

	}

    @Override
    public void onPause() {
        super.onPause();
    }
    
	@Override
	public void onDestroy() {
	    // Clears the flag that forces onCreateView to rebuild the grid, and cancels the pending
	    // delayed pass so the timer schedules no further updateData call from this fragment.
	    Utils.mustUpdateHomeLanguage = false;
	    if(mTimer != null){
	    	mTimer.cancel();
	    }
		super.onDestroy();
	}

    /**
     * Swaps the refresh button for its progress bar while a manual refresh runs;
     * hideRefreshLoading swaps them back when updateAllCellUI skips the local load or when
     * DataLoadFromLocalTask finishes.
     */
    private void showRefreshLoading(){
        proRefresh.setVisibility(View.VISIBLE);
        btnRefresh.setVisibility(View.GONE);
    }

    private void hideRefreshLoading(){
        proRefresh.setVisibility(View.GONE);
        btnRefresh.setVisibility(View.VISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Builds the grid on the first call or when the language flag asks for a rebuild;
        // otherwise frameLayout is reused. The reused frame is first detached from its old parent,
        // because Android refuses to add a view that still has a parent. For example, coming back
        // to this fragment after opening another screen takes the else branch and keeps the
        // existing cells.
        if (frameLayout == null || Utils.mustUpdateHomeLanguage) {
            frameLayout = new FrameLayout(getActivity());

            // Tablets get fragment_grid_menu_lively and other devices
            // fragment_grid_menu_lively_360; onConfigurationChanged repeats the same choice.
            if(Utils.isTablet(getActivity())){
                view = inflater.inflate(R.layout.fragment_grid_menu_lively, null);
            } else {
                view = inflater.inflate(R.layout.fragment_grid_menu_lively_360,null);
            }

            initUI(view);
            resetAllUpdatedFlags();
            // Add view to frame layout
            frameLayout.addView(view);
            // Cleared after the rebuild so later calls reuse this grid until the flag is set
            // again.
            Utils.mustUpdateHomeLanguage = false;
        } else {
            ((ViewGroup) frameLayout.getParent()).removeView(frameLayout);
        }

        // Update home Data by first time and update after by every 10 seconds.
        updateData();

        return frameLayout;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        // Drops the old layout and inflates a fresh one so the grid uses resources for the new
        // configuration; initUI then rebinds every view field and click listener to the new views.
        frameLayout.removeAllViews();

        LayoutInflater inflater = (LayoutInflater) (getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE));


        if(Utils.isTablet(getActivity())){
            view = inflater.inflate(R.layout.fragment_grid_menu_lively, null);
        } else {
            view = inflater.inflate(R.layout.fragment_grid_menu_lively_360,null);
        }


        initUI(view);
        frameLayout.addView(view);
        // Flags are cleared and the pending timer cancelled before a new pass, so the old delayed
        // pass does not run alongside the one started here.
        resetAllUpdatedFlags();
        if(mTimer != null){
            mTimer.cancel();
        }
        updateData();
    }

    private void initUI(View view) {
        //set refresh
        btnRefresh = (Button) getActivity().findViewById(R.id.btn_lively_refresh);
        // The refresh progress bar and both header buttons come from getActivity().findViewById,
        // so they must be present in the activity layout whenever initUI runs.
        proRefresh = (ProgressBar) getActivity().findViewById(R.id.pro_lively_refresh);
        btnSetting = (Button)getActivity().findViewById(R.id.btn_lively_setting);
        btnRefresh.setVisibility(View.VISIBLE);
        btnSetting.setVisibility(View.VISIBLE);
        // Listeners are set again on each call, replacing those bound during an earlier initUI.
        registerRefreshBtnClick();
        registerSettingBtnClick();

        //set news
        layoutNews = (RelativeLayout) view.findViewById(R.id.layout_cell_news);
        // Each cell's children are looked up inside that cell, so ids such as txt_time or
        // img_background can repeat across cells without clashing.
        imgThumbnailNews = (ImageView) layoutNews.findViewById(R.id.img_news);
        txtTitleNews = (TextView) layoutNews.findViewById(R.id.txt_title);
        txtSummaryNews = (TextView) layoutNews.findViewById(R.id.txt_summary);
        txtTimeNews = (TextView) layoutNews.findViewById(R.id.txt_time);
        layoutNews.setOnClickListener(this);

        //set bio
        layoutBio = (RelativeLayout) view.findViewById(R.id.layout_cell_bio);
        imgProfileBio = (ImageView) layoutBio.findViewById(R.id.img_background);
        txtNameBio = (TextView) layoutBio.findViewById(R.id.txt_name);
        txtPositionBio = (TextView) layoutBio.findViewById(R.id.txt_position);
        txtTimeBio = (TextView) layoutBio.findViewById(R.id.txt_time);
        layoutBio.setOnClickListener(this);

        //set match
        layoutMatch = (RelativeLayout) view.findViewById(R.id.layout_cell_match);
        imgLogoTeamHome = (ImageView) layoutMatch.findViewById(R.id.img_team1);
        imgLogoTeamAway = (ImageView) layoutMatch.findViewById(R.id.img_team2);
        txtNameTeamHome = (TextView) layoutMatch.findViewById(R.id.txt_team1);
        txtNameTeamAway = (TextView) layoutMatch.findViewById(R.id.txt_team2);
        txtTimeMatch = (TextView) layoutMatch.findViewById(R.id.txt_time);
        txtGoals = (TextView) layoutMatch.findViewById(R.id.txt_goals);
        layoutMatch.setOnClickListener(this);

        //set player
        layoutPlayer = (RelativeLayout) view.findViewById(R.id.layout_cell_social);
        imgThumbPlayer = (ImageView) layoutPlayer.findViewById(R.id.img_player);
        txtStatusPlayer = (TextView) layoutPlayer.findViewById(R.id.txt_message);
        txtNamePlayer = (TextView) layoutPlayer.findViewById(R.id.txt_name);
        txtTimePlayer = (TextView) layoutPlayer.findViewById(R.id.txt_time);
        imgStatusType = (ImageView) layoutPlayer.findViewById(R.id.img_social);
        layoutPlayer.setOnClickListener(this);

        // set video
        layoutVideo = (RelativeLayout) view.findViewById(R.id.layout_cell_video);
        imgThumbVideo = (ImageView) layoutVideo.findViewById(R.id.img_background);
        txtTimeVideo = (TextView) layoutVideo.findViewById(R.id.txt_time);
        // The video and photo time labels are hidden here; their update methods still set the
        // text.
        txtTimeVideo.setVisibility(View.GONE);
        layoutVideo.setOnClickListener(this);

        // set photo
        layoutPhoto = (RelativeLayout) view.findViewById(R.id.layout_cell_photo);
        imgThumbPhoto = (ImageView) layoutPhoto.findViewById(R.id.img_background);
        txtTimePhoto = (TextView) layoutPhoto.findViewById(R.id.txt_time);
        txtTimePhoto.setVisibility(View.GONE);
        layoutPhoto.setOnClickListener(this);

        // set club
        layoutClub = (RelativeLayout) view.findViewById(R.id.layout_cell_club);
        layoutClub.setOnClickListener(this);

        //set store
        layoutStore = (RelativeLayout) view.findViewById(R.id.layout_cell_store);
        layoutStore.setOnClickListener(this);
    }

    /**
     * Marks all six content cells as not yet filled. Runs at the start of each pass, after a
     * layout rebuild and at the end of the local load.
     */
    private void resetAllUpdatedFlags() {

        playerIsUpdated = false;
        videoIsUpdated = false;
        photoIsUpdated = false;
        newsIsUpdated = false;
        bioIsUpdated = false;
        matchIsUpdated = false;
    }

    private void registerRefreshBtnClick(){
        // Manual refresh: shows the spinner, drops the pending delayed pass and starts a new pass
        // right away.
        if(btnRefresh != null){
            btnRefresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    showRefreshLoading();
                    if(mTimer != null){
                        mTimer.cancel();
                    }
                    updateData();
                }
            });
        }
    }

    private void registerSettingBtnClick(){
        if(btnSetting != null){
            // Opens the settings screen through the HomeActivity that owns the button's context.
            btnSetting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    ((HomeActivity)arg0.getContext()).onItemMenuClickListener(HomeActivity.TYPE_SETTING, false);
                }
            });
        }
    }

    /**
     * Starts one pass. The flags are cleared first because the database task only sets them for
     * rows it finds; a flag left true from before would let updateAllCellUI skip the local load
     * for that cell.
     */
    private void updateData() {

        resetAllUpdatedFlags();

        LoadHomeDataFromDatabaseTask task = new LoadHomeDataFromDatabaseTask();
        task.execute();
    }

    /**
     * Runs on the main thread after the database task. Draws each cell whose flag is set, and
     * records in needServerUpdate whether any cell lacked a database row. Example: with news,
     * player and video rows found but no photo, bio or match row, those three cells are drawn and
     * needServerUpdate becomes true.
     */
    private void updateAllCellUI() {

        boolean needServerUpdate = false;

        if (playerIsUpdated) {

            updatePlayerCellUI(mPlayer);

            // The first time a player cell is drawn, the stored first_load_server value (default
            // true) is switched to false; later passes read false and leave it alone.
            if (WKSessionStores.getIntance().getBoolean("first_load_server", true)){
                WKSessionStores.getIntance().saveBoolean("first_load_server", false);
            }

        } else {
            needServerUpdate = true;
        }

        if (videoIsUpdated) {
            updateVideoCellUI(mVideo);
        } else {
            needServerUpdate = true;
        }

        if (photoIsUpdated) {
            updatePhotoCellUI(mPhoto);
        } else {
            needServerUpdate = true;
        }

        if (newsIsUpdated) {
            updateNewsCellUI(mNews, true);
        } else {
            needServerUpdate = true;
        }

        if (bioIsUpdated) {
            updateBioCellUI(mBio);
        } else {
            needServerUpdate = true;
        }

        if (matchIsUpdated) {
            updateMatchCellUI(mMatch);
        } else {
            needServerUpdate = true;
        }

        // Any cell without a database row sends the flow to the cached home data. isUpdating stops
        // this while a server fetch started by an earlier pass is still running. A pass without
        // the local load ends a manual refresh here.
        if(needServerUpdate && !isUpdating){
            DataLoadFromLocalTask loadLocal = new DataLoadFromLocalTask();
            loadLocal.execute();
        } else {
            hideRefreshLoading();
        }

        // The pending pass is replaced rather than added to, so overlapping passes leave a single
        // timer.
        if(mTimer != null){
            mTimer.cancel();
        }

        // A pass that ends after the fragment was removed schedules nothing; onCreateView starts
        // the refresh again when the fragment comes back.
        if (!isAdded()) {
            return;
        }

        // Schedules one pass UPDATE_PERIOD milliseconds from now, and that pass schedules the next
        // one, which gives the periodic refresh. The task runs on the Timer's own thread and calls
        // updateData from there.
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                updateData();
            }
        }, UPDATE_PERIOD);
    }

    /**
     * Fills the news cell. fromDatabase is passed to getStartTimeByLong: updateAllCellUI passes
     * true and the local load passes false. A null item leaves the cell and newsIsUpdated
     * unchanged.
     */
    private void updateNewsCellUI(News obj, boolean fromDatabase) {


        if (obj != null) {
            mImageLoader.displayImage(obj.thumbnail, imgThumbnailNews, mNewsOption);

            txtTitleNews.setText(obj.title);
            Spanned tmp;
            // With no summary, the full content is rendered instead; both go through
            // Html.fromHtml, so their markup becomes styled text.
            if(obj.summary == null) {
                tmp = Html.fromHtml(obj.content);
            } else {
                tmp = Html.fromHtml(obj.summary);
            }
            txtSummaryNews.setText(tmp);
            Activity context = getActivity();
            txtTimeNews.setText(Utils.getDateTime(context, obj.getStartTimeByLong(fromDatabase), false));
            newsIsUpdated = true;
        }
    }

    /**
     * Draws the video thumbnail. The time text is set only while the fragment has an activity to
     * format against.
     */
    private void updateVideoCellUI(MediaItem obj) {

        if (obj != null) {

            mImageLoader.displayImage(obj.urlThumbnail, imgThumbVideo, mImageOptions);
            Activity context = getActivity();

            if(context != null) {
                txtTimeVideo.setText(Utils.getDateTime(context, obj.updatedAt, false));
            }
            videoIsUpdated = true;
        }
    }

    /**
     * Same as the video cell, using the album thumbnail and update time, but getActivity is passed
     * without a null check.
     */
    private void updatePhotoCellUI(CategoryItem obj) {

        if (obj != null) {

            mImageLoader.displayImage(obj.thumb_url, imgThumbPhoto, mImageOptions);
            txtTimePhoto.setText(Utils.getDateTime(getActivity(), obj.updatedAt, false));
            photoIsUpdated = true;
        }
    }

    private void updatePlayerCellUI(final PlayerVO obj) {

        if (obj != null) {

            mImageLoader.displayImage(obj.image, imgThumbPlayer, mPlayerOptions, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String arg0, View arg1) {}

                @Override
                public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {

                    mImageLoader.displayImage("assets://player_images/" + obj.id + ".jpg", imgThumbPlayer, mPlayerOptions);
                }

                @Override
                public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {}

                @Override
                public void onLoadingCancelled(String arg0, View arg1) {}
            });

            String value = "";

            // Status text comes from the item when it is non-empty, otherwise from the database
            // player with the same id. That player's post type is also copied onto obj so the icon
            // below matches the text. If neither source has text, the label is empty.
            if (obj.latest_post != null && obj.latest_post.length() > 0) {
                value = obj.latest_post;
            } else {
                PlayerVO player = DBHelper.getInstance().getPlayerTable().getPlayer(obj.id);
                if(player != null){
                    value = player.latest_post;
                    obj.latest_post_type = player.latest_post_type;
                }
            }
            txtStatusPlayer.setText(value);
            txtNamePlayer.setText(obj.popular_name);
            txtTimePlayer.setText(Utils.getDateTime(getActivity(), obj.latest_post_time, false));

            // Post type 0 shows ic_fb, 1 shows ic_tw, and any other value hides the icon.
            if (obj.latest_post_type == 0) {

                imgStatusType.setVisibility(View.VISIBLE);
                imgStatusType.setBackgroundResource(R.drawable.ic_fb);

            } else if (obj.latest_post_type == 1) {

                imgStatusType.setVisibility(View.VISIBLE);
                imgStatusType.setBackgroundResource(R.drawable.ic_tw);

            } else {
                imgStatusType.setVisibility(View.GONE);
            }
            playerIsUpdated = true;
        }
    }

    private void updateMatchCellUI(final Match obj) {

        if (obj != null) {
            // Home team logo from its link; if that fails, the listener switches to a bundled
            // image found through the team name.
            mImageLoader.displayImage(obj.getTeamHome().getLogoLink(), imgLogoTeamHome, mImageOptions,new ImageLoadingListener() {

                @Override
                public void onLoadingCancelled(String arg0, View arg1) {
                }

                @Override
                public void onLoadingComplete(String arg0, View arg1,Bitmap arg2) {
                }

                @Override
                public void onLoadingFailed(String arg0, View arg1,FailReason arg2) {
                    // Reads match/flag_map.json from the assets, taking the file size from
                    // available() and reading it in one go, then selects the object for the
                    // current request language and looks up the trimmed home team name. Any read
                    // or parse error is logged, the key keeps its initial value, and the asset
                    // path is built anyway.
                    String key = "";
                    try{
                        String lang = Utils.getLanguageforRequest();
                        String urlID = "match/flag_map.json";
                        InputStream is = getActivity().getAssets().open(urlID);
                        int size = is.available();
                        byte[] buffer = new byte[size];
                        is.read(buffer);
                        is.close();
                        String strJson = new String(buffer);
                        JSONObject json = new JSONObject(strJson);

                        if(json.has(lang)){

                            JSONObject resultLang = json.getJSONObject(lang);

                            if(resultLang.has(""+obj.getTeamHome().getName().trim())){
                                key = resultLang.getString(""+obj.getTeamHome().getName().trim());

                            }
                        }
                    }
                    catch(Exception e){
                        Log.e("Error", ""+e.getMessage());
                    }
                    String urlID = "assets://match/images/"+key.trim()+".png";
                    mImageLoader.displayImage(urlID, imgLogoTeamHome, mImageOptions);
                }

                @Override
                public void onLoadingStarted(String arg0, View arg1) {
                }});

            // Away logo uses the same fallback as the home logo, keyed by the away team's trimmed
            // name.
            mImageLoader.displayImage(obj.getTeamAway().getLogoLink(), imgLogoTeamAway, mImageOptions,new ImageLoadingListener() {

                @Override
                public void onLoadingCancelled(String arg0, View arg1) {
                }

                @Override
                public void onLoadingComplete(String arg0, View arg1,Bitmap arg2) {
                }

                @Override
                public void onLoadingFailed(String arg0, View arg1,FailReason arg2) {
                    String key = "";
                    try{
                        String lang = Utils.getLanguageforRequest();
                        String urlID = "match/flag_map.json";
                        InputStream is = getActivity().getAssets().open(urlID);
                        int size = is.available();
                        byte[] buffer = new byte[size];
                        is.read(buffer);
                        is.close();
                        String strJson = new String(buffer);
                        JSONObject json = new JSONObject(strJson);

                        if(json.has(lang)){

                            JSONObject resultLang = json.getJSONObject(lang);

                            if(resultLang.has(""+obj.getTeamAway().getName().trim())){
                                key = resultLang.getString(""+obj.getTeamAway().getName().trim());

                            }
                        }
                    }
                    catch(Exception e){
                        Log.e("Error", ""+e.getMessage());
                    }
                    String urlID = "assets://match/images/"+key.trim()+".png";
                    mImageLoader.displayImage(urlID, imgLogoTeamAway, mImageOptions);
                }

                @Override
                public void onLoadingStarted(String arg0, View arg1) {
                }});

            // When the match has no tournament name, the name is looked up in the tournament table
            // by the match's tournament id.
            String toureName = obj.getTourname();
            if (toureName == null || (toureName != null && toureName.length() == 0)) {
                Tournament tour = DBHelper.getInstance().getTournamentTable().getTournament(obj.getTournamentId());
                if (tour != null) {
                    toureName = tour.getName();
                }
            }
            txtNameTeamHome.setText(obj.getTeamHome().getName());
            txtNameTeamAway.setText(obj.getTeamAway().getName());

            // A ratio that is blank or the text null, compared trimmed and ignoring case, is shown
            // as " - "; for example " NULL " also gives " - ".
            if (obj.getRatio().trim().equalsIgnoreCase("null") || obj.getRatio().trim().equalsIgnoreCase("")) {
                txtGoals.setText(" - ");
            } else {
                txtGoals.setText(obj.getRatio());
            }
            // Prefers the display time. Otherwise the numeric GMT offset becomes a suffix, for
            // example -3 gives " GMT-3" and 2 gives " GMT+2", which is appended to the start time
            // and converted by DateUtils.getGMTTime. With neither value, the label keeps its
            // previous text.
            String date = obj.getDisplayTime();
            if (date != null && date.length() > 0) {
                txtTimeMatch.setText(date);
            } else if (obj.getGMT() != null) {
                int gmt = Integer.parseInt(obj.getGMT());
                String strGMT = gmt < 0 ? " GMT-" + (-gmt) : " GMT+" + gmt;
                txtTimeMatch.setText(Utils.getDateTime(getActivity(), DateUtils.getGMTTime(obj.getStartTime() + strGMT), false));
            }

            matchIsUpdated = true;
        }
    }

    /**
     * Draws the bio cell, falling back to a bundled portrait when the thumbnail fails to load.
     */
    private void updateBioCellUI(Cast obj) {

        if (obj != null) {

            mImageLoader.displayImage(obj.thumbnail, imgProfileBio, mPlayerOptions, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String arg0, View arg1) {
                }

                @Override
                public void onLoadingFailed(String arg0, View arg1,
                                            FailReason arg2) {
                    String key = "";
                    try{
                        String lang = Utils.getLanguageforRequest();
                        String urlID = "bio/id_map.json";
                        InputStream is = getActivity().getAssets().open(urlID);
                        int size = is.available();
                        byte[] buffer = new byte[size];
                        is.read(buffer);
                        is.close();
                        String strJson = new String(buffer);
                        JSONObject json = new JSONObject(strJson);

                        if(json.has(lang)){

                            JSONObject resultLang = json.getJSONObject(lang);

                            if(resultLang.has(""+obj.castId)){
                                key = resultLang.getString(""+obj.castId);

                            }
                        }
                    }
                    catch(Exception e){
                        Log.e("Error", ""+e.getMessage());
                    }
                    String url = "assets://bio/images/"+key+".jpg";
                    mImageLoader.displayImage(url, imgProfileBio, mPlayerOptions);

                }

                @Override
                public void onLoadingComplete(String arg0, View arg1,
                                              Bitmap arg2) {

                }

                @Override
                public void onLoadingCancelled(String arg0, View arg1) {}
            });

            txtNameBio.setText(obj.castName);
            txtPositionBio.setText(obj.castPosition);
            // The bio cell shows no time, so the label is cleared of any text from an earlier
            // item.
            txtTimeBio.setText("");
            bioIsUpdated = true;
        }
    }

    /**
     * Maps the clicked cell's id to a HomeActivity menu type and asks the activity to open that
     * screen. Clicks that arrive while no activity is attached are ignored, and unlisted ids fall
     * through to default.
     */
    @Override
    public void onClick(View v) {

        int itemMenuId;
        HomeActivity activity = (HomeActivity) getActivity();

        if(activity != null){

            switch (v.getId()) {

                case R.id.layout_cell_social:

                    itemMenuId = HomeActivity.TYPE_PLAYER;
                    activity.onItemMenuClickListener(itemMenuId, false);
                    break;

                case R.id.layout_cell_news:
                    itemMenuId = HomeActivity.TYPE_NEWS;
                    activity.onItemMenuClickListener(itemMenuId, false);
                    break;

                case R.id.layout_cell_video:
                    itemMenuId = HomeActivity.TYPE_VIDEO;
                    activity.onItemMenuClickListener(itemMenuId, false);
                    break;

                case R.id.layout_cell_moreapp:
                    itemMenuId = HomeActivity.TYPE_MORE_APP;
                    activity.onItemMenuClickListener(itemMenuId, false);
                    break;

                case R.id.layout_cell_bio:
                    itemMenuId = HomeActivity.TYPE_CAST_AND_TECHCOMMITTEE;
                    activity.onItemMenuClickListener(itemMenuId, false);
                    break;

                case R.id.layout_cell_photo:
                    itemMenuId = HomeActivity.TYPE_PHOTO;
                    activity.onItemMenuClickListener(itemMenuId, false);
                    break;

                case R.id.layout_cell_match:
                    itemMenuId = HomeActivity.TYPE_MATCHES;
                    activity.onItemMenuClickListener(itemMenuId, false);
                    break;

                case R.id.layout_cell_star:
                    itemMenuId = HomeActivity.TYPE_STAR;
                    activity.onItemMenuClickListener(itemMenuId, false);
                    break;

                case R.id.layout_cell_club:
                    itemMenuId = HomeActivity.TYPE_CLUB;
                    activity.onItemMenuClickListener(itemMenuId, false);
                    break;

                case R.id.layout_cell_store:
                    itemMenuId = HomeActivity.TYPE_STORE;
                    activity.onItemMenuClickListener(itemMenuId, false);
                    break;

                case R.id.layout_cell_cheering:
                    itemMenuId = HomeActivity.TYPE_FANSCHEERING;
                    activity.onItemMenuClickListener(itemMenuId, false);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Second stage of a pass: on a background thread, reads the home JSON and parses it into a
     * list of cell items. On the main thread it then fills the cells the database left empty.
     */
    class DataLoadFromLocalTask extends AsyncTask<Integer, Integer, List<Object>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<Object> doInBackground(Integer... params) {

            List<Object> list = null;
            try {
                String jsonHome = "";
                // A cached HOME_DATA file takes priority; the bundled home/home_data.json is read
                // only when no cached file exists, and a failure reading it is logged.
                if(FileCache.checkFile(HOME_DATA))
                    jsonHome = FileCache.readFileAsString(HOME_DATA);
                else{
                    String url ="home/home_data.json";
                    try{
                        InputStream is = getActivity().getAssets().open(url);
                        int size = is.available();
                        byte[] buffer = new byte[size];
                        is.read(buffer);
                        is.close();
                        jsonHome = new String(buffer);
                    }
                    catch(Exception ex){
                        WFLog.getInstance().logD(""+ex.getMessage());
                    }
                }
                // Empty text leaves list null, as does any exception while parsing, which is
                // swallowed, so onPostExecute can receive null.
                if(jsonHome != null && jsonHome.length() > 0){
                    list = Transporter.getInstance().parseHomeJson(jsonHome);
                }

            } catch (Exception ex) {
            }
            return list;
        }

        @Override
        protected void onPostExecute(List<Object> result) {
            super.onPostExecute(result);
            // Hides the spinner first, so a manual refresh ends here whatever the result.
            hideRefreshLoading();
            // fill the cells that were not updated from the database
            // with the locally cached home data

            if (result != null) {

                // Positions are fixed: 0 video, 1 photo, 2 player, 3 bio, 4 news, 5 match. Each
                // item is cast to its type, so the parsed list must keep that order. Only cells
                // without a database row take the new item; for example, a three-item list can
                // fill only video, photo and player.
                if(result.size() > 0 && !videoIsUpdated){
                    mVideo = (MediaItem)result.get(0);
                }

                if(result.size() > 1 && !photoIsUpdated){
                    mPhoto = (CategoryItem)result.get(1);
                }

                if (result.size() > 2 && !playerIsUpdated){
                    mPlayer = (PlayerVO)result.get(2);
                }

                if(result.size() > 3 && !bioIsUpdated){
                    mBio = (Cast)result.get(3);
                }

                if(result.size() > 4 && !newsIsUpdated){
                    mNews = (News)result.get(4);
                }

                if(result.size() > 5 && !matchIsUpdated){
                    mMatch = (Match)result.get(5);
                }

            }

            // Redraws each cell that has no database row, using either the item just taken from
            // the list or the one kept from an earlier pass; the update methods skip null items.
            if (!videoIsUpdated) {
                updateVideoCellUI(mVideo);
            }

            if (!playerIsUpdated) {
                updatePlayerCellUI(mPlayer);

                // Same first_load_server switch as in updateAllCellUI, for a player cell filled
                // from the local data.
                if (WKSessionStores.getIntance().getBoolean("first_load_server", true)){
                    WKSessionStores.getIntance().saveBoolean("first_load_server", false);
                }
            }

            if (!photoIsUpdated) {
                updatePhotoCellUI(mPhoto);
            }

            if (!newsIsUpdated) {
                updateNewsCellUI(mNews, false);
            }

            if (!bioIsUpdated) {
                updateBioCellUI(mBio);
            }

            if (!matchIsUpdated) {
                updateMatchCellUI(mMatch);
            }

            // Clears the flags so they do not carry into the next pass.
            resetAllUpdatedFlags();

            // get home data from server only if there's a data connection
            if (getActivity() != null && Utils.checkNetworkAvailable(getActivity())) {
                DataLoadFromServerTask loadServer = new DataLoadFromServerTask();
                loadServer.execute();
            }
        }
    }

    /**
     * Third stage: fetches home data from the server through Transporter. While the fetch runs,
     * isUpdating is true, which stops updateAllCellUI from starting another local load.
     */
    class DataLoadFromServerTask extends AsyncTask<Integer, Integer, List<Object>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<Object> doInBackground(Integer... params) {

            List<Object> list = null;

            try {

                // Set inside the background step, so isUpdating turns true only once the task has
                // started running there.
                isUpdating  = true;
                list = Transporter.getInstance().getHomeData();

            } catch (Exception ex) {}
            // Exceptions from the fetch are swallowed and null is returned.
            return list;
        }

        @Override
        protected void onPostExecute(List<Object> result) {
            super.onPostExecute(result);

            // Cleared on the main thread once the fetch ends, whether or not it succeeded.
            isUpdating = false;
        }
    }

    /**
     * First stage of a pass: on a background thread, picks one random row per content type from
     * the local databases and records which cells got one.
     */
    class LoadHomeDataFromDatabaseTask extends AsyncTask<Void, Void, Void>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            DBHelper dbHelper = DBHelper.getInstance();

            // Each field and flag is written only when a row is found, so a missing row leaves the
            // earlier item in the field and the flag false.
            News objNews = dbHelper.getNewsTable().getRandomNews();

            if(objNews != null){
                mNews = objNews;
                newsIsUpdated = true;
            }

            PlayerVO objPlayer = dbHelper.getPlayerTable().getRandomPlayer();
            if (objPlayer != null) {
                mPlayer = objPlayer;
                playerIsUpdated = true;
            }

            DBManager dbMediaHelper;

            // DBManager gets the application context when the fragment has no activity, for
            // example when the task runs after the fragment was detached.
            if(getActivity() == null){
                dbMediaHelper = DBManager.getInstance(WISeFansApp.getContext());
            } else {
               dbMediaHelper = DBManager.getInstance(getActivity());
            }

            MediaItem objVideo = dbMediaHelper.getMediaTable().fetchRandomRow(true);
            if (objVideo != null) {
                mVideo = objVideo;
                videoIsUpdated = true;
            }

            CategoryItem objPhoto = dbMediaHelper.getAlbumTable().fetchRandomRow();
            if(objPhoto != null){
                mPhoto = objPhoto;
                photoIsUpdated = true;
            }

            // A match takes two steps: a random tournament, then a random upcoming match in it. If
            // either is missing, matchIsUpdated stays false.
            Tournament ramdomTourement = dbHelper.getTournamentTable().getRandomTour();
            if (ramdomTourement != null) {
                Match objMatch = dbHelper.getMatchTable().getRandomUpcommingMatch(ramdomTourement.getId());
                if(objMatch != null){
                    mMatch = objMatch;
                    matchIsUpdated = true;
                }
            }

            Cast objBio = dbHelper.getCastTable().getRandomCast();
            if (objBio != null) {
                mBio = objBio;
                bioIsUpdated = true;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Back on the main thread, draws the cells and decides whether the local load is
            // needed.
            updateAllCellUI();
        }

    }
}
