/*
 * Downloads one video file on a background thread and reports its progress in a status-bar
 * notification. The constructor splits a "\n\t"-separated string into file name, extension and
 * URL. onPreExecute posts an ongoing notification. doInBackground follows 302 redirects, streams a
 * 200 response to disk and publishes a message at each 10% step; onProgressUpdate rebuilds the
 * notification from the size fields that the worker thread fills in. onPostExecute hands a
 * finished file to the media scanner and posts a complete, failed or cancelled notification. setId
 * must be called before execute, because id is read in onPreExecute for both the notification id
 * and the PendingIntent request code.
 */
package com.rennedex.android.media.AstiMediaPlayer;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

public class AsyncYouTubeDownloadTask extends AsyncTask<Void, String, Boolean> {
	
	/**
	 * Context is used for notifications, intents and the media scanner.
	 */
	private Context context;
	private String fileName;
	private String extension;
	private String downloadUrl;
	private String dlPath;
	private String title;
	
	/**
	 * Set by stopTask. The copy loop reads it only when a 10% step is reached, so a cancel takes
	 * effect at the next step rather than at once.
	 */
	private boolean downloadCancel = false;
	
	private NotificationManager notificationManager;
	private Notification notification;
	private PendingIntent contextIntent;
	
	private String fixFileName;
	/**
	 * Base for the notification id. Every notify and cancel call uses AddNumber + id, so tasks
	 * with different ids keep separate notifications.
	 */
	private static final int AddNumber = R.string.app_name;
	private int id = -1;
	
	/**
	 * These three fields are written on the worker thread and read in onProgressUpdate and
	 * completeNotification.
	 */
	private String downloadedSize;
	private String sumSize;
	private String totalSeconds;
	
	private static final double KB = 1024.0;
	private static final String SEPARATOR = " / ";
	private static final String SPACE = " ";
	private static final String PERCENT_OPEN = "% (";
	private static final String SPEED_UNIT = "KB/s)";
	private static final String DOWNLOAD_COMPLETE = "download complete";
	private static final double ONE_HUNDRED = 100.0;
	private static final String FIELD_SEPARATOR = "\n\t";
	private static final int BUFFER_SIZE = 8192;
	private static final String TAG = "AsyncYouTubeDownloadTask";
	
	public AsyncYouTubeDownloadTask(Context context, String titleAndUrl, String dlPath, String title) {
		this.context = context;
		this.dlPath = dlPath;
		this.title = title;
		// At least three fields are needed, or the indexing below throws. For example,
		// "clip\n\t.mp4\n\tURL" gives fileName "clip", extension ".mp4" and downloadUrl "URL".
		String[] work = titleAndUrl.split(FIELD_SEPARATOR);
		fileName = work[0];
		extension = work[1];
		downloadUrl = work[2];
		fixFileName = new File(dlPath, fileName).getPath();
	}

	@Override
	protected void onPreExecute () {
		super.onPreExecute();
		
		setNotification();
		
	}
	
