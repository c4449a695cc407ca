/*
 * A two-state marker, in which RUNNING has ordinal 0 and FINISHED has ordinal 1.
 */
package observer

enum class JobState { RUNNING, FINISHED }
