/*
 * Sends one telemetry event as an HTTPS GET on a background thread. The URL pattern is chosen from
 * the configured server URL and filled with the event id and type, the app id, the device id, an
 * extra value and a 0 or 1 secondary flag. The device user agent goes in a header, and the
 * connection is disconnected afterward.
 */
package app.telemetry;

import java.io.IOException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import appcontext.AppContextHolder;

public class StatReporter extends Thread {
    public final String eventId;
    public final int eventType;
    public final DeviceInfo owner;

    public StatReporter(DeviceInfo deviceInfo, String eventId, int eventType) {
        this.owner = deviceInfo;
        this.eventId = eventId;
        this.eventType = eventType;
    }

    @Override
    public void run() {
        HttpsURLConnection httpsURLConnection = null;
        try {
            int secondary = 0;
            if (AppContextHolder.getInfo().secondary) {
                secondary = 1;
            }
            // Slots fill in order ei, et, ai, ui, o, t; for example, event type 3 with secondary
            // false gives et=3 and t=0.
            String url = String.format(DeviceInfo.getStatUrl(AppContextHolder.getInfo().serverUrl), this.eventId, this.eventType, AppContextHolder.getInfo().appid, this.owner.getAndroidId(), AppContextHolder.getStatExtra(), secondary);
            httpsURLConnection = (HttpsURLConnection) new URL(url).openConnection();
            httpsURLConnection.setConnectTimeout(5000);
            httpsURLConnection.setRequestMethod("GET");
            httpsURLConnection.setRequestProperty("user-agent", this.owner.getUserAgent());
            // Only I/O failures are caught; the finally block disconnects whether or not the
            // request succeeded.
            httpsURLConnection.connect();
            // The response is read but ignored
            httpsURLConnection.getResponseCode();
            httpsURLConnection.getResponseMessage();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (httpsURLConnection != null) {
                httpsURLConnection.disconnect();
            }
        }
    }
}
