/*
 * Plain stand-in for the Pushe push service's listener: a Service to which a push message is
 * handed through onMessageReceived.
 */
package co.ronash.pushe;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import org.json.JSONObject;

public class PusheListenerService extends Service {

    public void onMessageReceived(JSONObject message, JSONObject content) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
