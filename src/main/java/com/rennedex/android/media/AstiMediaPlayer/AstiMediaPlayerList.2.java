package com.rennedex.android.media.AstiMediaPlayer;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import java.util.ArrayList;

/**
 * Activity with four tabs numbered by currentTabIndex: 0 Explorer, 1 Gallery, 2 Bookmark, 3
 * History. The bottom menu (share, add, delete, check all) acts on whatever rows are checked in
 * the current tab's adapter.
 */
public class AstiMediaPlayerList extends Activity {

        //EXPLORER VALUE
        private static String externalStorageDir = "";
        /**
         * Static, so the browsing directory and scroll position persist for the process across
         * activity instances.
         */
        private static String dir = "";
        private static int explorerLastPosition = 0;

        //GENERAL
        public static int currentTabIndex = -1;                  //Tab identifier

        //PREFERENCES VALUES
        private static boolean PREF_FILE_DELETE = false;        //Delete file flag
        private static String PREF_HOME_DIR = "";               //Home directory
        private static String PREF_YOUTUBE_DL_DIR = "";         //YouTubeDL directory

        //GUI
        private TextView fFileName;                               //Selected file name...
        private TextView fFilePath;                               //Selected file path...
        private ImageButton menuShare;
        private ImageButton menuAdd;
        private ImageButton menuDelete;
        private ImageButton menuAllCheck;
        private ImageButton explorerHome;
        private ImageButton explorerUp;
        private ImageButton explorerHistory;

        //LIST GUI
        private ListView gView = null;                                   //Gallery mode list GUI
        private ExpandableListView bView = null;                         //Bookmark mode list GUI
        private ListView hView = null;                                   //History mode list GUI

        //CUSTOM ADAPTER
        private ExplorerListAdapter eAdapter = null;                     //Explorer mode adapter
        private HistoryCursorAdapter hAdapter = null;                    //History mode adapter
        private BookmarkCursorAdapter bAdapter = null;                   //Bookmark mode adapter
        private GalleryCursorAdapter gAdapter = null;                    //Gallery mode adapter


