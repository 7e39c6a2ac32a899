/*
 * Reports whether the device has an active network by asking the system ConnectivityManager, and
 * logs the outcome. The public check delegates to a private helper, which uses a
 * transport-capability test on API 23 and above and the older NetworkInfo connected test below
 * that.
 */
package fenrilix.appspot.com.sgtvguide.commons.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

public class InternetConnectionUtil {

    private static final String TAG = InternetConnectionUtil.class.getSimpleName();

    /**
     * Returns true only when the helper finds an active network. No remote host is contacted, so a
     * network that is joined but has no real internet access still gives true.
     */
    public static boolean isInternetAccessible(Context context) {
        Log.i(TAG, "Checking if Internet is accessible.");
        if (isNetworkAvailable(context)) {
            Log.i(TAG, "Has Internet connection.");
            return true;
        } else {
            Log.i(TAG, "Not connected to any network.");
            return false;
        }
    }

    private static boolean isNetworkAvailable(Context context) {

        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {

            Network activeNetwork = connectivityManager.getActiveNetwork();

            if (activeNetwork == null) {
                return false;
            }

            NetworkCapabilities capabilities = connectivityManager
                    .getNetworkCapabilities(activeNetwork);

            // A null capabilities object counts as no network, and so does a network with none of
            // the four listed transports.
            return (capabilities != null)
                    && (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                    || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                    || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                    || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH));

        } else {

            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

            // A network that is still connecting and not yet connected counts as unavailable.
            if ((networkInfo == null) || !networkInfo.isConnected()) {
                return false;
            }

            return true;

        }

    }

}
