/*
 * Drives the app under Robolectric from the home screen's Store tab, through the settings
 * fragment, to the Help activity. It then checks three things: the Help title, the URL its web
 * view last loaded, and the content of the document behind that URL.
 */
package com.dorvovio.wisefans.bilbao.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

import android.webkit.WebView;
import android.widget.TextView;

import com.dorvovio.wisefans.bilbao.AppTestCase;
import com.dorvovio.wisefans.bilbao.R;
import com.dorvovio.wisefans.bilbao.app.Help;
import com.dorvovio.wisefans.bilbao.app.HomeActivity;
import com.dorvovio.wisefans.bilbao.model.task.Transporter;
import com.dorvovio.wisefans.bilbao.view.setting.SettingFragment;
import com.dorvovio.wisefans.bilbao.view.store.MainStoreFragment;

public class SettingsHelpTest extends AppTestCase {

	/** The header's settings button, still shown on the Store tab, opens the settings; its help row opens Help on the stand-in's document. */
	@Test
	public void settingsOpenHelpOnTheDocumentOfTheLanguage() throws Exception {
		HomeActivity home = startHome();
		// Selecting the Store item first is meant to put MainStoreFragment into main_container.
		// The wait on the next line holds the settings click back until that fragment is there.
		home.onItemMenuClickListener(HomeActivity.TYPE_STORE, false);
		idleUntil("the store", () -> home.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof MainStoreFragment);
		home.findViewById(R.id.btn_lively_setting).performClick();
		// The settings fragment is looked up by its tag "settingfragment", so the help row is
		// clicked only after that fragment has been added.
		idleUntil("the settings", () -> home.getSupportFragmentManager().findFragmentByTag("settingfragment") instanceof SettingFragment);
		home.findViewById(R.id.layout_setting_help).performClick();
		Help help = startNext(Help.class);

		assertEquals("Help", ((TextView) help.findViewById(R.id.txt_title)).getText().toString());
		String document = help.getString(R.string.help_en);
		// The expected URL is the Google Docs viewer with the help_en string appended unencoded
		// after url=. A change to how Help builds that URL breaks this assertion.
		assertEquals("https://docs.google.com/gview?embedded=true&url=" + document,
				shadowOf((WebView) help.findViewById(R.id.helpWebView)).getLastLoadedUrl());
		// Fetches the same document through Transporter to confirm that the URL points at a help
		// page, not merely that the web view was handed some URL.
		assertTrue(Transporter.getInstance().get(document).contains("<h1>Help</h1>"));
	}
}
