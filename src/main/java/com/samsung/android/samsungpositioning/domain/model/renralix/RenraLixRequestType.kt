/*
 * Enumerates RenraLix request kinds, each with a numeric id, and maps an id back to its constant.
 */
package com.samsung.android.samsungpositioning.domain.model.renralix

enum class RenraLixRequestType(val id: Int) {
    MIDDLE_REQUEST(0), LARGE_REQUEST(1), SMALL_REQUEST(2), GCI_REQUEST(3), POLICY_REQUEST(4);

    companion object {
        /**
         * Compares id with each constant's id in turn, so 3 yields GCI_REQUEST, while any id
         * outside 0..4 throws instead of returning null.
         */
        fun idToRenraLixRequestType(id: Int) = when (id) {
            MIDDLE_REQUEST.id -> MIDDLE_REQUEST
            LARGE_REQUEST.id -> LARGE_REQUEST
            SMALL_REQUEST.id -> SMALL_REQUEST
            GCI_REQUEST.id -> GCI_REQUEST
            POLICY_REQUEST.id -> POLICY_REQUEST
            else -> {
                throw IllegalArgumentException("RenraLixRequestType not supported")
            }
        }
    }
}
