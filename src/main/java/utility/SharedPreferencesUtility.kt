/*
 * SharedPreferencesUtility is another name for app.ipc.StatusStore and adds nothing.
 */
package utility

typealias SharedPreferencesUtility = app.ipc.StatusStore
