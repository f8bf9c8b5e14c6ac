/*
 * Plays a video inside a system-overlay window owned by this Service, and keeps nearly all of its
 * state in static fields so other code can call restart, stopService, setPopupPosition or
 * pauseAndGetCurrentPosition without holding the instance. onCreate inflates the overlay and sends
 * a media-stop key to other players. onStart and restart then attach or update the overlay, point
 * the AstiVideoView at path with the shared listeners, start a once-per-second PlayTimeUpdateTask
 * and, in background mode, post an ongoing notification. stopService cancels the notification,
 * stops playback and the timer, and clears the PlayerState flags. Audio-focus changes pause or
 * resume the video.
 */
package com.rennedex.android.media.AstiMediaPlayer;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;

import java.util.Timer;

public class AstiMediaService extends Service {
	
	private static final String TAG = "AstiMediaService";
	private static WindowManager wm;
	private static View view;
	public static AstiVideoView video;
	public static AstiMediaController mc;
	/**
	 * Notifications are posted under NOTIFICATION_ID + R.string.app_name; notifyCancel cancels
	 * both that id and this bare value.
	 */
	private static int NOTIFICATION_ID = 777;
	private static String SLASH = "/";
	private static NotificationManager notificationManager;
	private static Notification notification;
	private static LayoutInflater layoutInflater = null;
	private static Context context = null;
	/**
	 * True until the first startVideo has added the overlay view to the window manager; init()
	 * resets it on every onCreate.
	 */
	private static boolean init = true;
	public static MediaPlayer.OnPreparedListener preparedListener;
	public static MediaPlayer.OnErrorListener errorListener;
	public static MediaPlayer.OnCompletionListener completionListener;
	private static AsyncPlayerTask playerTask = null;
	public static String path;
	private static String info = "";
	public static String duration = "";
	
	/**
	 * startVideo replaces this after each cancel, because a cancelled java.util.Timer cannot
	 * schedule new tasks.
	 */
	private static Timer timer = new Timer();
	
	public void onCreate() {
		super.onCreate();
		Log.i(TAG,"onCreate");
		init();
	}
	
	private void init() {
		context = this;
		init = true;
		info = "";
		duration = "";
		wm = (WindowManager)context.getSystemService(
				Context.WINDOW_SERVICE);
		layoutInflater = (LayoutInflater)context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		view = layoutInflater.inflate(R.layout.main_overlay, null);
		// Runs after view and wm are set, so the static methods can rely on them once onCreate has
		// finished.
		stopOtherMediaPlayer();
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		Log.i(TAG,"onStart");
		startVideo();
		notifyBackground();
	}
	
	/**
	 * Relies on wm and view from onCreate, and needs path set beforehand, because startVideo
	 * passes it to the video and notifyBackground takes a substring of it.
	 */
	static public void restart() {
		Log.i(TAG,"restart");
		startVideo();
		notifyBackground();
	}
	
	static public void wmRemoveView() {
		try {
			// The video is shrunk to a 1x0 box before the view is removed; any failure, such as a
			// view that is not attached, is only logged.
			sizeAdjust(1,1,1,0);
			wm.removeView(view);
		} catch (Exception e) {
			Log.i(TAG,"wmRemoveView error");
		}
	}
	
	private static void startVideo() {
		if (mc != null) {
			mc.setTitle(path);
		}
		video = (AstiVideoView)view.findViewById(R.id.video);
		video.setOnPreparedListener(preparedListener);
		video.setOnErrorListener(errorListener);
		video.setOnCompletionListener(completionListener);
		// nowBackground is true only while the window is being set up, and is cleared once the new
		// path is set.
		PlayerState.nowBackground = true;
		WindowManager.LayoutParams params
			= new WindowManager.LayoutParams(
				WindowManager.LayoutParams.FILL_PARENT,
				WindowManager.LayoutParams.FILL_PARENT,
				WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
				WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
				PixelFormat.TRANSLUCENT );
		// If the view is no longer attached, for example after wmRemoveView, updateViewLayout
		// throws, and the view is then added again.
		if(init){
			wm.addView(view, params);
			init = false;
		} else {
			try {
				wm.updateViewLayout(view, params);
			} catch (Exception e) {
				wm.addView(view, params);
			}
		}
		video.setVideoPath(path);
		PlayerState.nowBackground = false;
		PlayerState.nowService = true;
		// The previous timer is cancelled, so only one PlayTimeUpdateTask runs, and stopVideo cancels
		// it. PlayTimeUpdateTask first runs immediately, then every 1000 ms.
		timer.cancel();
		timer = new Timer();
		timer.schedule(new PlayTimeUpdateTask(), 0, 1000);
	}
	
	static public void setPopupPosition(int videoWidth, int videoHeight){
		if(PlayerState.doPopup) {
			adjustPopup(videoWidth, videoHeight);
		} else {
			// Without the popup option, the video is reduced to a 1x1 box at (1,1).
			sizeAdjust(1,1,1,1);
		}
	}
	
