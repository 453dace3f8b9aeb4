/*
 * Reports each group broadcast from the channel as a Hiido count, then posts it to Sly subscribers
 * as a ServiceBroadcastEvent and logs it, keeping no state between calls.
 */
package tv.athena.service.impl

import com.yy.platform.baseservice.IChannelListener
import tv.athena.core.sly.Sly
import tv.athena.klog.api.KLog
import tv.athena.service.api.event.ServiceBroadcastEvent
import tv.athena.util.hiido.HiidoUtils

/**
 * @Description: Service交付给业务方的广播通知
 */
internal object BroadcastNotifyListener : IChannelListener.IServiceBroadcastNotify {

    override fun onBroadCast(
        uid: Long, groupType: Long, groupId: Long, serverName: String?, funcName: String?,
            protoType: String?, data: ByteArray?
    ) {
        // The count is keyed by groupType and named by groupId, e.g. groupId 42 counts under
        // "42_Boardcast".
        HiidoUtils.reportMatrixCount(
            ServiceImpl.defaultScode,
            groupType.toString(),
            "${groupId}_Boardcast",
            1L
        )

        // Null strings and data become empty values, and protoType is not carried into the event.
        val event = ServiceBroadcastEvent(
            uid = uid,
            groupType = groupType,
            groupId = groupId,
            serverName = serverName ?: "",
            funcName = funcName ?: "",
            data = data ?: byteArrayOf()
        )
        Sly.postMessage(event)
        KLog.i("ServiceImpl", "sent broadcast $event")
    }
}
