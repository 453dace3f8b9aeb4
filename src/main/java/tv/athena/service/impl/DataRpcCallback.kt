/*
 * Delivers an RPC reply to IDataCallback as raw bytes with its proto type and trace id, leaving
 * any parsing to the callback. onSuccess times the delivery under an unpack span and ends
 * reportKey; onFail ends only reportKey and forwards the channel's codes.
 */
package tv.athena.service.impl

import com.google.protobuf.nano.InvalidProtocolBufferNanoException
import com.yy.platform.baseservice.IRPCChannel
import com.yy.platform.baseservice.task.RPCTask
import tv.athena.klog.api.KLog
import tv.athena.service.api.DataResponse
import tv.athena.service.api.IDataCallback
import tv.athena.service.api.ServiceFailResult
import tv.athena.util.perf.PerfUtils

class DataRpcCallback(
        private val serverName: String,
        private val funcName: String,
        private val callback: IDataCallback,
        private val reportKey: String,
        private val message: ByteArray
) : IRPCChannel.RPCCallback<RPCTask.ResponseParam> {

    override fun onSuccess(requestId: Int, response: RPCTask.ResponseParam?) {
        // Current milliseconds plus server and function names, e.g. "1000_user_get", keyed apart
        // from reportKey.
        val unPackReportKey = "${System.currentTimeMillis()}_${serverName}_${funcName}"
        try {
            PerfUtils.yypStart(
                    ServiceImpl.defaultScode,
                    "${serverName}_${funcName}_Ath_UnPack",
                    unPackReportKey
            )

            // Nothing is parsed before this call, so an InvalidProtocolBufferNanoException raised
            // by the handler is what the catch turns into a parse failure; a null response yields
            // resCode -1 and empty fields.
            callback.onMessageSuccess(
                DataResponse(
                    businessCtx = response?.mBusinessContext ?: "",
                    resCode = response?.mResCode ?: -1,
                    message = response?.mResMsg ?: "",
                    serverName = response?.mServerName ?: "",
                    funcName = response?.mFuncName ?: "",
                    data = response?.mResponseData ?: byteArrayOf(),
                    protoType = response?.mProtoType ?: "",
                    traceId = response?.mTraceId ?: "",
                    srvExtraDataMap = response?.mServerHeaders ?: mapOf()
                )
            )

            // The spans end after delivery, so they include the handler's time; an exception of
            // any other type skips them and propagates.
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
        } catch (invalid: InvalidProtocolBufferNanoException) {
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
            // In this case the handler has already been entered once, and onMessageFail follows
            // with ARCH_PARSE_ERROR and zero transport and server codes.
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
     * Channel-level failure: only reportKey ends, as RpcFail, and resultCode and srvResCode pass
     * through with parse code 0; a null exception gives an empty message.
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
