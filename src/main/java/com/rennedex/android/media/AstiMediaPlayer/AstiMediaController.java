/*
 * Extends the platform MediaController with a custom overlay that has three views: the main
 * controls (progress bar, play/pause, seek, A-B repeat, zoom, repeat, shuffle, background and
 * screenshot), a sub menu with the playlist and settings sliders, and a lock view with an unlock
 * slider. makeControllerView inflates the layout and binds every widget to a static field, so
 * static helpers called from the hosting activity act on whatever inflation is current. Display
 * runs through show(int), hide(boolean) and fade(), while an internal Handler posts SHOW_PROGRESS
 * about once per second during playback and FADE_OUT to hide. setWindowManager must be called
 * before the view is built, and setMediaPlayer before any control is touched, because both
 * references are used without setup of their own.
 */
package com.rennedex.android.media.AstiMediaPlayer;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;

/**
 * Several handlers cast the static mContext to AstiMediaPlayer, so the controller has to be
 * created with that activity as its context. Most state, including every widget reference, is
 * static and shared by all instances; the last inflation wins.
 */
public class AstiMediaController extends MediaController {

  private static final String TAG = "AstiMediaController";

  /** duplicate of MediaController's mPlayer */
  private MediaPlayerControl mPlayer;

  /**
   * Video view remembered by setAnchorView. A-B repeat tasks, screenshot capture and the mirror
   * check in MOVE mode use it. It stays null when no AstiVideoView anchor was given, and the
   * capture listener checks for that before taking a thumbnail.
   */
  private AstiVideoView mVideo;

  /** MediaController's timeout display value cache. */
  private static int PREF_MEDIACTL_DISPTIME = -1;

  /** The flag determines if progress redraw while seeking or not */
  public static boolean PREF_PROGRESS_REDRAW = false;

  /** fast forward seek time */
  private static int PREF_FFWD_TIME = -1;
  /** rewind seek time */
  private static int PREF_REW_TIME = -1;

  /** display title name */
  private String title = "";

  /** root view */
  private View mRoot;
  /**
   * The three regions switched by changeControllerMain, changeControllerSub and
   * changeControllerThird. onTouchEvent compares a touch's Y with mBaseView's top to decide
   * whether a tap hides the controller.
   */
  private static View mBaseView;
  private static View mTopView;
  private static View mPlayListMenuView;
  /**
   * Stored by every constructor before loadPref runs, because loadPref and the static helpers read
   * preferences and resources through it.
   */
  private static Context mContext;
  /**
   * Read by inflate for the display width and height; null until setWindowManager is called.
   */
  private WindowManager mWindowManager;

  /**
   * Screen lock menu entry, checkbox and icon. The checkbox's change listener is what sets or
   * clears PlayerState.screenLock, and the unlock slider clears the lock by unchecking this box.
   */
  private static LinearLayout mMenuScreenLock;
  private static CheckBox mScreenLockCheck;
  private static ImageView mScreenLockImage;
  /**
   * Title, current time and total time labels; setProgress fills the two time labels and
   * setTitleOnTheWay replaces the title.
   */
  private static TextView mTitle;
  private static TextView mCurrentTime;
  private static TextView mEndTime;
  /**
   * Battery label and icon, filled by batteryReceiver after showBattery registers it;
   * initControllerView sets a placeholder text and a full icon first.
   */
  private static TextView mBattery;
  private static ImageView mBatteryImage;
  private static TextView mMenuExit;
  private static TextView mMenuHelp;
  /**
   * Text button that pauses playback and opens the gesture guide; mMenuGesture toggles the master
   * gesture flag.
   */
  private static TextView mGestureButton;
  private static LinearLayout mMenuGesture;

  /**
   * Buttons whose icons the static switch methods change. They exist only after initControllerView
   * has run, so switchShuffle, switchBackground and setMoveScreen need an inflated controller.
   */
  private static ImageButton mScreenShotButton;
  private static ImageButton mShuffleButton;
  private static ImageButton mBackgroundButton;
  
  /** MediaController's Progress bar */
  private static ProgressBar mProgress;

  /** AB-Repeat Notice Layout */
  private static LinearLayout mABRepeatBase;
  /** AB-Repeat Notice */
  private static TextView mABRepeat;
  /** AB-Repeat Playing Variation Image */
  private static ImageView mABRepeatImage;
  /** AB-Repeat Target Button */
  private static ImageButton mABRepeatButton;

  /** Switch-All mode Notice Layout */
  private static LinearLayout mNoticeBase;
  /** Switch-All mode Notice */
  private static TextView mNotice;
  /** Switch-All mode Notice Variation Image */
  private static ImageView mNoticeImage;

  /** Screenshot Target Image Layout */
  private static LinearLayout mScreenshotBase;
  /**
   * Holds one inflated capture view per screenshot, newest at index 0 and at most 100 children.
   * Children are moved into a new pool by restoreScreenShot after sharing.
   */
  private static LinearLayout mScreenshotImagePool;
  private static TextView mScreenshotNoticeText;
  /**
   * Notice strip for screenshot messages; hideAtEnd sets it GONE after its fade-in-out.
   */
  private static LinearLayout mScreenshotNoticeBase;
  /**
   * Action menu for a touched capture. Its tag holds the touched ImageView, and
   * mScreenshotTargetCapture holds a copy of its drawable.
   */
  private static LinearLayout mScreenshotMenu;
  private static ImageButton mScreenshotCaptureButton;
  private static ImageButton mScreenshotCaptureSaveButton;
  private static ImageButton mScreenshotCaptureShareButton;
  /**
   * The save and share buttons read the bitmap from this view, so it must hold a BitmapDrawable
   * when they are pressed.
   */
  private static ImageView mScreenshotTargetCapture;

  /** Lock Notice Layout */
  private static LinearLayout mLockNoticeBase;
  /** Lock Notice */
  private static TextView mLockNotice;
  /** Lock Notice Variation Image */
  private static ImageView mLockNoticeImage;

  /**
   * Unlock slider with a range of 0 to 10000; only a release at exactly the maximum unlocks the
   * screen.
   */
  private static ProgressBar mUnLockBar;

  /**
   * Three checkboxes that initControllerView and its click listener keep acting as a single choice
   * for mediaControllerPattern.
   */
  private static CheckBox mcPatternFull;
  private static CheckBox mcPatternSimple;
  private static CheckBox mcPatternSeekBar;
  
  /**
   * Main button panel; MC_PATTERN_SEEKBAR is the only pattern that sets it GONE.
   */
  private static LinearLayout mMediaControllerMainPanel;

  /** Media-Control Pattern : Full-Control (Default) */
  public static final int MC_PATTERN_FULLCONTROL = 0;
  /** Media-Control Pattern : Simple-Control (Pause/ffwd/rew/ProgressBar) */
  public static final int MC_PATTERN_SIMPLE = 1;
  /** Media-Control Pattern : Seekbar-Control (AB-Repeat/prev/rew/pause/ffwd/next/move/progress) */
  public static final int MC_PATTERN_SEEKBAR = 2;

  /**
   * Static, so the playlist survives re-inflation. playlistPurge() drops it.
   */
  public static PlayListAdapter pAdapter;
  /**
   * List view showing pAdapter; a null or empty list makes showPlayList build both again.
   */
  public static ListView pView;
  
  /**
   * Settings sliders in the sub menu with their value labels. Volume ranges over the music stream,
   * brightness over 0 to 100, and the display time, fast-forward and rewind sliders over indices
   * into resource arrays.
   */
  private static ProgressBar mMenuVolumeCtl;
  private static TextView mMenuVolumeCtlVal;
  private static ProgressBar mMenuBrightCtl;
  private static TextView mMenuBrightCtlVal;
  private static ProgressBar mMenuMCDispTime;
  private static TextView mMenuMCDispTimeVal;
  private static ProgressBar mMenuFfwdCtl;
  private static TextView mMenuFfwdCtlVal;
  private static ProgressBar mMenuRewCtl;
  private static TextView mMenuRewCtlVal;

  /** fast forward button */
  private static ImageButton mFfwdButton;
  /** rewind button */
  private static ImageButton mRewButton;
  /** pause/play button */
  private static ImageButton mPauseButton;
  
  /** pause/play only button */
  private static ImageButton mPauseSubButton;
  
  /** previous button */
  private static ImageButton mPrevButton;
  /** next button*/
  private static ImageButton mNextButton;
  /** move button */
  private static ImageButton mMoveButton;

  /** repeat button */
  private static ImageButton mRepeatButton;
  /**
   * Checkboxes mirroring the public static gesture flags. Each listener writes its flag and
   * re-evaluates the "all" box through setGestureAll.
   */
  private static CheckBox mGestureCheck;
  private static ImageView mGestureImage;
  private static CheckBox mGestureCheckAll;
  private static CheckBox mGestureCheckPauseffwdRew;
  private static CheckBox mGestureCheckSeek;
  private static CheckBox mGestureCheckVideoSeek;
  private static CheckBox mGestureCheckPlaylistSeek;
  private static CheckBox mGestureCheckNextPrev;
  private static CheckBox mGestureCheckVolume;
  private static CheckBox mGestureCheckBrightness;
  private static CheckBox mGestureCheckBackground;
  private static CheckBox mGestureCheckShuffle;
  private static CheckBox mGestureCheckScreenLock;
  private static CheckBox mGestureCheckHorizontalReversed;

  /** play list */
  public static boolean initPlaylist = false;

  /** Seekbar Dragging flag */
  private boolean mDragging;
  /** AB-Repeat task */
  private static AsyncPlayerTask playerTask;

  /** flag to enable video move */
  private static boolean movable;
  /** enable/disable Screen Shot */
  private boolean sshottable;

  /**
   * gesture is the master switch toggled from the menu. gestureAll is true when all eleven
   * individual flags are set. Being static, the flags survive re-inflation and initControllerView
   * copies them back into the checkboxes.
   */
  public static boolean gesture = false;
  public static boolean gestureAll = false;

  public static boolean gesturePauseFfwdRew = false;
  public static boolean gestureSeek = false;
  public static boolean gestureVideoSeek = false;
  public static boolean gesturePlaylistSeek = false;
  public static boolean gestureNextPrev = false;
  public static boolean gestureVolume = false;
  public static boolean gestureBrightness = false;
  public static boolean gestureBackground = false;
  public static boolean gestureShuffle = false;
  public static boolean gestureScreenLock = false;
  public static boolean gestureHorizontalReversed = false;
  
  /**
   * Directory saveCaptureAsFile writes PNGs into; missing directories are created there with
   * mkdirs.
   */
  public static String captureSavePath = "";
  /**
   * Read by initControllerView to check the right pattern box and set button visibility; the
   * pattern listener replaces it.
   */
  public static int mediaControllerPattern = MC_PATTERN_FULLCONTROL;

  /**
   * Labels shown instead of a number: a volume of 0 shows MUTE and a brightness of 0, which means
   * no window override, shows SYSTEM_VALUE.
   */
  private static String MUTE = "Mute";
  private static String SYSTEM_VALUE = "System Value";

  /** Constants for screen change/move */
  public static final int FIX = 0;
  /**
   * zoom_mode cycles FIX, MOVE, FULL and back to FIX in mMoveOnTouchListener; NONE lies outside
   * that cycle.
   */
  public static final int MOVE = 1;
  public static final int FULL = 2;
  public static final int NONE = 3;

  /** Display Zoom mode */
  public static int zoom_mode = FIX;

  /** constants for A-B Repeat */
  private static final int AB_STATUS_OFF = 0;
  /**
   * abstatus moves OFF to A to B, and reaching NONE is folded back to OFF by
   * mABRepeatOnTouchListener.
   */
  private static final int AB_STATUS_A = 1;
  private static final int AB_STATUS_B = 2;
  private static final int AB_STATUS_NONE = 3;

  /** flag to keep hidden or display */
  private boolean sub = false;

  /** current path */
  private String path = null;

  /**
   * X coordinate of the last ACTION_DOWN on a capture, compared at ACTION_UP to tell a tap from a
   * horizontal swipe.
   */
  private static float captureX = .0f;
  /**
   * Set by saveScreenShotState when a capture is shared; the next show(int) then calls
   * restoreScreenShot and clears it.
   */
  private static boolean captureScreenShotAbort = false;

  /** Save images for ScreenShot if Orientation Changed */
  private static LinearLayout saveScreenShotView = null;

  /** progress bar operation variable */
  private static boolean seekPermission = false;
  /**
   * Same role as seekPermission but for the unlock slider; cleared when that slider is released.
   */
  private static boolean unlockSeekPermission = false;
  
  /** Constructor
   * @param context Context
   * */
  public AstiMediaController(Context context, AttributeSet attrs) {
    super(context, attrs);
    // The context is stored before loadPref because loadPref reads the static mContext, not a
    // parameter.
    mContext = context;
    loadPref();
  }

  /**
   * useFastForward is passed only to the superclass; this class's layout and pattern decide which
   * buttons appear.
   */
  public AstiMediaController(Context context, boolean useFastForward) {
    super(context, useFastForward);
    mContext = context;
    loadPref();
  }

  public AstiMediaController(Context context) {
    super(context);
    mContext = context;
    loadPref();
  }

