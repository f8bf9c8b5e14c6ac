package com.rennedex.android.media.AstiMediaPlayer;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import java.util.ArrayList;

import jp.co.nobot.libAdMaker.libAdMaker;

/**
 * Gallery state, the download directory and the task list are static, so they outlive a recreated
 * activity as long as the process lives.
 */
public class AstiMediaPlayerList extends Activity {
    private static String dir = "";
    private static int galleryLastPosition = 0;
    /**
     * Download tasks kept here so a later launch carrying "download_abort" can find and stop them
     * by id.
     */
    private static ArrayList<AsyncYouTubeDownloadTask> taskHolder = new ArrayList<>();
    /**
     * -1 means no tab chosen yet; onCreate replaces it with the stored "CurrentTab" value.
     */
    public static int currentTabIndex = -1;
    private static String PREF_YOUTUBE_DL_DIR = "";
    // 1: all files, 2: search result, 3/4: folder view
    private static int galleryMode = 1;
    private static String galleryKeyword = "";
    private static String galleryCondition = "";

    private LinearLayout submenuExplorer;
    private LinearLayout submenuGallery;
    private LinearLayout submenuBookmark;
    private LinearLayout submenuHistory;
    private LinearLayout submenuYouTube;

    TextView t1;
    TextView t2;
    TextView t3;
    TextView t4;
    TextView t5;

    private HorizontalScrollView hScrollViewTab;
    private HorizontalScrollView hScrollViewList;
    private ScrollView yScrollView;

    private ListView eView = null;
    private ListView gView = null;
    private ExpandableListView bView = null;
    private ListView hView = null;

    private ImageButton galleryViewSwitch;
    private EditText gallerySearchInput;
    private ImageButton gallerySearch;

    private ImageButton bookmarkTagOpen;
    private ImageButton bookmarkTagEdit;

    private ExplorerListAdapter eAdapter = null;
    private HistoryCursorAdapter hAdapter = null;
    private BookmarkCursorAdapter bAdapter = null;
    private GalleryCursorAdapter gAdapter = null;

    private boolean changePreference = false;
    private boolean refreshHistory = false;
    private boolean tempExpand = false;
    private boolean externalBootOn = false;
    private boolean addBookmark = false;

    private libAdMaker adMakerView ;

