package tv.athena.service.api.event

import tv.athena.service.api.ConnectStatus

/** Posted through Sly for each group broadcast. */
data class ServiceBroadcastEvent(
        val uid: Long,
        val groupType: Long,
        val groupId: Long,
        val serverName: String,
        val funcName: String,
        val data: ByteArray
)

/** Posted through Sly for each string-group broadcast. */
data class ServiceBroadcastStrGroupEvent(
        val uid: Long,
        val groupStr: String,
        val serverName: String,
        val funcName: String,
        val data: ByteArray
)

/** Posted through Sly for each unicast. */
data class ServiceUnicastEvent(
        val uid: Long,
        val serverName: String,
        val funcName: String,
        val data: ByteArray
)

/** Posted through Sly when the connection status changes. */
data class SvcStateEvent(val status: ConnectStatus)
