/*
 * Names events.EventHandler in this package, and both names refer to one class.
 */
package handler

typealias EventHandler = events.EventHandler
