// Stand-in for android.net.http.AndroidHttpClient, gone from the Android platform: hands its calls
// on to Apache httpclient 4.5. Like the platform class, it does not follow redirects itself.
// DefaultHttpClient, not HttpClientBuilder: the builder's TLS set-up needs members that the older
// org.apache.http.conn.ssl classes still inside Android lack, and fails when the app runs.
package android.net.http;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;

@SuppressWarnings("deprecation")
public final class AndroidHttpClient {
    private final DefaultHttpClient client;

    private AndroidHttpClient(DefaultHttpClient client) {
        this.client = client;
    }

    public static AndroidHttpClient newInstance(String userAgent) {
        DefaultHttpClient client = new DefaultHttpClient();
        client.getParams().setParameter(CoreProtocolPNames.USER_AGENT, userAgent);
        client.getParams().setBooleanParameter(ClientPNames.HANDLE_REDIRECTS, false);
        return new AndroidHttpClient(client);
    }

    public HttpResponse execute(HttpUriRequest request) throws IOException {
        return client.execute(request);
    }

    public void close() {
        client.getConnectionManager().shutdown();
    }
}
