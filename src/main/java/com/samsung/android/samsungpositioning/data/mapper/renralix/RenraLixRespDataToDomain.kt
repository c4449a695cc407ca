/*
 * Builds the domain response from a remote response. The policy is mapped with PolicyDataToDomain,
 * and the patches with PatchInfoMapper using the caller's utcKey.
 */
package com.samsung.android.samsungpositioning.data.mapper.renralix

import com.samsung.android.samsungpositioning.data.mapper.PolicyDataToDomain
import com.samsung.android.samsungpositioning.data.model.celldbresp.remote.RenraLixRespRemote
import com.samsung.android.samsungpositioning.domain.model.renralix.RenraLixRespDomain
import com.samsung.android.samsungpositioning.domain.model.renralix.RenraLixRespType
import com.samsung.android.samsungpositioning.domain.model.renralix.RatType

class RenraLixRespDataToDomain {

    fun mapToDomain(
        renraLixRespRemote: RenraLixRespRemote,
        utcKey: Int,
        renraLixRespType: RenraLixRespType
    ): RenraLixRespDomain {
        // A null value throws IllegalArgumentException here, before any of its fields is read.
        requireNotNull(renraLixRespRemote.value)

        // When patches exist, rat and uP are taken from the first patch only and numPatch is their
        // count. Both branches convert the patch list with the same utcKey; in the else branch
        // that list is empty, so the result is an empty list.
        return if(renraLixRespRemote.value.patches.isNotEmpty()) {
            RenraLixRespDomain(
                renraLixRespType,
                PolicyDataToDomain().mapToDomain(renraLixRespRemote.ttPol),
                rat = RatType.fromCp(renraLixRespRemote.value.patches[0].rat),
                sN = renraLixRespRemote.value.sN,
                otk = renraLixRespRemote.value.otk,
                uP = renraLixRespRemote.value.patches[0].uP,
                numPatch = renraLixRespRemote.value.patches.size,
                patchInfoList = PatchInfoMapper().mapRemoteToDomain(renraLixRespRemote.value.patches, utcKey).toMutableList()
            )
        } else {
            // With no patches, rat is UNKNOWN and uP and numPatch keep the constructor
            // defaults.
            RenraLixRespDomain(
                renraLixRespType,
                PolicyDataToDomain().mapToDomain(renraLixRespRemote.ttPol),
                rat = RatType.UNKNOWN,
                sN = renraLixRespRemote.value.sN,
                otk = renraLixRespRemote.value.otk,
                patchInfoList = PatchInfoMapper().mapRemoteToDomain(renraLixRespRemote.value.patches, utcKey).toMutableList()
            )
        }
    }

}