	@Override
	protected Boolean doInBackground(Void... arg0) {
		
		boolean result = false;
		
		File dlDir = new File(dlPath);
		File dlFile = null;
		try {
			if (!dlDir.exists()) {
				dlDir.mkdir();
			}
			dlFile = new File(dlDir, fileName);
			fixFileName = dlFile.getPath();
			// The loop makes at most ten requests. A 302 replaces downloadUrl and loops again, a
			// 200 streams the body, and any other status ends the task with false. If all ten
			// passes are used up, result stays false.
			for (int i = 0; i < 10; i++) {
				
				HttpGet httpGet = new HttpGet(downloadUrl);
				AndroidHttpClient client = AndroidHttpClient.newInstance("");
				HttpResponse response = client.execute(httpGet);
				HttpEntity httpEntity = response.getEntity();
				// Returning here still runs the outer finally, which removes any partial file and
				// the progress notification.
				if (httpEntity == null) {
					client.close();
					return false;
				}
				
				int responseStatus = response.getStatusLine().getStatusCode();
				Log.d(TAG, "HttpStatus=" + responseStatus);
				if (responseStatus == 302) {
					Header[] headers = response.getHeaders("Location");
					if (headers != null && headers.length != 0) {
						// The last Location header is the one followed.
						downloadUrl = headers[headers.length - 1].getValue();
						client.close();
					} else {
						client.close();
						return false;
					}
				} else if (responseStatus == 200) {
					InputStream is = httpEntity.getContent();
					double sumLength = httpEntity.getContentLength();
					// An unknown length (-1) or zero becomes 1 so the division below is defined.
					// Every read then reaches the next 10% step, so progress is published once per
					// read with percentages above 100.
					if (sumLength <= 0) {
						sumLength = 1;
					}
					sumSize = Utility.getFileSize(sumLength);
					
					// Removes an earlier copy so the output starts empty.
					if (dlFile.exists()) {
						dlFile.delete();
					}
					FileOutputStream fOut = null;
					try {
						fOut = new FileOutputStream(dlFile);
						
						byte[] buf = new byte[BUFFER_SIZE];
						int bufLength = 0;
						
						double sumLengthTmp = 0;
						// progress is the next threshold to report. For example, with sumLength
						// 1,000,000 and 100,000 bytes read, wkPer is 10, so "10% (...)" is
						// published and the threshold moves to 20. Only one step is taken per
						// read, so a read that crosses two steps reports them on later reads.
						int progress = 10;
						long start = System.currentTimeMillis();
						while ((bufLength = is.read(buf)) != -1) {
							
							sumLengthTmp += bufLength;
							int wkPer = (int) ((sumLengthTmp / sumLength) * ONE_HUNDRED);
							
							if (wkPer >= progress) {
								// Breaking here still flushes the stream, but result becomes false
								// below.
								if (downloadCancel == true) {
									break;
								}
								downloadedSize = Utility.getFileSize(sumLengthTmp);
								long timeDiff = System.currentTimeMillis() - start;
								double tmpTime = timeDiff / 1000.0;
								// Speed is bytes / 1024 / seconds. For example, 2,048,000 bytes in
								// 4 s gives 500 KB/s.
								int speed = (int)(sumLengthTmp / KB / tmpTime);
								totalSeconds = Utility.stringForTime((int)timeDiff);
								publishProgress(progress + PERCENT_OPEN + speed + SPEED_UNIT);
								
								progress += 10;
							}
							fOut.write(buf, 0, bufLength);
						}
						fOut.flush();
						
						result = !downloadCancel;
						// Leaves the retry loop after both a completed and a cancelled transfer.
						break;
					} catch (Exception e) {
						// a failed transfer is retried on the next pass of the loop
						e.printStackTrace();
					} finally {
						client.close();
						if (fOut != null) {
							fOut.close();
						}
					}
					
				} else {
					client.close();
					return false;
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			try {
				// On failure or cancel the partial file is deleted. The progress notification is
				// always removed here, and onPostExecute then posts the final one.
				if (result == false || downloadCancel == true) {
					if (dlFile.exists()) {
						dlFile.delete();
					}
				}
				notificationManager.cancel(AddNumber + id);
			} catch(Exception e) {
			}
		}
		return result;
	}
	
	@Override
	protected void onProgressUpdate(String... message) {
		// The text reads "downloaded / total NN% (speed KB/s)".
		StringBuilder sb = new StringBuilder();
		sb.append(downloadedSize);
		sb.append(SEPARATOR);
		sb.append(sumSize);
		sb.append(SPACE);
		sb.append(message[0]);
		// recoverBuilder rebuilds from the current notification, so the icon and time from
		// setNotification carry over.
		notification = Notification.Builder.recoverBuilder(context, notification).setContentTitle(title).setContentText(sb).setContentIntent(contextIntent).build();
		notificationManager.notify(AddNumber + id, notification);
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		// On success the file is handed to the media scanner with mime type "video/" + extension without its dot.
		if (result == true) {
			String mimetype = "video/" + extension.substring(1);
			File searchFile = new File(fixFileName);
			// The file is scanned only if it is still on disk.
			if (searchFile.exists()) {
				MediaScannerConnection.scanFile(context,
						new String[] { fixFileName }, new String[] { mimetype }, null);
			}
			completeNotification();
		} else {
			if (downloadCancel == true) {
				cancelNotification();
			} else {
				failNotification();
			}
		}
	}
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
	
	/**
	 * The task stops only at the next progress step. onPostExecute then shows the cancel
	 * notification.
	 */
	public void stopTask() {
		downloadCancel = true;
	}
	
	/**
	 * Fetches the manager itself because this may run before onPreExecute has set it. After
	 * AsyncTask.cancel, onPostExecute is not called, so no final notification is posted.
	 */
	public void forceShutdownTask() {
		try {
			notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(AddNumber + id);
			this.cancel(true);
		} catch (Exception e) {
		}
	}
	
	@SuppressWarnings("deprecation")
	private void setNotification() {
		Intent actionIntent = new Intent(context, AstiMediaPlayer.class);
		actionIntent.setAction("ACTION_VIDEO_PLAY");
		actionIntent.putExtra("fn", fixFileName);
		// The request code is id, so each task gets its own PendingIntent. Tapping the
		// notification opens the player with the file path in the extra "fn".
		contextIntent = PendingIntent.getActivity(context, id, actionIntent, PendingIntent.FLAG_IMMUTABLE);

		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notification = new Notification(getIconId(), context.getString(R.string.youtube_download_start), System.currentTimeMillis());
		notification = Notification.Builder.recoverBuilder(context, notification).setContentTitle(title).setContentText(context.getString(R.string.youtube_download_start)).setContentIntent(contextIntent).build();
		// Assigning flags replaces them with only the ongoing flag, which keeps the notification
		// from being dismissed while the download runs.
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		notificationManager.notify(AddNumber + id, notification);
	}
	
	@SuppressWarnings("deprecation")
	private void completeNotification() {
		// The ongoing notification is cancelled and its PendingIntent released. A new
		// auto-cancelling notification with the sizes, elapsed time and completion text then
		// replaces it.
		notificationManager.cancel(AddNumber + id);
		
		Intent actionIntent = new Intent(context, AstiMediaPlayer.class);
		actionIntent.setAction("ACTION_VIDEO_PLAY");
		actionIntent.putExtra("fn", fixFileName);
		
		if (contextIntent != null) {
			contextIntent.cancel();
		}
		contextIntent = PendingIntent.getActivity(context, id, actionIntent, PendingIntent.FLAG_IMMUTABLE);
		StringBuilder sb = new StringBuilder();
		sb.append(downloadedSize);
		sb.append(SEPARATOR);
		sb.append(sumSize);
		sb.append(SPACE);
		sb.append(totalSeconds);
		sb.append(SPACE);
		sb.append(DOWNLOAD_COMPLETE);
		
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notification = new Notification(getIconId(),
				context.getString(R.string.youtube_download_complete),
				System.currentTimeMillis());
		notification.tickerText = context.getString(R.string.youtube_download_complete);
		notification = Notification.Builder.recoverBuilder(context, notification).setContentTitle(title).setContentText(sb).setContentIntent(contextIntent).build();
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notificationManager.notify(AddNumber + id, notification);
	}

	/**
	 * ".flv" gets its own icon; every other extension uses the mp4 icon.
	 */
	private int getIconId() {
		int iconId = 0;
		if (extension.equals(".flv")) {
			iconId = R.drawable.ic_menu_youtube_dl_flv;
		} else if (extension.equals(".mp4")) {
			iconId = R.drawable.ic_menu_youtube_dl_mp4;
		} else {
			iconId = R.drawable.ic_menu_youtube_dl_mp4;
		}
		return iconId;
	}
	
	@SuppressWarnings("deprecation")
	private void failNotification() {
		notificationManager.cancel(AddNumber + id);
		Intent actionIntent = new Intent(context, AstiMediaPlayerList.class);
		if (contextIntent != null) {
			contextIntent.cancel();
		}
		contextIntent = PendingIntent.getActivity(context, 0, actionIntent, PendingIntent.FLAG_IMMUTABLE);
		notification.tickerText = context.getString(R.string.youtube_download_fail);
		notification = Notification.Builder.recoverBuilder(context, notification).setContentTitle(title).setContentText(context.getString(R.string.youtube_download_fail)).setContentIntent(contextIntent).build();
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notificationManager.notify(AddNumber + id, notification);
	}
	
	@SuppressWarnings("deprecation")
	private void cancelNotification() {
		notificationManager.cancel(AddNumber + id);
		Intent actionIntent = new Intent(context, AstiMediaPlayerList.class);
		if (contextIntent != null) {
			contextIntent.cancel();
		}
		contextIntent = PendingIntent.getActivity(context, 0, actionIntent, PendingIntent.FLAG_IMMUTABLE);
		notification.tickerText = context.getString(R.string.youtube_download_cancel);
		notification = Notification.Builder.recoverBuilder(context, notification).setContentTitle(title).setContentText(context.getString(R.string.youtube_download_cancel)).setContentIntent(contextIntent).build();
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notificationManager.notify(AddNumber + id, notification);
	}

}
