/*
 * Makes app.provider.ComponentHolder available as injection.ComponentHolder, the identical type.
 */
package injection

typealias ComponentHolder = app.provider.ComponentHolder
