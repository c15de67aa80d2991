/*
 * Handles Pushe push messages: a non-empty custom JSON message is logged and, unless its "intent"
 * field is the empty string, that URL is opened.
 */
package obnotec.m;

import android.util.Log;

import co.ronash.pushe.PusheListenerService;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPushListener extends PusheListenerService {

    @Override
    public void onMessageReceived(JSONObject message, JSONObject content) {
        if (message.length() != 0) {
            Log.i("Pushe","Custom json Message: " + message.toString());

            try {
                // A message without an "intent" string throws JSONException, which is only
                // printed.
                String intentUrl = message.getString("intent");
                if(!"".equals(intentUrl))
                    Config.OpenURL(getApplicationContext(),intentUrl);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
