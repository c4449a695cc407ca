package com.samsung.android.samsungpositioning.data.model.celldbreq.local

/**
 * Pairs one RenraLixReq with its patch requests; the list may be empty.
 */
data class RenraLixReqLocal(
    val renraLixReq: RenraLixReq,
    val patchReqList: List<PatchReq>
)
