package compat

import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.widget.ImageView
import androidx.core.widget.ImageViewCompat

object ImageTint {
    fun setTintList(view: ImageView, tint: ColorStateList?) = ImageViewCompat.setImageTintList(view, tint)

    fun setTintMode(view: ImageView, mode: PorterDuff.Mode?) = ImageViewCompat.setImageTintMode(view, mode)
}