	private static void adjustPopup(int videoWidth, int videoHeight) {
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		Log.d(TAG,"density="+dm.density);
		Log.d(TAG,"densityDpi="+dm.densityDpi);
		Log.d(TAG,"scaledDensity="+dm.scaledDensity);
		Log.d(TAG,"widthPixels="+dm.widthPixels);
		Log.d(TAG,"heightPixels="+dm.heightPixels);
		Log.d(TAG,"xDpi="+dm.xdpi);
		Log.d(TAG,"yDpi="+dm.ydpi);
		int canvasWidth = wm.getDefaultDisplay().getWidth();
		int canvasHeight = wm.getDefaultDisplay().getHeight();
		// The popup is half the screen width and keeps the video's aspect: a 800x480 screen and a
		// 640x360 video give 400x225; a videoHeight of 0 falls back to a square.
		int width = canvasWidth / 2;
		int height = (int)((double)videoHeight * ((double)width / (double)videoWidth));
		if(height == 0) {
			height = width;
		}
		int top = 0;
		int left = 0;
		// In horizontal mode the axes swap: popupPointX picks the top and popupPointY picks the
		// left; otherwise X picks the left and Y picks the top. Each accepts 0, 1 or 2, and any
		// other value leaves that offset at 0.
		if(PlayerState.horizontal) {
			switch(PlayerState.popupPointX){
			case 0:
				top = 10;
				break;
			case 1:
				top = canvasHeight / 2 - height / 2;
				break;
			case 2:
				// Bottom placement keeps a 10-pixel margin plus 50 more: with a 480-high screen
				// and a 225-high popup, top is 480-225-60 = 195.
				top = canvasHeight - height - 10 - (50);
				break;
			default:
				break;
			}
			switch(PlayerState.popupPointY){
			case 0:
				left = canvasWidth / 2 - 10;
				break;
			case 1:
				left = width / 2;
				break;
			case 2:
				left = 10;
				break;
			default:
				break;
			}
		} else {
			switch(PlayerState.popupPointX){
			case 0:
				left = 10;
				break;
			case 1:
				left = width / 2;
				break;
			case 2:
				left = canvasWidth / 2 - 10;
				break;
			default:
				break;
			}
			switch(PlayerState.popupPointY){
			case 0:
				top = 10;
				break;
			case 1:
				top = canvasHeight / 2 - height / 2;
				break;
			case 2:
				top = canvasHeight - height - 10 - (50);
				break;
			default:
				break;
			}
		}
		Log.d(TAG,"top:" + top + " left:"
				+ left + " width:"
				+ width + " height:" + height);
		sizeAdjust(top, left, width, height);
	}
	
