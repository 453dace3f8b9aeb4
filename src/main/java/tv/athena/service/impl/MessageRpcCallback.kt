/*
 * Parses an RPC reply as a protobuf nano message into an object the IMessageCallback supplies,
 * then reports a MessageResponse or a failure. A locally keyed span times the parse alongside the
 * passed-in reportKey, and both are ended before the callback hears the outcome; onFail, where no
 * parse happened, ends only reportKey.
 */
package tv.athena.service.impl

import com.google.protobuf.nano.InvalidProtocolBufferNanoException
import com.google.protobuf.nano.MessageNano
import com.yy.platform.baseservice.IRPCChannel
import com.yy.platform.baseservice.task.RPCTask
import tv.athena.klog.api.KLog
import tv.athena.service.api.IMessageCallback
import tv.athena.service.api.MessageResponse
import tv.athena.service.api.ServiceFailResult
import tv.athena.util.perf.PerfUtils

class MessageRpcCallback(
        private val serverName: String,
        private val funcName: String,
        private val callback: IMessageCallback,
        private val reportKey: String,
        private val message: MessageNano
) : IRPCChannel.RPCCallback<RPCTask.ResponseParam> {

    override fun onSuccess(requestId: Int, response: RPCTask.ResponseParam?) {
        // Milliseconds plus server and function names, e.g. "1000_user_get", keep the parse span
        // apart from reportKey.
        val unPackReportKey = "${System.currentTimeMillis()}_${serverName}_${funcName}"
        try {
            PerfUtils.yypStart(
                    ServiceImpl.defaultScode,
                    "${serverName}_${funcName}_Ath_UnPack",
                    unPackReportKey
            )
            // The callback provides the target message, and its type decides how the bytes are
            // read.
            val msg: MessageNano = callback.get()
            // mergeFrom fills msg in place and returns it, so nano and msg are the same object;
            // malformed bytes raise InvalidProtocolBufferNanoException, and a null body merges as
            // empty bytes, which leaves msg's defaults.
            val nano: MessageNano = MessageNano.mergeFrom(
                msg,
                response?.mResponseData ?: byteArrayOf()
            )

            // A null response yields resCode -1 and empty fields. Both spans are ended before
            // success is delivered, so they leave out the callback's time and end if it throws.
            PerfUtils.yypEnd(
                ServiceImpl.defaultScode,
                unPackReportKey,
                "0"
            )
            PerfUtils.yypEnd(
                    ServiceImpl.defaultScode,
                    reportKey,
                    "0"
            )
            callback.onMessageSuccess(
                MessageResponse(
                    businessCtx = response?.mBusinessContext ?: "",
                    resCode = response?.mResCode ?: -1,
                    message = response?.mResMsg ?: "",
                    serverName = response?.mServerName ?: "",
                    funcName = response?.mFuncName ?: "",
                    data = nano,
                    srvExtraDataMap = response?.mServerHeaders ?: mapOf()
                )
            )
        } catch (invalid: InvalidProtocolBufferNanoException) {
            // Only protobuf parse errors are caught here; other exceptions propagate to the
            // channel.
            KLog.e("ServiceImpl", "unpack fail", invalid)
            PerfUtils.yypEnd(
                    ServiceImpl.defaultScode,
                    unPackReportKey,
                    "UnPackFail"
            )
            PerfUtils.yypEnd(
                ServiceImpl.defaultScode,
                reportKey,
                "UnPackFail"
            )
            // Codes 0 and 0 mean transport and server succeeded; ARCH_PARSE_ERROR marks the
            // failure as local.
            callback.onMessageFail(
                    ServiceFailResult(
                            0,
                            0,
                            ServiceFailResult.Code.ARCH_PARSE_ERROR,
                            "Parse message fail.msg: $message",
                            requestId
                    ),
                    invalid
            )
        }
    }

    /**
     * Channel-level failure: no parse was started, so only reportKey ends, as RpcFail, and the
     * channel's codes pass through with parse code 0 and a null exception's message as empty.
     */
    override fun onFail(requestId: Int, resultCode: Int, srvResCode: Int, ex: Exception?) {
        KLog.e("ServiceImpl", "requestId: $requestId, resultCode: $resultCode srvResCode:$srvResCode", ex)

        PerfUtils.yypEnd(
                ServiceImpl.defaultScode,
                reportKey,
                "RpcFail"
        )
        callback.onMessageFail(
                ServiceFailResult(
                        resultCode,
                        srvResCode,
                        0,
                        ex?.message?:"",
                        requestId
                ), ex
        )
    }
}