    /**
     * Returning false leaves the touch unconsumed, so the scroll view still scrolls normally.
     */
    private View.OnTouchListener scrollViewListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            return false;
        }
    };

    View.OnLongClickListener explorerYouTubeLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // The dialog is built on the application context, which has no window of its own, so
            // it borrows this activity's window token to be attachable.
            CustomDialog dialog = new CustomDialog(getApplicationContext());
            dialog.getWindow().getAttributes().token = getWindow().getAttributes().token;
            dialog.setContentView(R.layout.custom_dialog);
            TextView fTitle = (TextView) dialog.findViewById(R.id.custom_dialog_title);
            TextView fMessage = (TextView) dialog.findViewById(R.id.custom_dialog_text);
            Button buttonOK = (Button) dialog.findViewById(R.id.custom_dialog_ok);
            Button buttonCancel = (Button) dialog.findViewById(R.id.custom_dialog_cancel);
            fTitle.setText(R.string.set_youtubedir_title);
            fMessage.setText(R.string.set_youtubedir_message);
            buttonOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    // The static copy is updated together with the stored preference so the
                    // current session sees the new directory without rereading preferences.
                    PREF_YOUTUBE_DL_DIR = dir;
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString(getString(R.string.prefskey_youtube_dldir), dir);
                    // commit() writes synchronously, so the value is stored before the dialog
                    // closes.
                    editor.commit();
                    dialog.dismiss();
                }
            });
            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
            // Returning false leaves the long press unconsumed, so a normal click can still follow
            // it.
            return false;
        }
    };

    private ImageButton explorerYouTube;
    View.OnTouchListener explorerYouTubeTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only the pressed image is swapped here; returning false lets the click listener
            // still receive the tap.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                explorerYouTube.setImageResource(R.drawable.ic_submenu_youtube_pressed);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                explorerYouTube.setImageResource(R.drawable.ic_submenu_youtube);
            }
            return false;
        }
    };

    private ImageButton explorerAdd;
    View.OnClickListener explorerAddListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            addFolderOnExplorer();
        }
    };
    View.OnTouchListener explorerAddTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                explorerAdd.setImageResource(R.drawable.ic_submenu_folder_add_pressed);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                explorerAdd.setImageResource(R.drawable.ic_submenu_folder_add);
            }
            return false;
        }
    };
    View.OnTouchListener explorerEditTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return false;
        }
    };

    View.OnClickListener gallerySearchListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The keyboard is hidden and focus cleared before the search runs, so the results are
            // not covered by the input method.
            InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

            gallerySearchInput.clearFocus();
            galleryLastPosition = 0;
            gallerySearch.setImageResource(R.drawable.ic_submenu_search_selected);
            galleryKeyword = gallerySearchInput.getText().toString();
            // An empty query falls back to the full file list (mode 1); anything else is a search
            // (mode 2). Both clear the condition.
            if (galleryKeyword == null || galleryKeyword.length() == 0) {
                galleryViewSwitch.setImageResource(R.drawable.ic_submenu_gallery_file);
                gallerySearch.setImageResource(R.drawable.ic_submenu_search);
                galleryMode = 1;
                galleryKeyword = "";
                galleryCondition = "";
                showGallery();
            } else {
                galleryViewSwitch.setImageResource(R.drawable.ic_submenu_gallery_file);
                galleryMode = 2;
                galleryCondition = "";
                showGallery();
            }
        }
    };

    View.OnLongClickListener gallerySearchLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            showGalleryHistory();
            return false;
        }
    };

    View.OnFocusChangeListener gallerySearchInputOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Losing focus by any route hides the keyboard, not only the search button.
            if (hasFocus == false) {
                InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
    };

    View.OnClickListener galleryViewSwitchListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Switching between the file views (1, 2) and the folder views (3, 4) always drops the
            // keyword and condition, so a search never carries over. An unknown mode leaves
            // everything unchanged.
            switch (galleryMode) {
                case 1:
                case 2:
                    galleryMode = 3;
                    galleryKeyword = "";
                    galleryCondition = "";
                    gallerySearch.setImageResource(R.drawable.ic_submenu_search);
                    galleryViewSwitch.setImageResource(R.drawable.ic_submenu_gallery_folder);
                    showGalleryFolder();
                    break;
                case 3:
                case 4:
                    galleryMode = 1;
                    galleryKeyword = "";
                    galleryCondition = "";
                    gallerySearch.setImageResource(R.drawable.ic_submenu_search);
                    galleryViewSwitch.setImageResource(R.drawable.ic_submenu_gallery_file);
                    showGallery();
                    break;
                default:
                    break;
            }
        }
    };

    View.OnTouchListener galleryViewSwitchTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return false;
        }
    };

    private ImageButton gallerySort;
    View.OnClickListener gallerySortListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            sortGallery();
        }
    };

    View.OnTouchListener gallerySortTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                gallerySort.setImageResource(R.drawable.ic_submenu_sort_pressed);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                gallerySort.setImageResource(R.drawable.ic_submenu_sort);
            }
            return false;
        }
    };

    View.OnClickListener bookmarkTagOpenListener= new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A null tag or "close" counts as closed, so the first tap on a fresh button expands
            // the tags.
            if (bookmarkTagOpen.getTag() != null && (!bookmarkTagOpen.getTag().equals("close"))) {
                bookmarkTagOpen.setTag("close");
                bookmarkTagOpen.setImageResource(R.drawable.ic_submenu_tag_close);
                collapseTag();
            } else {
                bookmarkTagOpen.setTag("open");
                bookmarkTagOpen.setImageResource(R.drawable.ic_submenu_tag_open);
                expandTag();
            }
        }
    };
    View.OnClickListener bookmarkTagEditListener= new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            editTag();
        }
    };
    View.OnTouchListener bookmarkTagEditTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                bookmarkTagEdit.setImageResource(R.drawable.ic_submenu_tagedit_pressed);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                bookmarkTagEdit.setImageResource(R.drawable.ic_submenu_tagedit);
            }
            return false;
        }
    };

    View.OnClickListener changeTabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // All five tabs are reset to the plain background first; the tapped one is marked
            // selected at the end.
            t1.setBackgroundDrawable(getResources().getDrawable(R.drawable.menutab));
            t2.setBackgroundDrawable(getResources().getDrawable(R.drawable.menutab));
            t3.setBackgroundDrawable(getResources().getDrawable(R.drawable.menutab));
            t4.setBackgroundDrawable(getResources().getDrawable(R.drawable.menutab));
            t5.setBackgroundDrawable(getResources().getDrawable(R.drawable.menutab));

            focusReset();

            int _id = v.getId();
            switch (_id) {
                case R.id.text1:
                    currentTabIndex = 0;
                    scrollToPage(0);
                    scrollToTab(0);
                    // A tab's list is rebuilt only after a preference change or when it is missing
                    // or empty; otherwise the existing list is kept.
                    if (changePreference || eView == null || eView.getChildCount() == 0) {
                        showExplorer();
                    }
                    break;
                case R.id.text2:
                    currentTabIndex = 1;
                    scrollToPage(1);
                    scrollToTab(1);
                    if (changePreference || gView == null || gView.getChildCount() == 0) {
                        showGallery();
                    }
                    break;
                case R.id.text3:
                    currentTabIndex = 2;
                    scrollToPage(2);
                    scrollToTab(2);
                    // Bookmarks also reload after a bookmark was added or while tempExpand is set;
                    // addBookmark is cleared here but tempExpand is not.
                    if (changePreference || addBookmark || tempExpand || bView == null || bView.getChildCount() == 0) {
                        addBookmark = false;
                        showBookmark();
                    }
                    break;
                case R.id.text4:
                    currentTabIndex = 3;
                    scrollToPage(3);
                    scrollToTab(3);
                    // refreshHistory is a one-shot flag, cleared as the history list is rebuilt.
                    if (changePreference || refreshHistory || hView == null || hView.getChildCount() == 0) {
                        refreshHistory = false;
                        showHistory();
                    }
                    break;
                case R.id.text5:
                    currentTabIndex = 4;
                    scrollToPage(4);
                    scrollToTab(4);
                    // The YouTube page is redrawn on every visit.
                    showYouTube();
                    break;
            }
            // Cleared after any single tab switch, so a preference change forces a reload only on
            // the tab opened next; other tabs reload later only if empty.
            changePreference = false;
            v.setBackgroundDrawable(getResources().getDrawable(R.drawable.menutab_sel));

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadPref();
        SharedPreferences pref = this.getSharedPreferences("com.rennedex.android.media.AstiMediaPlayer", Context.MODE_PRIVATE);
        CommonAdapter.setPref(pref);
        // requestWindowFeature must run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Keeps the keyboard closed when the window gains focus; together with clearFocus below it
        // stops the search field from opening the keyboard at startup.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Hardware volume keys adjust the music stream while this screen is shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.filelist);
        findViews();

        setViewSize();
        setListeners();
        setBackground();

        gallerySearchInput.clearFocus();

        // Defaults to tab 1, the gallery, when nothing is stored.
        currentTabIndex = pref.getInt("CurrentTab", 1);

        hScrollViewTab = (HorizontalScrollView)findViewById(R.id.hsv_tab);
        hScrollViewTab.setSmoothScrollingEnabled(true);
        hScrollViewList = (HorizontalScrollView)findViewById(R.id.hsv_list);
        hScrollViewList.setSmoothScrollingEnabled(true);
        hScrollViewList.setOnTouchListener(tabChangeListener);

        yScrollView = (ScrollView)findViewById(R.id.scrollview);
        yScrollView.setOnTouchListener(scrollViewListener);
        yScrollView.setSmoothScrollingEnabled(true);

        prepareDB(this);
        // Cursors pooled under either name are released before the new gallery cursor is
        // registered, so the pool holds only this instance's cursor.
        CursorPool.releaseCursor("AstiMediaPlayer");
        CursorPool.releaseCursor(AstiMediaPlayerList.class.getSimpleName());
        CommonAdapter.startImageCacheTask();
        ContentResolver resolver = this.getContentResolver();
        Cursor cursor = galleryCursor(resolver);
        CursorPool.managingCursor(AstiMediaPlayerList.class.getSimpleName(), "gallery", cursor);
        CommonAdapter.preloadThumbnail(cursor);

        initYouTube();

        showAdMob();

        Intent intent = getIntent();
        // Only a launcher start builds the tab pages; VIEW and SEND intents go straight to the
        // YouTube handling.
        if (android.content.Intent.ACTION_MAIN.equals(intent.getAction())) {
            showTabInit();
        } else if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            String path = intent.getData().toString();
            if (path == null) {
                finish();
                return;
            }
            // A link that cannot be handled closes the activity at once.
            if (!intentBootYouTube(path)) {
                finish();
                return;
            }
            externalBootOn = true;
        } else if (Intent.ACTION_SEND.equals(intent.getAction())) {
            String subject = intent.getExtras().getString(Intent.EXTRA_SUBJECT);
            String text = intent.getExtras().getString(Intent.EXTRA_TEXT);
            String YOUTUBE_URL_PREFIX = "http://www.youtube.com/watch?";
            // Shared text containing a YouTube watch URL is handled as a link; any other share is
            // handed on by its subject.
            if (text != null && text.indexOf(YOUTUBE_URL_PREFIX) >= 0) {
                if (!intentBootYouTube(text)) {
                    finish();
                    return;
                }
                externalBootOn = true;
            } else {
                intentBootYouTubeFromUnspecified(subject);
            }
        }
        // Reached on every path that does not finish early.
        AstiMediaService.notifyCancel();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Sizes are recomputed for the new configuration, then both scroll views are moved back
        // onto the current tab.
        setViewSize();
        if (currentTabIndex >= 0) {
            scrollToPage(currentTabIndex);
            scrollToTab(currentTabIndex);
        }
    }

    private void initYouTube() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // getInt returns 0 when the extra is absent, so only a positive id aborts anything.
            int abortTaskId = bundle.getInt("download_abort");
            if (abortTaskId > 0) {
                // The loop does not stop at the first match; every task with that id is stopped.
                for (int i=0; i<taskHolder.size(); i++) {
                    AsyncYouTubeDownloadTask task = taskHolder.get(i);
                    int id = task.getId();
                    if (id == abortTaskId) {
                        task.stopTask();
                    }
                }
                return;
            }
        }
    }

    private void showTabInit() {
        // A stored index of 0 to 4 builds only that tab and focuses its submenu; any other value
        // builds all five pages.
        switch (currentTabIndex) {
        case 0:
            submenuExplorer.requestFocus();
            showExplorer();
            break;
        case 1:
            submenuGallery.requestFocus();
            showGallery();
            break;
        case 2:
            submenuBookmark.requestFocus();
            showBookmark();
            break;
        case 3:
            submenuHistory.requestFocus();
            showHistory();
            break;
        case 4:
            submenuYouTube.requestFocus();
            showYouTube();
            break;
        default:
            showExplorer();
            showGallery();
            showBookmark();
            showHistory();
            showYouTube();
            break;
        }
        scrollToPage(currentTabIndex);
        scrollToTab(currentTabIndex);
        // The keyword is static, so a search kept from an earlier instance keeps the search icon
        // in its selected state.
        if (galleryKeyword != null && galleryKeyword.length() > 0) {
            gallerySearch.setImageResource(R.drawable.ic_submenu_search_selected);
        } else {
            gallerySearch.setImageResource(R.drawable.ic_submenu_search);
        }
    }

    private void showTab() {
        switch (currentTabIndex) {
        case 0:
            // Reloads only when the view or adapter is missing or its list is empty; the YouTube
            // page is always redrawn.
            if (eView == null || eAdapter == null || eAdapter.getFileCount() == 0) {
                showExplorer();
            }
            break;
        case 1:
            if (gView == null || gAdapter == null || gAdapter.getCursor().getCount() == 0) {
                showGallery();
            }
            break;
        case 2:
            if (bView == null || bAdapter == null || bAdapter.getCursor().getCount() == 0) {
                showBookmark();
            }
            break;
        case 3:
            if (hView == null || hAdapter == null || hAdapter.getCursor().getCount() == 0) {
                showHistory();
            }
            break;
        case 4:
            showYouTube();
            break;
        }
        scrollToPage(currentTabIndex);
        scrollToTab(currentTabIndex);
    }

    private void showAdMob() {

        AdView adView = new AdView(this, AdSize.BANNER, getString(R.string.admob_publishid));
        LinearLayout layout = (LinearLayout)findViewById(R.id.admob);
        layout.addView(adView);

        AdRequest request = new AdRequest();
        adView.loadAd(request);

        //admaker
        adMakerView = (libAdMaker)findViewById(R.id.admakerview);

        //Set listener for admob
        adView.setAdListener(new AdListener() {
            @Override
            public void onDismissScreen(Ad arg0) {

            }

            @Override
            public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
                adView.setVisibility(View.GONE);
                adMakerView.setVisibility(View.VISIBLE);
                adMakerView.siteId = "YOUR_ADMAKER_SITE_ID";
                adMakerView.zoneId = "YOUR_ADMAKER_ZONE_ID";
                adMakerView.setUrl("http://images.ad-maker.info/apps/YOUR_ADMAKER_APP_ID.html");
                adMakerView.startView();
            }

            @Override
            public void onLeaveApplication(Ad arg0) {

            }

            @Override
            public void onPresentScreen(Ad arg0) {

            }

            @Override
            public void onReceiveAd(Ad arg0) {

            }
        });
    }

    @Override
    protected void onPostCreate(Bundle icicle) {
        super.onPostCreate(icicle);
    }
}
