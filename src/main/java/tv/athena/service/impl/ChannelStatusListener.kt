/*
 * Maps raw channel status codes from the base service to ConnectStatus values and keeps the latest
 * one in ServiceImpl.mConnectStatus. A SvcStateEvent is posted through Sly only when the mapped
 * status changes.
 */
package tv.athena.service.impl

import com.yy.platform.baseservice.IChannelListener.IChannelStatusNotify
import tv.athena.core.sly.Sly
import tv.athena.klog.api.KLog
import tv.athena.service.api.ConnectStatus
import tv.athena.service.api.event.SvcStateEvent

internal object ChannelStatusListener : IChannelStatusNotify {

    override fun onStatus(status: Int) {
        // A code from 0 through BINDED.status selects the enum at that position in values(). A
        // negative or larger code, such as -1, maps to UNKNOWN.
        val connectStatus = if (status <= ConnectStatus.BINDED.status && status >= 0) ConnectStatus.values()[status] else ConnectStatus.UNKNOWN
        // only post an event when the connect status actually changes
        if (ServiceImpl.mConnectStatus != connectStatus) {
            // The status is stored before the event is posted, so anything reading
            // ServiceImpl.mConnectStatus while handling the event sees the new value.
            ServiceImpl.mConnectStatus = connectStatus
            SvcStateEvent(ServiceImpl.mConnectStatus).apply {
                Sly.postMessage(this)
                KLog.i("ServiceImpl", "Sevice Status: Sly post messsage $this")
            }
        }
    }
}
