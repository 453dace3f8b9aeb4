// Stand-in for the channel SDK: the listeners it calls back, as the service layer implements them.
package com.yy.platform.baseservice

interface IChannelListener {

    interface IServiceBroadcastNotify {
        fun onBroadCast(
            uid: Long, groupType: Long, groupId: Long, serverName: String?, funcName: String?,
            protoType: String?, data: ByteArray?
        )
    }

    interface IServiceStrGroupBroadcastNotify {
        fun onBroadCastFromStrGroup(
            uid: Long, groupStr: String, serverName: String?, funcName: String?,
            protoType: String?, data: ByteArray?
        )
    }

    interface IServiceUnicastNotify {
        fun onUnicast(uid: Long, serverName: String, funcName: String?, protoType: String?, data: ByteArray?)
    }

    interface IChannelStatusNotify {
        fun onStatus(status: Int)
    }

    interface IForceUnBindNotify {
        fun onForceOut(uid: Long, resultCode: Int, desc: String?)
    }

    interface IReportPktApi {
        fun reportPktError(code: Int, pkt: String?, uri: String)
    }

    interface IServiceHiidoMetricsStatisApi {
        fun reportCount(scode: Int, uri: String, countName: String, count: Long)
        fun reportCount(scode: Int, uri: String, countName: String, count: Long, times: Int)
        fun reportReturnCode(scode: Int, uri: String, timeConsumption: Long, code: String)
        fun reportStatisticContentTemporary(
            act: String?, intFields: Map<String, Int>?, longFields: Map<String, Long>?,
            stringFields: Map<String, String>?
        )
    }
}
