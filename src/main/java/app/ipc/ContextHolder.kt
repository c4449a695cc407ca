/*
 * Carries one Android Context, fixed when the holder is built.
 */
package app.ipc

import android.content.Context

class ContextHolder(val context: Context)
