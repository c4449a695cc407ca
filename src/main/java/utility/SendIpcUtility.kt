/*
 * SendIpcUtility is another name for app.ipc.IpcSender and adds nothing.
 */
package utility

typealias SendIpcUtility = app.ipc.IpcSender
