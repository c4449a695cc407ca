/*
 * Names app.renralix.size.PolicyLocalDatabase as PolicyStore, the same class.
 */
package policy

typealias PolicyStore = app.renralix.size.PolicyLocalDatabase
