/*
 * Checks IPC sending. SendIpcWorker runs with bad input must fail without a frame, and
 * IpcSender.send must split payloads into chunks and refuse other modes.
 */
package com.samsung.android.samsungpositioning

import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.workDataOf
import app.ipc.ContextHolder
import app.ipc.FileLogger
import app.ipc.IpcSender
import app.ipc.SposLogger
import com.samsung.android.samsungpositioning.presentation.background.SendIpcWorker
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class IpcTest : AppTest() {
    /** Runs a SendIpcWorker with [input] outside the scheduler and returns its final state. */
    private fun runWorker(vararg input: Pair<String, Any?>): WorkInfo.State {
        val request = OneTimeWorkRequestBuilder<SendIpcWorker>().setInputData(workDataOf(*input)).build()
        WorkManager.getInstance(context).enqueue(request)
        awaitWork()
        return WorkManager.getInstance(context).getWorkInfoById(request.id).get()!!.state
    }

    @Test
    fun wrongCommandFailsWithoutSending() {
        // Mode 9 with command 3 is rejected, so the worker fails and nothing is sent.
        assertEquals(WorkInfo.State.FAILED, runWorker("mode" to 9, "type" to 0, "cmd" to 3, "distance" to 100))
        assertEquals(emptyList<String>(), frames())
    }

    @Test
    fun unknownModeFailsWithoutSending() {
        assertEquals(WorkInfo.State.FAILED, runWorker("mode" to 42))
        assertEquals(emptyList<String>(), frames())
    }

    @Test
    fun sendSplitsPayloadIntoChunks() {
        val sender = IpcSender(ContextHolder(context), SposLogger(), FileLogger(context))
        // CHUNK_SIZE plus 5 bytes needs two chunks: a full one and one of 5 bytes.
        val payload = ByteArray(IpcSender.CHUNK_SIZE + 5) { it.toByte() }
        sender.send(3, payload)
        sender.send(4, byteArrayOf(1))
        sender.send(7, byteArrayOf(1))
        val size = IpcSender.CHUNK_SIZE
        // After the first four characters comes the total length including the ten-byte header (5
        // bytes give 000f). Next come a mode byte (send mode 3 writes 02, 4 writes 08, 7 writes
        // 0e), the chunk number, the chunk count and the payload length.
        assertEquals(listOf(
            "1169%04x02000102%04x".format(size + 10, size) + hex(size) { put(payload, 0, size) },
            "1169000f020002020005" + hex(5) { put(payload, size, 5) },
            "1169000b080001010001" + "01",
            "1169000b0e0001010001" + "01"
        ), frames())
    }

    @Test
    fun sendRefusesOtherModes() {
        val sender = IpcSender(ContextHolder(context), SposLogger(), FileLogger(context))
        // Modes 1 and 8 produce no frame at all.
        sender.send(1, byteArrayOf(1))
        sender.send(8, byteArrayOf(1))
        assertEquals(emptyList<String>(), frames())
    }
}
