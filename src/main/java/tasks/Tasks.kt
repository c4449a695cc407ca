/*
 * Short names for WorkManager's internal StopWorkRunnable and TaskExecutor types.
 */
package tasks

typealias StopWorkTask = androidx.work.impl.utils.StopWorkRunnable
typealias TaskExecutor = androidx.work.impl.utils.taskexecutor.TaskExecutor
