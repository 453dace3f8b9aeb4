package tv.athena.service.impl

import com.google.protobuf.nano.MessageNano
import com.yy.platform.baseservice.Channel
import java.util.concurrent.atomic.AtomicInteger
import tv.athena.service.api.ConnectStatus
import tv.athena.service.api.IBindCallback
import tv.athena.service.api.IByteArrayCallback
import tv.athena.service.api.IDataCallback
import tv.athena.service.api.IMessageCallback
import tv.athena.service.api.ISubscribeGroupTypeCallback
import tv.athena.service.api.IUnbindCallback
import tv.athena.util.perf.PerfUtils

/**
 * The class the app calls: starts the channel SDK with this layer's listeners, and hands each
 * request to it with the callback that turns the answer into a call on the app's callback.
 */
object ServiceImpl {

    /** The scode that this layer's own metrics are reported under. */
    const val defaultScode = 50000

    /** When above 0, the SDK's counts and return codes are reported a second time under it. */
    var mCustomSCode = 0

    var mConnectStatus = ConnectStatus.UNKNOWN

    private val requestCount = AtomicInteger()

    fun init(serverIp: String, serverPort: Int, customSCode: Int) {
        mCustomSCode = customSCode
        Channel.init(
            StartServiceProfileFactory(serverIp, serverPort),
            HiidoMetricsReporter(),
            ChannelStatusListener,
            UnicastNotifyListener,
            BroadcastNotifyListener,
            BroadcastStrGroupNotifyListener,
            ReportPackFailListener
        )
    }

    fun bind(uid: Long, callback: IBindCallback) {
        Channel.bind(uid, KickByServiceListener(callback))
    }

    fun unBind(callback: IUnbindCallback) = Channel.unBind(UnbindCallback(callback))

    /** Each send returns the SDK's request id. */
    fun send(serverName: String, funcName: String, request: MessageNano, callback: IMessageCallback): Int {
        val reportKey = startRequestSpan(serverName, funcName)
        return Channel.rpcCall(serverName, funcName, MessageNano.toByteArray(request),
                MessageRpcCallback(serverName, funcName, callback, reportKey, request))
    }

    fun send(serverName: String, funcName: String, request: ByteArray, callback: IByteArrayCallback): Int {
        val reportKey = startRequestSpan(serverName, funcName)
        return Channel.rpcCall(serverName, funcName, request,
                ByteArrayRpcCallback(serverName, funcName, callback, reportKey, request))
    }

    fun send(serverName: String, funcName: String, request: ByteArray, callback: IDataCallback): Int {
        val reportKey = startRequestSpan(serverName, funcName)
        return Channel.rpcCall(serverName, funcName, request,
                DataRpcCallback(serverName, funcName, callback, reportKey, request))
    }

    fun subscribeBroadcast(groupType: Long, groupId: Long, callback: ISubscribeGroupTypeCallback) =
            Channel.subscribeBroadcast(groupType, groupId, SubscribeBroadcastCallback(callback))

    fun unSubscribeBroadcast(groupType: Long, groupId: Long, callback: ISubscribeGroupTypeCallback) =
            Channel.unSubscribeBroadcast(groupType, groupId, UnsubscribeBroadcastCallback(callback))

    fun subscribeStrBroadcast(groupStr: String, callback: ISubscribeGroupTypeCallback) =
            Channel.subscribeStrBroadcast(groupStr, SubscribeStrBroadcastCallback(callback))

    fun unSubscribeStrBroadcast(groupStr: String, callback: ISubscribeGroupTypeCallback) =
            Channel.unSubscribeStrBroadcast(groupStr, UnSubscribeStrBroadcastCallback(callback))

    /**
     * Starts the span of a request and returns its key. The key begins with a letter, so it never
     * equals the callbacks' unpack keys, which begin with the millis.
     */
    private fun startRequestSpan(serverName: String, funcName: String): String {
        val reportKey = "Req${requestCount.incrementAndGet()}_${serverName}_${funcName}"
        PerfUtils.yypStart(defaultScode, "${serverName}_${funcName}", reportKey)
        return reportKey
    }
}
