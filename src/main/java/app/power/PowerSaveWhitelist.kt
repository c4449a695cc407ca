package app.power

import android.os.IBinder

/**
 * Puts this app on the platform's power-save whitelist through the hidden device-idle controller.
 * Where the platform refuses or lacks it, this throws and the caller logs the error.
 */
fun addPowerSaveWhitelist() {
    val binder = Class.forName("android.os.ServiceManager")
        .getMethod("getService", String::class.java)
        .invoke(null, "deviceidle")
    val controller = Class.forName("android.os.IDeviceIdleController\$Stub")
        .getMethod("asInterface", IBinder::class.java)
        .invoke(null, binder)!!
    val packageName = Class.forName("android.app.ActivityThread")
        .getMethod("currentPackageName")
        .invoke(null)
    controller.javaClass
        .getMethod("addPowerSaveWhitelistApp", String::class.java)
        .invoke(controller, packageName)
}
