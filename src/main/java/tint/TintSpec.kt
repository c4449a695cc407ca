package tint

import android.content.res.ColorStateList
import android.graphics.PorterDuff

/** A tint to apply (appcompat's TintInfo). */
class TintSpec {
    var tintList: ColorStateList? = null
    var tintMode: PorterDuff.Mode? = null
}
