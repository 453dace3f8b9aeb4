package tv.athena.service.api

import com.google.protobuf.nano.MessageNano

/** Decodes response bytes into itself; false when they can't be decoded. */
interface IUnPack {
    fun unPack(data: ByteArray): Boolean
}

interface IMessageCallback {
    /** The message instance that the response bytes are decoded into. */
    fun get(): MessageNano
    fun onMessageSuccess(response: MessageResponse)
    fun onMessageFail(failResult: ServiceFailResult, ex: Exception?)
}

interface IByteArrayCallback {
    /** The instance that unpacks the response bytes. */
    fun get(): IUnPack
    fun onMessageSuccess(response: ByteArrayResponse)
    fun onMessageFail(failResult: ServiceFailResult, ex: Exception?)
}

interface IDataCallback {
    fun onMessageSuccess(response: DataResponse)
    fun onMessageFail(failResult: ServiceFailResult, ex: Exception?)
}

interface IBindCallback {
    fun onKickOut(uid: Long, code: Int, desc: String)
}

interface IUnbindCallback {
    fun onBindSuccess(context: String, resCode: Int, msg: String)
    fun onBindFail(failResult: ServiceFailResult, ex: Exception?)
}

interface ISubscribeGroupTypeCallback {
    fun onSuccess(context: String, resCode: Int)
    fun onFail(failResult: ServiceFailResult, ex: Exception?)
}
