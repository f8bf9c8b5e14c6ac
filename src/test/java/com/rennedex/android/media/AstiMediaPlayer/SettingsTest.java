/*
 * Drives the list activity and its settings activity under Robolectric to check the menu entries
 * and each preference. Helpers start the list, open its menu by sending a menu key and clicking an
 * entry in the newest dialog, and build the settings screen either from the intent the list starts
 * or on its own. After each UI step the main looper is idled, so posted work and dialogs settle
 * before anything is asserted. Results are read from the default shared preferences, preference
 * summaries, toasts and the latest dialog, and folder settings are compared against the root that
 * Host.setUp returns.
 */
package com.rennedex.android.media.AstiMediaPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.ads.AdView;

import selrenor.libandrotranslation.TranslationListActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Root of the media tree from Host.setUp; tests copy videos into it and expect default folder
	 * settings to equal its path.
	 */
	private File root;

	@Before
	public void setUp() throws Exception {
		root = Host.setUp();
	}

	// ---- the list's menu ----

	private ActivityController<AstiMediaPlayerList> launch() {
		// setup() runs create, start and resume with the launcher intent, and idling afterwards
		// runs whatever the activity posted during startup before a test reads any view.
		ActivityController<AstiMediaPlayerList> c = Robolectric.buildActivity(AstiMediaPlayerList.class, Host.launcher()).setup();
		ShadowLooper.idleMainLooper();
		return c;
	}

	/** Presses the menu key and taps one entry of the menu dialog. */
	private void menu(AstiMediaPlayerList list, int item) {
		list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		// The latest dialog is the menu the key press just opened; clicking the view with the
		// entry's id counts as choosing that entry, and the idle lets its effects run.
		ShadowDialog.getLatestDialog().findViewById(item).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Presses the menu key and reads one entry of the menu dialog, then closes it. */
	private String menuText(AstiMediaPlayerList list, int item) {
		list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		// The dialog is dismissed before its label is read, since its views stay reachable; this
		// leaves no menu open for the next call.
		Dialog d = ShadowDialog.getLatestDialog();
		d.dismiss();
		return text(d, item);
	}

	private AstiMediaPlayerPreference openSettings(AstiMediaPlayerList list) {
		menu(list, R.id.menu_setting);
		// The settings entry must start an activity rather than show a dialog; the recorded intent
		// is checked for its target and then reused to build the screen, so the screen gets the
		// same extras the list sent.
		Intent started = shadowOf(list).getNextStartedActivity();
		assertEquals(AstiMediaPlayerPreference.class.getName(), started.getComponent().getClassName());
		AstiMediaPlayerPreference a = Robolectric.buildActivity(AstiMediaPlayerPreference.class, started).setup().get();
		ShadowLooper.idleMainLooper();
		return a;
	}

	@Test
	public void menuSettingsOpensTheSettingsScreenWithoutAnAd() {
		AstiMediaPlayerPreference a = openSettings(launch().get());
		assertNotNull(a.findPreference("prefskey_version"));
		List<View> ads = new ArrayList<View>();
		// Walks the whole decor view; exactly one AdView must exist, and on this screen it must be
		// GONE.
		find(a.getWindow().getDecorView(), AdView.class, ads);
		assertEquals(1, ads.size());
		assertEquals(View.GONE, ads.get(0).getVisibility());
	}

	@Test
	public void menuRefreshReloadsTheGallery() throws Exception {
		AstiMediaPlayerList list = launch().get();
		ListView gallery = (ListView) list.findViewById(R.id.list2);
		assertEquals(3, gallery.getAdapter().getCount());
		// A fourth video is added to Movies after launch, so only a reload can raise the count
		// from 3 to 4.
		Files.copy(new File(root, "Movies/blue_sky.mp4").toPath(), new File(root, "Movies/sea.mp4").toPath());
		menu(list, R.id.menu_refresh);
		// The list view is looked up again after the refresh, so the count comes from whatever
		// adapter it holds at that point.
		assertEquals(4, ((ListView) list.findViewById(R.id.list2)).getAdapter().getCount());
	}

	@Test
	public void menuHelpShowsTheCurrentTabsHelp() {
		AstiMediaPlayerList list = launch().get();
		menu(list, R.id.menu_help);
		Dialog help = ShadowDialog.getLatestDialog();
		// Started on the gallery tab, help shows the gallery section, hides the explorer one, and
		// its text opens with the "Gallery" heading.
		assertEquals(View.VISIBLE, help.findViewById(R.id.help_gallery_parent).getVisibility());
		assertEquals(View.GONE, help.findViewById(R.id.help_explorer_parent).getVisibility());
		assertTrue(text(help, R.id.custom_dialog_text).startsWith("Gallery\n"));
	}

	@Test
	public void menuExitAsksThenCloses() {
		AstiMediaPlayerList list = launch().get();
		menu(list, R.id.menu_exit);
		// Exit only asks first; the activity keeps running until OK is pressed, and then it
		// finishes with result code 9.
		assertFalse(list.isFinishing());
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_ok).performClick();
		assertTrue(list.isFinishing());
		assertEquals(9, shadowOf(list).getResultCode());
	}

	// ---- the settings screen ----

	private AstiMediaPlayerPreference settings() {
		// Built with no intent, unlike openSettings, so these tests check the settings screen on
		// its own.
		AstiMediaPlayerPreference a = Robolectric.buildActivity(AstiMediaPlayerPreference.class).setup().get();
		ShadowLooper.idleMainLooper();
		return a;
	}

	private static SharedPreferences prefs(AstiMediaPlayerPreference a) {
		return PreferenceManager.getDefaultSharedPreferences(a);
	}

	/** Taps the preference and picks entry i of its list dialog. */
	private static void choose(AstiMediaPlayerPreference a, ListPreference p, int i) {
		// performClick needs the screen that holds the preference; the list dialog exists only
		// after the looper idles.
		p.performClick(a.getPreferenceScreen());
		ShadowLooper.idleMainLooper();
		ListView items = ((AlertDialog) p.getDialog()).getListView();
		// Passing i as both position and id acts as a tap on entry i, which saves that entry's
		// value.
		items.performItemClick(null, i, i);
		ShadowLooper.idleMainLooper();
	}

	/** Taps the folder preference, types the path and presses OK. */
	private static void type(AstiMediaPlayerPreference a, String key, String path) {
		EditTextPreference p = (EditTextPreference) a.findPreference(key);
		p.performClick(a.getPreferenceScreen());
		ShadowLooper.idleMainLooper();
		// Setting the text and then pressing the positive button matches a confirmed edit, so any
		// checks the screen runs on a confirmed folder apply before the value is stored.
		p.getEditText().setText(path);
		((AlertDialog) p.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Depth first: each preference is added before the contents of its group, so nested groups are
	 * covered in order.
	 */
	private static void collect(PreferenceGroup g, List<Preference> out) {
		for (int i = 0; i < g.getPreferenceCount(); i++) {
			Preference p = g.getPreference(i);
			out.add(p);
			if (p instanceof PreferenceGroup) {
				collect((PreferenceGroup) p, out);
			}
		}
	}

	@Test
	public void eachListSettingShowsItsValueAndSavesAChange() {
		AstiMediaPlayerPreference a = settings();
		List<Preference> all = new ArrayList<Preference>();
		collect(a.getPreferenceScreen(), all);
		for (Preference p : all) {
			if (p instanceof ListPreference) {
				ListPreference l = (ListPreference) p;
				CharSequence[] labels = l.getEntries();
				int last = labels.length - 1;
				// the stored or default value has its label in the summary
				assertTrue(p.getKey(), p.getSummary().toString().matches("(?s).*Current: \\S.*"));
				// After picking the last entry, the summary must name its label and the stored
				// string must be the matching entry value; the key is the assertion message, so a
				// failure names the preference.
				choose(a, l, last);
				assertTrue(p.getKey(), p.getSummary().toString().contains("Current: " + labels[last]));
				assertEquals(p.getKey(), l.getEntryValues()[last], prefs(a).getString(p.getKey(), null));
			}
		}
	}

	@Test
	public void initializeAsksThenRestoresTheDefaults() {
		AstiMediaPlayerPreference a = settings();
		ListPreference color = (ListPreference) a.findPreference("prefskey_color");
		// Entry 4 of the color list stores "5", as asserted below; the fileedit toggle and a new
		// home folder move two more settings off their defaults.
		choose(a, color, 4);
		a.findPreference("prefskey_fileedit").performClick(a.getPreferenceScreen());
		type(a, "prefskey_homedir", new File(root, "Movies").getPath());
		assertEquals("5", prefs(a).getString("prefskey_color", null));

		// Initialize first asks in a dialog; OK restores color "1", fileedit false and the root
		// home folder, refreshes the color summary to "Pearl white" and shows a toast.
		a.findPreference("prefskey_initialize").performClick(a.getPreferenceScreen());
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_ok).performClick();
		assertEquals("1", prefs(a).getString("prefskey_color", null));
		assertFalse(prefs(a).getBoolean("prefskey_fileedit", true));
		assertEquals(root.getPath(), prefs(a).getString("prefskey_homedir", null));
		assertTrue(color.getSummary().toString().contains("Current: Pearl white"));
		assertEquals(a.getString(R.string.pref_toast_initialize), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void homeAndDownloadFoldersAreCheckedBeforeSaving() {
		AstiMediaPlayerPreference a = settings();
		String movies = new File(root, "Movies").getPath();
		// A trailing slash is accepted but stripped: Movies plus "/" is saved as Movies.
		type(a, "prefskey_homedir", movies + "/");
		assertEquals(movies, prefs(a).getString("prefskey_homedir", null));
		// A file path is refused with a toast naming it, and the setting falls back to the root
		// instead of keeping the earlier Movies.
		type(a, "prefskey_homedir", movies + "/blue_sky.mp4");
		assertEquals(root.getPath(), prefs(a).getString("prefskey_homedir", null));
		assertTrue(ShadowToast.getTextOfLatestToast().contains("invalid directory : " + movies + "/blue_sky.mp4"));
		// "/" is refused as well, and the setting stays at the root.
		type(a, "prefskey_homedir", "/");
		assertEquals(root.getPath(), prefs(a).getString("prefskey_homedir", null));

		type(a, "prefskey_youtube_dldir", movies);
		assertEquals(movies, prefs(a).getString("prefskey_youtube_dldir", null));
		type(a, "prefskey_youtube_dldir", movies + "/blue_sky.mp4");
		// The download folder has its own fallback: a refused path resets it to the root plus
		// "/YouTube".
		assertEquals(root.getPath() + "/YouTube", prefs(a).getString("prefskey_youtube_dldir", null));
	}

	@Test
	public void versionShowsTheReleaseNotes() {
		AstiMediaPlayerPreference a = settings();
		a.findPreference("prefskey_version").performClick(a.getPreferenceScreen());
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(a.getString(R.string.pref_title_version), text(d, R.id.custom_dialog_title));
		assertTrue(text(d, R.id.custom_dialog_text).startsWith("Version " + a.getString(R.string.version)));
	}

	@Test
	public void changedSettingsTakeEffectOnReturnToTheList() {
		ActivityController<AstiMediaPlayerList> c = launch();
		AstiMediaPlayerList list = c.get();
		AstiMediaPlayerPreference a = openSettings(list);
		choose(a, (ListPreference) a.findPreference("prefskey_background"), 1);
		choose(a, (ListPreference) a.findPreference("prefskey_color"), 4);
		choose(a, (ListPreference) a.findPreference("prefskey_locale"), 1);
		// Pause, stop, restart, start and resume act as the return from settings; the checks below
		// show the choices take effect in this cycle.
		c.pause().stop().restart().start().resume();
		ShadowLooper.idleMainLooper();
		// Background entry 1 maps to this drawable, and getCreatedFromResId tells which resource
		// built it.
		assertEquals(R.drawable.playlist_bg_dot_and_heart,
				shadowOf(list.findViewById(R.id.list_background).getBackground()).getCreatedFromResId());
		// The color choice lands in a static of CommonAdapter, so it is shared state rather than
		// something held by this activity.
		assertEquals(5, CommonAdapter.PREF_COLOR);
		// Locale entry 1 switches the resources to Japanese, which the menu shows through its
		// translated label; entry 0 below switches back.
		assertEquals("ja", list.getResources().getConfiguration().locale.getLanguage());
		assertEquals("設定", menuText(list, R.id.menu_setting));

		// The same list is reused, so this checks the switch back, not a fresh start.
		a = openSettings(list);
		choose(a, (ListPreference) a.findPreference("prefskey_locale"), 0);
		c.pause().stop().restart().start().resume();
		ShadowLooper.idleMainLooper();
		assertEquals("Settings", menuText(list, R.id.menu_setting));
	}

	@Test
	public void translationStartsTheTranslationScreenWithTheMailAppAndIgnoredStrings() {
		AstiMediaPlayerPreference a = settings();
		a.findPreference("prefskey_translation").performClick(a.getPreferenceScreen());
		Intent started = shadowOf(a).getNextStartedActivity();
		assertEquals(TranslationListActivity.class.getName(), started.getComponent().getClassName());
		// The translation screen gets the developer mail address, an app line of name, " ver",
		// version and a newline, and names to skip: developer_mail and preference keys, but not
		// app_name.
		assertEquals(a.getString(R.string.developer_mail), started.getStringExtra("INTENT_EXTRA_MAIL_TO"));
		assertEquals(a.getString(R.string.app_name) + " ver" + a.getString(R.string.version) + "\n",
				started.getStringExtra("INTENT_EXTRA_MAIL_APPNAME"));
		List<String> ignores = started.getStringArrayListExtra("INTENT_EXTRA_IGNORE_PATTERNS");
		assertTrue(ignores.contains("developer_mail"));
		assertTrue(ignores.contains("prefskey_color"));
		assertFalse(ignores.contains("app_name"));
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	private static void find(View v, Class<?> type, List<View> out) {
		// The view itself is checked before its children, so a matching ViewGroup is both counted
		// and searched.
		if (type.isInstance(v)) {
			out.add(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				find(((ViewGroup) v).getChildAt(i), type, out);
			}
		}
	}
}
