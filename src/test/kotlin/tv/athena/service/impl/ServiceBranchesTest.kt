/*
 * Checks the edge cases that the main flows rest on: an empty server ip, status codes outside the
 * enum, answers that do not decode, failures from the SDK, null answers and metrics without a
 * custom scode. Each case drives Channel by hand after ServiceTest's fresh init. It then reads
 * what reached the app from calls, events and the span list that spans() builds from
 * HiidoUtils.reports.
 */
package tv.athena.service.impl

import Greeting
import com.yy.platform.baseservice.Channel
import com.yy.platform.baseservice.task.BroadSubOrUnSubTask
import com.yy.platform.baseservice.task.RPCTask
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import tv.athena.service.api.ConnectStatus
import tv.athena.service.api.IUnPack
import tv.athena.service.api.MessageResponse
import tv.athena.service.api.ServiceFailResult
import tv.athena.service.api.event.SvcStateEvent
import tv.athena.util.hiido.HiidoUtils

/** The rules, branches and error paths that ServiceJobsTest's cases rest on. */
class ServiceBranchesTest : ServiceTest() {

    @Test
    fun `init with an empty server ip gives the SDK no channel profile`() {
        // Channel.init logs "no channel profile given" only when the factory's channelProfile() is
        // null, so this expects an empty ip to give no profile.
        assertEquals("I/Channel: no channel profile given", logOfInit(""))
    }

    @Test
    fun `status codes out of range are UNKNOWN and a repeated status posts nothing`() {
        // Traced: 1 gives CONNECTED; the second 1 is no change and posts nothing; 3 lies past
        // BINDED and gives UNKNOWN; 1 gives CONNECTED again; -2 gives UNKNOWN. That is four
        // events, and the status ends as UNKNOWN.
        Channel.status.onStatus(1)
        Channel.status.onStatus(1)
        Channel.status.onStatus(3)
        Channel.status.onStatus(1)
        Channel.status.onStatus(-2)

        assertEquals(ConnectStatus.UNKNOWN, ServiceImpl.mConnectStatus)
        assertEquals(listOf(ConnectStatus.CONNECTED, ConnectStatus.UNKNOWN, ConnectStatus.CONNECTED, ConnectStatus.UNKNOWN)
                .map(::SvcStateEvent), events)
    }

    @Test
    fun `nano bytes that do not parse fail with ARCH_PARSE_ERROR and end both spans as UnPackFail`() {
        val requestId = ServiceImpl.send("svc", "fn", Greeting("hello"), messageCallback)
        // Field 1 says five bytes follow, and one does.
        Channel.answer(requestId, RPCTask.ResponseParam(mResponseData = byteArrayOf(10, 5, 1)))

        // A single failure call was recorded, as the pair of the result and the exception's
        // message.
        val (failResult, _) = calls.single() as Pair<*, *>
        failResult as ServiceFailResult
        assertEquals(ServiceFailResult.Code.ARCH_PARSE_ERROR, failResult.code)
        assertEquals(requestId, failResult.requestId)
        // The unpack span ends before the request span, and both carry UnPackFail.
        assertEquals(listOf("svc_fn_Ath_UnPack UnPackFail", "svc_fn UnPackFail"), spans())
    }

    @Test
    fun `IUnPack saying false or throwing fails with ARCH_PARSE_ERROR`() {
        val unPacks = listOf(
                object : IUnPack { override fun unPack(data: ByteArray) = false },
                object : IUnPack { override fun unPack(data: ByteArray): Boolean = throw IllegalStateException("bad bytes") })
        // Each IUnPack gets its own request, and each request is answered with an empty
        // ResponseParam.
        val requestIds = unPacks.map { ServiceImpl.send("svc", "fn", byteArrayOf(1), byteArrayCallback(it)) }
        for (requestId in requestIds) Channel.answer(requestId, RPCTask.ResponseParam())

        // A false return gives the fixed text "parse result is false."; a thrown exception gives
        // its own message.
        assertEquals(listOf(ServiceFailResult.Code.ARCH_PARSE_ERROR to "parse result is false.", ServiceFailResult.Code.ARCH_PARSE_ERROR to "bad bytes"),
                calls.map { (it as Pair<*, *>).let { (failResult, message) -> (failResult as ServiceFailResult).code to message } })
        assertEquals(List(2) { listOf("svc_fn_Ath_UnPack UnPackFail", "svc_fn UnPackFail") }.flatten(), spans())
    }

    @Test
    fun `the SDK's failure of a request reaches each callback and ends the request span as RpcFail`() {
        val requestIds = listOf(
                ServiceImpl.send("svc", "fn", Greeting(), messageCallback),
                ServiceImpl.send("svc", "fn", byteArrayOf(1), byteArrayCallback(object : IUnPack { override fun unPack(data: ByteArray) = true })),
                ServiceImpl.send("svc", "fn", byteArrayOf(1), dataCallback))
        for (requestId in requestIds) Channel.fail(requestId, 2, 500, Exception("down"))

        // sdkResCode and srvResCode come straight from Channel.fail. Code stays 0 because the
        // failure is not this layer's own, and the description is the exception's message.
        assertEquals(requestIds.map { ServiceFailResult(2, 500, 0, "down", it) to "down" }, calls)
        // There is one span per request and no unpack span, since no bytes reached a decoder.
        assertEquals(List(3) { "svc_fn RpcFail" }, spans())
    }

    @Test
    fun `a null answer gives result code -1 and empty values`() {
        // The answer is null, so every field must come from defaults rather than from a
        // ResponseParam.
        Channel.answer<RPCTask.ResponseParam>(ServiceImpl.send("svc", "fn", Greeting("hello"), messageCallback), null)
        Channel.answer<BroadSubOrUnSubTask.ResponseParam>(ServiceImpl.subscribeBroadcast(7L, 1001L, groupCallback), null)

        val response = calls[0] as MessageResponse
        // The data is the untouched Greeting from get(), so its text keeps its default.
        assertEquals("", (response.data as Greeting).text)
        // The expected response reuses response.data because Greeting does not override equals.
        // "onSuccess  -1" has two spaces because the context is empty.
        assertEquals(listOf(MessageResponse("", -1, "", "", "", response.data, mapOf()), "onSuccess  -1"), calls)
    }

    @Test
    fun `the SDK's metrics are reported once without a custom scode`() {
        // With mCustomSCode at 0, each report appears once. The four-argument reportCount is
        // recorded with times 1.
        Channel.metrics.reportCount(1, "uri", "name", 2L)
        Channel.metrics.reportReturnCode(1, "uri", 4L, "0")

        assertEquals(listOf("count 1 uri name 2 1", "returnCode 1 uri 4 0"), HiidoUtils.reports)
    }
}
