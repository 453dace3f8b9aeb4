/*
 * Relays the result of an unbind RPC to an IUnbindCallback through that callback's onBindSuccess
 * and onBindFail methods. Failures are logged before they are relayed.
 */
package tv.athena.service.impl

import com.yy.platform.baseservice.IRPCChannel.RPCCallback
import com.yy.platform.baseservice.task.UnBindTask.ResponseParam
import tv.athena.klog.api.KLog
import tv.athena.service.api.IUnbindCallback
import tv.athena.service.api.ServiceFailResult

class UnbindCallback(private val callback: IUnbindCallback) : RPCCallback<ResponseParam> {

    override fun onSuccess(requestId: Int, response: ResponseParam?) {
        // Unbind success goes through onBindSuccess and also carries mResMsg. A null response
        // gives "", -1 and "".
        callback.onBindSuccess(response?.mContext
                ?: "", response?.mResCode ?: -1, response?.mResMsg ?: "")
    }

    /**
     * The failure result carries resultCode, srvResCode, 0, the exception message or "", and the
     * request id.
     */
    override fun onFail(requestId: Int, resultCode: Int, srvResCode: Int, ex: Exception?) {
        // The log labels resultCode as sdkcode.
        KLog.e("ServiceImpl", "unbind fail requestId: $requestId, sdkcode: $resultCode, srvResCode:$srvResCode", ex)
        callback.onBindFail(ServiceFailResult(resultCode, srvResCode, 0, ex?.message
                ?: "", requestId), ex)
    }
}
