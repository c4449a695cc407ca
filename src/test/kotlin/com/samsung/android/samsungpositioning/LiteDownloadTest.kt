/*
 * Drives lite-database downloads for mode 13: a first PLMN download, a cached answer, a truncated
 * request, and trimming of cached PLMNs by age.
 */
package com.samsung.android.samsungpositioning

import app.renralix.patch.DbHolder
import app.renralix.patch.PlmnAreaDao
import com.samsung.android.samsungpositioning.data.model.litedbresp.local.AreaInfo
import com.samsung.android.samsungpositioning.data.model.litedbresp.local.AreaInfoLocal
import com.samsung.android.samsungpositioning.data.model.litedbresp.local.EnbInfo
import com.samsung.android.samsungpositioning.data.model.litedbresp.local.PlmnDb
import com.samsung.android.samsungpositioning.data.model.litedbresp.local.PlmnDbLocal
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LiteDownloadTest : DownloadSupport() {
    /** Mode 13: LTE, any network, CP version 3, PLMN 450/05 at db version 0 with eNBs, area 301; policy 450/05 v0. */
    private val request = hex(64) {
        // Fields in the order of the comment above. put writes one byte, putShort two and putInt
        // four.
        put(1); put(1); put(0); putInt(3); put(1)
        putInt(0); putShort(450); putShort(5); put(1); put(1); putShort(301)
        putShort(450); putShort(5); putInt(0)
    }

    /**
     * Reads the mode-8 answer: PLMN 450/05 with 7 and a skipped int, then one area 301 with 100
     * and 200, then two eNBs, each a short and two signed bytes.
     */
    private fun checkAnswer(frame: String) = payload(frame, 8).run {
        assertEquals(1, get().toInt()); assertEquals(1, get().toInt())
        assertEquals(450, short.toInt()); assertEquals(5, short.toInt()); assertEquals(7, int); int
        assertEquals(1, get().toInt()); assertEquals(1, short.toInt())
        assertEquals(listOf(301, 100, 200), listOf(short.toInt(), short.toInt(), short.toInt()))
        assertEquals(1, get().toInt()); assertEquals(2, short.toInt())
        assertEquals(listOf(5001, 1, -1, 5002, 2, -2), List(2) { listOf(short.toInt(), get().toInt(), get().toInt()) }.flatten())
        assertEquals(0, remaining())
    }

    @Test
    fun plmnRequestIsDownloadedStoredAndSent() {
        clmTt(13, request)
        awaitWork()
        assertEquals(1, server.requests.size)
        assertEquals(1, frames().size)
        checkAnswer(frames()[0])
        // The download stores the whole reply (one PLMN, two areas, four eNBs), while the answer
        // carries area 301 alone.
        assertEquals(listOf(1, 2, 4), listOf(count("PlmnDb"), count("AreaInfo"), count("EnbInfo")))
    }

    @Test
    fun upToDatePlmnIsAnsweredFromTheCache() {
        clmTt(13, request)
        awaitWork()
        clmTt(13, request)
        awaitWork()
        assertEquals(1, server.requests.size)
        assertEquals(2, frames().size)
        // The cached answer is the same frame, byte for byte.
        assertEquals(frames()[0], frames()[1])
    }

    @Test
    fun truncatedRequestSendsNothing() {
        // Twenty hex characters make ten bytes, which is too short, so nothing is requested or
        // sent.
        clmTt(13, request.substring(0, 20))
        awaitWork()
        assertEquals(emptyList<String>(), frames())
        assertEquals(0, server.requests.size)
    }

    @Test
    fun cacheTrimDropsTheOldestPlmnWithItsAreas() {
        // Each area gets two eNBs, numbered code * 10 and code * 10 + 1.
        fun plmn(mnc: Int, timestamp: Long, vararg areaCodes: Int) = PlmnDbLocal(
            PlmnDb(450, mnc, 1, 99, true, 0, areaCodes.size, timestamp),
            areaCodes.map { AreaInfoLocal(AreaInfo(it, 1, 2, 3, 2), listOf(EnbInfo(it * 10, 1, 1), EnbInfo(it * 10 + 1, 2, 2))) }
        )
        val dao = DbHolder.getInstance(context).liteDao()
        offMain {
            PlmnAreaDao.saveLocalPlmns(dao, listOf(plmn(5, 1000, 11, 12), plmn(6, 2000, 21), plmn(7, 3000, 31)))
            // 40 % of three PLMNs is one: the oldest goes, with its areas and eNBs.
            PlmnAreaDao.trimOldPlmns(dao)
            // plmn(5, 0) only rebuilds the key of the mnc 5 PLMN.
            assertNull(dao.findPlmnDb(plmn(5, 0).plmnDb.plmn))
            // What is left: two PLMNs at 39, two areas at 34 and four eNBs at 28, 258 in all.
            assertEquals(2 * 39L + 2 * 34 + 4 * 28, dao.estimateSize())
        }
    }
}
