package com.rennedex.android.media.AstiMediaPlayer;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PointF;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * The player screen. The playlist and its index are static, so the controller's static calls and
 * the background service's listeners act on the same list.
 */
public class AstiMediaPlayer extends Activity {

    private static final String TAG = "AstiMediaPlayer";

    /** shuffle the playlist (prefskey_playlist_shuffle) */
    public static boolean PREF_PLAYLIST_SHUFFLE = false;
    /** after a video: 1 advance, 2 off, 3 one video, 4 playlist (prefskey_play_after) */
    public static int PREF_PLAY_REPEAT_MODE = 1;
    /** stream volume set aside, -1 = nothing set aside */
    public static int avoidStreamVolume = -1;

    /** play mode for a plain tap in the list: "1" resume, "3" ask, else from the start (prefskey_play_mode) */
    private static String PREF_PLAY_MODE = "1";
    /** rows kept in the history table (prefskey_history_size) */
    private static int PREF_HISTORY_SIZE = 100;

    private static String[] playlist = null;
    private static int playlistIndex = 0;
    /** play each video from its resume point */
    private static boolean resume = false;
    /** ask whether to resume (play mode "3" and no playposition), until a video starts */
    private static boolean ask = false;

    private AstiVideoView video;
    private AstiMediaController mc;
    /** resume points and A-B ranges by path */
    private SharedPreferences sp;
    private int videoWidth = 0;
    private int videoHeight = 0;
    /** A-B range read from the resume points, applied by startVideo */
    private int abA = 0;
    private int abB = 0;
    /** paused by onPause, to be resumed by onResume */
    private boolean paused = false;
    private float touchX;
    private float touchY;
    /** gestures: where and when the first finger went down, how many fingers came */
    private float downX;
    private float downY;
    private long downTime;
    private int fingers;
    /** the slide's direction: 0 not yet, 1 sideways, 2 up/down */
    private int axis;
    /** position, brightness or volume when the slide began, and what it points at now */
    private int gestureBase;
    private int gestureTarget;
    /** where the shown preview frame of a slide is from */
    private int previewTarget;
    /** the resume question while it is open (play mode "3") */
    private CustomDialog askDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        PlayerState.horizontal = getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT;
        setContentView(PlayerState.horizontal ? R.layout.main : R.layout.main_portrait);
        // The brightness chosen in the menu last time (0.1-1.0; -1 or the unset 100 leave the system's).
        if (PlayerState.brightness > 0 && PlayerState.brightness <= 1.0f) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.screenBrightness = PlayerState.brightness;
            getWindow().setAttributes(lp);
        }

        sp = getSharedPreferences(Globals.SHARED_PREF, Context.MODE_PRIVATE);
        loadPref();
        AstiMediaController.captureSavePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath();
        CommonAdapter.startImageCacheTask();
        AstiMediaService.am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        AstiMediaService.am.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        PlayerState.isFinish = false;

        // A recreated screen (rotation) keeps the static playlist and goes on where onPause left it.
        boolean recreated = savedInstanceState != null && playlist != null;
        if (!recreated) {
            openIntent(getIntent());
        }

        video = (AstiVideoView) findViewById(R.id.video);
        video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                videoWidth = mp.getVideoWidth();
                videoHeight = mp.getVideoHeight();
                if (AstiMediaController.zoom_mode == AstiMediaController.FULL) {
                    fullScreen();
                } else {
                    adjustScreen();
                }
            }
        });
        video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                int next = nextIndex();
                if (next < 0) {
                    stop(0);
                    finish();
                } else {
                    changeVideo(next, resume, 0);
                }
            }
        });

        String path = playlist[playlistIndex];
        mc = new AstiMediaController(this);
        mc.setWindowManager(getWindowManager());
        mc.setTitle(path);
        mc.setAnchorView(video);
        mc.setAnchorView(findViewById(R.id.mainlayout));
        mc.setMediaPlayer(video);
        AstiMediaController.playlistPurge();

        // A screen recreated while the resume question was open asks again.
        if (recreated && !ask) {
            startVideo(PlayerState.currentPosition);
        } else {
            play();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        openIntent(intent);
        // the playlist panel is built once: rebuilt for the new list
        AstiMediaController.playlistPurge();
        play();
    }

    /**
     * Plays the opened intent's video: where the service was, from its resume point, or asks
     * first when the play mode is "3" (ask each time) and the video has a resume point.
     */
    private void play() {
        final String path = playlist[playlistIndex];
        if (PlayerState.nowService) {
            startVideo(fromBackground());
        } else if (ask && sp.getInt(path, 0) != 0) {
            final CustomDialog dialog = askDialog = new CustomDialog(this);
            dialog.setContentView(R.layout.custom_dialog);
            ((TextView) dialog.findViewById(R.id.custom_dialog_title)).setText(R.string.player_continue_confirm_title);
            ((TextView) dialog.findViewById(R.id.custom_dialog_text)).setText(R.string.player_continue_confirm);
            View.OnClickListener listener = new View.OnClickListener() {
                public void onClick(View v) {
                    resume = v.getId() == R.id.custom_dialog_ok;
                    dialog.dismiss();
                    startVideo(resumePosition(path));
                }
            };
            dialog.findViewById(R.id.custom_dialog_ok).setOnClickListener(listener);
            dialog.findViewById(R.id.custom_dialog_cancel).setOnClickListener(listener);
            dialog.setCancelable(false);
            dialog.show();
        } else {
            startVideo(resumePosition(path));
        }
    }

    /**
     * ACTION_VIDEO_PLAY brings a playlist (or one file as fn) and ends any background play;
     * ACTION_VIDEO_BG_TO_PLAY keeps the playlist the service plays from.
     */
    private void openIntent(Intent intent) {
        String fn = intent.getStringExtra("fn");
        if (Globals.ACTION_VIDEO_BG_TO_PLAY.equals(intent.getAction())) {
            if (playlist == null) {
                playlist = new String[] { fn };
                playlistIndex = 0;
            }
            return;
        }
        if (PlayerState.nowService) {
            // the background video keeps where it was
            int duration = AstiMediaService.video.getDuration();
            savePlayState(this, playlist[playlistIndex], fromBackground(), duration);
        }
        AsyncPlayerTask.abrepeatOff();
        playlist = intent.getStringArrayExtra("playlist");
        playlistIndex = intent.getIntExtra("targetposition", 0);
        if (playlist == null) {
            playlist = new String[] { fn };
            playlistIndex = 0;
        }
        String mode = intent.getStringExtra("playposition");
        ask = mode == null && "3".equals(PREF_PLAY_MODE);
        if (mode == null) {
            resume = "1".equals(PREF_PLAY_MODE);
        } else {
            resume = "playresume".equals(mode);
        }
        if (PREF_PLAYLIST_SHUFFLE) {
            shufflePlayList();
        }
    }

    private void loadPref() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        PREF_PLAY_REPEAT_MODE = Integer.parseInt(pref.getString(getString(R.string.prefskey_play_after), getString(R.string.pref_init_play_after)));
        PREF_PLAYLIST_SHUFFLE = pref.getBoolean(getString(R.string.prefskey_playlist_shuffle), Boolean.parseBoolean(getString(R.string.pref_init_playlist_shuffle)));
        PREF_PLAY_MODE = pref.getString(getString(R.string.prefskey_play_mode), getString(R.string.pref_init_play_mode));
        PREF_HISTORY_SIZE = Integer.parseInt(pref.getString(getString(R.string.prefskey_history_size), getString(R.string.pref_init_history_size)));
    }

    /**
     * Plays the current playlist entry from position. VideoView keeps the seek until the video is
     * prepared.
     */
    private void startVideo(int position) {
        String path = playlist[playlistIndex];
        PlayerState.wait = false;
        paused = false;
        ask = false;
        mc.setTitle(path);
        mc.setTitleOnTheWay(path);
        mc.showPlayList(playlist, path, playlistIndex);
        video.setVideoPath(path);
        video.seekTo(position);
        video.start();
        if (abB > 0) {
            mc.setABRepeatEnabled(abA, abB);
            abB = 0;
        } else {
            // A repeat still running (rotation, back from the service) goes on with this video.
            mc.setABRepeatEnabled();
        }
    }

    /**
     * Resume point of path when resuming: >0 a position, <0 an A-B range with "a:" and "b:".
     */
    private int resumePosition(String path) {
        int pre = resume ? sp.getInt(path, 0) : 0;
        if (pre < 0) {
            abA = sp.getInt("a:" + path, 0);
            abB = sp.getInt("b:" + path, 0);
            return abA;
        }
        return pre;
    }

    /** Writes the resume point (or the running A-B range) and the history row of the current video. */
    private void savePlayState(int position) {
        savePlayState(this, playlist[playlistIndex], position, video.getDuration());
    }

    /** Also for files finished in background, which the service's video plays. */
    private static void savePlayState(Context context, String path, int position, int duration) {
        SharedPreferences.Editor editor = context.getSharedPreferences(Globals.SHARED_PREF, Context.MODE_PRIVATE).edit();
        AsyncPlayerTask task = AstiMediaController.getPlayerTask();
        if (task != null && task.repeatNow()) {
            editor.putInt(path, -1);
            editor.putInt("a:" + path, task.getA());
            editor.putInt("b:" + path, task.getB());
        } else {
            editor.putInt(path, position);
        }
        editor.commit();

        ContentValues cv = new ContentValues();
        cv.put("path", path);
        cv.put("playtime", Utility.stringForTime(duration));
        cv.put("timestamp", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
        AstiMediaPlayerList.prepareDB(context);
        SQLiteDatabase db = AstiMediaPlayerList.db;
        // A path already there gets its row replaced, which moves it to the top by timestamp.
        db.insertWithOnConflict("history", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
        // Rows past the history size are deleted oldest first.
        db.execSQL("delete from history where path not in (select path from history order by timestamp desc limit ?)", new Object[] { PREF_HISTORY_SIZE });
    }

    /** Next index by the repeat mode, -1 to stop. */
    private static int nextIndex() {
        switch (PREF_PLAY_REPEAT_MODE) {
        case 2:
            return -1;
        case 3:
            return playlistIndex;
        case 4:
            return (playlistIndex + 1) % playlist.length;
        default:
            return playlistIndex + 1 < playlist.length ? playlistIndex + 1 : -1;
        }
    }

    private void changeVideo(int index, boolean resumePlay, int savePosition) {
        savePlayState(savePosition);
        mc.setABRepeatStatusOff();
        AstiMediaController.forceClearABRepeat();
        playlistIndex = index;
        startVideo(resumePlay ? resumePosition(playlist[index]) : 0);
    }

    public void nextVideo() {
        changeVideo((playlistIndex + 1) % playlist.length, resume, video.getCurrentPosition());
    }

    public void previousVideo() {
        changeVideo((playlistIndex + playlist.length - 1) % playlist.length, resume, video.getCurrentPosition());
    }

    /**
     * Plays the tapped playlist entry from the start, or from its resume point on a long press.
     */
    public void selectThumbnailPlayList(String path, int position, boolean resumePlay) {
        mc.hideSub();
        changeVideo(position, resumePlay, video.getCurrentPosition());
    }

    /**
     * Shuffles the playlist in place, current video first. The controller's playlist shares the
     * array.
     */
    public static void shufflePlayList() {
        String current = playlist[playlistIndex];
        List<String> list = Arrays.asList(playlist);
        Collections.shuffle(list);
        int i = list.indexOf(current);
        playlist[i] = playlist[0];
        playlist[0] = current;
        playlistIndex = 0;
        if (AstiMediaController.pAdapter != null) {
            AstiMediaController.pAdapter.notifyDataSetChanged();
        }
    }

    /** Stops for good (menu exit); finish() follows. */
    public void videoStop() {
        stop(video.getCurrentPosition());
    }

    private void stop(int position) {
        PlayerState.isFinish = true;
        savePlayState(position);
        AsyncPlayerTask.abrepeatOff();
        video.stopPlayback();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        PlayerState.userLeaveHint = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // While the resume question is open nothing played: the resume point stays.
        if (!PlayerState.isFinish && (askDialog == null || !askDialog.isShowing())) {
            int position = video.getCurrentPosition();
            savePlayState(position);
            // Left by the user (home, back) in background mode: the service plays on.
            if (PlayerState.isBackgroundMode && video.isPlaying() && (PlayerState.userLeaveHint || isFinishing())) {
                toBackground(position);
            } else {
                PlayerState.currentPosition = position;
                video.pause();
                paused = true;
                if (isFinishing()) {
                    AsyncPlayerTask.abrepeatOff();
                }
            }
        }
        PlayerState.userLeaveHint = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (PlayerState.nowService) {
            startVideo(fromBackground());
        } else if (paused) {
            paused = false;
            video.seekTo(PlayerState.currentPosition);
            if (!PlayerState.wait) {
                video.start();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mc.unRegisterBatteryReceiver();
        AstiMediaService.am.abandonAudioFocus(afChangeListener);
        if (askDialog != null) {
            askDialog.dismiss();
        }
    }

    private void toBackground(int position) {
        video.stopPlayback();
        PlayerState.currentPositionForBG = position;
        AstiMediaService.setPath(playlist[playlistIndex]);
        AstiMediaService.setPreparedListener(bgPreparedListener);
        AstiMediaService.setErrorListener(bgErrorListener);
        AstiMediaService.setCompletionListener(bgCompletionListener);
        AstiMediaService.setMediaController(mc);
        AstiMediaService.setPlayerTask(AstiMediaController.getPlayerTask());
        AstiMediaService.am.abandonAudioFocus(afChangeListener);
        AstiMediaService.am.requestAudioFocus(AstiMediaService.afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        startService(new Intent(this, AstiMediaService.class));
    }

    /** Ends background play and returns where the service was. */
    private int fromBackground() {
        int position = AstiMediaService.pauseAndGetCurrentPosition();
        AstiMediaService.wmRemoveView();
        AstiMediaService.stopService();
        stopService(new Intent(this, AstiMediaService.class));
        AstiMediaService.am.abandonAudioFocus(AstiMediaService.afChangeListener);
        AstiMediaService.am.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        return position;
    }

    /** The service keeps only its first listeners, so these use static state only. */
    private static MediaPlayer.OnPreparedListener bgPreparedListener = new MediaPlayer.OnPreparedListener() {
        public void onPrepared(MediaPlayer mp) {
            AstiMediaService.setPopupPosition(mp.getVideoWidth(), mp.getVideoHeight());
            AstiMediaService.video.seekTo(PlayerState.currentPositionForBG);
            PlayerState.currentPositionForBG = 0;
            AstiMediaService.video.start();
            AstiMediaService.playerTaskExecute();
        }
    };

    private static MediaPlayer.OnCompletionListener bgCompletionListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mp) {
            savePlayState(AstiMediaService.video.getContext(), playlist[playlistIndex], 0, AstiMediaService.video.getDuration());
            int next = nextIndex();
            if (next < 0) {
                Context c = AstiMediaService.video.getContext();
                AstiMediaService.wmRemoveView();
                AstiMediaService.stopService();
                c.stopService(new Intent(c, AstiMediaService.class));
            } else {
                playlistIndex = next;
                AstiMediaService.setPath(playlist[next]);
                AstiMediaService.restart();
            }
        }
    };

    private static MediaPlayer.OnErrorListener bgErrorListener = new MediaPlayer.OnErrorListener() {
        public boolean onError(MediaPlayer mp, int what, int extra) {
            Context c = AstiMediaService.video.getContext();
            AstiMediaService.wmRemoveView();
            AstiMediaService.stopService();
            c.stopService(new Intent(c, AstiMediaService.class));
            return true;
        }
    };

    private AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        public void onAudioFocusChange(int focusChange) {
            if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                if (!PlayerState.wait) {
                    video.start();
                }
            } else {
                video.pause();
            }
        }
    };

    /**
     * A touch shows the controller (the lock view while locked); in move mode a drag moves the
     * video. With gestures on (the controller's menu), the touches on the video are the gestures
     * whose flags are set, and a plain tap shows the controller.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean gestures = AstiMediaController.gesture && !PlayerState.screenLock && !mc.canMove();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            touchX = downX = event.getX();
            touchY = downY = event.getY();
            downTime = event.getEventTime();
            fingers = 1;
            axis = 0;
            if (PlayerState.screenLock) {
                mc.showThird();
                mc.displayLockNotice();
            } else if (!gestures) {
                AstiMediaController.changeControllerMain();
                mc.show(mc.getControllerDisplayTime());
            }
            break;
        case MotionEvent.ACTION_POINTER_DOWN:
            fingers = Math.max(fingers, event.getPointerCount());
            break;
        case MotionEvent.ACTION_MOVE:
            if (mc.canMove()) {
                video.offsetLeftAndRight((int) (event.getX() - touchX));
                video.offsetTopAndBottom((int) (event.getY() - touchY));
                touchX = event.getX();
                touchY = event.getY();
            } else if (gestures) {
                gestureMove(event.getX() - downX, event.getY() - downY);
            }
            break;
        case MotionEvent.ACTION_UP:
            if (gestures) {
                gestureEnd(event.getX() - downX, event.getY() - downY, event.getEventTime() - downTime);
            }
            break;
        }
        return true;
    }

    /**
     * One finger sliding: sideways seeks (topleft_seek_*, with gestureVideoSeek a frame of the new
     * position in center_video_seek_*), sideways in the top quarter picks a playlist entry
     * (topleft_video_seek_* with the list's videoseek_title/subtitle); up/down on the left half
     * sets the brightness, on the right half the volume (topleft_notice_*).
     */
    private void gestureMove(float dx, float dy) {
        View canvas = (View) video.getParent();
        int w = canvas.getWidth();
        int h = canvas.getHeight();
        if (axis == 0) {
            if (Math.abs(dx) < w / 20 && Math.abs(dy) < h / 20) {
                return;
            }
            axis = Math.abs(dx) > Math.abs(dy) ? 1 : 2;
            float bright = getWindow().getAttributes().screenBrightness;
            gestureBase = axis == 1 ? video.getCurrentPosition() : downX < w / 2 ? (bright < 0 ? 50 : (int) (bright * 100))
                    : AstiMediaService.am.getStreamVolume(AudioManager.STREAM_MUSIC);
            previewTarget = -1000;
        }
        if (fingers > 1) {
            return;
        }
        String name = playlist[playlistIndex].substring(playlist[playlistIndex].lastIndexOf("/") + 1);
        int duration = video.getDuration();
        if (axis == 1 && downY < h / 4 && AstiMediaController.gesturePlaylistSeek) {
            gestureTarget = Math.max(0, Math.min(playlist.length - 1, playlistIndex + (int) (dx * 10 / w)));
            String target = playlist[gestureTarget];
            setText(R.id.topleft_video_seek_title, getIntent().getStringExtra("videoseek_title"));
            setText(R.id.topleft_video_seek_subtitle, getIntent().getStringExtra("videoseek_subtitle"));
            setText(R.id.topleft_video_seek_value, (gestureTarget + 1) + "/" + playlist.length + " " + target.substring(target.lastIndexOf("/") + 1));
            setProgress(R.id.topleft_video_seek_progress, playlist.length - 1, gestureTarget);
            showNotice(R.id.topleft_video_seek_base);
        } else if (axis == 1 && (AstiMediaController.gestureSeek || AstiMediaController.gestureVideoSeek)) {
            gestureTarget = Math.max(0, Math.min(duration, gestureBase + (int) (dx / w * duration)));
            if (AstiMediaController.gestureSeek) {
                setText(R.id.topleft_seek_title, name);
                setText(R.id.topleft_seek_baseposition, Utility.stringForTime(gestureBase));
                setText(R.id.topleft_seek_current, Utility.stringForTime(gestureTarget));
                setText(R.id.topleft_seek_duration, Utility.stringForTime(duration));
                setProgress(R.id.topleft_seek_progress, duration, gestureTarget);
                showNotice(R.id.topleft_seek_base);
            }
            if (AstiMediaController.gestureVideoSeek) {
                // the frame is decoded here on the UI thread: only for a move of 1 s or more
                if (Math.abs(gestureTarget - previewTarget) >= 1000) {
                    previewTarget = gestureTarget;
                    ((ImageView) findViewById(R.id.center_video_seek_thumbnail)).setImageBitmap(Utility.createVideoThumbnail(TAG, playlist[playlistIndex], gestureTarget));
                }
                setText(R.id.center_video_seek_title, Utility.stringForTime(gestureTarget));
                showNotice(R.id.center_video_seek_parent);
            }
        } else if (axis == 2 && downX < w / 2 && AstiMediaController.gestureBrightness) {
            // 1-100 as the menu's bar, at least 0.1 as the menu sets it
            gestureTarget = Math.max(1, Math.min(100, gestureBase - (int) (dy * 100 / h)));
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.screenBrightness = PlayerState.brightness = Math.max(0.1f, gestureTarget / 100.0f);
            getWindow().setAttributes(lp);
            AstiMediaController.setBrightValue(gestureTarget);
            showLevel(R.string.mc_menu_bright_ctl, 100);
        } else if (axis == 2 && downX >= w / 2 && AstiMediaController.gestureVolume) {
            int max = AstiMediaService.am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            gestureTarget = Math.max(0, Math.min(max, gestureBase - Math.round(dy * max / h)));
            AstiMediaController.volumeControlDirect(this, gestureTarget);
            showLevel(R.string.mc_menu_volume_ctl, max);
        }
    }

    /**
     * Ends a gesture. One finger: a tap rewinds (left quarter), fast-forwards (right quarter) or
     * pauses/resumes; a quick sideways flick goes to the next (leftwards) or previous video; a
     * slide seeks or plays the picked entry. Two fingers: a tap locks the screen, sideways mirrors
     * the video, up switches background play, down switches shuffle.
     */
    private void gestureEnd(float dx, float dy, long time) {
        int w = ((View) video.getParent()).getWidth();
        if (fingers > 1) {
            if (axis == 0 && AstiMediaController.gestureScreenLock) {
                AstiMediaController.switchScreenLock();
                showThinNotice(R.string.mc_screen_lock, R.drawable.ic_button_screen_lock_on);
            } else if (axis == 1 && AstiMediaController.gestureHorizontalReversed) {
                mirrorReversed();
                showThinNotice(R.string.player_mirror_reversed, 0);
            } else if (axis == 2 && dy < 0 && AstiMediaController.gestureBackground) {
                AstiMediaController.switchBackground();
                showThinNotice(PlayerState.isBackgroundMode ? R.string.mc_background_play_on : R.string.mc_background_play_off,
                        PlayerState.isBackgroundMode ? R.drawable.ic_notice_background_on : R.drawable.ic_notice_background_off);
            } else if (axis == 2 && dy > 0 && AstiMediaController.gestureShuffle) {
                AstiMediaController.switchShuffle();
                if (PREF_PLAYLIST_SHUFFLE) {
                    shufflePlayList();
                    showShufflePreview();
                } else {
                    showThinNotice(R.string.mc_shuffle_off, R.drawable.ic_notice_shuffle_off);
                }
            }
        } else if (axis == 0) {
            if (!AstiMediaController.gesturePauseFfwdRew) {
                AstiMediaController.changeControllerMain();
                mc.show(mc.getControllerDisplayTime());
            } else if (downX < w / 4) {
                mc.rewind();
            } else if (downX > w * 3 / 4) {
                mc.fastForward();
            } else {
                mc.playOrPause();
                mc.setPlayPauseButton();
            }
        } else if (axis == 1 && time < 300 && AstiMediaController.gestureNextPrev) {
            AsyncPlayerTask.abrepeatOff();
            if (dx < 0) {
                nextVideo();
            } else {
                previousVideo();
            }
        } else if (findViewById(R.id.topleft_video_seek_base).getVisibility() == View.VISIBLE) {
            AsyncPlayerTask.abrepeatOff();
            selectThumbnailPlayList(playlist[gestureTarget], gestureTarget, false);
        } else if (axis == 1 && (AstiMediaController.gestureSeek || AstiMediaController.gestureVideoSeek)) {
            video.seekTo(gestureTarget);
        }
        int[] notices = { R.id.topleft_notice_base, R.id.topleft_seek_base, R.id.topleft_video_seek_base, R.id.center_video_seek_parent };
        for (int id : notices) {
            View notice = findViewById(id);
            if (notice.getVisibility() == View.VISIBLE) {
                notice.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_out_topleft_notice));
                notice.setVisibility(View.GONE);
            }
        }
    }

    private void setText(int id, String text) {
        ((TextView) findViewById(id)).setText(text);
    }

    private void setProgress(int id, int max, int progress) {
        ProgressBar bar = (ProgressBar) findViewById(id);
        bar.setMax(max);
        bar.setProgress(progress);
    }

    private void showNotice(int id) {
        View notice = findViewById(id);
        if (notice.getVisibility() != View.VISIBLE) {
            notice.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in_topleft_notice));
            notice.setVisibility(View.VISIBLE);
        }
    }

    /** brightness or volume level in topleft_notice_* */
    private void showLevel(int title, int max) {
        ((TextView) findViewById(R.id.topleft_notice_title)).setText(title);
        setText(R.id.topleft_notice_value, String.valueOf(gestureTarget));
        setProgress(R.id.topleft_notice_progress, max, gestureTarget);
        showNotice(R.id.topleft_notice_base);
    }

    /** a one-line notice that fades in and out */
    private void showThinNotice(int text, int image) {
        ((TextView) findViewById(R.id.topleft_thin_notice_title)).setText(text);
        ((ImageView) findViewById(R.id.topleft_thin_notice_image)).setImageResource(image);
        View notice = findViewById(R.id.topleft_thin_notice_base);
        notice.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in_out));
        notice.setVisibility(View.VISIBLE);
    }

    /** the first five of the shuffled playlist, fading in and out */
    private void showShufflePreview() {
        ViewGroup rows = (ViewGroup) findViewById(R.id.shuffle_preview_listparent);
        rows.removeAllViews();
        for (int i = 0; i < Math.min(5, playlist.length); i++) {
            View row = getLayoutInflater().inflate(R.layout.shuffle_preview, rows, false);
            ((TextView) row.findViewById(R.id.shuffle_preview_index)).setText(String.valueOf(i + 1));
            ((TextView) row.findViewById(R.id.shuffle_preview_title)).setText(playlist[i].substring(playlist[i].lastIndexOf("/") + 1));
            rows.addView(row);
        }
        findViewById(R.id.shuffle_preview_andmore).setVisibility(playlist.length > 5 ? View.VISIBLE : View.GONE);
        View preview = findViewById(R.id.shuffle_preview);
        preview.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in_out));
        preview.setVisibility(View.VISIBLE);
    }

    /** Menu goes to the controller, which opens its menu also while it is hidden. */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            return mc.dispatchKeyEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }

    private AspectInfo getAspectInfo() {
        View canvas = (View) video.getParent();
        return new AspectInfo(getResources().getDisplayMetrics().density, videoWidth, videoHeight, canvas.getWidth(), canvas.getHeight());
    }

    private void setVideoRect(float left, float top, float width, float height) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) video.getLayoutParams();
        lp.width = (int) width;
        lp.height = (int) height;
        lp.leftMargin = (int) left;
        lp.topMargin = (int) top;
        video.setLayoutParams(lp);
    }

    /** 4:3 or 16:9 box by the video's ratio; a 4:3 box wider than the canvas (portrait) fits its width */
    public void adjustScreen() {
        AspectInfo info = getAspectInfo();
        View canvas = (View) video.getParent();
        if (info.getRatio() == AspectInfo.WIDE) {
            PointF p = info.getWidePoint();
            setVideoRect(p.x, p.y, info.getWideWidth(), info.getWideHeight());
        } else if (info.getNormalWidth() > canvas.getWidth()) {
            float height = canvas.getWidth() * 0.75f;
            setVideoRect(0, (canvas.getHeight() - height) / 2, canvas.getWidth(), height);
        } else {
            PointF p = info.getNormalPoint();
            setVideoRect(p.x, p.y, info.getNormalWidth(), info.getNormalHeight());
        }
    }

    /** full height, centred across */
    public void fullScreen() {
        AspectInfo info = getAspectInfo();
        View canvas = (View) video.getParent();
        setVideoRect((canvas.getWidth() - info.getFullWidth()) / 2, 0, info.getFullWidth(), info.getFullHeight());
    }

    /** lays a mirrored video (left past right) out the right way round */
    public void mirrorReversed() {
        video.layout(video.getRight(), video.getTop(), video.getLeft(), video.getBottom());
    }

    /**
     * Player help: raw help_player then help_common, lines joined with <br> for Html.fromHtml.
     */
    public static void showHelp(Resources resource, Context context) {
        StringBuilder buf = new StringBuilder();
        int[] resIds = { R.raw.help_player, R.raw.help_common };
        for (int resId : resIds) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(resource.openRawResource(resId)));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    buf.append(line).append("<br>");
                }
            } catch (Exception e) {
                // what was read is shown
            } finally {
                try {
                    reader.close();
                } catch (Exception ignore) {
                }
            }
        }
        if (buf.length() == 0) {
            return;
        }

        final CustomDialog dialog = new CustomDialog(context);
        dialog.setContentView(R.layout.custom_dialog_help_player);
        TextView fTitle = (TextView) dialog.findViewById(R.id.custom_dialog_title);
        TextView fMessage = (TextView) dialog.findViewById(R.id.custom_dialog_text);
        Button buttonOK = (Button) dialog.findViewById(R.id.custom_dialog_ok);
        fTitle.setText(R.string.mc_menu_help);
        fMessage.setText(Html.fromHtml(buf.toString()));
        buttonOK.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Gesture guide: each gesture button shows the explanation of its gesture.
     */
    public static void showGestureGuide(Context context) {
        final int[] ids = { R.id.gesture_guide_pause, R.id.gesture_guide_seek, R.id.gesture_guide_videoseek,
                R.id.gesture_guide_playlistseek, R.id.gesture_guide_nextprev, R.id.gesture_guide_bright,
                R.id.gesture_guide_volume, R.id.gesture_guide_background, R.id.gesture_guide_shuffle,
                R.id.gesture_guide_screenlock, R.id.gesture_guide_horizontal_reversed };
        final int[] texts = { R.string.gesture_guide_pause, R.string.gesture_guide_seek, R.string.gesture_guide_videoseek,
                R.string.gesture_guide_playlistseek, R.string.gesture_guide_nextprev, R.string.gesture_guide_bright,
                R.string.gesture_guide_volume, R.string.gesture_guide_background, R.string.gesture_guide_shuffle,
                R.string.gesture_guide_screenlock, R.string.gesture_guide_horizontal_reversed };
        final CustomDialog dialog = new CustomDialog(context);
        dialog.setContentView(R.layout.custom_dialog_help_gesture_guide);
        final TextView explain = (TextView) dialog.findViewById(R.id.gesture_guide_explain);

        View.OnClickListener listener = new View.OnClickListener() {
            public void onClick(View v) {
                for (int i = 0; i < ids.length; i++) {
                    if (ids[i] == v.getId()) {
                        explain.setText(texts[i]);
                    }
                }
            }
        };
        for (int id : ids) {
            dialog.findViewById(id).setOnClickListener(listener);
        }
        explain.setText(texts[0]);
        dialog.findViewById(R.id.gesture_guide_close).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
