/*
 * Receives an RPC reply, has the caller's IUnPack object decode it, and reports success or failure
 * to IByteArrayCallback. Two perf spans are involved: reportKey, which is passed in and only ended
 * here, and an unpack span started in onSuccess. onFail ends only reportKey, since no unpacking
 * happened.
 */
package tv.athena.service.impl

import com.yy.platform.baseservice.IRPCChannel
import com.yy.platform.baseservice.task.RPCTask
import tv.athena.klog.api.KLog
import tv.athena.service.api.ByteArrayResponse
import tv.athena.service.api.IByteArrayCallback
import tv.athena.service.api.IUnPack
import tv.athena.service.api.ServiceFailResult
import tv.athena.util.perf.PerfUtils

class ByteArrayRpcCallback(
        private val serverName: String,
        private val funcName: String,
        private val callback: IByteArrayCallback,
        private val reportKey: String,
        private val message: ByteArray
) : IRPCChannel.RPCCallback<RPCTask.ResponseParam> {

    override fun onSuccess(requestId: Int, response: RPCTask.ResponseParam?) {
        // The unpack span key is the current milliseconds plus server and function names, e.g.
        // "1000_user_get", which keeps it apart from reportKey.
        val unPackReportKey = "${System.currentTimeMillis()}_${serverName}_${funcName}"
        // Set just before success is handed over, so the catch can tell an unpack failure from an
        // exception thrown by the success handler.
        var delivered = false
        try {
            PerfUtils.yypStart(
                ServiceImpl.defaultScode,
                "${serverName}_${funcName}_Ath_UnPack",
                unPackReportKey
            )
            // The callback supplies the object to decode into; unPack fills it and reports the
            // outcome as a boolean.
            val msg: IUnPack = callback.get()
            // A null response or body is unpacked as an empty array rather than failing early.
            val isOk = msg.unPack(response?.mResponseData ?: byteArrayOf())
            if (isOk){
                // The same instance that unpacked the bytes is returned as the response data. A
                // null response yields resCode -1. Both spans are ended before success is delivered.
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
                delivered = true
                callback.onMessageSuccess(
                    ByteArrayResponse(
                        businessCtx = response?.mBusinessContext ?: "",
                        resCode = response?.mResCode ?: -1,
                        message = response?.mResMsg ?: "",
                        serverName = response?.mServerName ?: "",
                        funcName = response?.mFuncName ?: "",
                        data = msg,
                        srvExtraDataMap = response?.mServerHeaders ?: mapOf()
                    )
                )
            }else{
                // A false from unPack is treated as a parse failure without any exception: both
                // spans end as UnPackFail and the caller gets a new Exception.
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
                // Transport and server codes are 0 because the RPC itself succeeded; only the
                // parse code is set.
                callback.onMessageFail(
                    ServiceFailResult(
                        0,
                        0,
                        ServiceFailResult.Code.ARCH_PARSE_ERROR,
                        "Parse message fail.msg: $message",
                        requestId
                    ),
                    Exception("parse result is false.")
                )
            }

        } catch (invalid: Exception) {
            // Any Exception from get or unPack is caught; a throw from onMessageSuccess goes back
            // to its caller, as success was already delivered and both spans ended.
            if (delivered) throw invalid
            // Reached when get or unPack throws; the caught exception is logged and passed to the
            // caller as the cause.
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
     * Called when the RPC itself fails: the unpack span was never started, so only reportKey ends,
     * and the channel's codes pass through with parse code 0.
     */
    override fun onFail(requestId: Int, resultCode: Int, srvResCode: Int, ex: Exception?) {
        KLog.e("ServiceImpl", "requestId: $requestId, resultCode: $resultCode srvResCode: $srvResCode", ex)

        PerfUtils.yypEnd(
            ServiceImpl.defaultScode,
            reportKey,
            "RpcFail"
        )
        // A null exception gives an empty message and is passed on as null.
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
