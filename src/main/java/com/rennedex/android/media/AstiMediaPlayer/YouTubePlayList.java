/*
 * Parses an Atom-style YouTube feed stream into a list of YouTubeItem entries, using
 * XmlPullParser. It also downloads each entry's first thumbnail synchronously while parsing. The
 * constructor runs the whole parse once. During the parse, the fields parserName and depth carry
 * the last start tag's name and the current nesting level, so TEXT events can be attributed to the
 * element they fall in. Afterwards, callers read the items, whether the feed had a "next" link,
 * and whether the parse finished without an exception.
 */
package com.rennedex.android.media.AstiMediaPlayer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Xml;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

/**
 * YouTube再生リストクラス
 *
 */
public class YouTubePlayList {
	// 再生リストアイテム情報格納クラス
	public static class YouTubeItem{
		/**
		 * Fields default to empty strings, so tags missing from an entry read back as "". Setters
		 * fed from getAttributeValue can still store null when the attribute is absent.
		 */
		String videoId = BLANK;		// 動画ID
		String title = BLANK;		// タイトル
		String author = BLANK;		// アップロードユーザ名
		String viewCount = "0";	// 再生数 (an entry without yt:statistics has none)
		String duration = BLANK;	// 総再生時間(秒)
		/**
		 * Stays null if the entry has no thumbnail or the download or decode failed.
		 */
		Bitmap thumbnail = null;	// サムネイル
		/**
		 * Filled only from a depth-3 link whose rel matches REL_KEY_1 or REL_KEY_2.
		 */
		String relUrl = "";			// 関連リストURL

		public String getVideoId(){
			return this.videoId;
		}
		public String getTitle(){
			return this.title;
		}
		public String getAuthor(){
			return this.author;
		}
		public String getViewCount(){
			return this.viewCount;
		}
		public String getDuration(){
			return this.duration;
		}
		public Bitmap getThumbnail(){
			return this.thumbnail;
		}
		public String getRelUrl(){
			return this.relUrl;
		}
		public void setVideoId(String in){
			this.videoId = in;
		}
		public void setTitle(String in){
			this.title = in;
		}
		public void setAuthor(String in){
			this.author = in;
		}
		public void setViewCount(String in){
			this.viewCount = in;
		}
		public void setDuration(String in){
			this.duration = in;
		}
		public void setThumbnail(Bitmap in){
			this.thumbnail = in;
		}
		public void setRelUrl(String in){
			this.relUrl = in;
		}
	}

	static String BLANK = "";
	/**
	 * Set on every START_TAG and left unchanged by TEXT events, so text is matched against the
	 * most recent opening tag.
	 */
	String parserName = null;	// XMLのタグ名
	Integer depth = 0;	// 解析中階層
	ArrayList<YouTubeItem> list = new ArrayList<YouTubeItem>();
	/**
	 * Becomes true when any depth-2 link has rel "next".
	 */
	boolean next = false;		// 「次の動画を見る」のリンク貼り付け判定
	// 関連リストを示すrel属性値
	private static final String REL_KEY_1 = "http://gdata.youtube.com/schemas/2007#video.related";
	/**
	 * The two keys differ only by a slash before '#'; either spelling marks a related-videos link.
	 */
	private static final String REL_KEY_2 = "http://gdata.youtube.com/schemas/2007/#video.related";
	// XML解析が成功したか否か
	boolean parseSuccess = true;

	/**
	 * XML文書を解析して内部変数に格納します。
	 */
	public YouTubePlayList(InputStream in){
		// Any exception only clears parseSuccess. Entries added before the failure remain in the
		// list, so callers should check parseResult.
		try {
			// XML解析します
			xmlParse(in);
		} catch (Exception e) {
			parseSuccess = false;
		}
	}

	/**
	 * 「次を見る」リストが存在しているか否かを返します
	 */
	public boolean existsNext(){
		return this.next;
	}

	/**
	 * 指定番目のYouTubeItemを返します
	 */
	public YouTubeItem getItem(int position){
		// An empty list yields null; otherwise position must lie in 0..size-1.
		if(this.list == null || this.list.size() == 0){
			return null;
		}
		return this.list.get(position);
	}

	/**
	 * 解析が成功したか否かを返します
	 */
	public boolean parseResult(){
		return this.parseSuccess;
	}

	/**
	 * A null namespace makes getAttributeValue match attributes by name alone.
	 */
	String nameSpace = null;

	/**
	 * XMLを解析し内部変数に値を格納します
	 */
	private void xmlParse(InputStream in) throws Exception{
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new InputStreamReader(in));

		int eventType = parser.getEventType();
		// Stays null until the first entry tag; the depth 3 and 4 branches write into it.
		YouTubeItem itm = null;
		// サムネイル一覧からのサムネイル格納制御用
		boolean added = false;

