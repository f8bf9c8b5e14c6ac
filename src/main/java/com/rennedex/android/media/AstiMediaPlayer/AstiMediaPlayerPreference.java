/*
 * Builds the settings screen from the preference XML resource and attaches summaries and listeners
 * to each entry. List entries show the labels of their current and default values and refresh them
 * on change; checkbox entries show only their default. Two directory text entries check typed
 * paths and store either the path or a fallback. The initialize entry sets the shared init flag
 * and reruns the whole setup, so every helper writes defaults back. Other entries open a
 * translation screen or show release notes, and on the first run a banner ad is laid over the
 * bottom of the screen.
 */
package com.rennedex.android.media.AstiMediaPlayer;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;

import selrenor.libandrotranslation.TranslationListActivity;

/**
 * 設定画面
 */
public class AstiMediaPlayerPreference extends android.preference.PreferenceActivity {

    /**
     * HTML line break appended after each line of the release notes and after the current value in
     * summaries, because the summaries are rendered through Html.fromHtml, where a plain newline
     * would not break the line.
     */
    private static final String BR = "<br>";
    /**
     * Scratch text shared by setSummaryListValue and setSummaryCheckValue. Each call clears it
     * before use, so it only holds the default label of the most recent preference. The directory
     * helpers declare a local of the same name that hides it.
     */
    private String defaultValue = "";
    /**
     * Scratch label of the current list value, written only by setSummaryListValue and cleared on
     * each call; it stays empty when the current key matches no entry value.
     */
    private String currentValue = "";
    /**
     * True only while the initialize dialog's OK handler reruns settingPreference. While it is
     * set, the summary helpers and the directory setups overwrite the stored values with their
     * defaults instead of just displaying them.
     */
    private boolean init = false;

    /**
     * The preference XML must be inflated before settingPreference runs, because every setting
     * helper looks its entry up with findPreference and calls methods on the result; a key missing
     * from the XML would give null there.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.listprefs);

        settingPreference();
    }

    /**
     * These lifecycle overrides only delegate to the superclass and add no behaviour of their own.
     */
    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * 設定画面の項目セット処理
     */
    private void settingPreference() {
        // 翻訳
        settingTranslation();
        // メディアコントロール表示時間
        settingMediaCtlDispTime();
        // プログレスバーのリアルタイム変化
        settingProgressRedraw();

        // 早送り送り時間
        settingFFwdTime();
        // 巻き戻し時間
        settingRewTime();
        // 再生モード
        settingPlayMode();
        // 複数画像ファイルのスライド画面背景色
        settingBackground();
        // 色
        settingColor();

        // フォントサイズ
        settingFontSize();
        // スライドショー画面からファイル削除
        settingFileDelete();

        // サムネイル取得
        settingThumnail();

        // エクスプローラのサムネイルプレビュー始動
        settingExplorerNoMedia();

        // ルートディレクトリ
        settingHomeDir();
        // 起動時に開くディレクトリ
        settingBootDir();
        // ギャラリー表示順（第一）
        settingGallerySort1();
        // ギャラリー表示順（第二）
        settingGallerySort2();
        // ブックマーク表示状態
        settingBookmarkTagState();
        // 履歴の保持数
        settingHistorySize();

        // 履歴から.noMediaフォルダを削除する
        settingHistoryNoMedia();

        // YouTubeダウンロードディレクトリ
        settingYouTubeDlDir();
        // YouTube履歴に保存する最大数
        settingYouTubeHistorySize();

        // UI言語
        settingLocale();
        // 初期化
        settingInitialize();
        // バージョン
        settingShowVersion();
        // AdMob: the banner is added once, not again on an initialize run
        if (!init) {
            // settingAdMob calls addContentView, so each call stacks another layout on the screen;
            // the init guard above keeps it to the first setup pass.
            settingAdMob();
        }
    }

    // 翻訳
    private void settingTranslation() {
        // Looked up by the key text from resources; no cast is needed because only the click
        // listener is attached.
        Preference pref = findPreference(getString(R.string.prefskey_translation));
        // The shared listener class decides by the preference key what the click does; for this
        // entry it launches the translation screen.
        pref.setOnPreferenceClickListener(new PreferenceClickListener());
    }

