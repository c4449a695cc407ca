/*
 * Pairs a registered client's uid, pid and package name with its death receiver.
 */
package positioning.location

class ClientRecord(
    val uid: Int,
    val pid: Int,
    val packageName: String,
    val receiver: ClientReceiver,
)
