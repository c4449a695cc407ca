package com.samsung.android.ipcsend

import android.content.Context
import android.util.Log

import app.work.data.DelegateFactory

import errors.LibraryLoadException

class IpcSendHelper(context: Context) {
    val libraryLoaded: Boolean

    init {
        var libraryLoaded = false
        try {
            DelegateFactory(7).loadLibrary(context)
            libraryLoaded = true
        } catch (ex: UnsatisfiedLinkError) {
            Log.e("[IPC]", "Couldn't load native library $ex")
        } catch (ex: LibraryLoadException) {
            Log.e("[IPC]", "Couldn't load native library $ex")
        }

        this.libraryLoaded = libraryLoaded
    }

    private external fun sendIpcToCp(payloadData: ByteArray, payloadSize: Int): Int

    /**
     * Sends payload to the CP
     *
     * This method sends the payload only if the native library is loaded.
     * Returns a boolean flag indicating if the payload was send or not
     */
    fun sendPayload(payloadData: ByteArray): Boolean {
        return if (this.libraryLoaded) {
            this.sendIpcToCp(payloadData, payloadData.size)
            true
        } else {
            Log.e("[IPC]", "native library is not loaded")
            false
        }
    }
}
