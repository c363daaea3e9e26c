/*
 * Stand-in for android.net.http.AndroidHttpClient, which the Android 15 runtime no longer holds.
 * It hands on to Apache httpclient 4.5: a SystemDefaultHttpClient honours the JVM's
 * http.proxyHost/http.proxyPort, so runs and tests point every request at a local stand-in server.
 */
package android.net.http;

import org.apache.http.impl.client.SystemDefaultHttpClient;
import org.apache.http.params.HttpProtocolParams;

@SuppressWarnings("deprecation")
public final class AndroidHttpClient extends SystemDefaultHttpClient {

	private AndroidHttpClient() {
	}

	public static AndroidHttpClient newInstance(String userAgent) {
		AndroidHttpClient client = new AndroidHttpClient();
		// Sets only the user agent; Android's also sets timeouts and disables redirects.
		HttpProtocolParams.setUserAgent(client.getParams(), userAgent);
		return client;
	}
}
