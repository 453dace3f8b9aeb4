/*
 * Relays the result of a broadcast subscribe RPC to an ISubscribeGroupTypeCallback. On success it
 * passes the response's context and result code. On failure it logs the codes, then passes a
 * ServiceFailResult with the exception.
 */
package tv.athena.service.impl

import com.yy.platform.baseservice.IRPCChannel.RPCCallback
import com.yy.platform.baseservice.task.BroadSubOrUnSubTask.ResponseParam
import tv.athena.klog.api.KLog
import tv.athena.service.api.ISubscribeGroupTypeCallback
import tv.athena.service.api.ServiceFailResult

class SubscribeBroadcastCallback(private val callback: ISubscribeGroupTypeCallback) : RPCCallback<ResponseParam> {

    override fun onSuccess(requestId: Int, response: ResponseParam?) {
        // A null response is reported as context "" with code -1.
        callback.onSuccess(response?.mContext ?: "", response?.mResCode ?: -1)
    }

    override fun onFail(requestId: Int, resultCode: Int, srvResCode: Int, ex: Exception?) {
        KLog.e("ServiceImpl", "subscribeBroadcast fail requestId: $requestId, resultCode: $resultCode， srvResCode：$srvResCode", ex)
        // The third field is always 0. A null exception gives an empty message.
        callback.onFail(ServiceFailResult(resultCode, srvResCode, 0, ex?.message
                ?: "", requestId), ex)
    }
}
