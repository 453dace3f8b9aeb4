// An example host: starts the service on a localhost address, plays the channel SDK's side through
// its stand-in, and prints what reaches the app.
import com.google.protobuf.nano.CodedInputByteBufferNano
import com.google.protobuf.nano.CodedOutputByteBufferNano
import com.google.protobuf.nano.MessageNano
import com.google.protobuf.nano.WireFormatNano
import com.yy.platform.baseservice.Channel
import com.yy.platform.baseservice.task.RPCTask
import tv.athena.core.sly.Sly
import tv.athena.service.api.IBindCallback
import tv.athena.service.api.IMessageCallback
import tv.athena.service.api.MessageResponse
import tv.athena.service.api.ServiceFailResult
import tv.athena.service.impl.ServiceImpl
import tv.athena.util.hiido.HiidoUtils

/** A hand-written nano message with one string field, number 1. */
class Greeting(var text: String = "") : MessageNano() {

    /**
     * Reads tags until readTag returns 0 at the end of input.
     */
    override fun mergeFrom(input: CodedInputByteBufferNano): Greeting {
        while (true) {
            when (val tag = input.readTag()) {
                0 -> return this
                // Tag 10 is field 1 with the length-delimited wire type, because (1 << 3) | 2 =
                // 10.
                10 -> text = input.readString()
                else -> if (!WireFormatNano.parseUnknownField(input, tag)) return this
            }
        }
    }

    override fun writeTo(output: CodedOutputByteBufferNano) {
        // An empty text is left out, as proto3 does for defaults.
        if (text.isNotEmpty()) output.writeString(1, text)
    }

    /**
     * This size must agree with writeTo, so it also skips an empty text.
     */
    override fun computeSerializedSize() =
        if (text.isEmpty()) 0 else CodedOutputByteBufferNano.computeStringSize(1, text)
}

fun main() {
    // The subscriber is added before init so that the status events below get printed.
    Sly.subscribe { println("event: $it") }
    ServiceImpl.init("127.0.0.1", 8080, 0)
    // Codes 0, 1 and 2 are CONNECTING, CONNECTED and BINDED. Each one is a change, so each posts a
    // status event.
    for (status in 0..2) Channel.status.onStatus(status)

    ServiceImpl.bind(42L, object : IBindCallback {
        override fun onKickOut(uid: Long, code: Int, desc: String) = println("kicked out: uid $uid, code $code, $desc")
    })
    // Channel.uid is 42 after bind, so the kick-out is addressed to the bound user and reaches
    // onKickOut.
    Channel.forceUnBind.onForceOut(Channel.uid, 3, "signed in elsewhere")

    val requestId = ServiceImpl.send("echo", "say", Greeting("hello"), object : IMessageCallback {
        // The answer bytes are decoded into this fresh Greeting, which becomes response.data.
        override fun get() = Greeting()
        override fun onMessageSuccess(response: MessageResponse) =
            println("answer from ${response.serverName}/${response.funcName}: ${(response.data as Greeting).text}")
        override fun onMessageFail(failResult: ServiceFailResult, ex: Exception?) = println("failed: $failResult")
    })
    // The server echoes the request's own bytes.
    val requestBytes = Channel.requests.getValue(requestId).args[2] as ByteArray
    // Echoing the encoded "hello" makes the decoded Greeting's text "hello".
    Channel.answer(requestId, RPCTask.ResponseParam(mServerName = "echo", mFuncName = "say", mResponseData = requestBytes))

    // The arguments are uid 42, group type 7, group id 1001, server "room", func "chat", a null
    // protoType and the data.
    Channel.broadcast.onBroadCast(42L, 7L, 1001L, "room", "chat", null, "hi all".toByteArray())
    Channel.unicast.onUnicast(42L, "room", "whisper", null, "hi you".toByteArray())

    println("reports kept by HiidoUtils:")
    // Each line is a count, return code or content report; a group broadcast, for instance, shows
    // as "count 50000 7 1001_Boardcast 1 1".
    HiidoUtils.reports.forEach { println("  $it") }
}
