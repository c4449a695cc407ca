/*
 * Sets up process-wide services when the application starts. WorkManager is given a fixed
 * configuration. onCreate takes the status store and logger from the app component, then runs
 * these steps in order: create the analytics singleton if needed, install a diagnostics
 * configuration, chain an uncaught-exception logger onto the existing handler, store a version
 * code in preferences to flag an OS update, and install a global RxJava error handler. The
 * uncaught-exception step reads DiagnosticsManager.configuration, which the diagnostics step
 * assigns only when the package lookup returns a nonzero version code.
 */
package com.samsung.android.samsungpositioning.presentation

import agent.AgentUtils
import agreement.AgreementState
import analytics.Analytics
import analytics.AnalyticsConfiguration
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import androidx.work.Configuration
import callback.ApplicationCallback
import common.ContextUtils
import diagnostics.DiagnosticsConfiguration
import diagnostics.DiagnosticsManager
import diagnostics.UncaughtExceptionLogger
import holder.AnalyticsHolder
import injection.ComponentHolder
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import logging.Logger
import repository.CallbackAdapter
import scheduling.WorkConfiguration
import scheduling.WorkConfigurationBuilder
import positioning.service.WorkManagerCleanupCallback
import types.ConfigurationTypes
import app.ipc.StatusStore

class SamsungPositioningApplication : Application(), Configuration.Provider {
    lateinit var sharedPreferencesUtility: StatusStore
    lateinit var androidLogger: Logger

    /**
     * A new configuration is built on each read of the property. Builds whose Build.TYPE is "user"
     * get logging level 4 and all other build types get 2. Job-scheduler ids passed on are 1000 to
     * 2000, and the cleanup callback receives this application.
     */
    override val workManagerConfiguration: Configuration get() {
        val builder = WorkConfigurationBuilder()
        builder.loggingLevel = 4
        builder.maxJobSchedulerId = Int.MAX_VALUE
        builder.loggingLevel =
            when (Build.TYPE) {
                "user" -> 4
                else -> 2
            }
        builder.minJobSchedulerId = 1000
        builder.maxJobSchedulerId = 2000
        builder.cleanupCallback = WorkManagerCleanupCallback(this)
        return WorkConfiguration(builder)
    }

