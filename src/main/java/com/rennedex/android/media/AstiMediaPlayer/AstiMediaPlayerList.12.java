package com.rennedex.android.media.AstiMediaPlayer;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import java.io.File;
import java.io.FileFilter;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AstiMediaPlayerList extends Activity {

	private static String externalStorageDir = "";

	/**
	 * -1 means no tab has been selected yet.
	 */
	public static int currentTabIndex = -1;

	/**
	 * These are static, so their values are shared by every instance and stay set across activity
	 * restarts in the same process. The -1 and empty values remain until loadPref() succeeds.
	 */
	private static int PREF_BACKGROUND = -1;
	private static boolean PREF_FILE_DELETE = false;
	private static boolean PREF_EXPLORER_NOMEDIA_SHOW = false;
	private static String PREF_HOME_DIR = "";
	private static int PREF_BOOT_DIR = 1;
    private static int PREF_GALLERY_SORT1 = -1;
    private static int PREF_GALLERY_SORT2 = -1;
    private static int PREF_BOOKMARK_TAG_STATE = -1;
    private static String PREF_YOUTUBE_DL_DIR = "";
    private static int PREF_YOUTUBE_HISTORY_SIZE = -1;

	private static FileFilter fFilter;
	private Comparator<Object> comparator;
	private static boolean mediaHidden = false;

	private int displayWidth;
	private int displayHeight;

	private HorizontalScrollView hScrollViewList;
	private HorizontalScrollView hScrollViewTab;
	private ListView eView = null;
    private ListView gView = null;
    private ExpandableListView bView = null;
    private ListView hView = null;

	private ExplorerListAdapter eAdapter = null;
    private HistoryCursorAdapter hAdapter = null;
    private BookmarkCursorAdapter bAdapter = null;
    private GalleryCursorAdapter gAdapter = null;

    TextView t1, t2, t3, t4, t5;

	private LinearLayout menu;
	private ImageButton menuShare;
	private ImageButton menuAdd;
	private ImageButton menuDelete;
	private ImageButton menuAllCheck;

	private LinearLayout submenuExplorer;
	private ImageButton explorerHome;
	private ImageButton explorerUp;
	private ImageButton explorerHistory;
	private ImageButton explorerYouTube;
	private ImageButton explorerAdd;
	private ImageButton explorerEdit;

	private LinearLayout submenuGallery;
	private ImageButton galleryViewSwitch;
	private ImageButton gallerySort;
	private ImageButton gallerySearch;
	private ImageButton galleryEdit;
	private EditText gallerySearchInput;

	private LinearLayout submenuBookmark;
	private ImageButton bookmarkTagOpen;
	private ImageButton bookmarkTagEdit;
	private ImageButton bookmarkEdit;

	private LinearLayout submenuHistory;
	private ImageButton historyEdit;

    private LinearLayout submenuYouTube;

	private boolean changePreference = false;

	private int page = 0;
	private int pageCount = 0;
	protected float downX = 0;
	protected float downY = 0;
	protected float moveX = 0;
	protected float moveY = 0;

	boolean isEditMode = false;
    boolean isScrolled = false;

    private void loadPref() {
		// Without mounted external storage the activity finishes, and every PREF_ field keeps its
		// previous value.
		if (!availableSdCard()) {
			forceFinish();
		} else {
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);

			String prefsBackground = pref.getString(
					getString(R.string.prefskey_background),
					getString(R.string.pref_init_background));
			String prefsBootDir = pref.getString(
					getString(R.string.prefskey_bootdir),
					getString(R.string.pref_init_bootdir));
			String prefsGallerySort1 = pref.getString(
			        getString(R.string.prefskey_gallery_sort1),
			        getString(R.string.pref_init_gallery_sort1));
			String prefsGallerySort2 = pref.getString(
			        getString(R.string.prefskey_gallery_sort2),
			        getString(R.string.pref_init_gallery_sort2));
			String prefsBookmarkTagState = pref.getString(
			        getString(R.string.prefskey_bookmark_tagstate),
			        getString(R.string.pref_init_bookmark_tagstate));
	        String prefsLocale = pref.getString(
                    getString(R.string.prefskey_locale), "");
            String prefsYouTubeHistorySize = pref.getString(
                    getString(R.string.prefskey_youtube_history_size),
                    getString(R.string.pref_init_youtube_history_size));

            // Migrate the old file-delete preference to the file-edit preference
			boolean PREF_FILE_DELETE_OLD = pref.getBoolean(getString(R.string.prefskey_filedelete), Boolean.parseBoolean(getString(R.string.pref_init_filedelete)));
			// The migration must run before fileedit is read below, so a migrated value takes
			// effect in this same run. commit() writes synchronously, and clearing the old key
			// keeps the migration from running again.
			if (PREF_FILE_DELETE_OLD) {
			    SharedPreferences.Editor editor = pref.edit();
			    editor.putBoolean(getString(R.string.prefskey_filedelete), false);
                editor.putBoolean(getString(R.string.prefskey_fileedit), true);
                editor.commit();
			}

			PREF_FILE_DELETE = pref.getBoolean(getString(R.string.prefskey_fileedit), Boolean.parseBoolean(getString(R.string.pref_init_fileedit)));
			PREF_EXPLORER_NOMEDIA_SHOW = pref.getBoolean(getString(R.string.prefskey_explorer_nomedia), Boolean.parseBoolean(getString(R.string.pref_init_explorer_nomedia)));
			// externalStorageDir was filled in by availableSdCard() above, so the default home and
			// download directories depend on that call running first.
			PREF_HOME_DIR = pref.getString(getString(R.string.prefskey_homedir), externalStorageDir);
            PREF_YOUTUBE_DL_DIR = pref.getString(getString(R.string.prefskey_youtube_dldir),
                    externalStorageDir + getString(R.string.pref_init_youtube_dldir));

			// These list-type preferences are stored as strings; a non-numeric stored value makes
			// parseInt throw NumberFormatException.
			PREF_BACKGROUND = Integer.parseInt(prefsBackground);
			PREF_BOOT_DIR = Integer.parseInt(prefsBootDir);
			PREF_GALLERY_SORT1 = Integer.parseInt(prefsGallerySort1);
			PREF_GALLERY_SORT2 = Integer.parseInt(prefsGallerySort2);
			PREF_BOOKMARK_TAG_STATE = Integer.parseInt(prefsBookmarkTagState);
            PREF_YOUTUBE_HISTORY_SIZE = Integer.parseInt(prefsYouTubeHistorySize);

            Utility.setLocale(pref, prefsLocale,
                    this.getBaseContext().getResources());
			changePreference = true;
		}
	}

	private void makeFileFilter() {
		fFilter = new FileFilter() {
			@Override
			public boolean accept(File f) {
				boolean shown = false;

				// With media hidden, every directory passes, hidden ones included, and no file
				// passes at all.
				if (mediaHidden) {
					if (f.isDirectory()) {
						shown = true;
					}
				} else {
					// Show visible directories and visible video files
					Pattern p = Pattern.compile(".+\\.(MP4|mp4|AVI|avi|FLV|flv|WMV|wmv|OGM|ogm|3GP|3gp|MPEG|mpeg|MOV|mov|ASF|asf)$", Pattern.CASE_INSENSITIVE);
					Matcher m = p.matcher(f.getName());

					// The name needs at least one character before the extension, so a file named
					// just ".mp4" is rejected. Hidden entries are never shown in this branch, even
					// if they are video files or directories.
					if (m.find() || f.isDirectory()) {
						if (f.isHidden()) {
							shown = false;
						} else {
							shown = true;
						}
					} else {
						shown = false;
					}
				}

				return shown;
			}
		};
	}

	private void makeComparator() {
		comparator = new Comparator<Object>() {
			@Override
			public int compare(Object object1, Object object2) {
				int pad1 = 0;
				int pad2 = 0;
				// Both arguments must be File instances; any other type throws ClassCastException.
				File file1 = (File)object1;
				File file2 = (File)object2;

				// Directories sort before files
				if (file1.isDirectory())
					pad1 = -65536;
				if (file2.isDirectory())
					pad2 = -65536;

				// A directory against a file gives -65536 - 0 + (name difference), which stays
				// negative because a single-character difference is at most 65535. For example,
				// directory "b" against file "a" gives -65536 + 1 = -65535, so the directory sorts
				// first. Between two directories, or between two files, the pads cancel and only
				// the case-insensitive name order counts.
				return pad1 - pad2 + file1.getName().compareToIgnoreCase(file2.getName());
			}
		};
	}

	/**
	 * Besides answering, this sets externalStorageDir as a side effect, but only when storage is
	 * mounted.
	 */
	private static boolean availableSdCard() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File f = Environment.getExternalStorageDirectory();
			if (f != null) {
				externalStorageDir = Environment.getExternalStorageDirectory().getPath();

				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	@Override
    public void onWindowFocusChanged (boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // showTab() runs only on the first focus gain; later focus changes, such as returning from
        // a dialog, do not re-run it.
        if (!isScrolled) {
            showTab();

            isScrolled = true;
        }
	}

	public int getPage() {
		return page;
	}

	private void setBackground() {
		final LinearLayout listBackground = (LinearLayout)findViewById(R.id.list_background);

		switch (PREF_BACKGROUND) {
			case 1 :
				listBackground.setBackgroundDrawable(getResources().getDrawable(R.drawable.playlist_bg_shepherd_check));
				break;
			case 2 :
				listBackground.setBackgroundDrawable(getResources().getDrawable(R.drawable.playlist_bg_dot_and_heart));
				break;
			default :
				listBackground.setBackgroundDrawable(getResources().getDrawable(R.drawable.playlist_bg_shepherd_check));
		}
	}

	public void setViewSize() {
		final WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
		final Display display = wm.getDefaultDisplay();

		displayWidth = display.getWidth();
		displayHeight = display.getHeight();

		// Every page gets the full display width, so one page fills the screen and the page index
		// maps directly to a scroll offset.
		LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(displayWidth, LinearLayout.LayoutParams.FILL_PARENT);
		final ViewGroup layout = (ViewGroup)findViewById(R.id.ll_main);

		// pageCount comes from the layout's children, which sets the upper bound that setPage()
		// uses.
		pageCount = layout.getChildCount();

		for (int i = 0; i < pageCount; i++) {
			layout.getChildAt(i).setLayoutParams(layoutParam);
		}
	}

	protected void onSetPage(int page) {
		// Clears the tracked touch coordinates so the next swipe is measured from scratch on the
		// new page.
		downX = 0;
		downY = 0;
		moveX = 0;
		moveY = 0;
	}

	public void scrollToPage(int page) {
		this.page = page;
		// Each page is exactly one display wide, set by setViewSize(), so page 2 on a 480-pixel
		// display scrolls to x = 960.
		hScrollViewList.smoothScrollTo(displayWidth * page, displayHeight);

		onSetPage(page);
		setTabScroll(page);
	}

	public void scrollToTab(int page) {
        if (t1 != null) {
            // The selected tab is placed so that 15% of the previous tab stays visible. With a tab
            // width of 100 and page 3, this is 300 - 85 = 215. Page 0 gives -85, which the scroll
            // view keeps at its left edge.
            final int scrollWidth = (t1.getWidth() * page) -
                    ((int)(t1.getWidth() * 0.85));

            hScrollViewTab.smoothScrollTo(scrollWidth, 0);
        }
    }

	/**
	 * Moves the page index by one, forward when check is true. It stays within 0 to pageCount - 1
	 * and does not scroll the view.
	 */
	private void setPage(boolean check) {
        if (check) {
        	if (this.page < this.pageCount - 1) {
        		this.page += 1;
        	}
        } else {
        	if (this.page > 0) {
        		this.page -= 1;
        	}
        }
	}

	protected void findViews() {
		t1 = (TextView)findViewById(R.id.text1);
		t2 = (TextView)findViewById(R.id.text2);
		t3 = (TextView)findViewById(R.id.text3);
		t4 = (TextView)findViewById(R.id.text4);
		t5 = (TextView)findViewById(R.id.text5);

		menu = (LinearLayout)findViewById(R.id.menu);
		menuShare = (ImageButton)findViewById(R.id.menu_share);
		menuAdd = (ImageButton)findViewById(R.id.menu_add);
		menuDelete = (ImageButton)findViewById(R.id.menu_delete);
		menuAllCheck = (ImageButton)findViewById(R.id.menu_allcheck);

		submenuExplorer =(LinearLayout)findViewById(R.id.submenu_explorer);
		explorerHome = (ImageButton)findViewById(R.id.sub_explorer_home);
		explorerUp = (ImageButton)findViewById(R.id.sub_explorer_up);
		explorerHistory = (ImageButton)findViewById(R.id.sub_explorer_history);
        explorerYouTube = (ImageButton)findViewById(R.id.sub_explorer_youtube);
		explorerAdd = (ImageButton)findViewById(R.id.sub_explorer_add);
		explorerEdit = (ImageButton)findViewById(R.id.sub_explorer_edit);

		submenuGallery = (LinearLayout)findViewById(R.id.submenu_gallery);
		galleryViewSwitch = (ImageButton)findViewById(R.id.sub_gallery_viewswitch);
		gallerySort = (ImageButton)findViewById(R.id.sub_gallery_sort);
        gallerySearch = (ImageButton)findViewById(R.id.sub_gallery_search);
		galleryEdit = (ImageButton)findViewById(R.id.sub_gallery_edit);
		gallerySearchInput = (EditText)findViewById(R.id.gallery_search_input);

		submenuBookmark = (LinearLayout)findViewById(R.id.submenu_bookmark);
        bookmarkTagOpen = (ImageButton)findViewById(R.id.sub_bookmark_tagopen);
		bookmarkTagEdit = (ImageButton)findViewById(R.id.sub_bookmark_tagedit);
		bookmarkEdit = (ImageButton)findViewById(R.id.sub_bookmark_edit);

		submenuHistory = (LinearLayout)findViewById(R.id.submenu_history);
		historyEdit = (ImageButton)findViewById(R.id.sub_history_edit);

		submenuYouTube = (LinearLayout)findViewById(R.id.submenu_youtube);
	}

	protected void setListeners() {
	    t1.setOnClickListener(changeTabClickListener);
        t2.setOnClickListener(changeTabClickListener);
        t3.setOnClickListener(changeTabClickListener);
        t4.setOnClickListener(changeTabClickListener);
        t5.setOnClickListener(changeTabClickListener);

	    menuShare.setOnClickListener(menuShareListener);
        menuShare.setOnTouchListener(menuShareTouchListener);

        menuAdd.setOnClickListener(menuAddListener);
        menuAdd.setOnTouchListener(menuAddTouchListener);

        menuDelete.setOnClickListener(menuDeleteListener);
        menuDelete.setOnTouchListener(menuDeleteTouchListener);

        menuAllCheck.setOnClickListener(menuAllCheckListener);
        menuAllCheck.setOnTouchListener(menuAllCheckTouchListener);

        explorerHome.setOnClickListener(explorerHomeListener);
        explorerHome.setOnLongClickListener(explorerHomeLongClickListener);
        explorerHome.setOnTouchListener(explorerHomeTouchListener);

        explorerUp.setOnClickListener(explorerUpListener);
        explorerUp.setOnTouchListener(explorerUpTouchListener);

        explorerHistory.setOnClickListener(explorerHistoryListener);
        explorerHistory.setOnTouchListener(explorerHistoryTouchListener);

        explorerYouTube.setOnClickListener(explorerYouTubeListener);
        explorerYouTube.setOnLongClickListener(explorerYouTubeLongClickListener);
        explorerYouTube.setOnTouchListener(explorerYouTubeTouchListener);

        explorerAdd.setOnClickListener(explorerAddListener);
        explorerAdd.setOnTouchListener(explorerAddTouchListener);

        explorerEdit.setOnClickListener(commonEditListener);
        explorerEdit.setOnTouchListener(explorerEditTouchListener);

        galleryViewSwitch.setOnClickListener(galleryViewSwitchListener);
		galleryViewSwitch.setOnTouchListener(galleryViewSwitchTouchListener);

		gallerySort.setOnClickListener(gallerySortListener);
		gallerySort.setOnTouchListener(gallerySortTouchListener);

		gallerySearch.setOnClickListener(gallerySearchListener);
		gallerySearch.setOnLongClickListener(gallerySearchLongClickListener);

		galleryEdit.setOnClickListener(commonEditListener);

		gallerySearchInput.setOnFocusChangeListener(gallerySearchInputOnFocusChangeListener);

        bookmarkTagOpen.setOnClickListener(bookmarkTagOpenListener);
        bookmarkTagEdit.setOnClickListener(bookmarkTagEditListener);
        bookmarkTagEdit.setOnTouchListener(bookmarkTagEditTouchListener);
		bookmarkEdit.setOnClickListener(commonEditListener);

		historyEdit.setOnClickListener(commonEditListener);
	}

	/**
	 * Editing is refused only when the current tab's adapter is missing or empty. The bookmark tab
	 * counts groups, not children. Tab 4, or the initial index -1, always allows editing.
	 */
	private boolean canEdit() {
		switch (this.currentTabIndex) {
            case 0 :
                if (eAdapter == null || eAdapter.getCount() == 0) {
                    return false;
                }
                break;
            case 1 :
                if (gAdapter == null || gAdapter.getCount() == 0) {
                    return false;
                }
                break;
            case 2 :
                if (bAdapter == null || bAdapter.getGroupCount() == 0) {
                    return false;
                }
                break;
            case 3 :
                if (hAdapter == null || hAdapter.getCount() == 0) {
                    return false;
                }
                break;
		}
		return true;
	}

	private void startEdit() {
		if (canEdit()) {
            explorerEdit.setImageResource(R.drawable.ic_submenu_edit_selected);
            galleryEdit.setImageResource(R.drawable.ic_submenu_edit_selected);
            bookmarkEdit.setImageResource(R.drawable.ic_submenu_edit_selected);
            historyEdit.setImageResource(R.drawable.ic_submenu_edit_selected);
			// Each adapter is wrapped separately, so a missing adapter (NullPointerException) or a
			// failing one does not stop the others from switching.
			try { eAdapter.displayCheckBox(); } catch (Exception e){}
            try { gAdapter.displayCheckBox(gView); } catch (Exception e){}
            try { bAdapter.displayCheckBox(bView); } catch (Exception e){}
            try { hAdapter.displayCheckBox(hView); } catch (Exception e){}

            // The ad area is hidden and the menu is revealed only while isEditMode is still false.
            if (!this.isEditMode) {
                LinearLayout layout = (LinearLayout)findViewById(R.id.admob);
                layout.setVisibility(View.GONE);

    			menu.setVisibility(View.VISIBLE);
                Utility.fadeAnimation(menu, 150);
            }
        }
	}

	private void stopEdit() {
		// When the current list is empty, nothing is changed: the icons, checkboxes and menu stay
		// as they are.
		if (canEdit()) {
            explorerEdit.setImageResource(R.drawable.ic_submenu_edit);
            galleryEdit.setImageResource(R.drawable.ic_submenu_edit);
            bookmarkEdit.setImageResource(R.drawable.ic_submenu_edit);
            historyEdit.setImageResource(R.drawable.ic_submenu_edit);
			try { eAdapter.hideCheckBox(); } catch (Exception e){}
            try { gAdapter.hideCheckBox(gView); } catch (Exception e){}
            try { bAdapter.hideCheckBox(bView); } catch (Exception e){}
            try { hAdapter.hideCheckBox(hView); } catch (Exception e){}

            LinearLayout layout = (LinearLayout)findViewById(R.id.admob);
            layout.setVisibility(View.VISIBLE);

            // The fade-out starts before the menu is set to GONE.
            Utility.fadeAnimation(menu, 150, false);
            menu.setVisibility(View.GONE);
		}
	}

	/**
	 * Applies the current isEditMode to all tabs, then returns focus to the current tab's list.
	 */
	private void atjustEdit() {
		if (isEditMode) {
			startEdit();
		} else {
			stopEdit();
		}

        forceFocusReset();
	}

	View.OnClickListener explorerHomeListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			dir = PREF_HOME_DIR;
			// Resets the saved list position so the home directory opens at the top.
			explorerLastPosition = 0;
			showExplorer();
		}
	};

	View.OnClickListener explorerHistoryListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			showExplorerHistory();
		}
	};

	View.OnClickListener explorerAddListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			addFolderOnExplorer();
		}
	};

	View.OnTouchListener explorerEditTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {

			// Returning false leaves the event unconsumed, so the click listener still fires.
			return false;
		}
	};

	View.OnTouchListener galleryViewSwitchTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {

			return false;
		}
	};

	View.OnClickListener gallerySortListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			sortGallery();
		}
	};

	View.OnLongClickListener gallerySearchLongClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View view) {
			showGalleryHistory();

			// Returning false means the long click is not consumed, so the click listener can
			// still run when the finger is lifted.
			return false;
		}
	};

    View.OnClickListener bookmarkTagEditListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            editTag();
        }
    };

	public void setTabScroll(int columnIndex) {
		// Every tab is reset first, so exactly one is highlighted for an index from 0 to 4, and
		// none for any other index.
		t1.setBackgroundDrawable(getResources().getDrawable(R.drawable.menutab));
		t2.setBackgroundDrawable(getResources().getDrawable(R.drawable.menutab));
		t3.setBackgroundDrawable(getResources().getDrawable(R.drawable.menutab));
		t4.setBackgroundDrawable(getResources().getDrawable(R.drawable.menutab));
		t5.setBackgroundDrawable(getResources().getDrawable(R.drawable.menutab));

		switch (columnIndex) {
			case 0:
				t1.setBackgroundDrawable(getResources().getDrawable(R.drawable.menutab_sel));
				break;
			case 1:
				t2.setBackgroundDrawable(getResources().getDrawable(R.drawable.menutab_sel));
				break;
			case 2:
				t3.setBackgroundDrawable(getResources().getDrawable(R.drawable.menutab_sel));
				break;
			case 3:
				t4.setBackgroundDrawable(getResources().getDrawable(R.drawable.menutab_sel));
				break;
			case 4:
				t5.setBackgroundDrawable(getResources().getDrawable(R.drawable.menutab_sel));
				break;
		}
	}

	private void forceFocusReset() {
		switch (this.currentTabIndex) {
			case 0 :
                submenuExplorer.requestFocus();

                if (eView != null) {
                    eView.requestFocus();
                }
                break;
            case 1 :
                submenuGallery.requestFocus();

                if (gView != null) {
                    gView.requestFocus();
                }
                break;
            case 2 :
                // The submenu is made focusable first because requestFocus() does nothing on a
                // view that is not focusable. Focus then moves on to the list if it exists.
                submenuBookmark.setFocusable(true);
                submenuBookmark.requestFocus();

                if (bView != null) {
                    bView.requestFocus();
                }
                break;
            case 3 :
                submenuHistory.setFocusable(true);
                submenuHistory.requestFocus();

                if (hView != null) {
                    hView.requestFocus();
                }
                break;
            // The YouTube tab has no list view here, so only its submenu takes focus.
            case 4 :
                submenuYouTube.requestFocus();
                break;
		}
	}

	private void focusReset() {
		EditText youtubeSearchInput = (EditText)findViewById(R.id.youtube_search_input);

        boolean listFocus = false;

		// Focus goes back to a list only when one of the search inputs actually had it. On tab 4
		// the input is just cleared.
		if (gallerySearchInput != null && gallerySearchInput.isFocused()) {
			gallerySearchInput.clearFocus();

			listFocus = true;
		}

		if (youtubeSearchInput != null && youtubeSearchInput.isFocused()) {
            youtubeSearchInput.clearFocus();

            listFocus = true;
        }

		// Move focus from a search input back to the current tab's list
		if (listFocus) {
		    switch (currentTabIndex) {
    	        case 0 :
    	            if (eView != null) {
                        eView.requestFocus();
                    }
    	            break;
    	        case 1 :
                    if (gView != null) {
                        gView.requestFocus();
                    }
    	            break;
    	        case 2 :
                    if (bView != null) {
                        bView.requestFocus();
                    }
    	            break;
    	        case 3 :
                    if (hView != null) {
                        hView.requestFocus();
                    }
    	            break;
    	    }
		}
	}
}