        OnClickListener menuShareListener = new OnClickListener() {
            public void onClick(View v) {
                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND_MULTIPLE);
                share.setType("video/*");
                ArrayList<Uri> uris = new ArrayList<Uri>();

                ListView lv;
                ArrayList checked;
                int checkSize;
                int index;
                View view;
                String fPath;


                switch (currentTabIndex) {
                        case 0: //Explorer
                                lv = eAdapter.getListView();
                                checked = eAdapter.getCheckedItemIndexes();
                                checkSize = checked.size();
                                if (checkSize > 0) {
                                        for (int i = 0; i < checkSize; i++) {
                                                // The list is untyped, so each entry goes through
                                                // toString and parseInt. This works whether an entry
                                                // is an Integer or a numeric String.
                                                index = Integer.parseInt(checked.get(i).toString());
                                                // Passing a null convertView builds a fresh row. The
                                                // path is read back from the text that row displays,
                                                // not from the underlying data.
                                                view = eAdapter.getView(index, null, lv);
                                                // fFileName is reused as scratch here, so after a
                                                // share it holds the last shared row's view.
                                                fFileName = (TextView) view.findViewById(R.id.file_name);
                                                fPath = dir + "/" + fFileName.getText();
                                                uris.add(Uri.parse("file://" + fPath));
                                        }
                                        share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                                        startActivity(share);
                                } else {
                                        Toast.makeText(getApplicationContext(), getResources().getText(R.string.no_item_selected), Toast.LENGTH_SHORT).show();
                                }
                                break;

                        case 1: //Gallery
                                lv = gView;
                                checked = gAdapter.getCheckedItemIndexes();
                                checkSize = checked.size();
                                if (checkSize > 0) {
                                        for (int i = 0; i < checkSize; i++) {
                                                index = Integer.parseInt(checked.get(i).toString());
                                                view = gAdapter.getView(index, null, lv);
                                                fFileName = (TextView) view.findViewById(R.id.file_name);
                                                fFilePath = (TextView) view.findViewById(R.id.dir_path);
                                                // Gallery and History rows carry their own directory
                                                // in dir_path, so the current explorer dir plays no
                                                // part here.
                                                fPath = fFilePath.getText() + "/" + fFileName.getText();
                                                uris.add(Uri.parse("file://" + fPath));
                                        }
                                        share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                                        startActivity(share);
                                } else {
                                        Toast.makeText(getApplicationContext(), getResources().getText(R.string.no_item_selected), Toast.LENGTH_SHORT).show();
                                }
                                break;

                        case 2: //Bookmark

                                // The outer list is indexed by group, and each inner list holds
                                // that group's checked children.
                                ArrayList<ArrayList<Integer>> grAL = bAdapter.getChildCheckedItemIndexes();;
                                int grAL_size = grAL.size();
                                // A non-empty outer list does not prove anything is checked,
                                // because every group can have an empty inner list. The flag turns
                                // false only when some group has at least one checked child.
                                boolean noItemFlag = true;
                                if (grAL_size > 0) {
                                        for (int i = 0; i < grAL_size; i++) {

                                                ArrayList childIndex = grAL.get(i);
                                                checkSize = childIndex.size();
                                                for (int j = 0; j < checkSize; j++) {
                                                        noItemFlag = false;
                                                        view = bAdapter.getChildView(i, j, false, null, bView);
                                                        TextView pN = (TextView) view.findViewById(R.id.file_name);
                                                        TextView pP = (TextView) view.findViewById(R.id.dir_path);
                                                        String path = pP.getText() + "/" + pN.getText();
                                                        uris.add(Uri.parse("file://" + path));
                                                }
                                        }
                                        if (noItemFlag) {
                                                Toast.makeText(getApplicationContext(), getResources().getText(R.string.no_item_selected), Toast.LENGTH_SHORT).show();
                                        } else {
                                                share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                                                startActivity(share);
                                        }
                                } else {
                                        Toast.makeText(getApplicationContext(), getResources().getText(R.string.no_item_selected), Toast.LENGTH_SHORT).show();
                                }

                                break;
                        case 3: //History
                                lv = hView;
                                checked = hAdapter.getCheckedItemIndexes();
                                checkSize = checked.size();
                                if (checkSize > 0) {
                                        for (int i = 0; i < checkSize; i++) {
                                                index = Integer.parseInt(checked.get(i).toString());
                                                view = hAdapter.getView(index, null, lv);
                                                fFileName = (TextView) view.findViewById(R.id.file_name);
                                                fFilePath = (TextView) view.findViewById(R.id.dir_path);
                                                fPath = fFilePath.getText() + "/" + fFileName.getText();
                                                uris.add(Uri.parse("file://" + fPath));
                                        }
                                        share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                                        startActivity(share);
                                } else {
                                        Toast.makeText(getApplicationContext(), getResources().getText(R.string.no_item_selected), Toast.LENGTH_SHORT).show();
                                }

                        // History reaches this label with no break, so anything added to default
                        // will also run after a History share.
                        default:
                                break;
                }
            }
        };

        OnTouchListener menuShareTouchListener = new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    menuShare.setImageResource(R.drawable.ic_bottommenu_share_pressed);

                }
                else if (event.getAction() == 1) {
                    // Action value 1 is MotionEvent.ACTION_UP. The icon is restored only on down
                    // and up.
                    menuShare.setImageResource(R.drawable.ic_bottommenu_share);
                    }
                // Returning false leaves the event unconsumed, so the button's click listener
                // still fires.
                return false;
            }
        };

        OnClickListener menuAddListener = new OnClickListener() {
            public void onClick(View v) {
                // checkedIndex stays null for Bookmark, and for Gallery when its adapter is null.
                // Null skips the empty-selection toast, and tab 2 then matches no case below, so
                // Add does nothing on Bookmark.
                ArrayList checkedIndex = null;
                switch (currentTabIndex) {
                    case 0: //Explorer
                        checkedIndex = eAdapter.getCheckedItemIndexes();
                        break;
                    case 1: //Gallery
                        // Only Gallery guards against a null adapter here. Explorer and History
                        // assume theirs exist.
                        if (gAdapter != null) {
                            checkedIndex = gAdapter.getCheckedItemIndexes();
                        }
                        break;
                    case 3: //History
                        checkedIndex = hAdapter.getCheckedItemIndexes();
                        break;
                    default:
                        break;
                }
                if ((checkedIndex != null) && (checkedIndex.size() == 0)) {
                    Toast.makeText(getApplicationContext(), getResources().getText(R.string.no_item_selected), Toast.LENGTH_SHORT).show();
                } else {
                    switch (currentTabIndex) {
                        case 0: //Explorer
                            // Each tab passes its own selectTag argument; a non-null empty
                            // selection never gets here.
                            selectTag(1); break;
                        case 1: //Gallery
                            selectTag(2); break;
                        case 3: //History
                            selectTag(4); break;
                        default: break;
                    }
                }
            }
        };

        OnTouchListener menuAddTouchListener = new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    menuAdd.setImageResource(R.drawable.ic_bottommenu_add_pressed);
                }
                else if (event.getAction() == 1) {
                    menuAdd.setImageResource(R.drawable.ic_bottommenu_add);
                }
                return false;
            }
        };


        OnClickListener menuDeleteListener = new OnClickListener() {
            public void onClick(View v) {

                ArrayList checkedIndex = null;

                switch (currentTabIndex) {
                        case 0: //Explorer
                                // Explorer and Gallery deletes are refused unless the file-delete
                                // preference is on, before any selection is checked. Bookmark and
                                // History deletes are not gated by it.
                                if (PREF_FILE_DELETE) {
                                        checkedIndex = eAdapter.getCheckedItemIndexes();
                                } else {
                                        Toast.makeText(getApplicationContext(), getResources().getText(R.string.cant_delete_file), Toast.LENGTH_SHORT).show();
                                        return;
                                }
                                break;

                        case 1: //Gallery
                                if (PREF_FILE_DELETE) {
                                        checkedIndex = gAdapter.getCheckedItemIndexes();
                                } else {
                                        Toast.makeText(getApplicationContext(), getResources().getText(R.string.cant_delete_file), Toast.LENGTH_SHORT).show();
                                        return;
                                }
                                break;

                        case 2: //Bookmark
                                // This loop only finds out whether any child is checked.
                                // checkedIndex ends up as the last group's list, which is why the
                                // later empty test skips tab 2.
                                ArrayList<ArrayList<Integer>> grAL = bAdapter.getChildCheckedItemIndexes();;
                                int grAL_size = grAL.size();
                                boolean noItemFlag = true;
                                if (grAL_size > 0) {
                                        for (int i = 0; i < grAL_size; i++) {
                                                checkedIndex = grAL.get(i);
                                                int checkSize = checkedIndex.size();
                                                for (int j = 0; j < checkSize; j++) {
                                                        noItemFlag = false;
                                                }
                                        }
                                        if (noItemFlag) {
                                                Toast.makeText(getApplicationContext(), getResources().getText(R.string.no_item_selected), Toast.LENGTH_SHORT).show();
                                                return;
                                        }
                                } else {
                                        Toast.makeText(getApplicationContext(), getResources().getText(R.string.no_item_selected), Toast.LENGTH_SHORT).show();
                                        return;
                                }
                                break;

                        case 3: //History
                                checkedIndex = hAdapter.getCheckedItemIndexes();
                                break;

                        default:
                                break;
                }


                // Bookmark is left out because checkedIndex holds only the last group's list,
                // which can be empty while earlier groups have checked children. Bookmark was
                // already checked above. A null list (unknown tab) goes to the second switch and
                // lands on its default.
                if ((currentTabIndex != 2) && (checkedIndex != null) && (checkedIndex.size() == 0)) {
                        Toast.makeText(getApplicationContext(), getResources().getText(R.string.no_item_selected), Toast.LENGTH_SHORT).show();
                } else {
                        switch (currentTabIndex) {
                                case 0: //Explorer
                                        deleteFilesOnExplorer(); break;
                                case 1: //Gallery
                                        deleteFilesOnGallery(); break;
                                case 2: //Bookmark
                                        delBookmark(); break;
                                case 3: //History
                                        delHistory(); break;
                                default: break;
                        }
                }
            }
        };

        OnTouchListener menuDeleteTouchListener = new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    menuDelete.setImageResource(R.drawable.ic_bottommenu_delete_pressed);
                }
                else if (event.getAction() == 1) {
                    menuDelete.setImageResource(R.drawable.ic_bottommenu_delete);
                }
                return false;
            }
        };

        OnClickListener menuAllCheckListener = new OnClickListener() {
            public void onClick(View v) {

                switch(currentTabIndex) {
                        case 0: //Explorer
                                // Check-all is a toggle: if everything is already checked, uncheck
                                // all, otherwise check all. An empty or missing adapter is left
                                // alone.
                                if ((eAdapter != null) && (eAdapter.getCount() > 0)) {
                                        // Explorer compares against getFileCount() rather than
                                        // getCount(), so the toggle follows what getFileCount
                                        // reports.
                                        if (eAdapter.getFileCount() == eAdapter.getCheckedItemIndexes().size()) {
                                                eAdapter.setAllUnCheck();
                                        } else {
                                                eAdapter.setAllCheck();
                                        }
                                }
                                break;
                        case 1: //Gallery
                                if ((gAdapter != null) && (gAdapter.getCursor().getCount() > 0)) {
                                        if (gAdapter.getCursor().getCount() == gAdapter.getCheckedItemIndexes().size()) {
                                                gAdapter.setAllUnCheck(gView);
                                        } else {
                                                gAdapter.setAllCheck(gView);
                                        }
                                }
                                break;
                        case 2: //Bookmark
                                // Reaching this branch only means the checked-entry count equals
                                // the cursor's row count. Each group's children must also all be
                                // checked before everything is unchecked. Otherwise everything is
                                // checked.
                                if ((bAdapter != null) && (bAdapter.getCursor().getCount() > 0)) {
                                        if (bAdapter.getCursor().getCount() == bAdapter.getCheckedItemIndexes().size()) {
                                                ArrayList<ArrayList<Integer>> grAL = bAdapter.getChildCheckedItemIndexes();
                                                boolean allCheck = true;
                                                int size = grAL.size();
                                                for (int i = 0; i < size; i++) {

                                                        boolean c[] = bAdapter.getChildChecked(i);
                                                        for (int j = 0; j < c.length; j++) {
                                                                if (!c[j]) {
                                                                        allCheck = false;
                                                                        break;
                                                                }
                                                        }
                                                        if (!allCheck) { break; }
                                                }
                                                if (allCheck) {
                                                        bAdapter.setAllUnCheck(bView);
                                                } else {
                                                        bAdapter.setAllCheck(bView);
                                                }
                                        } else {
                                                bAdapter.setAllCheck(bView);
                                        }
                                }
                                break;
                        case 3: //History
                                if ((hAdapter != null) && (hAdapter.getCursor().getCount() > 0)) {
                                        if (hAdapter.getCursor().getCount() == hAdapter.getCheckedItemIndexes().size()) {
                                                hAdapter.setAllUnCheck(hView);
                                        } else {
                                                hAdapter.setAllCheck(hView);
                                        }
                                }
                                break;
                        default:
                                break;
                }
            }
        };

        OnTouchListener menuAllCheckTouchListener = new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    menuAllCheck.setImageResource(R.drawable.ic_bottommenu_check_pressed);
                }
                else if (event.getAction() == 1) {
                    menuAllCheck.setImageResource(R.drawable.ic_bottommenu_check);
                }
                return false;
            }
        };

        OnClickListener explorerHomeListener = new OnClickListener() {
            public void onClick(View v) {
                // Home jumps to the stored home directory and starts at the top of the list.
                dir = PREF_HOME_DIR;
                explorerLastPosition = 0;
                showExplorer();
            }
        };

        OnLongClickListener explorerHomeLongClickListener = new OnLongClickListener() {
            public boolean onLongClick(View v) {
                final CustomDialog dialog = new CustomDialog(getApplicationContext());
                // The dialog is built from the application context, so it borrows this activity's
                // window token to be shown over this window.
                dialog.getWindow().getAttributes().token = getWindow().getAttributes().token;
                dialog.setContentView(R.layout.custom_dialog);

                TextView fTitle = (TextView)dialog.findViewById(R.id.custom_dialog_title);
                TextView fMessage = (TextView)dialog.findViewById(R.id.custom_dialog_text);
                Button buttonOK = (Button)dialog.findViewById(R.id.custom_dialog_ok);
                Button buttonCancel = (Button)dialog.findViewById(R.id.custom_dialog_cancel);

                fTitle.setText(R.string.set_homedir_title);
                fMessage.setText(R.string.set_homedir_message);

                buttonOK.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                            // The static field is set so the new home applies at once. The
                            // preference is written so it persists, and commit() writes
                            // synchronously before the dialog closes.
                            PREF_HOME_DIR = dir;
                            SharedPreferences.Editor editor = pref.edit();
                            editor.putString(getString(R.string.prefskey_homedir), dir);
                            editor.commit();
                            dialog.dismiss();
                    }
                });

                buttonCancel.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                            dialog.dismiss();
                    }
                });
                dialog.show();
                // Returning false leaves the long press unconsumed, so releasing the button can
                // also run explorerHomeListener.
                return false;
            }
        };

        OnTouchListener explorerHomeTouchListener = new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    explorerHome.setImageResource(R.drawable.ic_submenu_home_pressed);
                }
                else if (event.getAction() == 1) {
                    explorerHome.setImageResource(R.drawable.ic_submenu_home);
                }
                return false;
            }
        };

        OnClickListener explorerUpListener = new OnClickListener() {
            public void onClick(View v) {
                // At the storage root, Up finishes the application instead of moving.
                if (!dir.equals(externalStorageDir)) {
                        // A dir shorter than the root, such as the initial empty value, jumps
                        // straight to the root.
                        if (dir.length() < externalStorageDir.length()) {
                                dir = externalStorageDir;
                        } else {
                                // This drops the last path segment, so "/sdcard/Movies/clips"
                                // becomes "/sdcard/Movies".
                                dir = dir.substring(0, dir.lastIndexOf("/"));
                        }

                        // Scroll position is reset because the saved position belonged to the
                        // previous directory.
                        explorerLastPosition = 0;
                        showExplorer();

                } else {
                        applicationFinish();
                }
            }
        };

        OnTouchListener explorerUpTouchListener = new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    explorerUp.setImageResource(R.drawable.ic_submenu_up_pressed);
                }
                else if (event.getAction() == 1) {
                    explorerUp.setImageResource(R.drawable.ic_submenu_up);
                }
                return false;
            }
        };

        OnClickListener explorerHistoryListener = new OnClickListener() {
            public void onClick(View v) {
                showExplorerHistory();
            }
        };

        OnTouchListener explorerHistoryTouchListener = new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    explorerHistory.setImageResource(R.drawable.ic_submenu_history_pressed);
                }
                else if (event.getAction() == 1) {
                    explorerHistory.setImageResource(R.drawable.ic_submenu_history);
                }
                return false;
            }
        };

        OnClickListener explorerYouTubeListener = new OnClickListener() {
            public void onClick(View v) {
                // Jumps to the configured YouTubeDL download directory and starts at the top of
                // the list.
                dir = PREF_YOUTUBE_DL_DIR;
                explorerLastPosition = 0;
                showExplorer();
            }
        };
}
