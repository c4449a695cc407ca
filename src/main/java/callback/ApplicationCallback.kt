package callback

import com.samsung.android.samsungpositioning.presentation.SamsungPositioningApplication

/** The application's callback; kind 6 logs an RxJava error that reached no subscriber. */
class ApplicationCallback(private val application: SamsungPositioningApplication, private val kind: Int) :
    (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        application.androidLogger.error("Undeliverable RxJava error: $error")
    }
}
