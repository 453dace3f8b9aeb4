/*
 * Runs one test per service that this layer gives the app, each starting at ServiceImpl or at a
 * listener call that plays the SDK's side. A test calls into ServiceImpl, then answers, fails or
 * notifies through Channel's kept callbacks and listeners. It then checks what ServiceTest
 * recorded: Sly events, callback calls, and the count, returnCode and content lines in
 * HiidoUtils.reports. Request tests also check the two timing spans that a request opens and
 * closes.
 */
package tv.athena.service.impl

import Greeting
import com.google.protobuf.nano.MessageNano
import com.yy.platform.baseservice.Channel
import com.yy.platform.baseservice.task.BroadSubOrUnSubTask
import com.yy.platform.baseservice.task.BroadSubOrUnSubTaskV2
import com.yy.platform.baseservice.task.RPCTask
import com.yy.platform.baseservice.task.UnBindTask
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import tv.athena.service.api.ByteArrayResponse
import tv.athena.service.api.ConnectStatus
import tv.athena.service.api.DataResponse
import tv.athena.service.api.IBindCallback
import tv.athena.service.api.ISubscribeGroupTypeCallback
import tv.athena.service.api.IUnPack
import tv.athena.service.api.IUnbindCallback
import tv.athena.service.api.MessageResponse
import tv.athena.service.api.ServiceFailResult
import tv.athena.service.api.event.ServiceBroadcastEvent
import tv.athena.service.api.event.ServiceBroadcastStrGroupEvent
import tv.athena.service.api.event.ServiceUnicastEvent
import tv.athena.service.api.event.SvcStateEvent
import tv.athena.util.hiido.HiidoUtils

/** One test for each thing this layer does for the app, each starting at ServiceImpl. */
class ServiceJobsTest : ServiceTest() {

    @Test
    fun `init hands the SDK the server address and the SDK's log lines reach KLog`() {
        // The line comes from Channel.init's writeLog call with tag Channel, printed by KLog with
        // an I/ prefix.
        assertEquals("I/Channel: channel at 127.0.0.1:8080", logOfInit("127.0.0.1"))
    }

    @Test
    fun `connection status follows the SDK's code with one event per change`() {
        // Codes 0, 1 and 2 map to the ConnectStatus entries at those positions, and each one is a
        // change, so there are three events.
        for (status in 0..2) Channel.status.onStatus(status)

        assertEquals(ConnectStatus.BINDED, ServiceImpl.mConnectStatus)
        assertEquals(listOf(ConnectStatus.CONNECTING, ConnectStatus.CONNECTED, ConnectStatus.BINDED).map(::SvcStateEvent), events)
    }

    @Test
    fun `a group broadcast is posted and counted under its group type`() {
        // The arguments are uid 1, group type 7, group id 1001, server "room", a null funcName,
        // protoType "pb" and null data. The event is expected to carry "" and an empty array
        // instead of the nulls.
        Channel.broadcast.onBroadCast(1L, 7L, 1001L, "room", null, "pb", null)

        // The events are compared as strings because data-class equals compares ByteArray fields
        // by reference, while the generated toString prints their contents. The report reads:
        // scode 50000, uri = group type 7, name = group id plus "_Boardcast", count 1, times 1.
        assertEquals(listOf(ServiceBroadcastEvent(1L, 7L, 1001L, "room", "", byteArrayOf())).toString(), events.toString())
        assertEquals(listOf("count 50000 7 1001_Boardcast 1 1"), HiidoUtils.reports)
    }

    @Test
    fun `a string-group broadcast is posted and counted under its group`() {
        Channel.strGroupBroadcast.onBroadCastFromStrGroup(1L, "hall", null, "chat", "pb", byteArrayOf(5))

        // A null serverName arrives as "". The report below uses the group string both as uri and
        // as the name's prefix.
        assertEquals(listOf(ServiceBroadcastStrGroupEvent(1L, "hall", "", "chat", byteArrayOf(5))).toString(), events.toString())
        assertEquals(listOf("count 50000 hall hall_Boardcast 1 1"), HiidoUtils.reports)
    }

