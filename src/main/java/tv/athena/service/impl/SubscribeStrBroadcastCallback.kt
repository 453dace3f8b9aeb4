/*
 * Relays the result of a string broadcast subscribe RPC, which uses the V2 task's response type,
 * to an ISubscribeGroupTypeCallback. Success passes context and result code, and failure logs the
 * codes and passes a ServiceFailResult.
 */
package tv.athena.service.impl

import com.yy.platform.baseservice.IRPCChannel.RPCCallback
import com.yy.platform.baseservice.task.BroadSubOrUnSubTaskV2.ResponseParam
import tv.athena.klog.api.KLog
import tv.athena.service.api.ISubscribeGroupTypeCallback
import tv.athena.service.api.ServiceFailResult

class SubscribeStrBroadcastCallback(private val callback: ISubscribeGroupTypeCallback) : RPCCallback<ResponseParam> {

    override fun onSuccess(requestId: Int, response: ResponseParam?) {
        // Null fields or a null response default to context "" and code -1.
        callback.onSuccess(response?.mContext
                ?: "", response?.mResCode ?: -1)
    }

    override fun onFail(requestId: Int, resultCode: Int, srvResCode: Int, ex: Exception?) {
        KLog.e("ServiceImpl", "subscribeStrBroadcast fail requestId: $requestId, resultCode: $resultCode， srvResCode：$srvResCode", ex)
        // The third ServiceFailResult field is fixed at 0. A null exception gives message "".
        callback.onFail(ServiceFailResult(resultCode, srvResCode, 0, ex?.message
                ?: "", requestId), ex)
    }
}
