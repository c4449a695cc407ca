/*
 * Two separate enums of two values each, whose ordinals follow the order they are declared in.
 */
package positioning.service

enum class ServiceState { RUNNING, FINISHED }

enum class QueryState { QUERYING, NOT_QUERYING }
