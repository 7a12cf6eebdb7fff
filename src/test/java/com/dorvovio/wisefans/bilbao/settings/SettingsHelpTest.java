package com.dorvovio.wisefans.bilbao.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.TextView;

import com.dorvovio.wisefans.bilbao.AppTestCase;
import com.dorvovio.wisefans.bilbao.R;
import com.dorvovio.wisefans.bilbao.app.Help;
import com.dorvovio.wisefans.bilbao.app.HomeActivity;
import com.dorvovio.wisefans.bilbao.app.NotificationSettings;
import com.dorvovio.wisefans.bilbao.model.task.Transporter;
import com.dorvovio.wisefans.bilbao.view.setting.SettingFragment;

public class SettingsHelpTest extends AppTestCase {

	/** The home header's settings button opens the settings, whose rows open their screens. */
	@Test
	public void settingsRowsOpenNotificationsAndHelp() {
		HomeActivity home = startHome();
		home.findViewById(R.id.btn_lively_setting).performClick();
		idle(200);
		Fragment settings = home.getSupportFragmentManager().findFragmentByTag("settingfragment");
		assertTrue(settings instanceof SettingFragment);
		assertEquals("SETTINGS", ((TextView) home.findViewById(R.id.txt_main_title)).getText().toString());

		settings.getView().findViewById(R.id.layout_setting_notification).performClick();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(NotificationSettings.class.getName(), next.getComponent().getClassName());
		settings.getView().findViewById(R.id.layout_setting_help).performClick();
		next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Help.class.getName(), next.getComponent().getClassName());
	}

	/** Help shows its title and loads the stand-in's help document of the current language. */
	@Test
	public void helpLoadsTheDocumentOfTheLanguage() throws Exception {
		HomeActivity home = startHome();
		home.onItemMenuClickListener(HomeActivity.TYPE_SETTING, false);
		idle(200);
		home.findViewById(R.id.layout_setting_help).performClick();
		Help help = startNext(Help.class);

		assertEquals("Help", ((TextView) help.findViewById(R.id.txt_title)).getText().toString());
		String document = help.getString(R.string.help_en);
		assertEquals("https://docs.google.com/gview?embedded=true&url=" + document,
				shadowOf((WebView) help.findViewById(R.id.helpWebView)).getLastLoadedUrl());
		assertTrue(Transporter.getInstance().get(document).contains("<h1>Help</h1>"));
	}
}
