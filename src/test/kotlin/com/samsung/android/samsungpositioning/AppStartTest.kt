/*
 * Boots the Robolectric application and checks what start-up leaves behind: the stored version
 * code, the OS-update flag, an RxJava error handler and the WorkManager configuration.
 */
package com.samsung.android.samsungpositioning

import android.content.Context
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.samsung.android.samsungpositioning.presentation.SamsungPositioningApplication
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import positioning.service.WorkManagerCleanupCallback

@RunWith(RobolectricTestRunner::class)
class AppStartTest : AppTest() {

    @Test
    fun appStartsAndConfiguresWorkManager() {
        val app = context as SamsungPositioningApplication
        // onCreate ran: the version check stored this build's code and flagged the OS update.
        val prefs = context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)
        assertEquals(310326000L, prefs.getLong("versionCode", 0L))
        assertTrue(prefs.getBoolean("osUpdated", false))
        assertNotNull(RxJavaPlugins.getErrorHandler())

        // Getting the instance first makes WorkManager initialize from the application's
        // configuration before WorkManagerImpl is read.
        WorkManager.getInstance(app)
        val configuration = WorkManagerImpl.getInstance(app).configuration
        // Job ids 1000 to 2000 belong to WorkManager. ConditionTest relies on 1500 lying inside
        // this range and 206 lying outside it.
        assertEquals(1000, configuration.minJobSchedulerId)
        assertEquals(2000, configuration.maxJobSchedulerId)
        assertTrue(configuration.initializationExceptionHandler is WorkManagerCleanupCallback)
    }
}
