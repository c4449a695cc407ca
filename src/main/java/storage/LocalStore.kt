package storage

import android.content.Context

/** A store built from the context; what it keeps is not known (no caller reaches it). */
class LocalStore(val context: Context)
