/*
 * Relays the result of a broadcast unsubscribe RPC to an ISubscribeGroupTypeCallback. Success
 * passes the response's context and result code. Failure logs the codes, then passes a
 * ServiceFailResult with the exception.
 */
package tv.athena.service.impl

import com.yy.platform.baseservice.IRPCChannel.RPCCallback
import com.yy.platform.baseservice.task.BroadSubOrUnSubTask.ResponseParam
import tv.athena.klog.api.KLog
import tv.athena.service.api.ISubscribeGroupTypeCallback
import tv.athena.service.api.ServiceFailResult

class UnsubscribeBroadcastCallback(private val callback: ISubscribeGroupTypeCallback) : RPCCallback<ResponseParam> {

    override fun onSuccess(requestId: Int, response: ResponseParam?) {
        // A null response is reported as context "" with code -1.
        callback.onSuccess(response?.mContext
                ?: "", response?.mResCode ?: -1)
    }

    override fun onFail(requestId: Int, resultCode: Int, srvResCode: Int, ex: Exception?) {
        KLog.e("ServiceImpl", "unsubscribeBroadcast fail requestId: $requestId, resultCode: $resultCode， srvResCode：$srvResCode", ex)
        // The third field is always 0. A null exception gives an empty message.
        callback.onFail(ServiceFailResult(resultCode, srvResCode, 0, ex?.message
                ?: "", requestId), ex)
    }
}