    /**
     * 翻訳処理
     */
    private void translation() {
        // The mail address and version come from string resources, and both are kept out of
        // translation by the ignore list below.
        final String mailAddress = getString(R.string.developer_mail);
        final String versionName = getString(R.string.version);

        // Header text handed to the translation screen. For example, an app name A and a version
        // 1.2 give "A ver1.2" followed by a newline.
        String aboutApp = getString(R.string.app_name) + " " + "ver" + versionName + "\n";

        // 翻訳Activityの起動
        Intent intent = new Intent(this, TranslationListActivity.class);
        // Passed as extras under these literal keys; the receiving activity reads them by the same
        // names, so renaming a key on one side breaks the link.
        intent.putExtra("INTENT_EXTRA_MAIL_TO", mailAddress);
        intent.putExtra("INTENT_EXTRA_MAIL_APPNAME", aboutApp);

        // 翻訳対象外とするリソース名
        ArrayList<String> ignores = new ArrayList<String>();

        // Resource names the translation screen should leave out. These are values that are not
        // display text: the version, ids, the mail address and fixed defaults.
        ignores.add("version");
        ignores.add("admob_publishid");
        ignores.add("developer_mail");
        ignores.add("pref_init_homedir");
        ignores.add("pref_init_locale");

        // Preference keys are stored under their resource names and looked up by them, so
        // translating them would change the keys and lose the saved settings.
        ignores.add("prefskey_play_after");
        ignores.add("prefskey_mediactl_disptime");
        ignores.add("prefskey_progress_redraw");
        ignores.add("prefskey_ffwd_time");
        ignores.add("prefskey_rew_time");
        ignores.add("prefskey_play_mode");

        ignores.add("prefskey_color");
        ignores.add("prefskey_fontsize");
        ignores.add("prefskey_filedelete");
        ignores.add("prefskey_thumnail");
        ignores.add("prefskey_homedir");
        ignores.add("prefskey_bootdir");
        ignores.add("prefskey_gallery_sort1");
        ignores.add("prefskey_gallery_sort2");
        ignores.add("prefskey_bookmark_tagstate");
        ignores.add("prefskey_history_size");
        ignores.add("prefskey_history_nomedia");
        ignores.add("prefskey_explorer_nomedia");
        ignores.add("prefskey_youtube_dldir");
        ignores.add("prefskey_youtube_history_size");
        ignores.add("prefskey_locale");

        // Keys of the action-only entries (initialize, version, translation) are also keys, not
        // display text.
        ignores.add("prefskey_initialize");
        ignores.add("prefskey_version");
        ignores.add("prefskey_translation");

        // Boolean defaults; setSummaryCheckValue passes these through Boolean.parseBoolean, so a
        // translated value would no longer read as true.
        ignores.add("pref_init_progress_redraw");
        ignores.add("pref_init_thumnail");
        ignores.add("pref_init_explorer_nomedia");
        ignores.add("pref_init_history_nomedia");

        ignores.add("pref_init_translation");
        ignores.add("pref_init_playlist_repeat");
        ignores.add("pref_init_playlist_shuffle");

        ignores.add("pref_init_filedelete");

        ignores.add("activity_animation_duration");

        // Numeric entry texts of the history size list, which read the same in every language.
        ignores.add("pref_history_size_entries_10");
        ignores.add("pref_history_size_entries_20");
        ignores.add("pref_history_size_entries_50");
        ignores.add("pref_history_size_entries_100");

        // Default values compared against list entry values in setSummaryListValue. A translated
        // default would match no entry, and its label in the summary would be empty.
        ignores.add("pref_init_background");
        ignores.add("pref_init_bookmark_tagstate");
        ignores.add("pref_init_bootdir");
        ignores.add("pref_init_color");
        ignores.add("pref_init_ffwd_time");
        ignores.add("pref_init_fileedit");
        ignores.add("pref_init_fontsize");
        ignores.add("pref_init_gallery_sort1");
        ignores.add("pref_init_gallery_sort2");
        ignores.add("pref_init_history_size");
        ignores.add("pref_init_mediactl_disptime");
        ignores.add("pref_init_play_after");
        ignores.add("pref_init_play_mode");
        ignores.add("pref_init_rew_time");
        ignores.add("pref_init_youtube_dldir");
        ignores.add("pref_init_youtube_history_size");

        // Numeric entry texts of the YouTube history size list, excluded like the history size
        // entries above.
        ignores.add("pref_youtube_history_size_entries_10");
        ignores.add("pref_youtube_history_size_entries_20");
        ignores.add("pref_youtube_history_size_entries_50");
        ignores.add("pref_youtube_history_size_entries_100");
        // ArrayList is Serializable, so this overload stores the whole list as a single
        // serializable extra.
        intent.putExtra("INTENT_EXTRA_IGNORE_PATTERNS", ignores);
        // The translation screen opens on top of this one; nothing comes back to this activity.
        startActivity(intent);
    }

    // メディアコントロール表示時間
    private void settingMediaCtlDispTime() {
        // リストからのプリファレンス取得
        ListPreference pref = (ListPreference) findPreference(getString(R.string.prefskey_mediactl_disptime));
        // 現在の設定値
        final String currentKey = pref.getValue();

        // 初期設定値
        final String defaultKey = getString(R.string.pref_init_mediactl_disptime);

        // 概要値
        final CharSequence summary = getText(R.string.pref_sum_mediactl_disptime);

        // 概要設定
        setSummaryListValue(pref, summary, currentKey, defaultKey);

        // 設定変更時
        preferenceChangeByList(pref, summary, defaultKey);
    }

