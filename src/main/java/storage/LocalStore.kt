package storage

import android.content.Context

/** A store built from the context. */
class LocalStore(val context: Context)
