package tv.athena.service.api

import com.google.protobuf.nano.MessageNano

/** A response decoded into the nano message that IMessageCallback.get() supplied. */
data class MessageResponse(
        val businessCtx: String,
        val resCode: Int,
        val message: String,
        val serverName: String,
        val funcName: String,
        val data: MessageNano,
        val srvExtraDataMap: Map<String, String>
)

/** A response decoded by the IUnPack that IByteArrayCallback.get() supplied. */
data class ByteArrayResponse(
        val businessCtx: String,
        val resCode: Int,
        val message: String,
        val serverName: String,
        val funcName: String,
        val data: IUnPack,
        val srvExtraDataMap: Map<String, String>
)

/** A response with its raw bytes, protoType and traceId. */
data class DataResponse(
        val businessCtx: String,
        val resCode: Int,
        val message: String,
        val serverName: String,
        val funcName: String,
        val data: ByteArray,
        val protoType: String,
        val traceId: String,
        val srvExtraDataMap: Map<String, String>
)
