/*
 * Counts each unicast from the channel in Hiido, then posts it to Sly subscribers as a
 * ServiceUnicastEvent and logs it.
 */
package tv.athena.service.impl

import com.yy.platform.baseservice.IChannelListener
import tv.athena.core.sly.Sly
import tv.athena.klog.api.KLog
import tv.athena.service.api.event.ServiceUnicastEvent
import tv.athena.util.hiido.HiidoUtils

/**
 * @Description: Service交付给业务方的单播通知
 */
internal object UnicastNotifyListener : IChannelListener.IServiceUnicastNotify{
    override fun onUnicast(
            uid: Long,
            serverName: String,
            funcName: String?,
            protoType: String?,
            data: ByteArray?
    ) {
        // Keyed by serverName; a null funcName still counts, under "null_Unicast", because the
        // template formats it before any null check.
        HiidoUtils.reportMatrixCount(
                ServiceImpl.defaultScode,
                serverName,
                "${funcName}_Unicast",
                1L
        )

        // Nulls become empty values and protoType is dropped.
        val event = ServiceUnicastEvent(
                uid = uid,
                serverName = serverName,
                funcName = funcName ?: "",
                data = data?:byteArrayOf()
        )
        Sly.postMessage(event)
        KLog.i("ServiceImpl", "sent unicast $event")
    }
}
