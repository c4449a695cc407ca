/*
 * Another name for app.path.PathEventType, so values pass freely between the aliases.
 */
package model

typealias PathEventType = app.path.PathEventType
