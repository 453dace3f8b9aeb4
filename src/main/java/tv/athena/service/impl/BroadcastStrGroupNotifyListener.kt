/*
 * Handles broadcasts addressed by a string group name the same way: counts it in Hiido, posts a
 * ServiceBroadcastStrGroupEvent through Sly, then logs it.
 */
package tv.athena.service.impl

import com.yy.platform.baseservice.IChannelListener
import tv.athena.core.sly.Sly
import tv.athena.klog.api.KLog
import tv.athena.service.api.event.ServiceBroadcastStrGroupEvent
import tv.athena.util.hiido.HiidoUtils

/**
 * @Description: Service交付给业务方的广播通知
 */
internal object BroadcastStrGroupNotifyListener : IChannelListener.IServiceStrGroupBroadcastNotify {

    override fun onBroadCastFromStrGroup(
        uid: Long,
        groupStr: String,
        serverName: String?,
        funcName: String?,
        protoType: String?,
        data: ByteArray?
    ) {
        // groupStr is both the key and the name stem, e.g. "room" counts under key "room" with
        // name "room_Boardcast".
        HiidoUtils.reportMatrixCount(
            ServiceImpl.defaultScode,
            groupStr,
            "${groupStr}_Boardcast",
            1L
        )

        // Nulls become empty values and protoType is left out.
        val event = ServiceBroadcastStrGroupEvent(
            uid = uid,
            groupStr = groupStr,
            serverName = serverName ?: "",
            funcName = funcName ?: "",
            data = data ?: byteArrayOf()
        )
        Sly.postMessage(event)
        KLog.i("ServiceImpl", "sent broadcast $event")
    }
}
