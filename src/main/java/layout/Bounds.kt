package layout

import android.view.View

/** The parent and child edges a bounds check reads (recyclerview's ViewBoundsCheck.Callback). */
interface BoundsCallback {
    fun getParentStart(): Int
    fun getParentEnd(): Int
    fun getChildAt(index: Int): View?
    fun getChildStart(view: View?): Int
    fun getChildEnd(view: View?): Int
}

/**
 * recyclerview's ViewBoundsCheck.BoundFlags: flags hold, per pair of edges (child start/end
 * against parent start/end, 4 bits each), which of greater (1), equal (2), less (4) may hold.
 */
class BoundsMatcher {
    var flags = 0
    var parentStart = 0
    var parentEnd = 0
    var childStart = 0
    var childEnd = 0

    private fun compare(x: Int, y: Int): Int = if (x > y) 1 else if (x == y) 2 else 4

    fun matches(): Boolean {
        val pairs = intArrayOf(compare(childStart, parentStart), compare(childStart, parentEnd),
            compare(childEnd, parentStart), compare(childEnd, parentEnd))
        for (i in pairs.indices) {
            val allowed = (flags shr (4 * i)) and 7
            if (allowed != 0 && (allowed and pairs[i]) == 0) return false
        }
        return true
    }
}
