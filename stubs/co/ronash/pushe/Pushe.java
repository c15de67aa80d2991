/*
 * Plain stand-in for the Pushe push service, which no registry serves: it connects to no server.
 */
package co.ronash.pushe;

import android.content.Context;

public class Pushe {

    public static void initialize(Context context, boolean showDialog) {
    }
}
