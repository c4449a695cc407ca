/*
 * Exposes app.path.PathEventType in the command package as the same type, with no conversion.
 */
package command

typealias PathEventType = app.path.PathEventType
