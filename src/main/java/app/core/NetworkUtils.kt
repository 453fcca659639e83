/*
 * Reports whether the device has a usable network, using the system connectivity service.
 */
package app.core

import android.content.Context
import android.net.ConnectivityManager

class NetworkUtils {
    companion object {
        fun isNetworkAvailable(context: Context): Boolean {
            val connectivityManager = context.getSystemService( Context.CONNECTIVITY_SERVICE ) as ConnectivityManager
            val activeNetworkInfo = connectivityManager.activeNetworkInfo

            // A null active network means no network, so it returns false before the other checks.
            return ( activeNetworkInfo != null && activeNetworkInfo.isConnected && activeNetworkInfo.isAvailable )
        }
    }
}