    @Test
    fun `a unicast is posted and counted under its server`() {
        Channel.unicast.onUnicast(1L, "room", "whisper", "pb", byteArrayOf(5))

        // The report's uri is the server, and its name is the funcName plus "_Unicast".
        assertEquals(listOf(ServiceUnicastEvent(1L, "room", "whisper", byteArrayOf(5))).toString(), events.toString())
        assertEquals(listOf("count 50000 room whisper_Unicast 1 1"), HiidoUtils.reports)
    }

    @Test
    fun `a bound uid kicked out by the server reaches the bind callback`() {
        ServiceImpl.bind(42L, object : IBindCallback {
            override fun onKickOut(uid: Long, code: Int, desc: String) { calls += "onKickOut $uid $code '$desc'" }
        })
        // Channel keeps the bound uid. The example reads it back from Channel to address
        // onForceOut.
        assertEquals(42L, Channel.uid)

        Channel.forceUnBind.onForceOut(42L, 3, null)

        // A null desc reaches the callback as an empty string.
        assertEquals(listOf("onKickOut 42 3 ''"), calls)
    }

    @Test
    fun `unbind answers reach the unbind callback`() {
        val callback = object : IUnbindCallback {
            override fun onBindSuccess(context: String, resCode: Int, msg: String) { calls += "onBindSuccess $context $resCode $msg" }
            override fun onBindFail(failResult: ServiceFailResult, ex: Exception?) { calls += failResult to ex?.message }
        }
        // unBind returns Channel's request id, so the first request is answered at once and a
        // second one is made only to fail.
        Channel.answer(ServiceImpl.unBind(callback), UnBindTask.ResponseParam("ctx", 0, "ok"))
        val failed = ServiceImpl.unBind(callback)
        Channel.fail(failed, 2, 500, Exception("down"))

        assertEquals(listOf("onBindSuccess ctx 0 ok", ServiceFailResult(2, 500, 0, "down", failed) to "down"), calls)
    }

    @Test
    fun `a nano request gets its answer decoded into the callback's message`() {
        val requestId = ServiceImpl.send("svc", "fn", Greeting("hello"), messageCallback)
        // Channel keeps rpcCall's arguments as server, func, data, so args[2] is the nano encoding
        // of the request.
        assertArrayEquals(MessageNano.toByteArray(Greeting("hello")), Channel.requests.getValue(requestId).args[2] as ByteArray)

        // The server headers are expected to come back as srvExtraDataMap.
        Channel.answer(requestId, RPCTask.ResponseParam("ctx", 0, "ok", "svc", "fn", MessageNano.toByteArray(Greeting("world")),
                mServerHeaders = mapOf("k" to "v")))

        val response = calls.single() as MessageResponse
        assertEquals("world", (response.data as Greeting).text)
        // response.data is reused in the expected value because Greeting has no equals of its own.
        assertEquals(MessageResponse("ctx", 0, "ok", "svc", "fn", response.data, mapOf("k" to "v")), response)
    }

    @Test
    fun `a request decoded by IUnPack gets the instance that unpacked the answer`() {
        val unPacked = mutableListOf<ByteArray>()
        val unPack = object : IUnPack {
            // add returns true, so the unpack succeeds, and the list keeps the bytes that were
            // handed over.
            override fun unPack(data: ByteArray) = unPacked.add(data)
        }
        val requestId = ServiceImpl.send("svc", "fn", byteArrayOf(1), byteArrayCallback(unPack))
        Channel.answer(requestId, RPCTask.ResponseParam("ctx", 0, "ok", "svc", "fn", byteArrayOf(2)))

        assertArrayEquals(byteArrayOf(2), unPacked.single())
        // The response's data is expected to be the very IUnPack that get() returned.
        assertEquals(listOf(ByteArrayResponse("ctx", 0, "ok", "svc", "fn", unPack, mapOf())), calls)
    }

