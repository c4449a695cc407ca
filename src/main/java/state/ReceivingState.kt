/*
 * Two values, RECEIVING and NOT_RECEIVING, with no further behavior.
 */
package state

enum class ReceivingState { RECEIVING, NOT_RECEIVING }
