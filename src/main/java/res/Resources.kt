package res

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat

object DrawableLoader {
    fun getDrawable(context: Context, resourceId: Int): Drawable? = ContextCompat.getDrawable(context, resourceId)
}

object Styleable {
    /** An image view's attributes, by the index WorkSpecDaoAdapter reads: source, source, tint, tint mode. */
    val imageView = intArrayOf(android.R.attr.src, android.R.attr.src, android.R.attr.tint, android.R.attr.tintMode)
}