    // プログレスバーのリアルタイム変化
    private void settingProgressRedraw() {
        // チェックボックスからのプリファレンス取得
        CheckBoxPreference pref = (CheckBoxPreference) findPreference(getString(R.string.prefskey_progress_redraw));

        // 初期設定値
        final String defaultKey = getString(R.string.pref_init_progress_redraw);

        // 設定値
        final CharSequence summary = getText(R.string.pref_sum_progress_redraw);

        // 概要設定
        setSummaryCheckValue(pref, summary, defaultKey);
    }

    // 早送り送り時間
    private void settingFFwdTime() {
        // リストからのプリファレンス取得
        ListPreference pref = (ListPreference) findPreference(getString(R.string.prefskey_ffwd_time));
        // 現在の設定値
        final String currentKey = pref.getValue();

        // 初期設定値
        final String defaultKey = getString(R.string.pref_init_ffwd_time);

        // 概要値
        final CharSequence summary = getText(R.string.pref_sum_ffwd_time);

        // 概要設定
        setSummaryListValue(pref, summary, currentKey, defaultKey);

        // 設定変更時
        preferenceChangeByList(pref, summary, defaultKey);
    }

    // 巻き戻し時間
    private void settingRewTime() {
        // リストからのプリファレンス取得
        ListPreference pref = (ListPreference) findPreference(getString(R.string.prefskey_rew_time));
        // 現在の設定値
        final String currentKey = pref.getValue();

        // 初期設定値
        final String defaultKey = getString(R.string.pref_init_rew_time);

        // 概要値
        final CharSequence summary = getText(R.string.pref_sum_rew_time);

        // 概要設定
        setSummaryListValue(pref, summary, currentKey, defaultKey);

        // 設定変更時
        preferenceChangeByList(pref, summary, defaultKey);
    }

    // 再生モード
    private void settingPlayMode() {
        // リストからのプリファレンス取得
        ListPreference pref = (ListPreference) findPreference(getString(R.string.prefskey_play_mode));
        // 現在の設定値
        final String currentKey = pref.getValue();

        // 初期設定値
        final String defaultKey = getString(R.string.pref_init_play_mode);

        // 概要値
        final CharSequence summary = getText(R.string.pref_sum_play_mode);

        // 概要設定
        setSummaryListValue(pref, summary, currentKey, defaultKey);

        // 設定変更時
        preferenceChangeByList(pref, summary, defaultKey);
    }

    // 複数画像ファイルのスライド画面背景色
    private void settingBackground() {
        // リストからのプリファレンス取得
        ListPreference pref = (ListPreference) findPreference(getString(R.string.prefskey_background));
        // 現在の設定値
        final String currentKey = pref.getValue();

        // 初期設定値
        final String defaultKey = getString(R.string.pref_init_background);

        // 概要値
        final CharSequence summary = getText(R.string.pref_sum_background);

        // 概要設定
        setSummaryListValue(pref, summary, currentKey, defaultKey);

        // 設定変更時
        preferenceChangeByList(pref, summary, defaultKey);
    }

    // 色
    private void settingColor() {
        // リストからのプリファレンス取得
        ListPreference pref = (ListPreference) findPreference(getString(R.string.prefskey_color));
        // 現在の設定値
        final String currentKey = pref.getValue();

        // 初期設定値
        final String defaultKey = getString(R.string.pref_init_color);

        // 概要値
        final CharSequence summary = getText(R.string.pref_sum_color);

        // 概要設定
        setSummaryListValue(pref, summary, currentKey, defaultKey);

        // 設定変更時
        preferenceChangeByList(pref, summary, defaultKey);
    }

    // フォントサイズ
    private void settingFontSize() {
        // リストからのプリファレンス取得
        ListPreference pref = (ListPreference) findPreference(getString(R.string.prefskey_fontsize));
        // 現在の設定値
        final String currentKey = pref.getValue();

        // 初期設定値
        final String defaultKey = getString(R.string.pref_init_fontsize);

        // 概要値
        final CharSequence summary = getText(R.string.pref_sum_fontsize);

        // 概要設定
        setSummaryListValue(pref, summary, currentKey, defaultKey);

        // 設定変更時
        preferenceChangeByList(pref, summary, defaultKey);
    }

    // スライドショー画面からファイル削除
    private void settingFileDelete() {
        // チェックボックスからのプリファレンス取得
        CheckBoxPreference pref = (CheckBoxPreference) findPreference(getString(R.string.prefskey_fileedit));

        // 初期設定値
        final String defaultKey = getString(R.string.pref_init_fileedit);

        // 設定値
        final CharSequence summary = getText(R.string.pref_sum_fileedit);

        // 概要設定
        setSummaryCheckValue(pref, summary, defaultKey);
    }