	/**
	 * Positions the video with margins inside the overlay's RelativeLayout. If stopVideo has
	 * cleared video, it looks it up again and rewires the three listeners. Errors are printed and
	 * swallowed.
	 */
	private static void sizeAdjust(final float top, final float left, final float width, final float height) {
		try {
			RelativeLayout.LayoutParams param =
				new RelativeLayout.LayoutParams((int)width, (int)height);
			param.leftMargin = (int)left;
			param.topMargin = (int)top;
			if (video == null) {
				video = (AstiVideoView)view.findViewById(R.id.video);
				video.setOnPreparedListener(preparedListener);
				video.setOnErrorListener(errorListener);
				video.setOnCompletionListener(completionListener);
			}
			video.setLayoutParams(param);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(TAG,"onDestroy");
		// The overlay is removed before the playback state is torn down.
		wmRemoveView();
		stopService();
	}
	
	private static void stopVideo() {
		PlayerState.endBackground = true;
		if(video != null) {
			try {
				video.stopPlayback();
			} catch(Exception e) {
				
			}
			// Cleared so that the next startVideo or sizeAdjust looks the view up again; errors
			// from stopPlayback are ignored.
			video = null;
		}
		timer.cancel();
	}
	
	static public void stopService() {
		notifyCancel();
		stopVideo();
		PlayerState.nowBackground = false;
		PlayerState.nowService = false;
	}
	
	static public AstiVideoView getVideoView() {
		return video;
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public static void setPath(String _path) {
		path = _path;
	}
	
	public static String getPath() {
		return path;
	}
	
	/**
	 * Returns 0 when there is no video.
	 */
	static public int pauseAndGetCurrentPosition() {
		int position = 0;
		if(video != null) {
			video.pause();
			position = video.getCurrentPosition();
		}
		return position;
	}
	
	static public boolean isPause() {
		boolean ret = true;
		// No video counts as paused.
		if (video == null) return ret;
		if(video.isPlaying()){
			ret = false;
		}
		return ret;
	}
	
	static public void setMediaController(AstiMediaController _mc) {
		mc = _mc;
	}

	static public void setNotification(Notification _notification) {
		return;
	}

	
	static public void callNotification() {
	
	}
	
	static public void abortNotification() {
	
	}
	
	/**
	 * Only the first listener registered is kept; later calls are ignored while one is set.
	 */
	static public void setPreparedListener(MediaPlayer.OnPreparedListener listener) {
		if (preparedListener == null) preparedListener = listener;
	}
	
	static public void setErrorListener(MediaPlayer.OnErrorListener listener) {
		if (errorListener == null) errorListener = listener;
	}
	
	static public void setCompletionListener(MediaPlayer.OnCompletionListener listener) {
		if (completionListener == null) completionListener = listener;
	}
	
	static public void setPlayerTask(AsyncPlayerTask _playerTask) {
		playerTask = _playerTask;
	}
	
	/**
	 * Passes the current video to the task each time; only when the task reports an active repeat
	 * are the info line and the notification refreshed.
	 */
	static public void playerTaskExecute() {
		if (playerTask != null) {
			playerTask.setVideo(video);
			if (playerTask.repeatNow()) {
				info = "AB Repeat : " + AsyncPlayerTask.getABRepeatText();
				notifyBackground();
			}
		}
	}
	
	/**
	 * Does nothing unless background mode is on. Tapping the notification reopens AstiMediaPlayer
	 * with the path and Mode 1. FLAG_UPDATE_CURRENT swaps the extras into any existing
	 * PendingIntent with the same request code.
	 */
	static public void notifyBackground() {
		if(PlayerState.isBackgroundMode) {
			Intent noticeIntent
				= new Intent(context,
					AstiMediaPlayer.class);
			noticeIntent.setAction(Globals.ACTION_VIDEO_BG_TO_PLAY);
			noticeIntent.putExtra("fn", path);
			noticeIntent.putExtra("Mode", 1);
			noticeIntent.addFlags(
				Intent.FLAG_ACTIVITY_SINGLE_TOP );

			PendingIntent contentIntent
				= PendingIntent.getActivity(context,
					NOTIFICATION_ID + R.string.app_name,
					noticeIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

			// lastIndexOf returns -1 when there is no slash, so the whole path becomes the title;
			// "/sdcard/a.mp4" gives "a.mp4".
			String title = path.substring(path.lastIndexOf(SLASH) + 1);
			if (title == null) {
				title = "";
			}
			
			RemoteViews contentView
				= new RemoteViews(context.getPackageName(),
					R.layout.notification);
			
			contentView.setTextViewText(R.id.title, title);
			contentView.setTextViewText(R.id.info, info);
			contentView.setTextViewText(R.id.duration, duration);

			if(notificationManager == null){
				notificationManager = (NotificationManager)context.getSystemService(
						Context.NOTIFICATION_SERVICE);
			}
			// Rebuilt on every call and posted under the same id, so it replaces the previous one;
			// FLAG_ONGOING_EVENT keeps it from being dismissed.
			notification = new Notification(R.drawable.icon, null, 
					0L);
			notification.contentIntent = contentIntent;
			notification.contentView = contentView;
			notification.flags = Notification.FLAG_ONGOING_EVENT;
			notificationManager.notify(NOTIFICATION_ID + R.string.app_name,
				notification);
		}
	}
	
	static public void notifyCancel() {
		// The manager is only created by notifyBackground, so when nothing has been posted there
		// is nothing to cancel.
		if(notificationManager != null) {
			notificationManager.cancel(NOTIFICATION_ID);
			notificationManager.cancel(R.string.app_name + NOTIFICATION_ID);
		}
	}
	
	/**
	 * Sends a MEDIA_BUTTON stop key-down as an ordered broadcast. Its final receiver sends the
	 * matching key-up only after every receiver has seen the key-down, so other players get a
	 * complete press in the right order.
	 */
	private void stopOtherMediaPlayer() {
        final Intent iServer = new Intent();
        iServer.setAction("android.intent.action.MEDIA_BUTTON");
        final KeyEvent keyDownStop = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_STOP);
        
        iServer.putExtra(Intent.EXTRA_KEY_EVENT, keyDownStop);
        sendOrderedBroadcast(iServer, null, new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    final Intent iServer = new Intent();
                    iServer.setAction("android.intent.action.MEDIA_BUTTON");
                    final KeyEvent keyUpStop = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_STOP);
                    
                    iServer.putExtra(Intent.EXTRA_KEY_EVENT, keyUpStop);
                    sendOrderedBroadcast(iServer, null);
                }
            }, null, 0, null, null);
    }
	
	/*
	 * check audio focus
	 */
	static public AudioManager am;
	/**
	 * A transient loss pauses the video and a gain resumes it. A permanent loss also abandons
	 * focus, so am must be non-null by then. Any other change, such as a duckable loss, is
	 * ignored.
	 */
	static public AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
	    public void onAudioFocusChange(int focusChange) {
	        if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT)
	        {
	        	PlayerState.lostAudioFocus = true;
	        	if ((video != null) && (video.isPlaying())) {
	        		video.pause();
	        	}
	        }
	        else if (focusChange == AudioManager.AUDIOFOCUS_GAIN)
	        {
	        	PlayerState.lostAudioFocus = false;
	        	if ((video != null) && (!video.isPlaying())) {
	        		video.start();
	        	}
	        }
	        else if (focusChange == AudioManager.AUDIOFOCUS_LOSS)
	        {
	            am.abandonAudioFocus(afChangeListener);
	        	PlayerState.lostAudioFocus = true;
	        	if ((video != null) && (video.isPlaying())) {
	        		video.pause();
	        	}
	        }
	    }
	};
}
