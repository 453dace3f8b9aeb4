// Stand-in for the channel SDK: the answers to its requests, with the fields the service layer reads.
package com.yy.platform.baseservice.task

class RPCTask {
    class ResponseParam(
        val mBusinessContext: String? = null,
        val mResCode: Int = 0,
        val mResMsg: String? = null,
        val mServerName: String? = null,
        val mFuncName: String? = null,
        val mResponseData: ByteArray? = null,
        val mProtoType: String? = null,
        val mTraceId: String? = null,
        val mServerHeaders: Map<String, String>? = null
    )
}

class BroadSubOrUnSubTask {
    class ResponseParam(val mContext: String? = null, val mResCode: Int = 0)
}

class BroadSubOrUnSubTaskV2 {
    class ResponseParam(val mContext: String? = null, val mResCode: Int = 0)
}

class UnBindTask {
    class ResponseParam(val mContext: String? = null, val mResCode: Int = 0, val mResMsg: String? = null)
}