		// The flag "added" is re-armed at each entry and cleared at that entry's first thumbnail,
		// so at most one image is fetched per entry.
		while(eventType != XmlPullParser.END_DOCUMENT){
			// 現在の階層を取得
			this.depth = parser.getDepth();

			switch(eventType){
			case XmlPullParser.START_TAG:
				// メンバ変数に現在のタグ名を格納
				this.parserName = parser.getName();

				// An entry is appended as soon as its start tag is seen, so it is listed even if
				// later fields never appear.
				if(this.parserName.equals("entry")){
					// 個別アイテム情報保持バッファを生成
					itm = new YouTubeItem();
					this.list.add(itm);
					added = true;
				}else if(this.depth == 2){
					if(this.parserName.equals("link")){
						// 「次を見る」のリンクがあれば記録
						if(parser.getAttributeValue(this.nameSpace, "rel").equals("next")){
							this.next = true;
						}
					}
				}else if(this.depth == 3){
					// Depth 3 holds the direct children of an entry (an entry is itself at depth
					// 2).
					if(this.parserName.equals("category")){
					}else if(this.parserName.equals("link")){
						String value = parser.getAttributeValue(this.nameSpace, "rel");
						// 関連URLの取得
						if(value.equals(REL_KEY_1) || value.equals(REL_KEY_2)){
							String relUrl = parser.getAttributeValue(this.nameSpace, "href");
							if(relUrl != null){
								itm.setRelUrl(relUrl);
							}
						}
					}else if(this.parserName.equals("rating")){
					}else if(this.parserName.equals("statistics")){
						// 再生回数の取得
						itm.setViewCount(parser.getAttributeValue(this.nameSpace, "viewCount"));
					}
				}else if(this.depth == 4){
					if(this.parserName.equals("category")){
					}else if(this.parserName.equals("feedLink")){
					}else if(this.parserName.equals("content")){
					}else if(this.parserName.equals("thumbnail")){
						if(added){
							// エントリ内の最初のサムネイル画像のみ取得
							added = false;
							// The HTTP fetch blocks inside the parse loop, so every entry adds a
							// network round trip to the parse time.
							Bitmap thumb = getImage(parser.getAttributeValue(this.nameSpace, "url"));
							itm.setThumbnail(thumb);
						}
					}else if(this.parserName.equals("player")){
					}else if(this.parserName.equals("duration")){
						// 再生時間の取得
						itm.setDuration(parser.getAttributeValue(this.nameSpace, "seconds"));
					}
				}
				break;
			case XmlPullParser.TEXT:
				String columnValue = parser.getText();

				// For <entry><title>abc</title>, the title tag is at depth 3 and its text is
				// reported at depth 3 with parserName "title".
				if(this.depth == 3){
					if(this.parserName.equals("id")){
					}else if(this.parserName.equals("published")){
					}else if(this.parserName.equals("updated")){
					}else if(this.parserName.equals("title")){
						// Only the first non-empty depth-3 title text is kept; later matches do
						// not overwrite it.
						if(itm.getTitle() == null || itm.getTitle().length() == 0
								){
							// タイトルを取得
							itm.setTitle(columnValue);
						}
					}else if(this.parserName.equals("content")){
					}else if(this.parserName.equals("recorded")){
					}
				}else if(this.depth == 4){
					// Depth-4 "name" text, for example under an author element, becomes the
					// uploader name.
					if(this.parserName.equals("name")){
						// アップロードユーザー名を取得
						itm.setAuthor(columnValue);
					}else if(this.parserName.equals("uri")){
					}else if(this.parserName.equals("category")){
					}else if(this.parserName.equals("description")){
					}else if(this.parserName.equals("keywords")){
					}else if(this.parserName.equals("title")){
					}else if(this.parserName.equals("videoid")){
						// 動画IDを取得
						itm.setVideoId(columnValue);
					}
				}
				break;
			}
			// Advances one event; the loop ends at END_DOCUMENT or when an exception propagates to
			// the constructor.
			eventType = parser.next();
		}
	}

	/**
	 * Performs a GET and buffers the whole body in 1 KB chunks. Any exception is printed and null
	 * is returned.
	 */
	public static byte[] getByteArrayFromURL(String pStrUrl){
		byte[] bResult = null;
		byte[] buffer = new byte[1024];
		int size;
		HttpURLConnection http = null;
		InputStream inputStream = null;
		ByteArrayOutputStream bos = null;

		try{
			URL url = new URL(pStrUrl);
			http = (HttpURLConnection)url.openConnection();
			http.setRequestMethod("GET");
			http.connect();
			inputStream = http.getInputStream();
			bos = new ByteArrayOutputStream();
			// read returns -1 at end of stream, which ends the loop.
			while((size=inputStream.read(buffer)) > 0){
				bos.write(buffer, 0, size);
			}
			bResult = bos.toByteArray();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			// Cleanup errors are only printed and do not change the returned bytes.
			try{
				if(http != null){
					http.disconnect();
				}
				if(inputStream != null){
					inputStream.close();
				}
				if(bos != null){
					bos.close();
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return bResult;
	}

	public static Bitmap getImage(String pStrUrl){
		byte[] bResult = getByteArrayFromURL(pStrUrl);
		// 取得に失敗した場合は画像なし
		if(bResult == null){
			return null;
		}
		// BitmapFactory returns null when the bytes do not decode as an image.
		return BitmapFactory.decodeByteArray(bResult, 0, bResult.length);
	}

}