    // サムネイル取得
    private void settingThumnail() {
        // チェックボックスからのプリファレンス取得
        CheckBoxPreference pref = (CheckBoxPreference) findPreference(getString(R.string.prefskey_thumnail));

        // 設定値
        final String defaultKey = getString(R.string.pref_init_thumnail);

        // 設定値
        final CharSequence summary = getText(R.string.pref_sum_thumnail);

        // 概要設定
        setSummaryCheckValue(pref, summary, defaultKey);
    }

    // エクスプローラのサムネイルプレビュー始動
    private void settingExplorerNoMedia() {
        // チェックボックスからのプリファレンス取得
        CheckBoxPreference pref = (CheckBoxPreference) findPreference(getString(R.string.prefskey_explorer_nomedia));

        // 設定値
        final String defaultKey = getString(R.string.pref_init_explorer_nomedia);

        // 設定値
        final CharSequence summary = getText(R.string.pref_sum_explorer_nomedia);

        // 概要設定
        setSummaryCheckValue(pref, summary, defaultKey);
    }

    // ルートディレクトリ
    private void settingHomeDir() {
        // エディットテキストからのプリファレンス取得
        final EditTextPreference pref = (EditTextPreference) findPreference(getString(R.string.prefskey_homedir));
        // 現在の設定値
        String savedValue = pref.getText();
        // デフォルトの設定値
        final String defaultValue = getSdCardRootDirectory();

        // On an initialize run, or when no directory has been stored yet, the storage root becomes
        // both the default and the stored text. That way later reads of the preference find a
        // value.
        if (init || savedValue == null || savedValue.length() == 0) {
            savedValue = defaultValue;
            // setDefaultValue alone only supplies a value for the first load; setText below is
            // what writes the value into the stored preferences now.
            pref.setDefaultValue(defaultValue);
            pref.setText(defaultValue);
        }

        // 概要値
        final CharSequence summary = getText(R.string.pref_sum_homedir);

        // 概要設定
        setSummaryValue(pref, summary, savedValue, getSdCardRootDirectory());

        // 設定変更時
        pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            // Validates a typed directory before it is kept. The handler stores the value itself
            // with setText: either the trimmed input or the storage root.
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (newValue == null) { // Nullは許可しない
                    return true;
                }

                // 指定パスの最後に区切り文字が入力された場合を考慮
                String sep = File.separator;
                // One trailing separator is removed. For example, "/mnt/sdcard/Music/" has its
                // last "/" at index 17 and a length of 18, so the path becomes
                // "/mnt/sdcard/Music". "/a//" only loses one "/", and a lone "/" becomes an empty
                // string, which then fails the directory check.
                int index = newValue.toString().lastIndexOf(sep);
                if (index >= 0 && index + 1 == newValue.toString().length()) {
                    newValue = newValue.toString().substring(0, index);
                }

                // Starts as accepted and is cleared when the directory check fails, so the
                // fallback block below runs for every rejected path.
                boolean valid = true;

                // 存在チェック
                boolean isDirectory = new File(newValue.toString()).isDirectory();
                // A path is accepted only if it is a folder and is at least as long as the storage root
                // path. Only the lengths are compared.
                if (isDirectory && newValue.toString().length() >= getSdCardRootDirectory().length()) {

                    // 設定値更新
                    pref.setText(newValue.toString());

                    // 概要値を更新
                    setSummaryValue(pref, summary, newValue.toString(), getSdCardRootDirectory());

                } else {
                    // A missing path, a file, or a path shorter than the root all land here.
                    valid = false;
                }

                // Rejected input: a long toast shows the rejected path and the root that replaces
                // it. The root is stored and the summary is redrawn, so the screen and the stored
                // value agree.
                if (!valid) {
                    StringBuilder buf = new StringBuilder();
                    buf.append(getText(R.string.pref_toast_homedir)).append("\n\n");
                    buf.append("invalid directory : ").append(newValue).append("\n");
                    buf.append("new directory     : ").append(getSdCardRootDirectory());

                    // save root directory
                    pref.setText(getSdCardRootDirectory());

                    // The message names the rejected text as it is after trimming, not exactly as
                    // it was typed.
                    Toast.makeText(AstiMediaPlayerPreference.this, buf.toString(), Toast.LENGTH_LONG).show();

                    // The root is passed as both the current and the default value, since the
                    // fallback has just made them equal.
                    setSummaryValue(pref, summary, getSdCardRootDirectory(), getSdCardRootDirectory());
                }

                // 値は上で保存済み: false で入力そのままの上書きを防ぐ
                return false;
            }
        });
    }

    // 起動時に開くディレクトリ
    private void settingBootDir() {
        // リストからのプリファレンス取得
        ListPreference pref = (ListPreference) findPreference(getString(R.string.prefskey_bootdir));
        // 現在の設定値
        final String currentKey = pref.getValue();

        // 初期設定値
        final String defaultKey = getString(R.string.pref_init_bootdir);

        // 概要値
        final CharSequence summary = getText(R.string.pref_sum_bootdir);

        // 概要設定
        setSummaryListValue(pref, summary, currentKey, defaultKey);

        // 設定変更時
        preferenceChangeByList(pref, summary, defaultKey);
    }

    // ギャラリー表示順（第一）
    private void settingGallerySort1() {
        // リストからのプリファレンス取得
        ListPreference pref = (ListPreference) findPreference(getString(R.string.prefskey_gallery_sort1));
        // 現在の設定値
        final String currentKey = pref.getValue();

        // 初期設定値
        final String defaultKey = getString(R.string.pref_init_gallery_sort1);

        // 概要値
        final CharSequence summary = getText(R.string.pref_sum_gallery_sort1);

        // 概要設定
        setSummaryListValue(pref, summary, currentKey, defaultKey);

        // 設定変更時
        preferenceChangeByList(pref, summary, defaultKey);
    }

    // ギャラリー表示順（第二）
    private void settingGallerySort2() {
        // リストからのプリファレンス取得
        ListPreference pref = (ListPreference) findPreference(getString(R.string.prefskey_gallery_sort2));
        // 現在の設定値
        final String currentKey = pref.getValue();

        // 初期設定値
        final String defaultKey = getString(R.string.pref_init_gallery_sort2);

        // 概要値
        final CharSequence summary = getText(R.string.pref_sum_gallery_sort2);

        // 概要設定
        setSummaryListValue(pref, summary, currentKey, defaultKey);

        // 設定変更時
        preferenceChangeByList(pref, summary, defaultKey);
    }

    // ブックマーク表示状態
    private void settingBookmarkTagState() {
        // リストからのプリファレンス取得
        ListPreference pref = (ListPreference) findPreference(getString(R.string.prefskey_bookmark_tagstate));
        // 現在の設定値
        final String currentKey = pref.getValue();

        // 初期設定値
        final String defaultKey = getString(R.string.pref_init_bookmark_tagstate);

        // 概要値
        final CharSequence summary = getText(R.string.pref_sum_bookmark_tagstate);

        // 概要設定
        setSummaryListValue(pref, summary, currentKey, defaultKey);

        // 設定変更時
        preferenceChangeByList(pref, summary, defaultKey);
    }

    // 履歴の保持数
    private void settingHistorySize() {
        // リストからのプリファレンス取得
        ListPreference pref = (ListPreference) findPreference(getString(R.string.prefskey_history_size));
        // 現在の設定値
        final String currentKey = pref.getValue();

        // 初期設定値
        final String defaultKey = getString(R.string.pref_init_history_size);

        // 概要値
        final CharSequence summary = getText(R.string.pref_sum_history_size);

        // 概要設定
        setSummaryListValue(pref, summary, currentKey, defaultKey);

        // 設定変更時
        preferenceChangeByList(pref, summary, defaultKey);
    }

    // 履歴から.noMediaフォルダを削除する
    private void settingHistoryNoMedia() {
        // チェックボックスからのプリファレンス取得
        CheckBoxPreference pref = (CheckBoxPreference) findPreference(getString(R.string.prefskey_history_nomedia));

        // 設定値
        final String defaultKey = getString(R.string.pref_init_history_nomedia);

        // 設定値
        final CharSequence summary = getText(R.string.pref_sum_history_nomedia);

        // 概要設定
        setSummaryCheckValue(pref, summary, defaultKey);
    }

    // YouTubeダウンロードディレクトリ
    private void settingYouTubeDlDir() {
        // エディットテキストからのプリファレンス取得
        final EditTextPreference pref = (EditTextPreference) findPreference(getString(R.string.prefskey_youtube_dldir));
        // 現在の設定値
        String savedValue = pref.getText();
        // デフォルトの設定値 : 初回起動時には未保存なので設定値を保存
        final String defaultValue = getSdCardRootDirectory() + getString(R.string.pref_init_youtube_dldir);

        // The default here is the root path joined directly to a resource suffix. No separator is
        // inserted between them, so any separator must come from the resource text. Like the home
        // directory, this default is written when the value is missing or on an initialize run.
        if (init || savedValue == null || savedValue.length() == 0) {
            savedValue = defaultValue;
            pref.setDefaultValue(defaultValue);
            pref.setText(defaultValue);
        }

        // 概要値
        final CharSequence summary = getText(R.string.pref_sum_youtube_dldir);

        // 概要設定
        setSummaryValue(pref, summary, savedValue, defaultValue);

        // 設定変更時
        pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            // Same trimming and checks as the home directory listener. A rejected path falls back
            // to the root plus suffix default, and the home directory message is reused.
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (newValue == null) { // Nullは許可しない
                    return true;
                }

                // 指定パスの最後に区切り文字が入力された場合を考慮
                String sep = File.separator;
                // Removes one trailing separator the same way as the home directory handler; a
                // lone "/" becomes an empty path that fails the check below.
                int index = newValue.toString().lastIndexOf(sep);
                if (index >= 0 && index + 1 == newValue.toString().length()) {
                    newValue = newValue.toString().substring(0, index);
                }

                boolean valid = true;

                // 存在チェック
                boolean isDirectory = new File(newValue.toString()).isDirectory();
                // The length rule only compares lengths with the root path, so any existing folder
                // with a path at least that long is kept.
                if (isDirectory && newValue.toString().length() >= getSdCardRootDirectory().length()) {

                    // 設定値更新
                    pref.setText(newValue.toString());

                    // 概要値を更新
                    setSummaryValue(pref, summary, newValue.toString(), defaultValue);

                } else {
                    valid = false;
                }

                if (!valid) {
                    StringBuilder buf = new StringBuilder();
                    // The toast text reuses the home directory resource, followed by the rejected
                    // path and the default it is replaced with.
                    buf.append(getText(R.string.pref_toast_homedir)).append("\n\n");
                    buf.append("invalid directory : ").append(newValue).append("\n");
                    buf.append("new directory     : ").append(defaultValue);

                    // save default value
                    pref.setText(defaultValue);

                    Toast.makeText(AstiMediaPlayerPreference.this, buf.toString(), Toast.LENGTH_LONG).show();

                    // After the fallback the stored value equals the default, so both summary
                    // lines show the same path.
                    setSummaryValue(pref, summary, defaultValue, defaultValue);
                }

                // 値は上で保存済み: false で入力そのままの上書きを防ぐ
                return false;
            }
        });
    }

    // YouTube履歴に保存する最大数
    private void settingYouTubeHistorySize() {
        // リストからのプリファレンス取得
        ListPreference pref = (ListPreference) findPreference(getString(R.string.prefskey_youtube_history_size));
        // 現在の設定値
        final String currentKey = pref.getValue();

        // 初期設定値
        final String defaultKey = getString(R.string.pref_init_youtube_history_size);

        // 概要値
        final CharSequence summary = getText(R.string.pref_sum_youtube_history_size);

        // 概要設定
        setSummaryListValue(pref, summary, currentKey, defaultKey);

        // 設定変更時
        preferenceChangeByList(pref, summary, defaultKey);
    }

    // UI言語
    private void settingLocale() {
        // リストからのプリファレンス取得
        ListPreference pref = (ListPreference) findPreference(getString(R.string.prefskey_locale));
        // 現在の設定値
        String currentKey = pref.getValue();

        // 初期設定値：システムロケールが日本語なら "2"、それ以外は "1"
        String defaultKey = "1";
        // Evaluated each time the screen is set up, so an initialize run picks its default from
        // the system language at that moment.
        if ("ja".equals(Locale.getDefault().getLanguage())) {
            defaultKey = "2";
        }
        // 設定値が未設定の場合は、システムロケールから設定
        if (currentKey == null || currentKey.length() == 0) {
            // Only the summary uses this fallback. On a normal pass nothing is written, so the
            // stored value stays empty; on an initialize run setSummaryListValue stores the
            // default key.
            currentKey = defaultKey;
        }

        // 概要値
        final CharSequence summary = getText(R.string.pref_sum_locale);

        // 概要設定
        setSummaryListValue(pref, summary, currentKey, defaultKey);

        // 設定変更時
        preferenceChangeByList(pref, summary, defaultKey);
    }

    // 初期化
    private void settingInitialize() {
        // クリックされるとダイアログ表示
        Preference pref = findPreference(getString(R.string.prefskey_initialize));
        // Clicking opens a confirmation dialog. Returning false leaves the click to any further
        // default handling.
        pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {

                // 設定初期化実行確認
                final CustomDialog dialog = new CustomDialog(AstiMediaPlayerPreference.this);
                // The layout must provide the title, text and both button ids; findViewById
                // returns null for a missing id, and the calls below would then fail.
                dialog.setContentView(R.layout.custom_dialog);
                TextView fTitle = (TextView) dialog.findViewById(R.id.custom_dialog_title);
                TextView fMessage = (TextView) dialog.findViewById(R.id.custom_dialog_text);
                Button buttonOK = (Button) dialog.findViewById(R.id.custom_dialog_ok);
                Button buttonCancel = (Button) dialog.findViewById(R.id.custom_dialog_cancel);

                fTitle.setText(R.string.pref_title_initialize);
                fMessage.setText(R.string.pref_message_initialize);

                buttonOK.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // OKボタンを押したときの処理
                        // すべてのプリファレンスで初期設定値に戻す
                        init = true; // 初期化フラグON
                        // This rerun passes through every setting helper while init is true. The
                        // list helpers set the default keys, the checkbox helpers set the default
                        // states and the directory helpers store the default paths. All listeners
                        // are attached again, replacing the old ones, and the ad step is skipped.
                        settingPreference(); // 設定画面の再設定
                        // Cleared straight away, so later change events and redraws only display
                        // values and do not reset them again.
                        init = false; // 初期化フラグOFF

                        // 完了メッセージ表示
                        Toast.makeText(AstiMediaPlayerPreference.this, // context
                                R.string.pref_toast_initialize, // message
                                Toast.LENGTH_LONG).show(); // duration

                        // 確認ダイアログを閉じる
                        dialog.dismiss();
                    }
                });

                // Cancel closes the dialog and leaves init and all stored values untouched.
                buttonCancel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Cancelボタンを押したときの処理
                        // 処理なし（確認ダイアログを閉じる）
                        dialog.dismiss();
                    }
                });

                // show returns at once; the reset happens later, in the OK handler, not in this
                // click.
                dialog.show();

                return false;
            }
        });
    }

    // バージョン
    private void settingShowVersion() {
        // クリックされるとダイアログ表示
        Preference pref = findPreference(getString(R.string.prefskey_version));
        // Shows the release notes stored as a raw resource. Each line is followed by BR, so the
        // lines "a" and "b" become "a<br>b<br>".
        pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                String release = "";

                // リリース情報を読み込む
                Resources resource = getResources();
                // Wrapped in a BufferedReader so the notes can be read line by line with readLine.
                InputStreamReader ir = new InputStreamReader(resource.openRawResource(R.raw.release));
                BufferedReader reader = new BufferedReader(ir);

                StringBuilder buf = new StringBuilder();
                try {
                    String line = null;

                    while ((line = reader.readLine()) != null) {
                        buf.append(line);
                        buf.append(BR);
                    }

                    // Closed on the success path. If reading throws, release stays empty, the
                    // reader is closed in the catch with its error ignored, and the dialog opens
                    // with no notes.
                    reader.close();
                    release = buf.toString();
                } catch (Exception e) {
                    // 読み込み失敗時は空の内容を表示
                    try {
                        reader.close();
                    } catch (Exception e1) {
                    }
                }

                // 該当バージョンの更新情報表示
                final CustomDialog dialog = new CustomDialog(AstiMediaPlayerPreference.this);
                // A separate plain-text dialog layout with only an OK button; the same title, text
                // and OK ids must exist in it.
                dialog.setContentView(R.layout.custom_dialog_plaintext);
                TextView fTitle = (TextView) dialog.findViewById(R.id.custom_dialog_title);
                TextView fMessage = (TextView) dialog.findViewById(R.id.custom_dialog_text);
                Button buttonOK = (Button) dialog.findViewById(R.id.custom_dialog_ok);

                fTitle.setText(R.string.pref_title_version);
                // The notes are parsed as HTML, so "<" and "&" in the raw file act as markup and
                // not as literal characters.
                fMessage.setText(Html.fromHtml(release));

                buttonOK.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // OKボタンを押したときの処理
                        // 処理なし（確認ダイアログを閉じる）
                        dialog.dismiss();
                    }
                });

                dialog.show();

                // The click is not marked as handled, as with the initialize entry.
                return false;
            }
        });
    }

    // AdMob
    private void settingAdMob() {
        // A banner ad view built with the publisher id from resources; loadAd starts the request.
        AdView adView = new AdView(this, AdSize.BANNER, getString(R.string.admob_publishid));
        AdRequest request = new AdRequest();
        adView.loadAd(request);

        // 広告部分のレイアウト
        final LinearLayout.LayoutParams adLayoutParameters = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        adView.setLayoutParams(adLayoutParameters);
        adView.loadAd(request);

        // Visibility follows the load result: a failed load sets GONE so the banner takes no
        // space, and a received ad sets it back to VISIBLE.
        adView.setAdListener(new AdListener() {
            @Override
            public void onDismissScreen(Ad ad) {
            }

            @Override
            public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
                // 広告読み込みに失敗したとき、隠す
                adView.setVisibility(View.GONE);
            }

            @Override
            public void onLeaveApplication(Ad ad) {
            }

            @Override
            public void onPresentScreen(Ad ad) {
            }

            @Override
            public void onReceiveAd(Ad ad) {
                adView.setVisibility(View.VISIBLE);
            }

        });

        // レイアウトの最下部に広告を配置
        final LinearLayout linearlayout = new LinearLayout(this);
        // The banner is placed in its own full-size layout with bottom gravity, so it sits at the
        // bottom edge.
        linearlayout.addView(adView);
        linearlayout.setGravity(Gravity.BOTTOM);

        // 広告の配置メソッドを使って、広告配置
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // addContentView adds this layout on top of the existing preference list instead of
        // replacing it, so the banner overlaps the bottom of the list.
        addContentView(linearlayout, layoutParams);

    }

    // clickイベントリスナー
    private class PreferenceClickListener implements Preference.OnPreferenceClickListener {

        /**
         * Dispatches clicks by preference key and returns true only when it handles the click.
         */
        @Override
        public boolean onPreferenceClick(Preference preference) {
            boolean result = true;

            // Compares the key with the literal text, not with the resource string used in
            // findPreference, so the two must stay equal for the translation screen to open.
            if (preference.getKey().equals("prefskey_translation")) {
                // 翻訳
                translation();
            } else {
                result = false;
            }
            return result;
        }
    }

    // 概要設定（リスト）
    private void setSummaryListValue(ListPreference pref, CharSequence summary, String currentKey, String defaultKey) {
        // 現在の設定値とデフォルト値のテキスト化の初期化
        defaultValue = "";
        // Both labels are reset so that a key with no matching entry gives an empty label instead
        // of the previous preference's text.
        currentValue = "";

        // On an initialize run the stored value is replaced by the default key, and the summary
        // then shows the default as current.
        if (init) {
            currentKey = defaultKey;
            pref.setValue(defaultKey);
        }

        // 表示テキストと設定値の取得
        CharSequence[] entries = pref.getEntries();
        CharSequence[] entryValues = pref.getEntryValues();
        // Looks up both labels in one pass over the parallel arrays. For example, with entry
        // values {"1","2","3"}, entries {"A","B","C"}, current "3" and default "1", the current
        // label is "C" and the default label is "A". If a key appears twice, the last match wins.
        for (int i = 0; i < entryValues.length; i++) {
            if (entryValues[i].equals(defaultKey)) {
                defaultValue = entries[i].toString();
            }
            if (entryValues[i].equals(currentKey)) {
                currentValue = entries[i].toString();
            }
        }

        // The fields are passed as arguments, so the summary is complete before the next helper
        // overwrites them.
        setSummaryValue(pref, summary, currentValue, defaultValue);
    }

    // 概要設定
    private void setSummaryValue(Preference pref, CharSequence summary, String currentValue, String defaultValue) {
        // The parameters hide the fields of the same names. For example, summary S, current C and
        // default A produce "S<br><br><font color='white'>" + current label + "C<br></font><font
        // color='grey'>" + default label + "A</font>".
        StringBuilder buf = new StringBuilder();
        buf.append(summary).append("<br><br>");
        buf.append("<font color='white'>");
        buf.append(getText(R.string.pref_current)).append(currentValue).append(BR);
        buf.append("</font><font color='grey'>");
        buf.append(getText(R.string.pref_default)).append(defaultValue);
        buf.append("</font>");
        // setSummary only changes the text shown under the entry; no stored value is touched.
        pref.setSummary(Html.fromHtml(buf.toString()));
    }

    // 概要設定（チェックボックス）
    private void setSummaryCheckValue(CheckBoxPreference pref, CharSequence summary, String defaultKey) {
        // デフォルト値のテキスト化の初期化
        defaultValue = "";

        // parseBoolean returns true only for "true" in any letter case. Any other text, including
        // null, gives false and is shown as "off".
        boolean val = Boolean.parseBoolean(defaultKey);
        if (init) {
            pref.setChecked(val);
        }

        // The default appears as the literal text on or off, which is not translated.
        if (val) {
            defaultValue = "on";
        } else {
            defaultValue = "off";
        }

        // Unlike list entries, no current-value line is built here, and this summary is not
        // refreshed on change; only the default is shown.
        StringBuilder buf = new StringBuilder();
        buf.append(summary).append("<br><br>");
        buf.append("<font color='grey'>");
        buf.append(getText(R.string.pref_default)).append(defaultValue);
        buf.append("</font>");
        pref.setSummary(Html.fromHtml(buf.toString()));
    }

    // 設定変更時（リスト）
    private void preferenceChangeByList(final ListPreference pref, final CharSequence summary, final String defaultKey) {
        // Attaches the list change handler. The summary is rebuilt from the new key before the
        // framework stores it. Returning true lets the framework save the value, since init is
        // false here and setSummaryListValue does not call setValue itself.
        pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                setSummaryListValue(pref, summary, newValue.toString(), defaultKey);
                return true;
            }
        });
    }

    // SDカードのルートディレクトリ取得
    private static String getSdCardRootDirectory() {
        // Returns the path of the external storage directory as text. Callers use it as the home
        // directory default, as the prefix of the download directory default, and its length as
        // the minimum length a typed directory path must have.
        String state = Environment.getExternalStorageState();
        final File sdcardRoot;
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            sdcardRoot = Environment.getExternalStorageDirectory();
        } else {
            // SDカードがマウントされていない場合
            sdcardRoot = Environment.getExternalStorageDirectory();
        }

        // It is computed again on every call, so it follows the device's storage directory at the
        // time of the call.
        return sdcardRoot.toString();
    }
}
