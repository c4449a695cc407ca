/*
 * Builds framed byte messages and passes them to the platform IPC helper through sendIpc. Large
 * payloads go through sendChunked, which splits them into CHUNK_SIZE pieces and sends one frame
 * per piece. Small fixed messages go through sendFrame, which writes the body first so that its
 * length is known for the header. Both paths build frames with createStreams, and DataOutputStream
 * writes every short and int big-endian.
 */
package app.ipc

import app.path.PathCommand
import app.path.PathEventType
import com.samsung.android.ipcsend.IpcSendHelper
import logging.Logger
import util.ValueUtils
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.IOException
import kotlin.math.min

/**
 * Handles sending data via IPC.
 */
class IpcSender(
    val holder: ContextHolder,
    val logger: Logger,
    val traceLogger: Logger,
) {
    init {
        logger.attach(IpcSender::class)
    }

    /**
     * Sends data that must be split into chunks before sending.
     */
    fun sendChunked(mode: Int, payload: ByteArray) {
        // Only modes 7, 4 and 3 get past this check; any other mode is logged and nothing is sent.
        ValueUtils.checkMode(mode, "mode")
        if (mode != 7 && mode != 4 && mode != 3) {
            logger.error("sendBytes wrong mode ${Mode.of(mode)}")
            return
        }

        val payloadSize = payload.size
        // With CHUNK_SIZE 3995, a 9000-byte payload gives ceil(9000 / 3995) = 3 chunks of 3995,
        // 3995 and 1010 bytes at offsets 0, 3995 and 7990. An empty payload gives 0, so the loop
        // does not run and nothing is sent.
        val maxIndex = Math.ceil(payloadSize / CHUNK_SIZE.toDouble()).toInt()
        logger.debug("mode : ${Mode.of(mode)} / maxIndex : $maxIndex")

        for (index in 1..maxIndex) {
            val offset = CHUNK_SIZE * (index - 1)
            // The last chunk takes only the bytes that remain, so the write below never reads past
            // the end of the payload.
            val chunkSize = min(CHUNK_SIZE, payloadSize - offset)

            // Each chunk gets fresh streams, so the bytes of one frame never carry over into the
            // next.
            val (byteBuffer, dataStream) = createStreams()
            try {
                // Frame header, then the chunk itself
                dataStream.writeByte(0x11)
                dataStream.writeByte(0x69)
                dataStream.writeShort(chunkSize + 10)
                dataStream.writeByte(Mode.of(mode).value)
                dataStream.writeByte(0)
                // The 1-based chunk index and the total chunk count let the receiver put the
                // chunks back in order.
                dataStream.writeByte(index)
                dataStream.writeByte(maxIndex)
                dataStream.writeShort(chunkSize)
                dataStream.write(payload, offset, chunkSize)
            } catch (e: IOException) {
                logger.error("sendBytesToCp $e")
                return
            }

            val bytes = byteBuffer.toByteArray()
            // The loop stops at the first failed send, and chunks already sent are not recalled.
            if (!sendIpc(bytes)) {
                return
            }
        }
    }

    fun send(mode: Int, payload: ByteArray) = sendChunked(mode, payload)

    /**
     * Sends the service status; the frame carries the mode byte (0 or 15) and no body.
     */
    fun sendServiceStatus(mode: Mode): Boolean = sendFrame(mode) {}

    fun sendApControl(interval: Int, distance: Int): Boolean = sendFrame(Mode.RECORD) {
        writeInt(interval)
        writeInt(distance)
    }

    fun sendPathRecordRequest(type: PathEventType, command: PathCommand, distance: Int): Boolean =
        sendFrame(Mode.VERSION) {
            writeByte(type.code)
            writeByte(command.ordinal)
            writeInt(distance)
        }

    fun sendApVersion(version: Int): Boolean = sendFrame(Mode.SPECIAL_SETTING) {
        writeByte(version)
    }

    /**
     * Sends one frame: the header of [sendChunked] (its length counts the whole frame), then [body].
     */
    private fun sendFrame(mode: Mode, body: DataOutputStream.() -> Unit): Boolean {
        logger.debug("mode : $mode")
        // The body goes into its own buffer first because the header needs its size before any
        // body byte is written. For example, sendApControl's two ints make an 8-byte body, so the
        // length field is 14.
        val bodyBuffer = ByteArrayOutputStream()
        DataOutputStream(bodyBuffer).body()
        val (byteBuffer, dataStream) = createStreams()
        dataStream.writeByte(0x11)
        dataStream.writeByte(0x69)
        dataStream.writeShort(bodyBuffer.size() + 6)
        dataStream.writeByte(mode.value)
        dataStream.writeByte(0)
        bodyBuffer.writeTo(dataStream)
        return sendIpc(byteBuffer.toByteArray())
    }

    /**
     * Sends raw bytes over IPC.
     */
    fun sendIpc(bytes: ByteArray): Boolean {
        logger.debug(ValueUtils.formatSize(bytes.size, "sendIpc size: "))
        traceLogger.trace("05 ${bytes.contentToString()}")
        // A new helper is made from the holder's current context on every call, and its result is
        // passed straight back to the caller.
        return IpcSendHelper(holder.context).sendPayload(bytes)
    }

    companion object {
        @JvmField
        val CHUNK_SIZE: Int =
            (if (ModemBoardUtils.isMtModem()) 3400 else 4000) - 5

        /**
         * Creates in-memory streams for building IPC payloads.
         */
        @JvmStatic
        fun createStreams(): Pair<ByteArrayOutputStream, DataOutputStream> {
            // Callers write through dataStream and read the finished frame from byteBuffer with
            // toByteArray.
            val byteBuffer = ByteArrayOutputStream()
            val dataStream = DataOutputStream(byteBuffer)
            return Pair(byteBuffer, dataStream)
        }
    }
}
