/*
 * Stand-in for the YouTube service (gdata.youtube.com GData API v2 feeds, thumbnails,
 * www.youtube.com/get_video_info and the video download), which can't be had here.
 * A small HTTP server on 127.0.0.1 port 80 answering from the catalogue
 * stubs/youtube/catalogue.tsv. The names are
 * pointed at this machine by the JVM hosts file stubs/hosts (-Djdk.net.hosts.file=stubs/hosts).
 * Every URL it writes is built from the request's Host header.
 */
package stub.youtube;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Answers come only from the catalogue, so search, related lists and stream lists hold just what
 * catalogue.tsv gives. Unlike the real service, every video shares one thumbnail image and one
 * sample file per extension. Search keeps a video when each query word occurs as a substring of
 * its id, title, author or keywords, with no ranking, so hits keep catalogue order.
 */
public class YouTubeStandIn {

	static final String RELATED_REL = "http://gdata.youtube.com/schemas/2007#video.related";

	/** One catalogue line. */
	static class Video {
		String id, title, author, keywords;
		int seconds, views;
		List<String[]> formats = new ArrayList<String[]>();	// {itag, type, quality}
		String[] related;
	}

	private static HttpServer server;
	private static Map<String, Video> catalogue;

	/** Starts the server once (later calls do nothing); returns at once, threads are daemons. */
	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		catalogue = load(dir().resolve("catalogue.tsv"));
		int port = 80;
		final HttpServer s;
		try {
			s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		} catch (BindException e) {
			// Already served, e.g. by this class in another class loader (Robolectric sandbox).
			System.err.println("YouTubeStandIn: port " + port + " in use: " + e.getMessage());
			return;
		}
		s.createContext("/", YouTubeStandIn::handle);
		s.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "YouTubeStandIn");
			t.setDaemon(true);
			return t;
		}));
		// The dispatcher thread takes the daemon state of the thread that starts it.
		Thread starter = new Thread(s::start);
		starter.setDaemon(true);
		starter.start();
		try {
			starter.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		server = s;
	}

	static Path dir() {
		return Paths.get("stubs/youtube");
	}

	static Map<String, Video> load(Path file) throws IOException {
		Map<String, Video> map = new LinkedHashMap<String, Video>();
		for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split("\t");
			Video v = new Video();
			v.id = f[0];
			v.title = f[1];
			v.author = f[2];
			v.keywords = f[3];
			v.seconds = Integer.parseInt(f[4]);
			v.views = Integer.parseInt(f[5]);
			for (String fmt : f[6].split(",")) {
				v.formats.add(fmt.split(":"));
			}
			v.related = f.length > 7 ? f[7].split(",") : new String[0];
			map.put(v.id, v);
		}
		return map;
	}

	static void handle(HttpExchange ex) throws IOException {
		try {
			String host = ex.getRequestHeaders().getFirst("Host");
			if (host == null) {
				host = "127.0.0.1:" + ex.getLocalAddress().getPort();
			}
			String base = "http://" + host;
			String path = ex.getRequestURI().getPath();
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			if (path.equals("/feeds/api/videos")) {
				List<Video> hits = new ArrayList<Video>();
				for (Video v : catalogue.values()) {
					if (matches(v, q.getOrDefault("q", ""))) {
						hits.add(v);
					}
				}
				feed(ex, base, hits, q);
			} else if (path.startsWith("/feeds/api/videos/") && path.endsWith("/related")) {
				String id = path.substring("/feeds/api/videos/".length(), path.length() - "/related".length());
				List<Video> hits = new ArrayList<Video>();
				Video v = catalogue.get(id);
				for (String rid : v == null ? new String[0] : v.related) {
					if (catalogue.containsKey(rid)) {
						hits.add(catalogue.get(rid));
					}
				}
				feed(ex, base, hits, q);
			} else if (path.startsWith("/thumb/") && catalogue.containsKey(strip(path, "/thumb/", ".png"))) {
				send(ex, 200, "image/png", Files.readAllBytes(dir().resolve("thumb.png")));
			} else if (path.equals("/get_video_info")) {
				send(ex, 200, "application/x-www-form-urlencoded",
						videoInfo(base, catalogue.get(q.get("video_id"))).getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/videoplayback")) {
				String[] fmt = format(catalogue.get(q.get("id")), q.get("itag"));
				if (fmt == null) {
					send(ex, 404, "text/plain", "no such video".getBytes(StandardCharsets.UTF_8));
				} else {
					ex.getResponseHeaders().set("Location", base + "/media/" + q.get("id") + "." + ext(fmt[1]));
					send(ex, 302, "text/plain", "moved".getBytes(StandardCharsets.UTF_8));
				}
			} else if (path.startsWith("/media/") && path.lastIndexOf('.') > 7
					&& catalogue.containsKey(path.substring(7, path.lastIndexOf('.')))
					&& Files.exists(dir().resolve("sample" + path.substring(path.lastIndexOf('.'))))) {
				// The bytes come from sample.<ext> whatever the id, so all videos of one type
				// download as the same file.
				String e = path.substring(path.lastIndexOf('.') + 1);
				send(ex, 200, e.equals("flv") ? "video/x-flv" : "video/" + e,
						Files.readAllBytes(dir().resolve("sample." + e)));
			} else {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** Every word of q is found in the id, title, author or keywords (case-insensitive). */
	static boolean matches(Video v, String q) {
		String text = (v.id + " " + v.title + " " + v.author + " " + v.keywords).toLowerCase(Locale.ROOT);
		for (String word : q.toLowerCase(Locale.ROOT).trim().split("[\\s,]+")) {
			if (!text.contains(word)) {
				return false;
			}
		}
		return true;
	}

	/** Atom feed (GData v2) of one page of hits: start-index (from 1) and max-results. */
	static void feed(HttpExchange ex, String base, List<Video> hits, Map<String, String> q) throws IOException {
		int start = Math.max(1, Integer.parseInt(q.getOrDefault("start-index", "1")));
		int max = Math.min(50, Math.max(1, Integer.parseInt(q.getOrDefault("max-results", "25"))));
		int end = Math.min(hits.size(), start - 1 + max);
		String self = base + ex.getRequestURI().getPath() + "?";
		for (Map.Entry<String, String> p : q.entrySet()) {
			if (!p.getKey().equals("start-index")) {
				self += enc(p.getKey()) + "=" + enc(p.getValue()) + "&";
			}
		}
		StringBuilder b = new StringBuilder("<?xml version='1.0' encoding='UTF-8'?>\n<feed xmlns='http://www.w3.org/2005/Atom'"
				+ " xmlns:media='http://search.yahoo.com/mrss/' xmlns:openSearch='http://a9.com/-/spec/opensearch/1.1/'"
				+ " xmlns:yt='http://gdata.youtube.com/schemas/2007'>\n");
		b.append("<title>YouTube Videos</title>\n");
		b.append("<link rel='self' type='application/atom+xml' href='").append(xml(self + "start-index=" + start)).append("'/>\n");
		if (end < hits.size()) {
			b.append("<link rel='next' type='application/atom+xml' href='").append(xml(self + "start-index=" + (end + 1))).append("'/>\n");
		}
		b.append("<openSearch:totalResults>").append(hits.size()).append("</openSearch:totalResults>")
			.append("<openSearch:startIndex>").append(start).append("</openSearch:startIndex>")
			.append("<openSearch:itemsPerPage>").append(max).append("</openSearch:itemsPerPage>\n");
		// No text between the tags inside an entry: the app's parser matches text to the last start tag.
		for (int i = start - 1; i < end; i++) {
			Video v = hits.get(i);
			// Entries carry fewer elements than a real GData entry (no published, updated or
			// rating), and favoriteCount is always 0 whatever the video.
			b.append("<entry><id>tag:youtube.com,2008:video:").append(v.id).append("</id>")
				.append("<title>").append(xml(v.title)).append("</title>")
				.append("<link rel='alternate' type='text/html' href='").append(base).append("/watch?v=").append(v.id).append("'/>")
				.append("<link rel='").append(RELATED_REL).append("' type='application/atom+xml' href='")
				.append(base).append("/feeds/api/videos/").append(v.id).append("/related?v=2'/>")
				.append("<author><name>").append(xml(v.author)).append("</name></author>")
				.append("<media:group><media:keywords>").append(xml(v.keywords)).append("</media:keywords>")
				.append("<media:thumbnail url='").append(base).append("/thumb/").append(v.id).append(".png' height='48' width='64'/>")
				.append("<media:title type='plain'>").append(xml(v.title)).append("</media:title>")
				.append("<yt:duration seconds='").append(v.seconds).append("'/>")
				.append("<yt:videoid>").append(v.id).append("</yt:videoid></media:group>")
				.append("<yt:statistics favoriteCount='0' viewCount='").append(v.views).append("'/></entry>\n");
		}
		b.append("</feed>\n");
		send(ex, 200, "application/atom+xml; charset=UTF-8", b.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** get_video_info reply: form-encoded, the streams in url_encoded_fmt_stream_map. */
	static String videoInfo(String base, Video v) {
		if (v == null) {
			return "status=fail&errorcode=100&reason=" + enc("This video does not exist.");
		}
		StringBuilder map = new StringBuilder();
		for (String[] f : v.formats) {
			if (map.length() > 0) {
				map.append(',');
			}
			map.append("url=").append(enc(base + "/videoplayback?id=" + v.id + "&itag=" + f[0]))
				.append("&itag=").append(f[0]).append("&type=").append(enc(f[1])).append("&quality=").append(f[2]);
		}
		return "status=ok&video_id=" + v.id + "&title=" + enc(v.title) + "&author=" + enc(v.author)
				+ "&length_seconds=" + v.seconds + "&view_count=" + v.views
				+ "&url_encoded_fmt_stream_map=" + enc(map.toString());
	}

	static String[] format(Video v, String itag) {
		for (String[] f : v == null ? new ArrayList<String[]>() : v.formats) {
			if (f[0].equals(itag)) {
				return f;
			}
		}
		return null;
	}

	/** File extension for a stream type: video/mp4 → mp4, video/x-flv → flv. */
	static String ext(String type) {
		String e = type.substring(type.indexOf('/') + 1);
		return e.startsWith("x-") ? e.substring(2) : e;
	}

	static String strip(String s, String prefix, String suffix) {
		return s.endsWith(suffix) ? s.substring(prefix.length(), s.length() - suffix.length()) : "";
	}

	static Map<String, String> query(String raw) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		if (raw != null) {
			for (String p : raw.split("&")) {
				int eq = p.indexOf('=');
				if (eq > 0) {
					map.put(URLDecoder.decode(p.substring(0, eq), StandardCharsets.UTF_8),
							URLDecoder.decode(p.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return map;
	}

	static String enc(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;").replace("\"", "&quot;");
	}

	static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
