// Stand-in for the channel SDK and the server behind it: no network and no server. It keeps what it
// is handed and answers nothing by itself; the example and the tests play the SDK's side through it.
package com.yy.platform.baseservice

import com.yy.platform.baseservice.IChannelListener.IForceUnBindNotify
import com.yy.platform.baseservice.profile.ServiceProfileFactory
import com.yy.platform.baseservice.task.BroadSubOrUnSubTask
import com.yy.platform.baseservice.task.BroadSubOrUnSubTaskV2
import com.yy.platform.baseservice.task.RPCTask
import com.yy.platform.baseservice.task.UnBindTask

object Channel {

    /** A kept request: what it asked for, and the callback that takes its answer. */
    class Request(val args: List<Any>, val callback: IRPCChannel.RPCCallback<*>)

    lateinit var metrics: IChannelListener.IServiceHiidoMetricsStatisApi
    lateinit var status: IChannelListener.IChannelStatusNotify
    lateinit var unicast: IChannelListener.IServiceUnicastNotify
    lateinit var broadcast: IChannelListener.IServiceBroadcastNotify
    lateinit var strGroupBroadcast: IChannelListener.IServiceStrGroupBroadcastNotify
    lateinit var pktReport: IChannelListener.IReportPktApi
    lateinit var forceUnBind: IForceUnBindNotify
    var uid = 0L
    val requests = mutableMapOf<Int, Request>()
    private var lastRequestId = 0

    fun init(
        factory: ServiceProfileFactory,
        metrics: IChannelListener.IServiceHiidoMetricsStatisApi,
        status: IChannelListener.IChannelStatusNotify,
        unicast: IChannelListener.IServiceUnicastNotify,
        broadcast: IChannelListener.IServiceBroadcastNotify,
        strGroupBroadcast: IChannelListener.IServiceStrGroupBroadcastNotify,
        pktReport: IChannelListener.IReportPktApi
    ) {
        this.metrics = metrics
        this.status = status
        this.unicast = unicast
        this.broadcast = broadcast
        this.strGroupBroadcast = strGroupBroadcast
        this.pktReport = pktReport
        val profile = factory.channelProfile()
        factory.logProfile().writeLog(
            "Channel",
            if (profile == null) "no channel profile given" else "channel at ${profile.ipAddress()}:${profile.ipPort()}"
        )
    }

    fun bind(uid: Long, forceUnBind: IForceUnBindNotify) {
        this.uid = uid
        this.forceUnBind = forceUnBind
    }

    fun unBind(callback: IRPCChannel.RPCCallback<UnBindTask.ResponseParam>) = keep(listOf(uid), callback)

    fun rpcCall(serverName: String, funcName: String, data: ByteArray, callback: IRPCChannel.RPCCallback<RPCTask.ResponseParam>) =
        keep(listOf(serverName, funcName, data), callback)

    fun subscribeBroadcast(groupType: Long, groupId: Long, callback: IRPCChannel.RPCCallback<BroadSubOrUnSubTask.ResponseParam>) =
        keep(listOf("subscribe", groupType, groupId), callback)

    fun unSubscribeBroadcast(groupType: Long, groupId: Long, callback: IRPCChannel.RPCCallback<BroadSubOrUnSubTask.ResponseParam>) =
        keep(listOf("unSubscribe", groupType, groupId), callback)

    fun subscribeStrBroadcast(groupStr: String, callback: IRPCChannel.RPCCallback<BroadSubOrUnSubTaskV2.ResponseParam>) =
        keep(listOf("subscribe", groupStr), callback)

    fun unSubscribeStrBroadcast(groupStr: String, callback: IRPCChannel.RPCCallback<BroadSubOrUnSubTaskV2.ResponseParam>) =
        keep(listOf("unSubscribe", groupStr), callback)

    /** Answers a kept request through its callback's onSuccess. */
    @Suppress("UNCHECKED_CAST")
    fun <T> answer(requestId: Int, response: T?) =
        (requests.remove(requestId)!!.callback as IRPCChannel.RPCCallback<T>).onSuccess(requestId, response)

    /** Answers a kept request through its callback's onFail. */
    fun fail(requestId: Int, resultCode: Int, srvResCode: Int, ex: Exception?) =
        requests.remove(requestId)!!.callback.onFail(requestId, resultCode, srvResCode, ex)

    private fun keep(args: List<Any>, callback: IRPCChannel.RPCCallback<*>): Int {
        requests[++lastRequestId] = Request(args, callback)
        return lastRequestId
    }
}