    @Test
    fun `a raw-bytes request gets the bytes, protoType and traceId`() {
        val bytes = byteArrayOf(2)
        val requestId = ServiceImpl.send("svc", "fn", byteArrayOf(1), dataCallback)
        // The positional fields are context, resCode, message, server, func, data, protoType and
        // traceId.
        Channel.answer(requestId, RPCTask.ResponseParam("ctx", 0, "ok", "svc", "fn", bytes, "pb", "trace-1"))

        // The same bytes instance is expected back, since the array is compared by reference.
        assertEquals(listOf(DataResponse("ctx", 0, "ok", "svc", "fn", bytes, "pb", "trace-1", mapOf())), calls)
    }

    @Test
    fun `group subscribe and unsubscribe answers reach the callback`() = assertAnswersReachGroupCallback(
            BroadSubOrUnSubTask.ResponseParam("ctx", 0),
            listOf("subscribe", 7L, 1001L) to { callback -> ServiceImpl.subscribeBroadcast(7L, 1001L, callback) },
            listOf("unSubscribe", 7L, 1001L) to { callback -> ServiceImpl.unSubscribeBroadcast(7L, 1001L, callback) })

    @Test
    fun `string-group subscribe and unsubscribe answers reach the callback`() = assertAnswersReachGroupCallback(
            BroadSubOrUnSubTaskV2.ResponseParam("ctx", 0),
            listOf("subscribe", "hall") to { callback -> ServiceImpl.subscribeStrBroadcast("hall", callback) },
            listOf("unSubscribe", "hall") to { callback -> ServiceImpl.unSubscribeStrBroadcast("hall", callback) })

    /** Each subscribe asks the channel for its args; one answered and one failed reach the callback. */
    private fun <T> assertAnswersReachGroupCallback(answer: T, vararg subscribes: Pair<List<Any>, (ISubscribeGroupTypeCallback) -> Int>) {
        // calls is cleared on each pass, so each subscribe pair is checked on its own.
        for ((args, subscribe) in subscribes) {
            calls.clear()
            val answered = subscribe(groupCallback)
            // The args show which of Channel's four group methods the call reached.
            assertEquals(args, Channel.requests.getValue(answered).args)
            Channel.answer(answered, answer)
            val failed = subscribe(groupCallback)
            Channel.fail(failed, 2, 500, Exception("down"))

            // As with RPC failures, the result has code 0 and the exception's message as its
            // description.
            assertEquals(listOf("onSuccess ctx 0", ServiceFailResult(2, 500, 0, "down", failed) to "down"), calls)
        }
    }

    @Test
    fun `the SDK's metrics are reported, counts and return codes a second time under the custom scode`() {
        // The test inits again with custom scode 9, replacing the init from start() with 0.
        ServiceImpl.init("127.0.0.1", 8080, 9)
        Channel.metrics.reportCount(1, "uri", "name", 2L)
        Channel.metrics.reportCount(1, "uri", "name", 2L, 3)
        Channel.metrics.reportReturnCode(1, "uri", 4L, "0")
        Channel.metrics.reportStatisticContentTemporary("act", mapOf("i" to 1), null, mapOf("s" to "v"))

        // Counts and return codes are each followed by a copy under scode 9. Content is reported
        // once, and its null longFields shows as {}.
        assertEquals(listOf(
                "count 1 uri name 2 1", "count 9 uri name 2 1",
                "count 1 uri name 2 3", "count 9 uri name 2 3",
                "returnCode 1 uri 4 0", "returnCode 9 uri 4 0",
                "content act {i=1} {} {s=v}"
        ), HiidoUtils.reports)
    }

    @Test
    fun `a packet error is reported as a return code`() {
        Channel.pktReport.reportPktError(404, "pkt", "svc_fn")

        // The expected line has scode 0, the uri from the packet error, a time of 1 and the error
        // code as the result.
        assertEquals(listOf("returnCode 0 svc_fn 1 404"), HiidoUtils.reports)
    }

    @Test
    fun `a request's unpack and request spans end with code 0`() {
        // An empty ResponseParam still passes through decoding, so both spans end with 0, the
        // unpack span first.
        Channel.answer(ServiceImpl.send("svc", "fn", byteArrayOf(1), dataCallback), RPCTask.ResponseParam())

        assertEquals(listOf("svc_fn_Ath_UnPack 0", "svc_fn 0"), spans())
    }
}
