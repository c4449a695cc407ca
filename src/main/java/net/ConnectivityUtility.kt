/*
 * Looks up the ConnectivityManager once, when the object is built.
 */
package net

import android.content.Context
import android.net.ConnectivityManager

/**
 * Whether the active network may carry a download.
 */
class ConnectivityUtility(context: Context) {
    private val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    /**
     * With no active network the value is null, which does not equal true, so the result is false.
     */
    fun isNetworkAvailable(): Boolean = connectivityManager.activeNetworkInfo?.isConnected == true

    /**
     * Needs an active network that is connected and is also not flagged as metered.
     */
    fun isUnmetered(): Boolean = isNetworkAvailable() && !connectivityManager.isActiveNetworkMetered
}
