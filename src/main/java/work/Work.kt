/*
 * Short names for WorkManager's internal Processor and StartStopToken classes.
 */
package work

typealias Processor = androidx.work.impl.Processor
typealias WorkToken = androidx.work.impl.StartStopToken