  /**
   * Button key event dispatcher
   */
  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    // Back key. On press, an A point still waiting for B is discarded. Without the sub menu the
    // press is consumed after showing the lock view or hiding. With the sub menu open, it is
    // closed and the press continues to the superclass. The release is consumed in every case.
    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
      if (event.getAction() == KeyEvent.ACTION_DOWN) {
        // Only an unfinished A-B selection, A set and no B, is dropped; a repeat already running
        // in state B is kept.
        if (abstatus == AB_STATUS_A) {
          abstatus = AB_STATUS_OFF;
          AstiMediaController.clearABRepeat();
        }
        if (!sub) {
          // While PlayerState.screenLock is set, Back, Menu and touches only bring up the lock view and its
          // notice.
          if (PlayerState.screenLock) {
              // Screen Lock
              showThird();
              displayLockNotice();
          } else {
            hide(true);
          }
          return true;
        } else {
          hide(true);
          sub = false;
        }
      }
      if (event.getAction() == KeyEvent.ACTION_UP) {
        return true;
      }
    }
    // Menu key. When the controller is hidden or shows the main view, the press opens the sub
    // menu, or the lock view while locked, and is consumed. When the sub menu is already open, it
    // closes and the press continues to the superclass.
    if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
      if (event.getAction() == KeyEvent.ACTION_DOWN) {
        if (abstatus == AB_STATUS_A) {
          abstatus = AB_STATUS_OFF;
          AstiMediaController.clearABRepeat();
        }
        if (!isShowing()) {
          if (PlayerState.screenLock) {
              // Screen Lock
              showThird();
              displayLockNotice();
          } else {
            changeControllerSub();
            showSub();
          }
          return true;
        } else if (isShowing()) {
          if (!sub) {
            if (PlayerState.screenLock) {
                // Screen Lock
                showThird();
                displayLockNotice();
            } else {
              changeControllerSub();
              showSub();
            }
            return true;
          } else {
            hide(true);
            sub = false;
          }
        }
      }
      if (event.getAction() == KeyEvent.ACTION_UP) {
        return true;
      }
    }
    
    // Volume keys move the menu slider by the expected one-step change and are then passed to
    // super.dispatchKeyEvent; this method does not set the stream volume itself.
    if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) {
      if (event.getAction() == KeyEvent.ACTION_DOWN) {
        volumeControl(mContext, 1);
      }
    }
    if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
      if (event.getAction() == KeyEvent.ACTION_DOWN) {
        volumeControl(mContext, -1);
      }
    }
    
    return super.dispatchKeyEvent(event);
  }
  
  /**
   * adjust volume offset from current volume.
   * @param offset volume offset
   */
  public static void volumeControl(Context context, int offset) {
    // current stays 0 when the slider does not exist, so the label then reads MUTE. With the
    // stream at 7 and an offset of +1, the slider and label show 8.
    int current = 0;
    if (mMenuVolumeCtl!=null) {
      AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
      current = am.getStreamVolume(AudioManager.STREAM_MUSIC);
      current += offset;
      mMenuVolumeCtl.setProgress(current);
    }
    if (mMenuVolumeCtlVal!=null) {
      if (current == 0) {
        mMenuVolumeCtlVal.setText(MUTE);
      } else {
        mMenuVolumeCtlVal.setText(String.valueOf(current));
      }
    }
    AstiMediaPlayer.avoidStreamVolume = -1;
  }

  /**
   * Sets the music stream to an absolute level with flags 0, which asks for no system volume UI,
   * then mirrors that level in the menu; 0 shows MUTE.
   */
  static public void volumeControlDirect(Context context, int volume) {
    AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
    am.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    if (mMenuVolumeCtl!=null) {
      mMenuVolumeCtl.setProgress(volume);
    }
    if (mMenuVolumeCtlVal!=null) {
      if (volume == 0) {
        mMenuVolumeCtlVal.setText(MUTE);
      } else {
        mMenuVolumeCtlVal.setText(String.valueOf(volume));
      }
    }
  }

  /**
   * Touch handler.<br>
   * shows the lock notice while locked, closes the sub menu,
   * or hides the controller when touched above its base view.
   */
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Only ACTION_DOWN acts. The method returns true for every event, so touches on the controller
    // are consumed here and reach nothing beneath it.
    switch(event.getAction() & MotionEvent.ACTION_MASK) {
    case MotionEvent.ACTION_DOWN:
      if (PlayerState.screenLock) {
          // Screen Lock
          showThird();
          displayLockNotice();
        break;
      }
      View viewPL = this.findViewById(R.id.media_controller_playlist);
      View viewMenu = this.findViewById(R.id.media_controller_menu);
      // A visible playlist with an invisible settings menu counts as the sub view, and the touch
      // closes it instead of hiding the controller.
      if (viewPL.getVisibility() == View.VISIBLE && viewMenu.getVisibility() == View.INVISIBLE) {
        this.hideSub();
        break;
      }
      // A touch above the main control base fades the controller out when it is showing; touches
      // on or below the base do nothing here.
      if (event.getY() < mBaseView.getTop() && isShowing()) {
        hide();
      }
      break;
    case MotionEvent.ACTION_MOVE:
      break;
    case MotionEvent.ACTION_UP:
      break;
    }
    return true;
  }

  /**
   * play or pause the video
   */
  public void playOrPause() {
    doPauseResume();
  }

  /**
   * Refreshes the main button icon from the player: the pause icon while playing, the play icon
   * otherwise. Needs setMediaPlayer and an inflated view.
   */
  public void setPlayPauseButton() {
    if (mPlayer.isPlaying()) {
      mPauseButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_button_pause_normal));
    } else {
      mPauseButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_button_play_normal));
    }
  }


  /**
   * 巻き戻し
   */
  public void rewind() {
    // Steps back PREF_REW_TIME milliseconds: a position of 45000 with a 10000 ms step seeks to
    // 35000.
    int pos = mPlayer.getCurrentPosition();
    pos -= PREF_REW_TIME;
    mPlayer.seekTo(pos);
    // When paused, playback runs for about 10 ms on the calling thread and is paused again, so a
    // paused player stays paused after the seek. mPlayer must be an AstiVideoView for these casts.
    if (!mPlayer.isPlaying()) {
      ((AstiVideoView) mPlayer).start();
      try {
        Thread.sleep(10);
      } catch (Exception e) {
      }
      ((AstiVideoView) mPlayer).pause();
    }
    // setProgress refreshes the bar and times at once instead of waiting for the next
    // SHOW_PROGRESS message.
    setProgress();
  }

  /**
   * 早送り
   */
  public void fastForward() {
    int pos = mPlayer.getCurrentPosition();
    pos += PREF_FFWD_TIME;
    // A target past the end is pulled back to 500 ms before the end: at 118000 of 120000 with a
    // 10000 ms step, 128000 becomes 119500.
    if (pos > mPlayer.getDuration()) {
      pos = mPlayer.getDuration() - 500;
    }
    mPlayer.seekTo(pos);
    if (!mPlayer.isPlaying()) {
      ((AstiVideoView) mPlayer).start();
      try {
        Thread.sleep(10);
      } catch (Exception e) {
      }
      ((AstiVideoView) mPlayer).pause();
    }
    setProgress();
  }

  /**
   * Switch Shuffle ON/OFF
   */
  public static void switchShuffle() {
    // Toggles the shuffle preference and writes it with commit(), a synchronous write, then swaps
    // the icon. Unlike the shuffle button's listener, it shows no notice and does not reshuffle
    // the playlist.
    AstiMediaPlayer.PREF_PLAYLIST_SHUFFLE = !AstiMediaPlayer.PREF_PLAYLIST_SHUFFLE;
    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
    SharedPreferences.Editor editor = pref.edit();
    editor.putBoolean(mContext.getString(R.string.prefskey_playlist_shuffle), AstiMediaPlayer.PREF_PLAYLIST_SHUFFLE);
    editor.commit();
    if (AstiMediaPlayer.PREF_PLAYLIST_SHUFFLE) {
      mShuffleButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_button_shuffle_on_normal));
    } else {
      mShuffleButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_button_shuffle_off_normal));
    }
  }

  /**
   * Switch Background ON/OFF
   */
  public static void switchBackground() {
    // Background mode is held only in PlayerState; this method does not write it to preferences.
    PlayerState.isBackgroundMode = !PlayerState.isBackgroundMode;
    if (PlayerState.isBackgroundMode) {
      mBackgroundButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_button_background_on));
    } else {
      mBackgroundButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_button_background_off));
    }
  }

  /**
   * Switch Screen Lock
   */
  public static void switchScreenLock() {
    // Setting the checkbox fires its change listener, which on locking also resets the unlock
    // slider to 0. The lock notice icon changes only when locking.
    PlayerState.screenLock = !PlayerState.screenLock;
    if (PlayerState.screenLock) {
        mScreenLockCheck.setChecked(true);
        mScreenLockImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_button_screen_lock_on));
        mLockNoticeImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_button_screen_lock_on));
    } else {
        mScreenLockCheck.setChecked(false);
        mScreenLockImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_button_screen_lock_off));
    }
  }

  /**
   * Restore ScreenShot 
   */
  private void restoreScreenShot() {
    // Turns screenshot mode back on and moves the captures kept by saveScreenShotState into the
    // current pool.
    sshottable = true;
    captureScreenShotAbort = false;
    mScreenShotButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_button_camera_on_pressed));
    displayScreenshot();
    if (saveScreenShotView!=null) {
      // Each pass takes child 0, so the children keep their order. A view must leave its old
      // parent before addView accepts it, hence the removal first.
      int childCount = saveScreenShotView.getChildCount();
      for (int i = 0; i < childCount; i++) {
        View child = saveScreenShotView.getChildAt(0);
        saveScreenShotView.removeViewAt(0);
        mScreenshotImagePool.addView(child);

        Animation animFadeIn = AnimationUtils.loadAnimation(mContext, R.anim.fade_in_abrepeat);
        child.startAnimation(animFadeIn);
        child.setVisibility(View.VISIBLE);
      }
    }
    // 10*1000*1000 ms is about 2 h 47 min, which keeps the controller up while captures are on
    // screen.
    show(10*1000*1000);
  }

  /**
   * Save Capture Image as PNG File.
   * @return saved file path
   */
  private String saveCaptureAsFile(ImageView imageView) {
    // The stream is opened only when the file is newly created, and the finally block closes it on
    // every path.
    FileOutputStream captureFile = null;
    try {
      BitmapDrawable bd = (BitmapDrawable) imageView.getDrawable();
      Bitmap bmp = bd.getBitmap();
      
      // The base name is the title up to its last dot: "clip.v1.mp4" gives "clip.v1". A title
      // whose only dot is its first character, such as ".mp4", is kept whole because p must be
      // greater than 0.
      String val = title;
      int p = title.lastIndexOf(".");
      if (p > 0) {
        val = title.substring(0, p);        
      }
      
      long dateTaken = System.currentTimeMillis();
      
      StringBuffer buf = new StringBuffer();
      // The pattern yields digits only, joined after an underscore, so the name looks like
      // "clip_<digits>.png".
      SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddhhmmssSS");
      buf.append(val);
      buf.append("_");
      buf.append(sdf.format(dateTaken));
      buf.append(".png");
      String fileName = buf.toString();
      
      // The string path goes into MediaStore and is returned; the File object built below
      // addresses the same location.
      String filePath = captureSavePath  + '/' + fileName;
      try {
        File dir = new File(captureSavePath);
        // Missing parent directories are created; the two log lines record the attempt and whether
        // the directory exists afterwards.
        if (!dir.exists()) {
          dir.mkdirs();
          Log.d(TAG, dir.toString() + " create");
        }
        if (dir.exists()) {
          Log.d(TAG, dir.toString() + " success!!");          
        }
        File file = new File(captureSavePath, fileName);
        Log.d(TAG, "absolutepath : " + file.getAbsolutePath());
        // createNewFile returns false for an existing file, and then no PNG is written; a null
        // bitmap also writes nothing. The quality argument is ignored for PNG, which is lossless.
        boolean result = file.createNewFile();
        if (result) {
          captureFile = new FileOutputStream(file);
          if (bmp!=null) {
            bmp.compress(Bitmap.CompressFormat.PNG, 75, captureFile);
          }
        }
        // Registers the file path, title, display name, time taken and MIME type in MediaStore's
        // external images table, so media queries can find the PNG.
        ContentResolver cr = mContext.getContentResolver();
        ContentValues values = new ContentValues(7);
        values.put(MediaStore.Images.Media.TITLE, fileName);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
        values.put(MediaStore.Images.Media.DATE_TAKEN, dateTaken);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        values.put(MediaStore.Images.Media.DATA, filePath);
  
        cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
      } catch (FileNotFoundException e) {
        Log.w(TAG, e);
        return null;
      } catch (IOException e) {
        Log.w(TAG, e);
        return null;
      }
      return filePath;
    } finally {
      if (captureFile!=null) {
        try {
          captureFile.close();
        } catch (Throwable t) {
        }
      }
    }
  }
  
  /**
   * Save ScreenShot State when Orientation change
   */
  private void saveScreenShotState() {
    // Keeps a reference to the current capture pool and raises the flag, so the next show(int)
    // calls restoreScreenShot and moves these children into whichever pool is current then.
    captureScreenShotAbort = true;
    saveScreenShotView = mScreenshotImagePool;
  }

  /**
   * Load preference values.
   */
  public static void loadPref() {
    // Reads three string preferences and one boolean, falling back to resource defaults. A parse
    // failure is caught and printed, and any field not yet assigned keeps its earlier value, which
    // is -1 before the first successful load.
    try {
      SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);

      String prefsMediaCtlDispTime = pref.getString(mContext.getString(R.string.prefskey_mediactl_disptime), mContext.getString(R.string.pref_init_mediactl_disptime));
      String prefsFfwdTime = pref.getString(mContext.getString(R.string.prefskey_ffwd_time), mContext.getString(R.string.pref_init_ffwd_time));
      String prefsRewTime = pref.getString(mContext.getString(R.string.prefskey_rew_time), mContext.getString(R.string.pref_init_rew_time));
      PREF_PROGRESS_REDRAW = pref.getBoolean(mContext.getString(R.string.prefskey_progress_redraw), Boolean.parseBoolean(mContext.getString(R.string.pref_init_progress_redraw)));

      // The display time is whole seconds: "5" gives 5000 ms. A value of 0 is replaced by
      // 3600*1000, one hour.
      PREF_MEDIACTL_DISPTIME = Integer.parseInt(prefsMediaCtlDispTime) * 1000;
      if (PREF_MEDIACTL_DISPTIME == 0) {
        PREF_MEDIACTL_DISPTIME = 3600*1000;
      }
      // Step times allow fractions: "1.5" gives 1500 ms, with the int cast truncating any
      // remainder.
      PREF_FFWD_TIME = (int) (Double.parseDouble(prefsFfwdTime) * 1000);
      PREF_REW_TIME = (int) (Double.parseDouble(prefsRewTime) * 1000);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void setAnchorView(View view) {
    // A video anchor is kept for direct use and is not handed to the superclass. Only a
    // LinearLayout anchor is passed on for positioning, so positioning needs a separate call with
    // the layout, and other view types are ignored.
    if (view instanceof AstiVideoView) {
      mVideo = (AstiVideoView) view;
    }
    if (view instanceof LinearLayout) {
      super.setAnchorView(view);
    }
  }

  @Override
  public void setMediaPlayer(MediaPlayerControl player) {
    // The superclass keeps its player reference private, so this class stores its own for the
    // handlers and seek methods.
    super.setMediaPlayer(player);
    this.mPlayer = player;
  }

  /**
   * set WindowManager used to get the display size
   */
  public void setWindowManager(WindowManager wm) {
    mWindowManager = wm;
  }

  public void setTitle(String path) {
    // "/videos/a.mp4" gives the title "a.mp4". A path without "/" is used whole, since lastIndexOf
    // returns -1. The full path is kept for screenshot thumbnails.
    title = path.substring(path.lastIndexOf("/") + 1);
    this.path = path;
  }

  /**
   * Get MediaController's timeout display value cache.
   * @return display time (mse.)
   */
  public int getControllerDisplayTime() {
    // Milliseconds; -1 until loadPref has succeeded once.
    return PREF_MEDIACTL_DISPTIME;
  }

  /**
   * A and B points in milliseconds, written by doABRepeatA and doABRepeatB.
   */
  private int abRepeatA = 0;
  private int abRepeatB = 0;

  /*
   * AB Repeat Indicator Display Logic
   *
   * None(Non-Display) -> Touch -> A -> Touch -> B -> Touch -> Repeat Off -> Touch -> A ...
   */
  private int abstatus = AB_STATUS_OFF;

  /**
   * Set AB-Repeat A position
   *
   * @param startPosition start position
   */
  public void doABRepeatA(int startPosition) {
    // Records A, replaces the notice text with A's time and shows the A icon. No repeat task runs
    // until B is set.
    abRepeatA = startPosition;
    mABRepeat.setText(Utility.stringForTime(startPosition, true));
    mABRepeatImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_notice_abrepeat_a));
    displayABRepeat();
  }

  /**
   * Set AB-Repeat B position. Start AB-Repeat Task(Asynchronous)
   *
   * @param endPosition end position
   */
  public void doABRepeatB(int endPosition) {
    // Appends " - " and B's time to the text doABRepeatA left, so A must be set first for the
    // notice to read as a range.
    abRepeatB = endPosition;
    mABRepeat.append(" - ");
    mABRepeat.append(Utility.stringForTime(endPosition, true));
    mABRepeatImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_notice_abrepeat_b));
    displayABRepeat();
    // A previous task is cancelled with interruption before a new one starts, so playerTask refers
    // to at most one repeat task.
    if (playerTask!=null) {
      playerTask.cancel(true);
      playerTask = null;
    }
    playerTask = new AsyncPlayerTask(mVideo, abRepeatA, abRepeatB);
    // Runs on the thread pool executor, so the task does not queue behind other AsyncTasks on the
    // default serial executor.
    playerTask.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR);
    // Saving the text in AsyncPlayerTask lets changeControllerMain restore the notice after the
    // views are inflated again.
    AsyncPlayerTask.setABRepeatText(mABRepeat.getText().toString());
  }

  /**
   * get AB-Repeat status
   *
   * @return AB_Status value, one of followings <li>{@link #AB_STATUS_A}</li>
   *         <li>{@link #AB_STATUS_B}</li> <li>{@link #AB_STATUS_OFF}</li>
   */
  public int getABRepeatStatus() {
    return abstatus;
  }

  /**
   * Set A-B repeat as Off.
   */
  public void setABRepeatStatusOff() {
    // Only the state changes here; the notice stays until clearABRepeat or forceClearABRepeat
    // removes it.
    abstatus = AB_STATUS_OFF;
    AsyncPlayerTask.abrepeatOff();
  }

  /**
   * Set A-B repeat as Enable
   */
  public void setABRepeatEnabled() {
    // Re-applies a repeat from a running task, for example after the views were rebuilt. Skipped
    // when both points are 0 or less.
    if (playerTask!=null && playerTask.repeatNow()) {
      int startPosition = playerTask.getA();
      int endPosition = playerTask.getB();
      if (startPosition>0 || endPosition>0) {
        setABRepeatEnabled(playerTask.getA(), playerTask.getB());
      }
    }
  }

  /**
   * Set A-B repeat Enable with A-B.
   *
   * @param startPosition A time
   * @param endPosition B time
   */
  public void setABRepeatEnabled(int startPosition, int endPosition) {
    // The status is set to B first. A is written before B because doABRepeatB appends to A's text
    // and restarts the task.
    abstatus = AB_STATUS_B;
    doABRepeatA(startPosition);
    doABRepeatB(endPosition);
    mABRepeatButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_button_ab_b));
  }

  /**
   * AB Repeat operation cancel
   */
  public void ABRepeatCancel() {
    // Stops the task but leaves abstatus, both points and the notice as they are.
    if (playerTask!=null) {
      playerTask.cancel(true);
      playerTask = null;
    }
  }

  /** get AB-Repeat start point.
   * @return AB-Repeat start point(millisecond)
   * */
  public int getABRepeatA() {
    return abRepeatA;
  }

  /** get AB-Repeat end point.
   * @return AB-Repeat end point(millisecond)
   * */
  public int getABRepeatB() {
    return abRepeatB;
  }

  /**
   * This mode enable video move.
   * @return if true, video move enable
   */
  public boolean canMove() {
    // True in MOVE zoom mode or after setMoveScreen; FIX, FULL and setFullScreen clear it.
    return movable;
  }

  /**
   * Can take Screen Shot?
   *
   * @return true take ScreenShot, false non-take ScreenShot
   */
  public boolean canScreenShot() {
      // Toggled by the screenshot button and set again by restoreScreenShot.
      return sshottable;
  }

  /**
   * Left empty, so a call to the no-argument show() displays nothing; every display goes through
   * show(int).
   */
  @Override
  public void show() {
    // nothing to do
    // use show(int timeout)
  }

  /**
   * MediaController Display Manager
   */
  public void show(int timeout) {
    // While PlayerState.screenLock is set, nothing is shown and the progress chain is not started.
    // showThird() is the way in then.
    if (!PlayerState.screenLock) {
        // Clearing sub lets hide() act again after a sub menu was open.
        sub = false;
        // Starts the progress chain; the handler stops re-posting once the controller is hidden,
        // playback pauses or a drag begins.
        mHandler.sendEmptyMessage(SHOW_PROGRESS);
        // The fade-in runs only when the controller is not already showing, so repeated calls do
        // not restart the animation.
        if (!isShowing()) {
          fade(true);
        }
        super.show(timeout);
        // Registers the battery receiver on every show.
        showBattery();
        
        /*待機中のScreenShotImagePoolのワークスプレッド表示状態をリストアする */
        if (captureScreenShotAbort) {
          restoreScreenShot();
        }
    }
  }

  /**
   * With sub set, hide() is ignored, so the menu stays until hide(boolean) or hideSub closes it,
   * for up to 3600*1000 ms, one hour.
   */
  public void showSub() {
    sub = true;
    if (!isShowing()) {
      fade(true);
    }
    super.show(3600 * 1000);
  }

  public void hideSub() {
    sub = false;
    hide(true);
  }

  public void showThird() {
    // Switches to the lock view, hides and then fades in with zero duration, so it appears at once.
    changeControllerThird();
    hide(true);
    fade(true, 0);
    super.show(3600 * 1000);
  }

  /**
   * hide MediaController unless the sub menu is shown
   */
  public void hide() {
    // Ignored while the sub menu is up. FADE_OUT messages from mHandler arrive here.
    if (!sub) {
      hide(false);
    }
  }

  /**
   * hide MediaController
   *
   * if AB-Repeat task is processing, hide only MediaController UI.<br>
   * not cancel AB-Repeat task.
   */
  public void hide(boolean force) {
    // Outside state A, the view fades out and MediaController.hide runs when the animation ends.
    // In state A, waiting for B, the controller stays up: progress updates restart and FADE_OUT is
    // posted again after PREF_MEDIACTL_DISPTIME. Handling it calls hide(), which repeats this
    // check.
    if (abstatus != AB_STATUS_A) {
      fade(false);
    } else {
      mHandler.sendEmptyMessage(SHOW_PROGRESS);
      Message msg = mHandler.obtainMessage(FADE_OUT);
      // Removing before sending leaves exactly one FADE_OUT pending.
      mHandler.removeMessages(FADE_OUT);
      mHandler.sendMessageDelayed(msg, PREF_MEDIACTL_DISPTIME);
    }
  }

  /**
   * Sets movability and the icon without touching zoom_mode, so the next zoom button press still
   * advances from the stored mode.
   */
  public static void setMoveScreen() {
    movable = true;
    mMoveButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_button_zoom_move));
  }

  public static void setFullScreen() {
    movable = false;
    mMoveButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_button_zoom_full));
  }

  /**
   * The next showPlayList then builds a new adapter and looks up the list again.
   */
  public static void playlistPurge() {
    pView = null;
    pAdapter = null;
  }

  /** MediaController UI creator */
  @Override
  protected View makeControllerView() {
    // Builds the views, calls onFinishInflate directly and returns the root for the superclass to
    // place in its window.
    inflate();
    onFinishInflate();
    return mRoot;
  }
  
  /**
   * Inflates again into mRoot and rebinds every static view field to the new views.
   */
  public void initControllerViewByWindowChanged(int layout) {
    inflate();
  }

  private void inflate() {
    // Needs setWindowManager first. A width less than or equal to the height counts as portrait.
    int displayWidth = mWindowManager.getDefaultDisplay().getWidth();
    int displayHeight = mWindowManager.getDefaultDisplay().getHeight();

    LayoutInflater inflate = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    int mcLayout = R.layout.media_controller;
    // Inflated without a parent. initControllerView must run before the portrait override below,
    // or setMediaControllerLayout's visibility settings would replace it.
    mRoot = inflate.inflate(mcLayout, null);
    initControllerView(mRoot);

    // 縦の場合、UIに応じてレイアウトに強制設定
    if (displayWidth <= displayHeight) {
      // Portrait hides the prev, next, background and screenshot buttons whatever pattern is
      // selected; INVISIBLE keeps their space in the layout.
      mPrevButton.setVisibility(View.INVISIBLE);
      mNextButton.setVisibility(View.INVISIBLE);
      mBackgroundButton.setVisibility(View.INVISIBLE);
      mScreenShotButton.setVisibility(View.INVISIBLE);
    }
  }

  /**
   * renew video title
   * @param path video path
   */
  public void setTitleOnTheWay(String path) {
    // Acts only after inflation, while mTitle exists. Unlike setTitle, it does not store path.
    if (mTitle != null) {
      title = path.substring(path.lastIndexOf("/") + 1);
      mTitle.setText(title);
    }
  }

  /**
   * Initialize MediaController UI
   *
   * @param v root View
   */
  private void initControllerView(View v) {
    // Static fields are reassigned on each inflation, so the static helpers work on the newest
    // views.
    mBaseView = mRoot.findViewById(R.id.media_controller_base);
    mTopView = mRoot.findViewById(R.id.media_controller_top);
    mPlayListMenuView = mRoot.findViewById(R.id.media_controller_menu_base);
    // The sub menu base starts hidden; changeControllerSub makes it visible.
    mPlayListMenuView.setVisibility(View.INVISIBLE);

    mNoticeBase = (LinearLayout) v.findViewById(R.id.media_controller_notice_base);
    mNotice = (TextView) v.findViewById(R.id.media_controller_notice);
    mNoticeImage = (ImageView) v.findViewById(R.id.media_controller_notice_image);
    
    mLockNoticeBase = (LinearLayout) v.findViewById(R.id.media_controller_locknotice_base);
    mLockNotice = (TextView) v.findViewById(R.id.media_controller_locknotice);
    mLockNoticeImage = (ImageView) v.findViewById(R.id.media_controller_locknotice_image);

    // The unlock slider gets a change listener and a touch gate. A maximum of 10000 gives fine
    // steps, and only a release at exactly 10000 unlocks.
    mUnLockBar = (ProgressBar) v.findViewById(R.id.mediacontroller_locknotice_progress);
    if (mUnLockBar != null) {
      if (mUnLockBar instanceof SeekBar) {
        SeekBar seeker = (SeekBar) mUnLockBar;
        seeker.setOnSeekBarChangeListener(mUnlockSeekListener);
        seeker.setOnTouchListener(unlockSeekbarTouchListener );
      }
      mUnLockBar.setMax(10000);
    }

    mScreenshotBase = (LinearLayout) v.findViewById(R.id.media_controller_screenshot_base);
    mScreenshotImagePool = (LinearLayout) v.findViewById(R.id.media_controller_screenshot_imagepool);
    mScreenshotMenu = (LinearLayout) v.findViewById(R.id.media_controller_capture_menu);

    mScreenshotCaptureButton = (ImageButton) v.findViewById(R.id.media_controller_screenshot_capture);
    if (mScreenshotCaptureButton != null) {
      mScreenshotCaptureButton.setOnTouchListener(mScreenShotCaptureOnTouchListener);
    }

    mScreenshotCaptureSaveButton = (ImageButton) v.findViewById(R.id.media_controller_capture_save);
    if (mScreenshotCaptureSaveButton != null) {
      mScreenshotCaptureSaveButton.setOnTouchListener(mScreenShotCaptureSaveOnTouchListener);
    }

    mScreenshotCaptureShareButton = (ImageButton) v.findViewById(R.id.media_controller_capture_share);
    if (mScreenshotCaptureShareButton != null) {
      mScreenshotCaptureShareButton.setOnTouchListener(mScreenShotCaptureShareOnTouchListener);
    }

    mScreenshotNoticeBase = (LinearLayout) v.findViewById(R.id.media_controller_screenshot_notice_base);
    mScreenshotNoticeText = (TextView) v.findViewById(R.id.media_controller_screenshot_notice);

    mScreenshotTargetCapture = (ImageView) v.findViewById(R.id.media_controller_capture_target_image);

    mABRepeatBase = (LinearLayout) v.findViewById(R.id.media_controller_abrepeat_base);
    mABRepeat = (TextView) v.findViewById(R.id.media_controller_abrepeat_info);
    mABRepeatImage = (ImageView) v.findViewById(R.id.media_controller_abrepeat_image);

    // The A-B button starts with the off icon whatever abstatus holds; changeControllerMain
    // switches it to the B icon when a saved repeat text exists.
    mABRepeatButton = (ImageButton) v.findViewById(R.id.abrepeat);
    if (mABRepeatButton != null) {
      mABRepeatButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_button_ab_off));
      mABRepeatButton.setOnTouchListener(mABRepeatOnTouchListener);
    }

    mPrevButton = (ImageButton) v.findViewById(R.id.prev);
    if (mPrevButton != null) {
      mPrevButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_button_previous_normal));
      mPrevButton.setOnTouchListener(mPrevOnTouchListener);
    }

    mRewButton = (ImageButton) v.findViewById(R.id.rew);
    if (mRewButton != null) {
      mRewButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_button_rewind_normal));
      mRewButton.setOnTouchListener(mRewOnTouchListener);
    }

    // Focus goes to the pause button, then to the pause-only button if that one exists, so the
    // later request wins.
    mPauseButton = (ImageButton) v.findViewById(R.id.pause);
    if (mPauseButton != null) {
      mPauseButton.requestFocus();
      mPauseButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_button_pause_normal));
      mPauseButton.setOnTouchListener(mPauseOnTouchListener);
    }
    
    mPauseSubButton = (ImageButton) v.findViewById(R.id.pause_sub);
    if (mPauseSubButton != null) {
      mPauseSubButton.requestFocus();
      mPauseSubButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_button_pause_normal));
      mPauseSubButton.setOnTouchListener(mPauseSubOnTouchListener);
    }
    
    mFfwdButton = (ImageButton) v.findViewById(R.id.ffwd);
    if (mFfwdButton != null) {
      mFfwdButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_button_fastforward_normal));
      mFfwdButton.setOnTouchListener(mFfwdOnTouchListener);
    }

    mNextButton = (ImageButton) v.findViewById(R.id.next);
    if (mNextButton != null) {
      mNextButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_button_next_normal));
      mNextButton.setOnTouchListener(mNextOnTouchListener);
    }

    mMoveButton = (ImageButton) v.findViewById(R.id.move);
    if (mMoveButton != null) {
      mMoveButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_button_zoom_fix));
      mMoveButton.setOnTouchListener(mMoveOnTouchListener);
    }

    mRepeatButton = (ImageButton) v.findViewById(R.id.repeat);
    if (mRepeatButton != null) {
      // repeat mode: 1 advance, 2 off, 3 one video, 4 playlist
      switch (AstiMediaPlayer.PREF_PLAY_REPEAT_MODE) {
      case 1:
        mRepeatButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_button_repeat_advance_normal));
        break;
      case 2:
        mRepeatButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_button_repeat_off_normal));
        break;
      case 3:
        mRepeatButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_button_repeat_one_normal));
        break;
      case 4:
        mRepeatButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_button_repeat_list_normal));
        break;
      }
      mRepeatButton.setOnTouchListener(mRepeatOnTouchListener);
    }
    
    mBackgroundButton = (ImageButton) v.findViewById(R.id.background);
    if (mBackgroundButton != null) {
      if (PlayerState.isBackgroundMode) {
        mBackgroundButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_button_background_on));
      } else {
        mBackgroundButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_button_background_off));
      }
      mBackgroundButton.setOnTouchListener(mBackgroundOnTouchListener);
    }

    mScreenShotButton = (ImageButton) v.findViewById(R.id.sshot);
    if (mScreenShotButton != null) {
      mScreenShotButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_button_camera_off));
      mScreenShotButton.setOnTouchListener(mScreenShotOnTouchListener);
    }
    
    mShuffleButton = (ImageButton) v.findViewById(R.id.shuffle);
    if (mShuffleButton != null) {
      if (AstiMediaPlayer.PREF_PLAYLIST_SHUFFLE) {
        mShuffleButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_button_shuffle_on_normal));
      } else {
        mShuffleButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_button_shuffle_off_normal));
      }
      mShuffleButton.setOnTouchListener(mShuffleOnTouchListener);
    }

    // A maximum of 1000 matches the rest of the class: setProgress writes the position in
    // thousandths and the buffer percent times 10, and mSeekListener maps progress back as
    // duration × progress / 1000.
    mProgress = (ProgressBar) v.findViewById(R.id.mediacontroller_progress);
    if (mProgress != null) {
      if (mProgress instanceof SeekBar) {
        SeekBar seeker = (SeekBar) mProgress;
        seeker.setOnSeekBarChangeListener(mSeekListener);
      }
      mProgress.setMax(1000);
    }

    mTitle = (TextView) v.findViewById(R.id.media_controller_title);
    // The title is set from the field, so a new inflation shows the current name.
    mTitle.setText(title);
    mBattery = (TextView) v.findViewById(R.id.media_controller_battery);
    mBatteryImage = (ImageView) v.findViewById(R.id.media_controller_battery_image);
    mBatteryImage.setImageDrawable(getResources().getDrawable(R.drawable.stat_sys_battery_100));
    // Placeholder until the first battery broadcast reaches batteryReceiver.
    mBattery.setText("--%");
    mCurrentTime = (TextView) v.findViewById(R.id.time_current);
    mEndTime = (TextView) v.findViewById(R.id.time);

    /** Menu Exit Touch Event */
    OnClickListener mMenuExitOnClickListener = new OnClickListener() {
      public void onClick(View v) {
        ((AstiMediaPlayer) mContext).videoStop();
        ((AstiMediaPlayer) mContext).finish();
      }
    };
    mMenuExit = (TextView) v.findViewById(R.id.media_controller_menu_exit);
    if (mMenuExit != null) {
      mMenuExit.setOnClickListener(mMenuExitOnClickListener);
    }

    /** Menu HelpTouch Event */
    OnClickListener mMenuHelpOnClickListener = new OnClickListener() {
      public void onClick(View v) {
        if (mPlayer.isPlaying()) {
          PlayerState.wait = true;
          mPlayer.pause();
          mPauseButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_button_play_normal));
        }
        fade(false);
        AstiMediaPlayer.showHelp(getResources(), mContext);
      }
    };

    mMenuHelp = (TextView) v.findViewById(R.id.media_controller_menu_help);
    if (mMenuHelp != null) {
      mMenuHelp.setOnClickListener(mMenuHelpOnClickListener);
    }

    /** Screen Lock */
    mScreenLockImage = (ImageView) v.findViewById(R.id.media_screen_lock_image);
    mScreenLockImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_button_screen_lock_off));
    mScreenLockCheck = (CheckBox) v.findViewById(R.id.screen_lock_check);
    // Locking resets the unlock slider to 0, so it has to be dragged the full way again to unlock.
    mScreenLockCheck.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          if (isChecked) {
              // Screen Lock
              mUnLockBar.setProgress(0);
              PlayerState.screenLock = true;
              mLockNoticeImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_button_screen_lock_on));
          } else {
              // Screen Unlock
              PlayerState.screenLock = false;
          }
      }
  });

  /** Screen Lock Touch Event */
    OnClickListener mMenuScreenLockOnClickListener = new OnClickListener() {
      // Toggles the lock from the menu row; setChecked fires the checkbox listener above, which
      // keeps PlayerState.screenLock and the slider in step.
      public void onClick(View v) {
        PlayerState.screenLock = !PlayerState.screenLock;
        if (PlayerState.screenLock) {
          mScreenLockCheck.setChecked(true);
          mScreenLockImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_button_screen_lock_on));
          mLockNoticeImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_button_screen_lock_on));
        } else {
          mScreenLockCheck.setChecked(false);
          mScreenLockImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_button_screen_lock_off));
        }
      }
    };
    mMenuScreenLock = (LinearLayout) v.findViewById(R.id.media_controller_menu_screen_lock);
    if (mMenuScreenLock != null) {
      mMenuScreenLock.setOnClickListener(mMenuScreenLockOnClickListener);
    }
    // Restores the box and icon from PlayerState after inflation. setChecked fires the listener
    // only when the box actually changes.
    if (PlayerState.screenLock) {
        mScreenLockCheck.setChecked(true);
        mScreenLockImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_button_screen_lock_on));
    } else {
        mScreenLockCheck.setChecked(false);
        mScreenLockImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_button_screen_lock_off));
    }

    /** Gesture View */
    mGestureCheckAll= (CheckBox) v.findViewById(R.id.gesture_check_all);
    mGestureImage = (ImageView) v.findViewById(R.id.media_gesture_image);
    mGestureImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_button_gesture_off));
    mGestureCheck = (CheckBox) v.findViewById(R.id.gesture_check);
    mGestureCheck.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
          // Gesture On
          gesture = true;
          mGestureImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_button_gesture_on));
        } else {
          // Gesture Off
          gesture = false;
          mGestureImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_button_gesture_off));
        }
      }
    });

    /** Gesture Touch Event */
    OnClickListener mMenuGestureOnClickListener = new OnClickListener() {
      // Toggles the master flag from the menu row; setChecked also fires the checkbox listener,
      // which sets the same flag and icon.
      public void onClick(View v) {
        // Gesture On/Off Switch
        gesture = !gesture;
        if (gesture) {
          mGestureCheck.setChecked(true);
          mGestureImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_button_gesture_on));
        } else {
          mGestureCheck.setChecked(false);
          mGestureImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_button_gesture_off));
        }
      }
    };
    mMenuGesture = (LinearLayout) v.findViewById(R.id.media_controller_menu_gesture);
    if (mMenuGesture!=null) {
      mMenuGesture.setOnClickListener(mMenuGestureOnClickListener);
    }

    // Copies the static master flag back into the new checkbox and icon.
    if (gesture) {
      mGestureCheck.setChecked(true);
      mGestureImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_button_gesture_on));
    } else {
      mGestureCheck.setChecked(false);
      mGestureImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_button_gesture_off));
    }

    // Each per-gesture box follows one pattern: its listener copies the state into a static flag
    // and refreshes the "all" box, then the box is set from the flag. setChecked fires the
    // listener only when the state changes.
    mGestureCheckPauseffwdRew = (CheckBox) v.findViewById(R.id.gesture_check_pauseffwdrew);
    mGestureCheckPauseffwdRew.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
          gesturePauseFfwdRew = true;
        } else {
          gesturePauseFfwdRew = false;
        }
        setGestureAll();
      }
    });
    if (gesturePauseFfwdRew) {
      mGestureCheckPauseffwdRew.setChecked(true);
    } else {
      mGestureCheckPauseffwdRew.setChecked(false);
    }

    mGestureCheckSeek = (CheckBox) v.findViewById(R.id.gesture_check_seek);
    mGestureCheckSeek.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
          gestureSeek = true;
        } else {
          gestureSeek = false;
        }
        setGestureAll();
      }
    });
    if (gestureSeek) {
      mGestureCheckSeek.setChecked(true);
    } else {
      mGestureCheckSeek.setChecked(false);
    }

    mGestureCheckVideoSeek = (CheckBox) v.findViewById(R.id.gesture_check_videoseek);
    mGestureCheckVideoSeek.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
          gestureVideoSeek = true;
        } else {
          gestureVideoSeek = false;
        }
        setGestureAll();
      }
    });
    if (gestureVideoSeek) {
      mGestureCheckVideoSeek.setChecked(true);
    } else {
      mGestureCheckVideoSeek.setChecked(false);
    }

    mGestureCheckPlaylistSeek = (CheckBox) v.findViewById(R.id.gesture_check_playlistseek);
    mGestureCheckPlaylistSeek.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
          gesturePlaylistSeek = true;
        } else {
          gesturePlaylistSeek = false;
        }
        setGestureAll();
      }
    });
    if (gesturePlaylistSeek) {
      mGestureCheckPlaylistSeek.setChecked(true);
    } else {
      mGestureCheckPlaylistSeek.setChecked(false);
    }

    mGestureCheckNextPrev = (CheckBox) v.findViewById(R.id.gesture_check_nextprev);
    mGestureCheckNextPrev.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
          gestureNextPrev = true;
        } else {
          gestureNextPrev = false;
        }
        setGestureAll();
      }
    });
    if (gestureNextPrev) {
      mGestureCheckNextPrev.setChecked(true);
    } else {
      mGestureCheckNextPrev.setChecked(false);
    }

    mGestureCheckVolume = (CheckBox) v.findViewById(R.id.gesture_check_volume);
    mGestureCheckVolume.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
          gestureVolume = true;
        } else {
          gestureVolume = false;
        }
        setGestureAll();
      }
    });
    if (gestureVolume) {
      mGestureCheckVolume.setChecked(true);
    } else {
      mGestureCheckVolume.setChecked(false);
    }

    mGestureCheckBrightness = (CheckBox) v.findViewById(R.id.gesture_check_bright);
    mGestureCheckBrightness.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
          gestureBrightness = true;
        } else {
          gestureBrightness = false;
        }
        setGestureAll();
      }
    });
    if (gestureBrightness) {
      mGestureCheckBrightness.setChecked(true);
    } else {
      mGestureCheckBrightness.setChecked(false);
    }

    mGestureCheckBackground = (CheckBox) v.findViewById(R.id.gesture_check_bg);
    mGestureCheckBackground.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
          gestureBackground = true;
        } else {
          gestureBackground = false;
        }
        setGestureAll();
      }
    });
    if (gestureBackground) {
      mGestureCheckBackground.setChecked(true);
    } else {
      mGestureCheckBackground.setChecked(false);
    }

    mGestureCheckShuffle = (CheckBox) v.findViewById(R.id.gesture_check_shuffle);
    mGestureCheckShuffle.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
          gestureShuffle = true;
        } else {
          gestureShuffle = false;
        }
        setGestureAll();
      }
    });
    if (gestureShuffle) {
      mGestureCheckShuffle.setChecked(true);
    } else {
      mGestureCheckShuffle.setChecked(false);
    }

    mGestureCheckScreenLock = (CheckBox) v.findViewById(R.id.gesture_check_screenlock);
    mGestureCheckScreenLock.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
          gestureScreenLock = true;
        } else {
          gestureScreenLock = false;
        }
        setGestureAll();
      }
    });
    if (gestureScreenLock) {
      mGestureCheckScreenLock.setChecked(true);
    } else {
      mGestureCheckScreenLock.setChecked(false);
    }

    mGestureCheckHorizontalReversed = (CheckBox) v.findViewById(R.id.gesture_check_horizontal_reversed);
    mGestureCheckHorizontalReversed.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
          gestureHorizontalReversed = true;
        } else {
          gestureHorizontalReversed = false;
        }
        setGestureAll();
      }
    });
    if (gestureHorizontalReversed) {
      mGestureCheckHorizontalReversed.setChecked(true);
    } else {
      mGestureCheckHorizontalReversed.setChecked(false);
    }

    // The box toggles itself before onClick, so isChecked is already the new state. Setting each
    // child fires its listener and setGestureAll, so while checking, the "all" box is cleared
    // until the last child is set and then checked again.
    mGestureCheckAll.setOnClickListener(new OnClickListener() {
      public void onClick(View v) {
        CheckBox c = (CheckBox) v;
        if (c.isChecked()) {
          c.setChecked(true);
          gestureAll = true;
          mGestureCheckAll.setChecked(true);
          mGestureCheckPauseffwdRew.setChecked(true);
          mGestureCheckSeek.setChecked(true);
          mGestureCheckVideoSeek.setChecked(true);
          mGestureCheckPlaylistSeek.setChecked(true);
          mGestureCheckNextPrev.setChecked(true);
          mGestureCheckVolume.setChecked(true);
          mGestureCheckBrightness.setChecked(true);
          mGestureCheckBackground.setChecked(true);
          mGestureCheckShuffle.setChecked(true);
          mGestureCheckScreenLock.setChecked(true);
          mGestureCheckHorizontalReversed.setChecked(true);
        } else {
          c.setChecked(false);
          gestureAll = false;
          mGestureCheckAll.setChecked(false);
          mGestureCheckPauseffwdRew.setChecked(false);
          mGestureCheckSeek.setChecked(false);
          mGestureCheckVideoSeek.setChecked(false);
          mGestureCheckPlaylistSeek.setChecked(false);
          mGestureCheckNextPrev.setChecked(false);
          mGestureCheckVolume.setChecked(false);
          mGestureCheckBrightness.setChecked(false);
          mGestureCheckBackground.setChecked(false);
          mGestureCheckShuffle.setChecked(false);
          mGestureCheckScreenLock.setChecked(false);
          mGestureCheckHorizontalReversed.setChecked(false);
        }
      }
    });

    // If playing, pauses and sets PlayerState.wait, then fades the controller out and opens the
    // gesture guide.
    mGestureButton = (TextView) v.findViewById(R.id.gesture_button);
    mGestureButton.setOnClickListener(new OnClickListener() {
      public void onClick(View v) {
        if (mPlayer.isPlaying()) {
          PlayerState.wait = true;
          mPlayer.pause();
          mPauseButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_button_pause_normal));
        }
        fade(false);
        AstiMediaPlayer.showGestureGuide(mContext);
      }
    });
    // Brings the "all" box in line with the restored flags.
    setGestureAll();

    mcPatternFull = (CheckBox) v.findViewById(R.id.mc_pattern_fullcontrol);
    mcPatternSimple = (CheckBox) v.findViewById(R.id.mc_pattern_simple);
    mcPatternSeekBar = (CheckBox) v.findViewById(R.id.mc_pattern_seekonly);
    
    // The boxes are set to match the stored pattern, then setMediaControllerLayout applies the
    // visibilities; a value outside the three patterns leaves the layout's own defaults.
    switch (mediaControllerPattern) {
    case MC_PATTERN_FULLCONTROL:
      mcPatternFull.setChecked(true);
      mcPatternSimple.setChecked(false);
      mcPatternSeekBar.setChecked(false);

      setMediaControllerLayout(v);
      break;
    case MC_PATTERN_SIMPLE:
      mcPatternFull.setChecked(false);
      mcPatternSimple.setChecked(true);
      mcPatternSeekBar.setChecked(false);

      setMediaControllerLayout(v);
      break;
    case MC_PATTERN_SEEKBAR:
      mcPatternFull.setChecked(false);
      mcPatternSimple.setChecked(false);
      mcPatternSeekBar.setChecked(true);

      setMediaControllerLayout(v);
      break;
    }
    // Clicking a CheckBox toggles it, so clicking the selected one would uncheck it. The listener
    // checks the clicked box again and clears the others, making the three behave as one choice,
    // then reapplies the layout.
    OnClickListener mcPatternClickListener = new OnClickListener() {
      @Override
      public void onClick(View view) {
        if (view == mcPatternFull) {
          mediaControllerPattern = MC_PATTERN_FULLCONTROL;
          mcPatternFull.setChecked(true);
          mcPatternSimple.setChecked(false);
          mcPatternSeekBar.setChecked(false);
        }
        if (view == mcPatternSimple) {
          mediaControllerPattern = MC_PATTERN_SIMPLE;
          mcPatternFull.setChecked(false);
          mcPatternSimple.setChecked(true);
          mcPatternSeekBar.setChecked(false);
        }
        if (view == mcPatternSeekBar) {
          mediaControllerPattern = MC_PATTERN_SEEKBAR;
          mcPatternFull.setChecked(false);
          mcPatternSimple.setChecked(false);
          mcPatternSeekBar.setChecked(true);
        }
        setMediaControllerLayout(v);
      }
    };
    mcPatternFull.setOnClickListener(mcPatternClickListener);
    mcPatternSimple.setOnClickListener(mcPatternClickListener);
    mcPatternSeekBar.setOnClickListener(mcPatternClickListener);

    /** mVolumeCtlSeekListener, Volume control */
    SeekBar.OnSeekBarChangeListener mVolumeCtlSeekListener = new SeekBar.OnSeekBarChangeListener() {
      public void onStartTrackingTouch(SeekBar bar) {
      }

      public void onStopTrackingTouch(SeekBar bar) {
        seekPermission = false;
      }

      public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
        if (fromuser) {
          if (seekPermission) {
            AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            // Flags 0 change the level without the system volume UI.
            am.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
            if (progress == 0) {
              mMenuVolumeCtlVal.setText(MUTE);
            } else {
              mMenuVolumeCtlVal.setText(String.valueOf(progress));
            }
          }
        }
      }
    };

    mMenuVolumeCtl = (ProgressBar) v.findViewById(R.id.media_controller_menu_volume_ctl_seek);
    // current stays 0 when the slider is missing, so the label then shows MUTE.
    int current = 0;
    if (mMenuVolumeCtl != null) {
      if (mMenuVolumeCtl instanceof SeekBar) {
        SeekBar seeker = (SeekBar) mMenuVolumeCtl;
        seeker.setOnSeekBarChangeListener(mVolumeCtlSeekListener);
        seeker.setOnTouchListener(seekbarTouchListener);
      }
      AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
      // The slider's range is the device's music stream range, so progress equals the stream
      // index.
      int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
      current = am.getStreamVolume(AudioManager.STREAM_MUSIC);
      mMenuVolumeCtl.setMax(max);
      mMenuVolumeCtl.setProgress(current);
    }

    mMenuVolumeCtlVal = (TextView) v.findViewById(R.id.media_controller_menu_volume_ctl_val);
    if (mMenuVolumeCtlVal != null) {
      if (current == 0) {
        mMenuVolumeCtlVal.setText(MUTE);
      } else {
        mMenuVolumeCtlVal.setText(String.valueOf(current));
      }
    }

    /** mBrightCtlSeekListener, Screen Brightness control */
    SeekBar.OnSeekBarChangeListener mBrightCtlSeekListener = new SeekBar.OnSeekBarChangeListener() {
      public void onStartTrackingTouch(SeekBar bar) {
      }

      public void onStopTrackingTouch(SeekBar bar) {
        seekPermission = false;
      }

      // Progress 0 becomes -1, the window value for no override; other values map to 0..1 with a
      // floor of 0.1: 5 gives 0.1 and 60 gives 0.6. The value is kept in PlayerState.brightness.
      public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
        if (fromuser) {
          if (seekPermission) {
            Window myWin = ((AstiMediaPlayer) mContext).getWindow();
            // A new LayoutParams replaces the window attributes with defaults plus the brightness,
            // so the format and fullscreen flag are applied again right after.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            if (progress == 0) {
              lp.screenBrightness = -1.0f;
              PlayerState.brightness = -1.0f;
            } else {
              float value = progress/100.0f;
              if (value < 0.1f) {
                value = 0.1f;
              }
              lp.screenBrightness = value;
              PlayerState.brightness = value;
            }
            myWin.setAttributes(lp);
            myWin.setFormat(PixelFormat.TRANSLUCENT);
            myWin.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); // 今後もシステムバーを表示させない

            if (progress == 0) {
              mMenuBrightCtlVal.setText(SYSTEM_VALUE);
            } else {
              mMenuBrightCtlVal.setText(String.valueOf(progress));
              mMenuBrightCtlVal.invalidate();
            }
          }
        }
      }
    };

    mMenuBrightCtl = (ProgressBar) v.findViewById(R.id.media_controller_menu_bright_ctl_seek);
    int progress = 0;
    if (mMenuBrightCtl != null) {
      if (mMenuBrightCtl instanceof SeekBar) {
        SeekBar seeker = (SeekBar) mMenuBrightCtl;
        seeker.setOnSeekBarChangeListener(mBrightCtlSeekListener);
        seeker.setOnTouchListener(seekbarTouchListener);
      }
      // A fresh LayoutParams has screenBrightness -1, so a stored value above 1.0 becomes -1 and
      // shows as progress 0. A stored 0.45 shows as 45.
      WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
      if (PlayerState.brightness > 1.0) {
        PlayerState.brightness = lp.screenBrightness;
      }
      if (PlayerState.brightness <= 0.0f) {
        progress = 0;
        PlayerState.brightness = -1.0f;
      } else {
        progress = (int) (PlayerState.brightness*100);
      }
      mMenuBrightCtl.setMax(100);
      mMenuBrightCtl.setProgress(progress);
    }

    mMenuBrightCtlVal = (TextView) v.findViewById(R.id.media_controller_menu_bright_ctl_val);
    if (mMenuBrightCtlVal != null) {
      if (progress == 0) {
        mMenuBrightCtlVal.setText(SYSTEM_VALUE);
      } else {
        mMenuBrightCtlVal.setText(String.valueOf(progress));
      }
    }

    /** mCtlDispTimeSeekListener, Controller display time control */
    SeekBar.OnSeekBarChangeListener mCtlDispTimeSeekListener = new SeekBar.OnSeekBarChangeListener() {
      public void onStartTrackingTouch(SeekBar bar) {
      }

      public void onStopTrackingTouch(SeekBar bar) {
        seekPermission = false;
      }

      // Progress is an index into parallel entry and value arrays. The value string is in seconds,
      // for example "5" gives 5000 ms, and is saved under the key loadPref reads.
      public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
        if (fromuser) {
          if (seekPermission) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
            
            String dispValue = getMCDispTimeDisplayValue(progress);
            String value = getMCDispTimeValue(progress);
            
            PREF_MEDIACTL_DISPTIME = (int) (Double.parseDouble(value) * 1000);

            SharedPreferences.Editor editor = pref.edit();
            editor.putString(mContext.getString(R.string.prefskey_mediactl_disptime), String.valueOf(value));
            editor.commit();

            mMenuMCDispTimeVal.setText(dispValue);
          }
        }
      }
    };

    mMenuMCDispTime = (ProgressBar) v.findViewById(R.id.media_controller_menu_mc_ctl_disptime_seek);
    if (mMenuMCDispTime != null) {
      if (mMenuMCDispTime instanceof SeekBar) {
        SeekBar seeker = (SeekBar) mMenuMCDispTime;
        seeker.setOnSeekBarChangeListener(mCtlDispTimeSeekListener);
        seeker.setOnTouchListener(seekbarTouchListener);
      }
      // The maximum is the entry count minus 1, so every index addresses an entry. The starting
      // index comes from matching the current milliseconds against the entry values.
      String[] entryKeys = getResources().getStringArray(R.array.pref_mediactl_disptime_entries);
      mMenuMCDispTime.setMax(entryKeys.length-1);
      mMenuMCDispTime.setProgress(getMCDispTimeProgressValue(PREF_MEDIACTL_DISPTIME));
    }

    mMenuMCDispTimeVal = (TextView) v.findViewById(R.id.media_controller_menu_mc_ctl_disptime_val);
    if (mMenuMCDispTimeVal != null) {
      mMenuMCDispTimeVal.setText(getMCDispTimeDisplayValue(getMCDispTimeProgressValue(PREF_MEDIACTL_DISPTIME)));
    }

    /** mFfwdCtlSeekListener, fast forward time control */
    SeekBar.OnSeekBarChangeListener mFfwdCtlSeekListener = new SeekBar.OnSeekBarChangeListener() {
      public void onStartTrackingTouch(SeekBar bar) {
      }

      public void onStopTrackingTouch(SeekBar bar) {
        seekPermission = false;
      }

      // Same scheme as the display time slider: the selected value in seconds sets PREF_FFWD_TIME
      // in milliseconds and is saved for loadPref.
      public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
        if (fromuser) {
          if (seekPermission) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
            
            String dispValue = getFfwdRewindDisplayValue(progress);
            String value = getFfwdRewindValue(progress);
            
            PREF_FFWD_TIME = (int) (Double.parseDouble(value) * 1000);

            SharedPreferences.Editor editor = pref.edit();
            editor.putString(mContext.getString(R.string.prefskey_ffwd_time), String.valueOf(value));
            editor.commit();

            mMenuFfwdCtlVal.setText(dispValue);
          }
        }
      }
    };

    mMenuFfwdCtl = (ProgressBar) v.findViewById(R.id.media_controller_menu_ffwd_ctl_seek);
    if (mMenuFfwdCtl != null) {
      if (mMenuFfwdCtl instanceof SeekBar) {
        SeekBar seeker = (SeekBar) mMenuFfwdCtl;
        seeker.setOnSeekBarChangeListener(mFfwdCtlSeekListener);
        seeker.setOnTouchListener(seekbarTouchListener);
      }
      String[] entryKeys = getResources().getStringArray(R.array.pref_ffwd_time_entries);
      mMenuFfwdCtl.setMax(entryKeys.length-1);
      mMenuFfwdCtl.setProgress(getFfwdRewindProgressValue(PREF_FFWD_TIME));
    }

    mMenuFfwdCtlVal = (TextView) v.findViewById(R.id.media_controller_menu_ffwd_ctl_val);
    if (mMenuFfwdCtlVal != null) {
      mMenuFfwdCtlVal.setText(getFfwdRewindDisplayValue(getFfwdRewindProgressValue(PREF_FFWD_TIME)));
    }

    /** mRewCtlSeekListener, rewind time control */
    SeekBar.OnSeekBarChangeListener mRewCtlSeekListener = new SeekBar.OnSeekBarChangeListener() {
      public void onStartTrackingTouch(SeekBar bar) {
      }

      public void onStopTrackingTouch(SeekBar bar) {
        seekPermission = false;
      }

      // Sets PREF_REW_TIME through the same helper lookups as the fast-forward slider and saves
      // the value under the rewind key.
      public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
        if (fromuser) {
          if (seekPermission) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
            
            String dispValue = getFfwdRewindDisplayValue(progress);
            String value = getFfwdRewindValue(progress);
            
            PREF_REW_TIME = (int) (Double.parseDouble(value) * 1000);

            SharedPreferences.Editor editor = pref.edit();
            editor.putString(mContext.getString(R.string.prefskey_rew_time), String.valueOf(value));
            editor.commit();

            mMenuRewCtlVal.setText(dispValue);
          }
        }
      }
    };

    mMenuRewCtl= (ProgressBar) v.findViewById(R.id.media_controller_menu_rew_ctl_seek);
    if (mMenuRewCtl != null) {
      if (mMenuRewCtl instanceof SeekBar) {
        SeekBar seeker = (SeekBar) mMenuRewCtl;
        seeker.setOnSeekBarChangeListener(mRewCtlSeekListener);
        seeker.setOnTouchListener(seekbarTouchListener);
      }
      String[] entryKeys = getResources().getStringArray(R.array.pref_rew_time_entries);
      mMenuRewCtl.setMax(entryKeys.length-1);
      mMenuRewCtl.setProgress(getFfwdRewindProgressValue(PREF_REW_TIME));
    }

    mMenuRewCtlVal = (TextView) v.findViewById(R.id.media_controller_menu_rew_ctl_val);
    if (mMenuRewCtlVal != null) {
      mMenuRewCtlVal.setText(getFfwdRewindDisplayValue(getFfwdRewindProgressValue(PREF_REW_TIME)));
    }
    
    // If the player was locked before this inflation, focus moves to the lock notice and the lock
    // view is shown at once.
    if (PlayerState.screenLock) {
        clearFocus();
        mLockNoticeBase.requestFocus();
        showThird();
        displayLockNotice();
    }
    
  }
  
  /**
   * Visibility table per pattern. Full control shows every main button and hides the pause-only
   * button. Simple keeps rewind, pause, fast-forward and the progress bar. Seekbar hides the main
   * panel, repeat, background, screenshot and shuffle, and shows the pause-only button. The button
   * fields must already be bound.
   */
  private static void setMediaControllerLayout(View v) {
    mMediaControllerMainPanel = (LinearLayout) v.findViewById(R.id.media_controller_main_panel);
    
    switch (mediaControllerPattern) {
    case MC_PATTERN_FULLCONTROL:
      mMediaControllerMainPanel.setVisibility(View.VISIBLE);
      mABRepeatButton.setVisibility(View.VISIBLE);
      mPrevButton.setVisibility(View.VISIBLE);
      mRewButton.setVisibility(View.VISIBLE);
      mPauseButton.setVisibility(View.VISIBLE);
      mFfwdButton.setVisibility(View.VISIBLE);
      mNextButton.setVisibility(View.VISIBLE);
      mMoveButton.setVisibility(View.VISIBLE);
      mRepeatButton.setVisibility(View.VISIBLE);
      mBackgroundButton.setVisibility(View.VISIBLE);
      mProgress.setVisibility(View.VISIBLE);
      mScreenShotButton.setVisibility(View.VISIBLE);
      mShuffleButton.setVisibility(View.VISIBLE);
      mPauseSubButton.setVisibility(View.GONE);
      break;
    case MC_PATTERN_SIMPLE:
      mMediaControllerMainPanel.setVisibility(View.VISIBLE);
      mABRepeatButton.setVisibility(View.GONE);
      mPrevButton.setVisibility(View.GONE);
      mRewButton.setVisibility(View.VISIBLE);
      mPauseButton.setVisibility(View.VISIBLE);
      mFfwdButton.setVisibility(View.VISIBLE);
      mNextButton.setVisibility(View.GONE);
      mMoveButton.setVisibility(View.GONE);
      mRepeatButton.setVisibility(View.GONE);
      mBackgroundButton.setVisibility(View.GONE);
      mProgress.setVisibility(View.VISIBLE);
      mScreenShotButton.setVisibility(View.GONE);
      mShuffleButton.setVisibility(View.GONE);
      mPauseSubButton.setVisibility(View.GONE);
      break;
    case MC_PATTERN_SEEKBAR:
      mMediaControllerMainPanel.setVisibility(View.GONE);
      mABRepeatButton.setVisibility(View.VISIBLE);
      mPrevButton.setVisibility(View.VISIBLE);
      mRewButton.setVisibility(View.VISIBLE);
      mPauseButton.setVisibility(View.VISIBLE);
      mFfwdButton.setVisibility(View.VISIBLE);
      mNextButton.setVisibility(View.VISIBLE);
      mMoveButton.setVisibility(View.VISIBLE);
      mRepeatButton.setVisibility(View.GONE);
      mBackgroundButton.setVisibility(View.GONE);
      mProgress.setVisibility(View.VISIBLE);
      mScreenShotButton.setVisibility(View.GONE);
      mShuffleButton.setVisibility(View.GONE);
      mPauseSubButton.setVisibility(View.VISIBLE);
      break;
    }
  }
  
  /**
   * Mirrors an externally applied brightness of 0..100 in the menu; the window itself is not
   * changed here.
   */
  public static void setBrightValue(int progress) {
    mMenuBrightCtl.setProgress(progress);
    mMenuBrightCtlVal.setText(String.valueOf(progress));
  }
  
  /**
   * Mirrors an externally set volume in the slider; 0 shows MUTE.
   */
  public static void setVolumeValue(int progress) {
    mMenuVolumeCtl.setProgress(progress);
    if (progress == 0) {
      mMenuVolumeCtlVal.setText(String.valueOf(MUTE));
    } else {
      mMenuVolumeCtlVal.setText(String.valueOf(progress));      
    }
  }
  
  /**
   * Uses a 200 ms animation.
   */
  public void fade(boolean fadein) {
    fade(fadein, 200);
  }
  
  /**
   * Does nothing before the root view exists. A fade-in has no listener. A fade-out holds its last
   * frame and, at its end, animationListener calls MediaController.hide, which is what actually
   * removes the controller.
   */
  private void fade(boolean fadein, int duration) {
    if (mRoot != null) {
      AnimationSet set = new AnimationSet(true);
      AlphaAnimation alpha = null;

      if (fadein) {
        alpha = new AlphaAnimation(0, 1);
      } else {
        alpha = new AlphaAnimation(1, 0);
        alpha.setFillAfter(true);
        alpha.setAnimationListener(animationListener);
        // Pending FADE_OUT messages are removed so a queued timeout cannot start a second
        // fade-out.
        while (mHandler.hasMessages(FADE_OUT)) {
          mHandler.removeMessages(FADE_OUT);
        }
      }

      set.addAnimation(alpha);
      set.setDuration(duration);
      mRoot.startAnimation(set);
    }
  }

  private Animation.AnimationListener animationListener = new Animation.AnimationListener() {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
      // Calls the superclass hide directly, skipping this class's hide methods and their sub-menu
      // and A-B checks.
      AstiMediaController.super.hide();
    }
  };

  /**
   * Message codes for mHandler.
   */
  private static final int FADE_OUT = 1;
  private static final int SHOW_PROGRESS = 2;

  /** Control MediaController UI display */
  private Handler mHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      // FADE_OUT goes through hide(), so it is ignored while the sub menu is up. SHOW_PROGRESS
      // refreshes the bar and posts itself again only while not dragging, showing and playing; a
      // pause or hide ends the chain.
      switch (msg.what) {
      case FADE_OUT:
        hide();
        break;
      case SHOW_PROGRESS:
        int pos = setProgress();
        if (!mDragging && isShowing() && mPlayer.isPlaying()) {
          msg = obtainMessage(SHOW_PROGRESS);
          // The delay lands on the next whole second of playback: at 12345 ms it waits 655 ms.
          sendMessageDelayed(msg, 1000 - (pos % 1000));
        }
        break;
      }
    }
  };

  /**
   * Gate for the menu sliders. A touch is consumed until one lands within 15 percentage points of
   * the thumb; after that, events pass to the SeekBar until onStopTrackingTouch clears
   * seekPermission. The event that grants permission is itself still consumed.
   */
  private View.OnTouchListener seekbarTouchListener = new View.OnTouchListener() {
    @Override
    public boolean onTouch(View v, MotionEvent event) {
      boolean ret = true;
      SeekBar sb = (SeekBar) v;
      double max = sb.getMax();
      double current = sb.getProgress();
      int nowProgress = 0;
      if (current > 0) {
        // With max 15 and progress 6 the thumb sits at 40, so touches from 25 to 55 grant
        // permission; x=200 on a 400 px bar is 50.
        nowProgress = (int) (current / max * 100); // 現在位置
      }
      int pointedProgress = (int) (event.getX() / sb.getWidth() * 100.0f); // タッチ位置
      if (seekPermission) {
        ret = false;
      } else {
        if (pointedProgress <= nowProgress+15 && pointedProgress >= nowProgress-15) {
          seekPermission = true;
        }
      }

      return ret;
    }
  };

  private View.OnTouchListener unlockSeekbarTouchListener = new View.OnTouchListener() {
    @Override
    public boolean onTouch(View v, MotionEvent event) {
      // The same scheme for the unlock slider, with a 20-point window, applies only while
      // PlayerState.screenLock is set. Otherwise every touch is left to the slider.
      boolean ret = false;

      if (PlayerState.screenLock) {
        SeekBar sb = (SeekBar) v;
        double max = sb.getMax();
        double current = sb.getProgress();
        int nowProgress = 0;
        if (current > 0) {
          nowProgress = (int) (current / max * 100); // 現在位置
        }
        int pointedProgress = (int) (event.getX() / sb.getWidth() * 100.0f); // タッチ位置
        if (unlockSeekPermission) {
          ret = false;
        } else {
          ret = true;
          // At progress 0 the window is 0 to 20: x=60 on a 400 px bar is 15 and passes, x=100 is
          // 25 and stays blocked.
          if (pointedProgress <= nowProgress+20 && pointedProgress >= nowProgress-20) {
            unlockSeekPermission = true;
          }
        }
      }

      return ret;
    }
  };
  
  /** mSeekListener, video seeking control */
  private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
    // Whether the video was already paused when dragging began, so the release does not start it.
    private boolean prePause = false;

    public void onStartTrackingTouch(SeekBar bar) {
      // Keeps the controller up for an hour while dragging; onStopTrackingTouch shows it again
      // with the normal timeout.
      show(3600 * 1000);

      mDragging = true;

      // By removing these pending progress messages we make sure
      // that a) we won't update the progress while the user adjusts
      // the seekbar and b) once the user is done dragging the thumb
      // we will post one of these messages to the queue again and
      // this ensures that there will be exactly one message queued up.
      mHandler.removeMessages(SHOW_PROGRESS);

      // Pause the video when the seekbar is being dragged
      if (mPlayer.isPlaying()) {
        mPlayer.pause();
      } else {
        prePause = true;
      }
    }

    // Counts user progress changes for the optional redraw.
    private int redraw = 0;
    
    public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
      if (fromuser) {
        long duration = mPlayer.getDuration();
        // Progress is in thousandths of the duration: 250 of 1000 on a 120000 ms video seeks to
        // 30000.
        long newposition = (duration * progress) / 1000L;
        mPlayer.seekTo((int) newposition);
        // When enabled, every tenth change, the 1st, 11th, 21st and so on, starts and at once
        // pauses the player at the new position.
        if (PREF_PROGRESS_REDRAW ) {
          if ((redraw % 10) == 0) {
            mPlayer.start();
            mPlayer.pause();
            redraw = 0;
          }
          redraw++;
        }
        if (mCurrentTime != null)
          mCurrentTime.setText(Utility.stringForTime((int) newposition));
      }
    }

    public void onStopTrackingTouch(SeekBar bar) {
      // mDragging is cleared before setProgress, which returns early while it is set.
      mDragging = false;
      setProgress();
      show(PREF_MEDIACTL_DISPTIME);

      // Ensure that progress is properly updated in the future,
      // the call to show() does not guarantee this because it is a
      // no-op if we are already showing.
      mHandler.sendEmptyMessage(SHOW_PROGRESS);

      // video resume after seeking
      if (!prePause) {
        mPlayer.start();
      }
      prePause = false;
    }
  };

  /** mUnlockSeekListener, screen unlock slider control */
  SeekBar.OnSeekBarChangeListener mUnlockSeekListener = new SeekBar.OnSeekBarChangeListener() {

    public void onStartTrackingTouch(SeekBar bar) {
    }

    public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
    }

    public void onStopTrackingTouch(SeekBar bar) {
      unlockSeekPermission = false;
      double max = bar.getMax();
      double current = bar.getProgress();
      // Only a release at the very end unlocks. Unchecking mScreenLockCheck runs its listener,
      // which clears PlayerState.screenLock.
      if (max == current) {
          mScreenLockCheck.setChecked(false);
          mScreenLockImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_button_screen_lock_off));
          displayUnlockNotice();
      } else {
          // Any other release steps the slider down one unit at a time to 0 within this call, so
          // it ends at 0 and stays locked.
          int work = (int) current;
          for (int i=work; i>=0; i--) {
              bar.setProgress(i);
          }
      }
    }
  };

  /** Touch Event for pause/play button */
  private OnTouchListener mPauseOnTouchListener = new OnTouchListener() {
    public boolean onTouch(View v, MotionEvent event) {
      // v is the pause button, and findViewById on a view that carries the id returns that view.
      // The pressed icon shows the state being entered: a playing video shows the play icon while
      // pausing. Returning false lets normal touch handling continue.
      mPauseButton = (ImageButton) v.findViewById(R.id.pause);
      switch (event.getAction() & MotionEvent.ACTION_MASK) {
      case MotionEvent.ACTION_DOWN:
        if (mPlayer.isPlaying()) {
          mPauseButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_button_play_pressed));
        } else {
          mPauseButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_button_pause_pressed));
        }
        playOrPause();
        show(PREF_MEDIACTL_DISPTIME);
        break;
      case MotionEvent.ACTION_UP:
        // On release the icon shows the new state: pause while playing, play while paused.
        if (mPlayer.isPlaying()) {
          mPauseButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_button_pause_normal));
        } else {
          mPauseButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_button_play_normal));
        }
        break;
      }
      return false;
    }
  };
  
  /** Touch Event for pause/play only button */
  private OnTouchListener mPauseSubOnTouchListener = new OnTouchListener() {
    public boolean onTouch(View v, MotionEvent event) {
      // Same scheme as the main pause button, for the pause-only button shown by the seekbar
      // pattern.
      mPauseSubButton = (ImageButton) v.findViewById(R.id.pause_sub);
      switch (event.getAction() & MotionEvent.ACTION_MASK) {
      case MotionEvent.ACTION_DOWN:
        if (mPlayer.isPlaying()) {
          mPauseSubButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_button_play_pressed));
        } else {
          mPauseSubButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_button_pause_pressed));
        }
        doPauseResume();
        show(PREF_MEDIACTL_DISPTIME);
        break;
      case MotionEvent.ACTION_UP:
        if (mPlayer.isPlaying()) {
          mPauseSubButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_button_pause_normal));
        } else {
          mPauseSubButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_button_play_normal));
        }
        break;
      }
      return false;
    }
  };
  
  /**
   * Do video play or pause
   */
  public void doPauseResume() {
    // PlayerState.wait marks a pause made here: true when pausing, false when resuming.
    if (mPlayer.isPlaying()) {
      PlayerState.wait = true;
      mPlayer.pause();
    } else {
      PlayerState.wait = false;
      mPlayer.start();
    }
  }

  /** Touch Event for rewind button */
  private OnTouchListener mRewOnTouchListener = new OnTouchListener() {
    public boolean onTouch(View v, MotionEvent event) {
      // The press seeks and restarts the display timeout; the release restores the icon.
      mRewButton = (ImageButton) v.findViewById(R.id.rew);
      switch (event.getAction() & MotionEvent.ACTION_MASK) {
      case MotionEvent.ACTION_DOWN:
        mRewButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_button_rewind_pressed));
        rewind();
        show(PREF_MEDIACTL_DISPTIME);
        break;
      case MotionEvent.ACTION_UP:
        mRewButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_button_rewind_normal));
        break;
      }
      return false;
    }
  };
  
  /** Touch Event for next button */
  private OnTouchListener mNextOnTouchListener = new OnTouchListener() {
    public boolean onTouch(View v, MotionEvent event) {
      switch (event.getAction() & MotionEvent.ACTION_MASK) {
      case MotionEvent.ACTION_DOWN:
        // A-B repeat state is turned off before the activity moves to the next video; the notice
        // is not cleared here.
        abstatus = AB_STATUS_OFF;
        AsyncPlayerTask.abrepeatOff();
        ((AstiMediaPlayer) mContext).nextVideo();
        break;
      }
      return false;
    }
  };

  /** Touch Event for previous button: previous video within 3 sec., else restart from head */
  private OnTouchListener mPrevOnTouchListener = new OnTouchListener() {
    public boolean onTouch(View v, MotionEvent event) {
      switch (event.getAction() & MotionEvent.ACTION_MASK) {
      case MotionEvent.ACTION_DOWN:
        if (mPlayer!=null) {
          // At 2500 ms this goes to the previous video and drops A-B; at 7000 ms it seeks to 0 and
          // keeps A-B.
          if (mPlayer.getCurrentPosition() < 3000) {
            abstatus = AB_STATUS_OFF;
            AsyncPlayerTask.abrepeatOff();
            ((AstiMediaPlayer) mContext).previousVideo();
          } else {
            mPlayer.seekTo(0);
          }
        }
        break;
      }
      return false;
    }
  };
  
  /** Touch Event for fast forward button */
  private OnTouchListener mFfwdOnTouchListener = new OnTouchListener() {
    public boolean onTouch(View v, MotionEvent event) {
      mFfwdButton = (ImageButton) v.findViewById(R.id.ffwd);
      switch (event.getAction() & MotionEvent.ACTION_MASK) {
      case MotionEvent.ACTION_DOWN:
        mFfwdButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_button_fastforward_pressed));
        fastForward();
        show(PREF_MEDIACTL_DISPTIME);
        break;
      case MotionEvent.ACTION_UP:
        mFfwdButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_button_fastforward_normal));
        break;
      }
      return false;
    }
  };

  /** Click Event while repeat mode set */
  private OnTouchListener mRepeatOnTouchListener = new OnTouchListener() {
    public boolean onTouch(View v, MotionEvent event) {
      switch (event.getAction() & MotionEvent.ACTION_MASK) {
      case MotionEvent.ACTION_DOWN:
        // repeat mode cycles 1 -> 2 -> 3 -> 4 -> 1
        AstiMediaPlayer.PREF_PLAY_REPEAT_MODE++;
        if (AstiMediaPlayer.PREF_PLAY_REPEAT_MODE > 4) {
          AstiMediaPlayer.PREF_PLAY_REPEAT_MODE = 1;
        }

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(mContext.getString(R.string.prefskey_play_after), String.valueOf(AstiMediaPlayer.PREF_PLAY_REPEAT_MODE));
        editor.commit();

        switch (AstiMediaPlayer.PREF_PLAY_REPEAT_MODE) {
        case 1:
          mRepeatButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_button_repeat_advance_pressed));
          break;
        case 2:
          mRepeatButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_button_repeat_off_pressed));
          break;
        case 3:
          mRepeatButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_button_repeat_one_pressed));
          break;
        case 4:
          mRepeatButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_button_repeat_list_pressed));
          break;
        }
      // ACTION_DOWN falls through into this case, so both press and release reach the switch
      // below, which shows the notice and the normal icon; other actions return early.
      case MotionEvent.ACTION_UP:
        break;
      default:
        return false;
      }

      switch (AstiMediaPlayer.PREF_PLAY_REPEAT_MODE) {
      case 1:
        displayNotice(R.string.mc_repeat_advance, R.drawable.ic_notice_repeat_advance);
        mRepeatButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_button_repeat_advance_normal));
        break;
      case 2:
        displayNotice(R.string.mc_repeat_no, R.drawable.ic_notice_repeat_off);
        mRepeatButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_button_repeat_off_normal));
        break;
      case 3:
        displayNotice(R.string.mc_repeat_video, R.drawable.ic_notice_repeat_one);
        mRepeatButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_button_repeat_one_normal));
        break;
      case 4:
        displayNotice(R.string.mc_repeat_playlist, R.drawable.ic_notice_repeat_playlist);
        mRepeatButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_button_repeat_list_normal));
        break;
      }

      return false;
    }
  };

  Thread thread = null;
  private View.OnTouchListener mABRepeatOnTouchListener = new View.OnTouchListener() {
    public boolean onTouch(View v, MotionEvent event) {
      mABRepeatButton = (ImageButton) v.findViewById(R.id.abrepeat);
      switch (event.getAction() & MotionEvent.ACTION_MASK) {
      case MotionEvent.ACTION_DOWN:
        // mPlayer must be an AstiVideoView. OFF sets A at the current position, A sets B and
        // starts the task, and B clears the notice.
        AstiVideoView video = (AstiVideoView) mPlayer;

        switch (abstatus) {
        case AB_STATUS_OFF:
          doABRepeatA(video.getCurrentPosition());
          break;
        case AB_STATUS_A:
          doABRepeatB(video.getCurrentPosition());
          break;
        case AB_STATUS_B:
          clearABRepeat();
          break;
        case AB_STATUS_NONE:
          abRepeatA = abRepeatB = -1;
          break;
        }
        // From B (2) the increment gives 3, NONE, which becomes OFF and stops repeating in
        // AsyncPlayerTask.
        abstatus++;
        if (abstatus == AB_STATUS_NONE) {
          abstatus = AB_STATUS_OFF;
          AsyncPlayerTask.abrepeatOff();
        }
        switch (abstatus) {
        case AB_STATUS_OFF:
          mABRepeatButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_button_ab_off_pressed));
          break;
        case AB_STATUS_A:
          mABRepeatButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_button_ab_a_pressed));
          break;
        case AB_STATUS_B:
          mABRepeatButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_button_ab_b_pressed));
          break;
        }
        show(PREF_MEDIACTL_DISPTIME);
        break;
      case MotionEvent.ACTION_UP:
        // On release the unpressed icon for the new state is shown.
        switch (abstatus) {
        case AB_STATUS_OFF:
          mABRepeatButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_button_ab_off));
          break;
        case AB_STATUS_A:
          mABRepeatButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_button_ab_a));
          break;
        case AB_STATUS_B:
          mABRepeatButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_button_ab_b));
          break;
        }
        break;
      }
      return false;
    }
  };

  /** Click Event while screen changes */
  private OnTouchListener mMoveOnTouchListener = new OnTouchListener() {
    @Override
    public boolean onTouch(View v, MotionEvent event) {
      mMoveButton = (ImageButton) v.findViewById(R.id.move);
      switch (event.getAction() & MotionEvent.ACTION_MASK) {
      case MotionEvent.ACTION_DOWN:
        // The mode wraps at 3, so FULL leads back to FIX and NONE is not reached here. The layout
        // change itself runs on release.
        zoom_mode++;
        if (zoom_mode == 3) {
          zoom_mode = FIX;
        }
        switch (zoom_mode) {
        case FIX:
          movable = false;
          mMoveButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_button_zoom_fix_pressed));
          break;
        case MOVE:
          movable = true;
          mMoveButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_button_zoom_move_pressed));
          break;
        case FULL:
          movable = false;
          mMoveButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_button_zoom_full_pressed));
          break;
        }
        show(PREF_MEDIACTL_DISPTIME);
        break;
      case MotionEvent.ACTION_UP:
        switch (zoom_mode) {
        case FIX:
          mMoveButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_button_zoom_fix));
          ((AstiMediaPlayer) mContext).adjustScreen();
          break;
        case MOVE:
          mMoveButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_button_zoom_move));
          // mirrorReversed runs in MOVE mode when the view's left edge lies to the right of its
          // right edge.
          if (mVideo.getLeft() > mVideo.getRight()) {
            ((AstiMediaPlayer) mContext).mirrorReversed();
          }
          break;
        case FULL:
          mMoveButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_button_zoom_full));
          ((AstiMediaPlayer) mContext).fullScreen();
          break;
        }
        break;
      }
      return false;
    }
  };

  /** Click Event to switch SHUFFLE mode */
  private OnTouchListener mShuffleOnTouchListener = new OnTouchListener() {
    @Override
    public boolean onTouch(View v, MotionEvent event) {
      mShuffleButton = (ImageButton) v.findViewById(R.id.shuffle);
      switch (event.getAction() & MotionEvent.ACTION_MASK) {
      case MotionEvent.ACTION_DOWN:
        // The press toggles and saves the preference; the release shows a notice and, when shuffle
        // is now on, reshuffles the playlist through AstiMediaPlayer.
        AstiMediaPlayer.PREF_PLAYLIST_SHUFFLE = !AstiMediaPlayer.PREF_PLAYLIST_SHUFFLE;

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(mContext.getString(R.string.prefskey_playlist_shuffle), AstiMediaPlayer.PREF_PLAYLIST_SHUFFLE);
        editor.commit();

        if (AstiMediaPlayer.PREF_PLAYLIST_SHUFFLE) {
          mShuffleButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_button_shuffle_on_pressed));
        } else {
          mShuffleButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_button_shuffle_off_pressed));
        }
        break;
      case MotionEvent.ACTION_UP:
        if (AstiMediaPlayer.PREF_PLAYLIST_SHUFFLE) {
          displayNotice(R.string.mc_shuffle_on, R.drawable.ic_notice_shuffle_on);
          mShuffleButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_button_shuffle_on_normal));
          AstiMediaPlayer.shufflePlayList();
        } else {
          displayNotice(R.string.mc_shuffle_off, R.drawable.ic_notice_shuffle_off);
          mShuffleButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_button_shuffle_off_normal));
        }
        break;
      }
      return false;
    }
  };

  /** Click Event to switch BACKGROUND PLAY mode */
  private OnTouchListener mBackgroundOnTouchListener = new OnTouchListener() {
    @Override
    public boolean onTouch(View v, MotionEvent event) {
      mBackgroundButton = (ImageButton) v.findViewById(R.id.background);
      switch (event.getAction() & MotionEvent.ACTION_MASK) {
      case MotionEvent.ACTION_DOWN:
        // Same press and release split as shuffle; the mode lives only in PlayerState and is not
        // saved.
        PlayerState.isBackgroundMode = !PlayerState.isBackgroundMode;
        if (PlayerState.isBackgroundMode) {
          mBackgroundButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_button_background_on_pressed));
        } else {
          mBackgroundButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_button_background_off_pressed));
        }
        break;
      case MotionEvent.ACTION_UP:
        if (PlayerState.isBackgroundMode) {
          displayNotice(R.string.mc_background_play_on, R.drawable.ic_notice_background_on);
          mBackgroundButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_button_background_on));
        } else {
          displayNotice(R.string.mc_background_play_off, R.drawable.ic_notice_background_off);
          mBackgroundButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_button_background_off));
        }
        break;
      }
      return false;
    }
  };

  /** Click Event to switch ScreenShot mode */
  private OnTouchListener mScreenShotOnTouchListener = new OnTouchListener() {
    @Override
    public boolean onTouch(View v, MotionEvent event) {
      mScreenShotButton = (ImageButton) v.findViewById(R.id.sshot);

      // On API level 9 or lower every touch event shows the unsupported notice and keeps
      // screenshots disabled.
      if (Build.VERSION.SDK_INT <= 9) {
        displayScreenShotNotice(mContext.getString(R.string.player_screenshot_unsupported));
        sshottable = false;
      } else {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
          // Enabling shows the capture pool for about 2 h 47 min. Disabling drops every capture,
          // any pending restore and the action menu.
          sshottable = !sshottable;
          if (sshottable) {
              mScreenShotButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_button_camera_on_pressed));
            displayScreenshot();
            show(10 * 1000 * 1000);
          } else {
            mScreenShotButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_button_camera_off_pressed));
            hideScreenshot();
            captureScreenShotAbort = false;
            mScreenshotImagePool.removeAllViews();
            hideScreenshotMenu();
            show(PREF_MEDIACTL_DISPTIME);
          }
          break;
        case MotionEvent.ACTION_UP:
          if (sshottable) {
            displayScreenShotNotice(mContext.getString(R.string.player_screenshot_on));
            mScreenShotButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_button_camera_on));
          } else {
            mScreenShotButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_button_camera_off));
          }
          break;
        }
      }
      return false;
    }
  };
  
  /** OnTouchListener ScreenShot Operation */
  private View.OnTouchListener mScreenShotCaptureOnTouchListener = new View.OnTouchListener() {
    public boolean onTouch(View v, MotionEvent event) {
      switch (event.getAction() & MotionEvent.ACTION_MASK) {
      case MotionEvent.ACTION_DOWN:
        Bitmap capture = null;
        int position = 0;
        
        // The thumbnail comes from the file at path at the video's current position; nothing
        // changes when mVideo is null or no bitmap is returned.
        if (mVideo != null) {
          position = mVideo.getCurrentPosition();
          capture = Utility.createVideoThumbnail(TAG, path, position);
        }
        if (capture != null) {
          int count = mScreenshotImagePool.getChildCount();
          // Existing captures fade out and are set GONE before the new one goes in at index 0.
          for (int i = count - 1; i >= 0; i--) {
            View child = mScreenshotImagePool.getChildAt(i);

            Animation animFadeOut = AnimationUtils.loadAnimation(mContext, R.anim.fade_out_abrepeat);
            child.startAnimation(animFadeOut);
            child.setVisibility(View.GONE);
          }

          View view = ((AstiMediaPlayer) mContext).getLayoutInflater().inflate(R.layout.media_controller_image, null);
          ImageView cap = (ImageView) view.findViewById(R.id.capture);
          cap.setImageDrawable(new BitmapDrawable(capture));
          cap.setOnTouchListener(mScreenShotShowMenuOnTouchListener);
          mScreenshotImagePool.addView(view, 0);
          
          TextView text = (TextView) view.findViewById(R.id.capture_text);
          text.setText(Utility.stringForTime(position, true));

          // The newest capture is at 0, so index 100 is the oldest: the 101st capture removes it
          // and 100 remain.
          if (mScreenshotImagePool.getChildCount() > 100) {
            mScreenshotImagePool.removeViewAt(100);
          }

          Animation animFadeIn = AnimationUtils.loadAnimation(mContext, R.anim.fade_in_abrepeat);
          view.startAnimation(animFadeIn);
          view.setVisibility(View.VISIBLE);

          animFadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
              // When the new capture starts fading in, the older ones at index 1 and up fade back
              // in and become visible.
              int count = mScreenshotImagePool.getChildCount();
              for (int i = count - 1; i > 0; i--) {
                View child = mScreenshotImagePool.getChildAt(i);

                Animation animFadeIn = AnimationUtils.loadAnimation(mContext, R.anim.fade_in_abrepeat);
                child.startAnimation(animFadeIn);
                child.setVisibility(View.VISIBLE);
              }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
          });
          show(10 * 1000 * 1000);
        }
        break;
      }
      return false;
    }
  };

  /** タッチされたCaptureに対するAction/Menuを表示する */
  private View.OnTouchListener mScreenShotShowMenuOnTouchListener = new View.OnTouchListener() {
    public boolean onTouch(View v, MotionEvent event) {
      switch (event.getAction() & MotionEvent.ACTION_MASK) {
      case MotionEvent.ACTION_DOWN:
        // The press records x. The release counts as a tap when horizontal travel is under 100 px
        // (300 to 340 is 40), and then opens the action menu for this capture. Returning true
        // keeps the release coming here.
        captureX = event.getX();

        dispScreenShotMenu = !dispScreenShotMenu;
        if (dispScreenShotMenu) {
        } else {
        }
        break;
      case MotionEvent.ACTION_UP:
        float val;
        if (captureX > event.getX()) {
          val = captureX - event.getX();
        } else {
          val = event.getX() - captureX;
        }
        if (val < 100) {
          // Action/Menu表示
          displayScreenshotMenu();
          mScreenshotMenu.setTag(v);
          mScreenshotTargetCapture.setImageDrawable(((ImageView) v).getDrawable());
        }
        break;
      }
      return true;
    }
  };

  private boolean dispScreenShotMenu = false;
  private View.OnTouchListener mScreenShotCaptureSaveOnTouchListener = new View.OnTouchListener() {
    public boolean onTouch(View v, MotionEvent event) {
      switch (event.getAction() & MotionEvent.ACTION_MASK) {
      case MotionEvent.ACTION_UP:
        // Saves the capture shown in the menu and reports the path in the screenshot notice.
        String captureFilePath = saveCaptureAsFile(mScreenshotTargetCapture);
        displayScreenShotNotice(" Save as file.\n" + "  " + captureFilePath);
        break;
      }
      return false;
    }
  };

  private View.OnTouchListener mScreenShotCaptureShareOnTouchListener = new View.OnTouchListener() {
    public boolean onTouch(View v, MotionEvent event) {

      switch (event.getAction() & MotionEvent.ACTION_MASK) {
      case MotionEvent.ACTION_UP:
        // Pauses playback and saves the capture. If saving succeeded, stores capture state for
        // restoreScreenShot and sends the PNG with an ACTION_SEND intent carrying a file URI.
        if (mVideo != null && mVideo.isPlaying()) {
          mVideo.pause();
        }
        String captureFilePath = saveCaptureAsFile(mScreenshotTargetCapture);
        if (captureFilePath != null) {
          saveScreenShotState();

          Intent intent = new Intent();
          intent.setAction(Intent.ACTION_SEND);
          intent.setType("image/*");
          Uri uri = Uri.fromFile(new File(captureFilePath));
          intent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
          mContext.startActivity(intent);
        }
        break;
      }
      return false;
    }
  };

  /** Playlist item click event manager */
  private OnClickListener playlistClickListener = new OnClickListener() {
    public void onClick(View v) {
      // Row text is "index:path", split at the first colon: "3:/videos/a.mp4" gives position 3 and
      // path "/videos/a.mp4", and later colons stay in the path. The prefix must parse as an int.
      TextView tv = (TextView) v.findViewById(R.id.playlist_path);
      if (tv != null && tv.getText() != null) {
        String val = tv.getText().toString();
        if (val != null) {
          final String delim = ":";
          int d = val.indexOf(delim);
          if (d >= 0) {
            String path = val.substring(d + 1);
            int position = Integer.parseInt(val.substring(0, d));
            abstatus = AB_STATUS_OFF;
            AsyncPlayerTask.abrepeatOff();
            ((AstiMediaPlayer) mContext).selectThumbnailPlayList(path, position, false);
          }
        }
      }
    }
  };

  /** Long Click event manager */
  private OnLongClickListener playlistLongClickListener = new OnLongClickListener() {
    public boolean onLongClick(View v) {
      // Same parsing as a click, but passes true to selectThumbnailPlayList and consumes the long
      // click.
      TextView tv = (TextView) v.findViewById(R.id.playlist_path);
      if (tv != null && tv.getText() != null) {
        String val = tv.getText().toString();
        if (val != null) {
          final String delim = ":";
          int d = val.indexOf(delim);
          if (d >= 0) {
            String path = val.substring(d + 1);
            int position = Integer.parseInt(val.substring(0, d));
            abstatus = AB_STATUS_OFF;
            AsyncPlayerTask.abrepeatOff();
            ((AstiMediaPlayer) mContext).selectThumbnailPlayList(path, position, true);
          }
        }
      }
      return true;
    }
  };

  public void showPlayList(String[] playlist, String path, int playlistIndex) {
    // The list and adapter are static and built once. They are rebuilt only when missing or empty,
    // so later calls just move the selection. playlistPurge() forces a rebuild.
    if (!initPlaylist || pView == null || pView.getCount() == 0) {
      initPlaylist = true;
      pAdapter = new PlayListAdapter(mContext, playlist, path, playlistClickListener, playlistLongClickListener);
      pView = (ListView) findViewById(R.id.playlistview);
      pView.setAdapter(pAdapter);
      pView.setScrollingCacheEnabled(false);
    }
    if (pView != null && pView.getCount() > 0) {
      // setSelectionFromTop places the current entry 10 px below the list's top.
      pView.setSelection(playlistIndex);
      pView.setSelectionFromTop(playlistIndex, 10);
    }
  }

  /**
   * Main view: top and base visible, menu and lock view hidden. A saved A-B text is put back into
   * an empty notice with the B icons, and the notice is shown.
   */
  public static void changeControllerMain() {
    mTopView.setVisibility(View.VISIBLE);
    mBaseView.setVisibility(View.VISIBLE);
    mPlayListMenuView.setVisibility(View.INVISIBLE);
    mLockNoticeBase.setVisibility(View.GONE);
    mUnLockBar.setVisibility(View.GONE);

    if (AsyncPlayerTask.getABRepeatText().length() > 0) {
      // AB Repeat状態は、AsyncPlayerTaskに保存されている
      if (mABRepeat == null || mABRepeat.getText().length() == 0) {
        mABRepeat.setText(AsyncPlayerTask.getABRepeatText());
        mABRepeatButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_button_ab_b));
        mABRepeatImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_notice_abrepeat_b));
      }
      displayABRepeat();
    }
  }

  /**
   * Sub view: only the menu is visible, and a visible A-B notice is faded out.
   */
  public static void changeControllerSub() {
    mTopView.setVisibility(View.INVISIBLE);
    mBaseView.setVisibility(View.INVISIBLE);
    mPlayListMenuView.setVisibility(View.VISIBLE);
    mLockNoticeBase.setVisibility(View.GONE);
    mUnLockBar.setVisibility(View.GONE);

    if (mABRepeatBase.getVisibility() == View.VISIBLE) {
      hideABRepeat();
    }
  }

  /**
   * Lock view: only the lock notice and unlock slider are visible, and a visible A-B notice is
   * faded out.
   */
  public static void changeControllerThird() {
    mTopView.setVisibility(View.INVISIBLE);
    mBaseView.setVisibility(View.INVISIBLE);
    mPlayListMenuView.setVisibility(View.INVISIBLE);
    mLockNoticeBase.setVisibility(View.VISIBLE);
    mUnLockBar.setVisibility(View.VISIBLE);

    if (mABRepeatBase.getVisibility() == View.VISIBLE) {
      hideABRepeat();
    }
  }

  public void hideMenu() {
    // Sets the settings menu GONE and hides the A-B notice when the menu exists.
    View view = findViewById(R.id.media_controller_menu);
    if (view != null) {
      view.setVisibility(View.GONE);
      hideABRepeat();
    }
  }
  
  private int getMCDispTimeProgressValue(int initValue) {
    // Linear search over the entry values in milliseconds; the first match wins and no match gives
    // index 0, so a time matching no entry shows as the first one.
    int progress = 0;
    String[] entryValues = getResources().getStringArray(R.array.pref_mediactl_disptime_entryvalues);
    for (int i=0; i<entryValues.length; i++) {
      int millis = (int) (Double.parseDouble(entryValues[i]) * 1000);
      if (millis == initValue) {
        progress = i;
        break;
      }
    }
    return progress;
  }
  
  private String getMCDispTimeDisplayValue(int progress) {
    // The index must lie within the entries array; the slider's maximum keeps user values there.
    String[] entryKeys = getResources().getStringArray(R.array.pref_mediactl_disptime_entries);
    return entryKeys[progress];
  }
  
  private String getMCDispTimeValue(int progress) {
    String[] entryValues = getResources().getStringArray(R.array.pref_mediactl_disptime_entryvalues);
    return entryValues[progress];
  }
  
  private int getFfwdRewindProgressValue(int initValue) {
    // Same search over the fast-forward value array, used for both step sliders.
    int progress = 0;
    String[] entryValues = getResources().getStringArray(R.array.pref_ffwd_time_entryvalues);
    for (int i=0; i<entryValues.length; i++) {
      int millis = (int) (Double.parseDouble(entryValues[i]) * 1000);
      if (millis == initValue) {
        progress = i;
        break;
      }
    }
    return progress;
  }
  
  private String getFfwdRewindDisplayValue(int progress) {
    String[] entryKeys = getResources().getStringArray(R.array.pref_ffwd_time_entries);
    return entryKeys[progress];
  }
  
  private String getFfwdRewindValue(int progress) {
    String[] entryValues = getResources().getStringArray(R.array.pref_ffwd_time_entryvalues);
    return entryValues[progress];
  }

  /**
   * The notice fades in and out and is set GONE at the end by hideAtEnd.
   */
  private void displayNotice(int textResId, int imageResId) {
    mNotice.setText(textResId);
    mNoticeImage.setImageDrawable(mContext.getResources().getDrawable(imageResId));
    Animation animFadeInOut = AnimationUtils.loadAnimation(mContext, R.anim.fade_in_out);
    animFadeInOut.setAnimationListener(hideAtEnd(mNoticeBase));
    mNoticeBase.startAnimation(animFadeInOut);
    mNoticeBase.setVisibility(View.VISIBLE);
  }

  private void displayScreenShotNotice(String text) {
    mScreenshotNoticeText.setText(text);
    Animation animFadeInOut = AnimationUtils.loadAnimation(mContext, R.anim.fade_in_out);
    animFadeInOut.setAnimationListener(hideAtEnd(mScreenshotNoticeBase));
    mScreenshotNoticeBase.startAnimation(animFadeInOut);
    mScreenshotNoticeBase.setVisibility(View.VISIBLE);
  }

  /**
   * Hides a notice once its fade-out ends: the fill-after alone is lost when hiding removes the
   * controller's window, and the notice would come back with the controller.
   */
  private static Animation.AnimationListener hideAtEnd(final View notice) {
    return new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {}

      @Override
      public void onAnimationRepeat(Animation animation) {}

      @Override
      public void onAnimationEnd(Animation animation) {
        notice.setVisibility(View.GONE);
      }
    };
  }

  /**
   * Display Lock Screen Notice View
   * 
   */
  public void displayLockNotice() {
    // Fades the lock notice in and out and sets its text to "Screen Lock".
    Animation animFadeInOut = AnimationUtils.loadAnimation(mContext, R.anim.fade_in_out);
    mLockNoticeBase.startAnimation(animFadeInOut);
    mLockNoticeBase.setVisibility(View.VISIBLE);
    mLockNotice.setVisibility(View.VISIBLE);
    mLockNotice.setText("Screen Lock");
  }

  /**
   * Display Unlock Notice and fade out the controller
   * 
   */
  public void displayUnlockNotice() {
    // Chain: the lock icon rotates, then the lock view fades out, then the whole controller fades
    // out in 10 ms, which hides it through animationListener.
    Animation animRotate = AnimationUtils.loadAnimation(mContext, R.anim.rotate);
    mLockNoticeImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_button_screen_lock_off));
    mLockNoticeImage.startAnimation(animRotate);
    animRotate.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {}

      @Override
      public void onAnimationRepeat(Animation animation) {}

      @Override
      public void onAnimationEnd(Animation animation) {
          mLockNoticeBase.clearAnimation();
          Animation animFadeOut = AnimationUtils.loadAnimation(mContext, R.anim.fade_out_unlock);
          mLockNoticeBase.startAnimation(animFadeOut);
          animFadeOut.setAnimationListener(new Animation.AnimationListener() {
              @Override
              public void onAnimationStart(Animation animation) {}

              @Override
              public void onAnimationRepeat(Animation animation) {}

              @Override
              public void onAnimationEnd(Animation animation) {
                  fade(false, 10);
              }
            });
      }
    });
    mLockNotice.setText("Unlock");
  }

  /**
   * Returns the current A-B task, or null when none runs.
   */
  public static AsyncPlayerTask getPlayerTask() {
    return playerTask;
  }

  private static void displayScreenshot() {
    Animation animFadeInOut = AnimationUtils.loadAnimation(mContext, R.anim.fade_in_abrepeat);
    mScreenshotBase.startAnimation(animFadeInOut);
    mScreenshotBase.setVisibility(View.VISIBLE);
  }

  public static void hideScreenshot() {
    // Returns early when already hidden, so the fade-out does not replay on a hidden view.
    if (mScreenshotBase.getVisibility() == View.GONE || mScreenshotBase.getVisibility() == View.INVISIBLE) {
      return;
    }
    Animation animFadeInOut = AnimationUtils.loadAnimation(mContext, R.anim.fade_out_abrepeat);
    mScreenshotBase.startAnimation(animFadeInOut);
    mScreenshotBase.setVisibility(View.GONE);
  }

  private static void displayScreenshotMenu() {
    Animation animFadeInOut = AnimationUtils.loadAnimation(mContext, R.anim.fade_in_screenshot_capture);
    mScreenshotMenu.startAnimation(animFadeInOut);
    mScreenshotMenu.setVisibility(View.VISIBLE);
  }

  public static void hideScreenshotMenu() {
    if (mScreenshotMenu.getVisibility() == View.GONE || mScreenshotMenu.getVisibility() == View.INVISIBLE) {
      return;
    }
    Animation animFadeInOut = AnimationUtils.loadAnimation(mContext, R.anim.fade_out_abrepeat);
    mScreenshotMenu.startAnimation(animFadeInOut);
    mScreenshotMenu.setVisibility(View.GONE);
  }

  private static void displayABRepeat() {
    Animation animFadeInOut = AnimationUtils.loadAnimation(mContext, R.anim.fade_in_abrepeat);
    mABRepeatBase.startAnimation(animFadeInOut);
    mABRepeatBase.setVisibility(View.VISIBLE);
  }

  public static void hideABRepeat() {
    if (mABRepeatBase.getVisibility() == View.GONE || mABRepeatBase.getVisibility() == View.INVISIBLE) {
      return;
    }
    Animation animFadeInOut = AnimationUtils.loadAnimation(mContext, R.anim.fade_out_abrepeat);
    mABRepeatBase.startAnimation(animFadeInOut);
    mABRepeatBase.setVisibility(View.GONE);
  }

  /**
   * Clears only while the notice is visible; forceClearABRepeat below clears the text and icon in
   * every state, without animation.
   */
  public static void clearABRepeat() {
    if (mABRepeatBase.getVisibility() == View.GONE || mABRepeatBase.getVisibility() == View.INVISIBLE) {
      return;
    }
    Animation animFadeInOut = AnimationUtils.loadAnimation(mContext, R.anim.fade_out_abrepeat);
    mABRepeatBase.startAnimation(animFadeInOut);
    mABRepeatBase.setVisibility(View.GONE);
    mABRepeat.setText("");
    mABRepeatButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_button_ab_off));
  }

  public static void forceClearABRepeat() {
    mABRepeatBase.setVisibility(View.GONE);
    mABRepeat.setText("");
    mABRepeatButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_button_ab_off));
  }

  /*
   * progress update
   */
  private int setProgress() {
    // Returns 0 without touching the views when there is no player or a drag is in progress.
    if (mPlayer == null || mDragging) {
      return 0;
    }
    int position = mPlayer.getCurrentPosition();
    int duration = mPlayer.getDuration();
    if (mProgress != null) {
      // A duration of 0 or less leaves the bar unchanged; 30000 of 120000 gives 250. A 45% buffer
      // gives a secondary progress of 450.
      if (duration > 0) {
        long pos = 1000L * position / duration;
        mProgress.setProgress((int) pos);
      }
      int percent = mPlayer.getBufferPercentage();
      mProgress.setSecondaryProgress(percent * 10);
    }

    if (mEndTime != null)
      mEndTime.setText(Utility.stringForTime(duration));
    if (mCurrentTime != null)
      mCurrentTime.setText(Utility.stringForTime(position));

    // The returned position sets the SHOW_PROGRESS delay in mHandler.
    return position;
  }
  
  /**
   * Full Control Pattern Gesture View (CheckBox etc.) Manager
   *
   */
  private void setGestureAll() {
      // Keeps the "all" box and gestureAll in step with the individual flags.
      if (checkGestureAction()) {
          gestureAll = true;
          mGestureCheckAll.setChecked(true);
      } else {
          gestureAll = false;
          mGestureCheckAll.setChecked(false);
      }
  }
  
  private boolean checkGestureAction() {
      // All eleven per-gesture flags must be set; the master gesture flag is not part of the test.
      if (gesturePauseFfwdRew
              && gestureBrightness
              && gestureVolume
              && gestureNextPrev
              && gestureSeek
              && gestureVideoSeek
              && gesturePlaylistSeek
              && gestureBackground
              && gestureShuffle
              && gestureScreenLock
              && gestureHorizontalReversed) {
          return true;
      } else {
          return false;
      }
  }

  private void showBattery() {
    // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current state right
    // after registering. receive lets unRegisterBatteryReceiver unregister once.
    IntentFilter filter = new IntentFilter();
    filter.addAction(Intent.ACTION_BATTERY_CHANGED);
    getContext().registerReceiver(batteryReceiver, filter);
    receive = true;
  }
    
  public void unRegisterBatteryReceiver() {
    if (receive) {
      getContext().unregisterReceiver(batteryReceiver);
      receive = false;
    }
  }
    
  private boolean receive = false;

  /** current battery level receiver */
  private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      // Missing extras default to not charging and level 0.
      int status = intent.getIntExtra("status", BatteryManager.BATTERY_STATUS_NOT_CHARGING);
      int level = intent.getIntExtra("level", 0);

      if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
        // Bands of 20 choose the icon: 55 uses the 40 icon, and 100 or more uses the 100 icon;
        // charging picks the matching charging icon.
        if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
          if (level < 20) {
            mBatteryImage.setImageDrawable(getResources().getDrawable(R.drawable.stat_sys_battery_charging_10));
          } else if (level < 40) {
            mBatteryImage.setImageDrawable(getResources().getDrawable(R.drawable.stat_sys_battery_charging_20));
          } else if (level < 60) {
            mBatteryImage.setImageDrawable(getResources().getDrawable(R.drawable.stat_sys_battery_charging_40));
          } else if (level < 80) {
            mBatteryImage.setImageDrawable(getResources().getDrawable(R.drawable.stat_sys_battery_charging_60));
          } else if (level < 100) {
            mBatteryImage.setImageDrawable(getResources().getDrawable(R.drawable.stat_sys_battery_charging_80));
          } else {
            mBatteryImage.setImageDrawable(getResources().getDrawable(R.drawable.stat_sys_battery_charging_100));
          }
        } else {
          if (level < 20) {
            mBatteryImage.setImageDrawable(getResources().getDrawable(R.drawable.stat_sys_battery_10));
          } else if (level < 40) {
            mBatteryImage.setImageDrawable(getResources().getDrawable(R.drawable.stat_sys_battery_20));
          } else if (level < 60) {
            mBatteryImage.setImageDrawable(getResources().getDrawable(R.drawable.stat_sys_battery_40));
          } else if (level < 80) {
            mBatteryImage.setImageDrawable(getResources().getDrawable(R.drawable.stat_sys_battery_60));
          } else if (level < 100) {
            mBatteryImage.setImageDrawable(getResources().getDrawable(R.drawable.stat_sys_battery_80));
          } else {
            mBatteryImage.setImageDrawable(getResources().getDrawable(R.drawable.stat_sys_battery_100));
          }
        }
      }
      // The label shows the level extra with a percent sign for every delivered intent.
      mBattery.setText(level + "%");
    }
  };

}
