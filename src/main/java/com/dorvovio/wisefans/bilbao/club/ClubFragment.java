/*
 * Hosts the club introduction screen by placing an IntroductionFragmentHolder as a child fragment
 * in the nested container. Clicks on the activity's refresh button are forwarded to that holder's
 * refresh. While the fragment runs, it sets the activity header for the club screen and hides the
 * header's more-menu button between resume and stop. The root view is inflated once and reused. On
 * detach, the support Fragment's private child manager field is cleared by reflection.
 */
package com.dorvovio.wisefans.bilbao.club;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dorvovio.wisefans.bilbao.R;
import com.dorvovio.wisefans.bilbao.app.HomeActivity;
import com.dorvovio.wisefans.bilbao.players.BaseFragment;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class ClubFragment extends BaseFragment implements View.OnClickListener {
    public static final String             CLUB_LANG   = "club_lang";
    private ViewGroup mRootLayout;
    private Button                         refresh;
    /**
     * Sent as the "type" parameter of the analytics event logged in onCreateView.
     */
    private final String EVENT_NAME = "Bilbao";
    private IntroductionFragmentHolder introFragment;

    public ClubFragment() {

    }

    @Override
    public void onStart() {
        super.onStart();

        ((HomeActivity) getActivity()).updateHeaderBar(HomeActivity.TYPE_CLUB, getString(R.string.club_introduction), -1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The holder is created once per fragment instance and reused for every later view.
        if (introFragment == null) {
            introFragment = new IntroductionFragmentHolder();
        }

        mActivity = (HomeActivity) getActivity();
        // The refresh button is looked up in the activity's own layout, so it must already exist
        // there when onCreate runs.
        refresh = (Button) mActivity.findViewById(R.id.more_refresh);
        refresh.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Hide Base header bar
        getActivity().findViewById(R.id.btn_menu_more).setVisibility(View.GONE);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Show Base header bar
        getActivity().findViewById(R.id.btn_menu_more).setVisibility(View.VISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mRootLayout == null) {
            mRootLayout = (ViewGroup) inflater.inflate(R.layout.club_tab, container, false);
        } else {
            ((ViewGroup) mRootLayout.getParent()).removeView(mRootLayout);
        }

        // The event is logged on every onCreateView, including calls that reuse the existing root
        // view.
        Map<String, String> articleParams = new HashMap<String, String>();
        articleParams.put("type", EVENT_NAME);
        logEventFlurryAgent("Notification Opened", articleParams);

        return mRootLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The holder is added only on a fresh start; after a restore the child manager restores
        // its children itself, and adding again would stack a duplicate.
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction().add(R.id.nested_fragment_container, introFragment)
                    .commit();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Sets Fragment's private mChildFragmentManager to null so the detached instance no longer
        // holds that manager; a missing field or denied access is ignored and the field is left as
        // it was.
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            /* Ignore */
        } catch (IllegalAccessException e) {
            /* Ignore */
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {
            case R.id.more_refresh:
                // The child in the nested container is the holder added in onViewCreated, hence
                // the cast.
                Fragment fragment = getChildFragmentManager().findFragmentById(R.id.nested_fragment_container);
                ((IntroductionFragmentHolder)fragment).refresh();
                break;
        }
    }
}
