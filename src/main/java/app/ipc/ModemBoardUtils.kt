package app.ipc

import android.os.SemSystemProperties

object ModemBoardUtils {

    /**
     * Check if MTK modem
     *
     * @return true if MTK modem
     */
    fun isMtModem(): Boolean {
        return try {
            // An unset property gives the empty default, so the result is false.
            val modemBoard: String = SemSystemProperties.get("ril.modem.board", "")
            // The prefix match ignores case, so "MT" also matches.
            modemBoard.startsWith("mt", true)
        } catch (e: RuntimeException) {
            e.printStackTrace()
            // A failed property read counts as no match.
            false
        }
    }
}
