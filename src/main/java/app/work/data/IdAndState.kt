package app.work.data

import compat.Formats
import enums.EnumHelper

class IdAndState {
    var id: String? = null
    var state: Int = 0

    /**
     * Equal when id and state both match, and a null id equals another null id.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is IdAndState) return false
        val idAndState = other as IdAndState?
        return id == idAndState!!.id && state == idAndState.state
    }

    /**
     * id must be set before hashing, because a null id throws here.
     */
    override fun hashCode(): Int {
        var result = id!!.hashCode()
        result = 31 * result + EnumHelper.ordinalHash(state)
        return result
    }

    override fun toString(): String {
        return "IdAndState(id=$id, state=${Formats.stateName(state)})"
    }
}
