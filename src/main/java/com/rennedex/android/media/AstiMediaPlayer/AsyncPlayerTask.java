/*
 * Loops playback of an AstiVideoView between two positions. The background loop polls every 100 ms
 * and publishes progress when the playing position leaves the range, so the UI thread seeks back
 * to start. The static repeat flag is set by each constructor, and abrepeatOff clears it, which
 * ends the loop of every running task.
 */
package com.rennedex.android.media.AstiMediaPlayer;

import android.os.AsyncTask;

public class AsyncPlayerTask extends AsyncTask<Void, String, Boolean>{
	
	private AstiVideoView video;
	private int start;
	private int end;
	
	private static boolean repeat;
	private static String abrepeatText = "";
	
	public AsyncPlayerTask(AstiVideoView video, int a, int b) {
		this.video = video;
		start = a;
		end = b;
		repeat = true;
	}
	
	@Override
	protected void onPreExecute() {
		
		super.onPreExecute();
		
	}


	@Override
	protected Boolean doInBackground(Void... arg0) {
		
		video.seekTo(start);
		while(repeat) {
			try {
				Thread.sleep(100);
			} catch(Exception e) {}
			
			synchronized(video) {
				if( repeat && video != null && video.isPlaying() ) {
					// For example, with start 5000 and end 8000, a position of 8100 causes a seek
					// back to 5000.
					if(video.getCurrentPosition() < start || end < video.getCurrentPosition()) {
						publishProgress();
						
					}
				}
			
			}
			
			
		}
		

		
		return true;
	
	}
	
	@Override
	protected void onProgressUpdate(String... values) {
		
		video.seekTo(start);
		
	}

	
	@Override
	protected void onPostExecute(Boolean result) {
		
	}
	
	public static void abrepeatOff() {
		repeat = false;
		abrepeatText = "";
	}
	public static void setABRepeatText(String text) {
		abrepeatText = text;
	}
	public static String getABRepeatText() {
		return abrepeatText;
	}
	
	public void setVideo(AstiVideoView _video) {
		video = _video;
	}
	
	public boolean repeatNow() {
		return repeat;
	}
	
	public int getA() {
		return start;
	}
	public int getB() {
		return end;
	}
	
}
