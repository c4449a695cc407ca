package widget

import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.drawable.Drawable
import tint.TintSpec

object DrawableHelper {
    val emptyRect = Rect()

    /** The tint mode of an android:tintMode value (appcompat's DrawableUtils.parseTintMode). */
    fun parseTintMode(value: Int, defaultMode: PorterDuff.Mode?): PorterDuff.Mode? = when (value) {
        3 -> PorterDuff.Mode.SRC_OVER
        5 -> PorterDuff.Mode.SRC_IN
        9 -> PorterDuff.Mode.SRC_ATOP
        14 -> PorterDuff.Mode.MULTIPLY
        15 -> PorterDuff.Mode.SCREEN
        16 -> PorterDuff.Mode.ADD
        else -> defaultMode
    }
}

object DrawableTinter {
    fun tintDrawable(drawable: Drawable, tint: TintSpec, state: IntArray) {
        drawable.setTintList(tint.tintList)
        tint.tintMode?.let { drawable.setTintMode(it) }
    }
}
