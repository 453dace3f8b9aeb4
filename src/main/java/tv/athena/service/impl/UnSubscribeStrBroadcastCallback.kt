/*
 * Relays the result of a string broadcast unsubscribe RPC, which uses the V2 task's response type,
 * to an ISubscribeGroupTypeCallback. Success passes context and result code, and failure logs the
 * codes and passes a ServiceFailResult.
 */
package tv.athena.service.impl

import com.yy.platform.baseservice.IRPCChannel.RPCCallback
import com.yy.platform.baseservice.task.BroadSubOrUnSubTaskV2.ResponseParam
import tv.athena.klog.api.KLog
import tv.athena.service.api.ISubscribeGroupTypeCallback
import tv.athena.service.api.ServiceFailResult

class UnSubscribeStrBroadcastCallback(private val callback: ISubscribeGroupTypeCallback) : RPCCallback<ResponseParam> {

    override fun onSuccess(requestId: Int, response: ResponseParam?) {
        // A null response is reported as context "" and code -1.
        callback.onSuccess(response?.mContext
                ?: "", response?.mResCode ?: -1)
    }

    override fun onFail(requestId: Int, resultCode: Int, srvResCode: Int, ex: Exception?) {
        KLog.e("ServiceImpl", "unSubscribeStrBroadcast fail requestId: $requestId, resultCode: $resultCode， srvResCode：$srvResCode", ex)
        // The third field is always 0. A null exception yields an empty message.
        callback.onFail(ServiceFailResult(resultCode, srvResCode, 0, ex?.message
                ?: "", requestId), ex)
    }
}
