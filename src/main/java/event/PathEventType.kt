/*
 * Makes app.path.PathEventType reachable from the event package without importing app.path.
 */
package event

typealias PathEventType = app.path.PathEventType
