// Stand-in for the channel SDK: the callback that takes the answer to a request.
package com.yy.platform.baseservice

interface IRPCChannel {

    interface RPCCallback<T> {
        fun onSuccess(requestId: Int, response: T?)
        fun onFail(requestId: Int, resultCode: Int, srvResCode: Int, ex: Exception?)
    }
}