    override fun onCreate() {
        super.onCreate()
        val applicationComponent = ComponentHolder.getAppComponent(this)
        sharedPreferencesUtility = applicationComponent.statusStoreProvider.get()
        androidLogger = applicationComponent.androidLogger()
        applicationComponent.analyticsLoggerProvider.get()
        applicationComponent.eventLoggerProvider.get()

        androidLogger.assignLocationHelper(SamsungPositioningApplication::class)
        androidLogger.info("onCreate")

        // These settings are used only if a new Analytics instance has to be created inside the
        // locked block below.
        val analyticsConfiguration = AnalyticsConfiguration()
        analyticsConfiguration.mode = -1
        analyticsConfiguration.trackingId = "SERVICE_ID_PLACEHOLDER"
        analyticsConfiguration.enabled = true
        analyticsConfiguration.version = "0.2"

        // Analytics is created once; the check is repeated under the class lock
        var initializeAnalytics = true
        // initializeAnalytics becomes false only when an instance with a tracker exists and either
        // ContextUtils.isSupported is true or the tracker already has a configuration. For
        // example, with no instance at all it stays true and the locked block runs.
        val currentAnalytics = Analytics.instance
        if (currentAnalytics != null) {
            val tracker = currentAnalytics.tracker
            if (tracker != null) {
                val configuration = Analytics.instance.tracker.configuration as AnalyticsConfiguration?
                if (ContextUtils.isSupported(applicationContext) || configuration != null) {
                    initializeAnalytics = false
                }
            }
        }
        if (initializeAnalytics) {
            // Under the lock, an existing tracker that has no configuration on an unsupported
            // context is replaced by the AnalyticsHolder instance. If that still leaves no
            // instance or no tracker, a new Analytics is built and stored in both
            // Analytics.instance and AnalyticsHolder.instance, so the two references match.
            synchronized(Analytics::class.java) {
                val analytics = Analytics.instance
                if (analytics != null && analytics.tracker != null) {
                    val configuration = Analytics.instance.tracker.configuration as AnalyticsConfiguration?
                    if (!ContextUtils.isSupported(applicationContext) && configuration == null) {
                        Analytics.instance = AnalyticsHolder.instance
                    }
                }
                val updatedAnalytics = Analytics.instance
                if (updatedAnalytics == null || updatedAnalytics.tracker == null) {
                    Analytics.instance = Analytics(this, analyticsConfiguration)
                    AnalyticsHolder.instance = Analytics.instance
                }
            }
        }

        // A configurationType of 3, or a configuration that already exists, leaves the current
        // diagnostics setup untouched; only otherwise is a new configuration built.
        DiagnosticsManager.prepare(this, "SERVICE_ID_PLACEHOLDER")
        if (DiagnosticsManager.configurationType == 3) {
            DiagnosticsManager.warn("setDefaultConfiguration can't be used because CustomLogging is using")
        } else if (DiagnosticsManager.configuration != null) {
            DiagnosticsManager.warn("setDefaultConfiguration is already set")
        } else {
            // A missing package is turned into version code 0, which the next check treats as
            // unsupported, so no configuration is installed.
            val versionCode = try {
                packageManager.getPackageInfo("com.sec.android.diagmonagent", 0).versionCode
            } catch (e: PackageManager.NameNotFoundException) {
                DiagnosticsManager.error("DMA Client is not exist")
                0
            }
            if (versionCode == 0) {
                Log.w(AgentUtils.TAG, "It is not supported : NO_DMA")
            } else {
                val configuration = DiagnosticsConfiguration()
                configuration.serviceId = ""
                configuration.identifier = ""
                configuration.agreement = ""
                configuration.context = this
                configuration.agreed = false
                configuration.identifier = ContextUtils.getIdentifier(this)
                if (AgentUtils.getAgentMode(this) == 1) {
                    val agreementState = AgreementState()
                    agreementState.agreed = false
                    agreementState.value = ""
                    configuration.agreementState = agreementState
                }
                configuration.serviceId = "SERVICE_ID_PLACEHOLDER"
                configuration.agreement = "D"
                // With agreement fixed at "D": in agent mode 1, agreementState.value becomes "D",
                // which is non-empty and accepted, so agreementState.agreed is true while
                // configuration.agreed stays false. In other modes configuration.agreed is set to
                // true. An agreement of "S" would first be mapped to "Y".
                if (AgentUtils.getAgentMode(this) == 1) {
                    val agreement = configuration.agreement as String
                    val agreementState = configuration.agreementState as AgreementState
                    agreementState.value = agreement
                    if ("S" == agreement) {
                        agreementState.value = "Y"
                    }
                    if (!agreementState.value.isEmpty()) {
                        if ("Y" != agreementState.value && "D" != agreementState.value) {
                            Log.w(AgentUtils.TAG, "Wrong agreement : $agreement")
                            agreementState.agreed = false
                        } else {
                            agreementState.agreed = true
                        }
                    } else {
                        Log.w(AgentUtils.TAG, "Empty agreement")
                        agreementState.agreed = false
                    }
                } else if ("D" != configuration.agreement as String && "S" != configuration.agreement as String) {
                    configuration.agreed = false
                } else {
                    configuration.agreed = true
                }
                DiagnosticsManager.configuration = configuration
                // Recording type 2 lets the uncaught-exception step below proceed, because that
                // step refuses only type 1.
                DiagnosticsManager.configurationType = 2
                DiagnosticsManager.info("setConfiguration type : " + ConfigurationTypes.nameOf(2))
                DiagnosticsManager.applyConfiguration()
            }
        }

        // A failure here is caught and logged through DiagnosticsManager, so it does not abort
        // application start-up.
        try {
            val configuration = DiagnosticsManager.configuration
            if (configuration == null) {
                Log.w(AgentUtils.TAG, "UncaughtExceptionLogging can't be enabled because Configuration is null")
            } else {
                DiagnosticsManager.prepare(configuration.context as Context, configuration.serviceId as String)
                if (DiagnosticsManager.configurationType == 1) {
                    DiagnosticsManager.warn("You first have to call configuration method")
                } else if (DiagnosticsManager.uncaughtExceptionLoggingEnabled) {
                    DiagnosticsManager.warn("UncaughtExceptionLogging is already enabled")
                } else {
                    DiagnosticsManager.uncaughtExceptionLoggingEnabled = true
                    // The previous default handler is saved and passed into
                    // UncaughtExceptionLogger. The enabled flag stops the handler from being
                    // wrapped a second time if this code runs again.
                    DiagnosticsManager.previousHandler = Thread.getDefaultUncaughtExceptionHandler()
                    Thread.setDefaultUncaughtExceptionHandler(
                        UncaughtExceptionLogger(this, DiagnosticsManager.previousHandler, DiagnosticsManager.configuration)
                    )
                }
            }
        } catch (e: Exception) {
            DiagnosticsManager.error("failed to enableUncaughtExceptionLogging$e")
        }

        // A missing key reads as 300000000, which differs from 310326000, so a first start is
        // treated like a version change: the new value is written with apply() and
        // setOsUpdated(true) is called. Later starts that read the stored 310326000 skip this
        // block.
        val getVersionCode = sharedPreferencesUtility.preferences.getLong("versionCode", 300000000L)
        sharedPreferencesUtility.logger.debug("getVersionCode - $getVersionCode[default is 300000000]")

        if (getVersionCode != 310326000L) {
            androidLogger.debug("OS has been updated or upgraded")
            sharedPreferencesUtility.logger.debug("storeVersionCode - 310326000")
            sharedPreferencesUtility.preferences.edit().putLong("versionCode", 310326000L).apply()
            sharedPreferencesUtility.setOsUpdated(true)
        }

        val applicationCallback = ApplicationCallback(this, 6)
        // From here on, errors that RxJava routes to RxJavaPlugins, such as ones no subscriber
        // handled, go to this adapter wrapping ApplicationCallback.
        RxJavaPlugins.setErrorHandler(CallbackAdapter(applicationCallback, 4))
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
