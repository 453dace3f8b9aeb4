/*
 * Gives each test a service that has just been started, with a status of UNKNOWN, a custom scode
 * of 0 and no earlier reports. Sly events and callback calls land in two lists in the order they
 * arrive, and stop() unsubscribes so later tests are not fed. The shared callbacks record a
 * success as its response or a string. They record a failure as the ServiceFailResult paired with
 * the exception's message. Helpers turn report lines into spans and capture what init writes to
 * stdout.
 */
package tv.athena.service.impl

import Greeting
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.BeforeEach
import tv.athena.core.sly.Sly
import tv.athena.service.api.ByteArrayResponse
import tv.athena.service.api.ConnectStatus
import tv.athena.service.api.DataResponse
import tv.athena.service.api.IByteArrayCallback
import tv.athena.service.api.IDataCallback
import tv.athena.service.api.IMessageCallback
import tv.athena.service.api.ISubscribeGroupTypeCallback
import tv.athena.service.api.IUnPack
import tv.athena.service.api.MessageResponse
import tv.athena.service.api.ServiceFailResult
import tv.athena.util.hiido.HiidoUtils

/**
 * Starts the service as the app does, and keeps what reaches the app: the events posted through
 * Sly and the calls on its callbacks (a failure as the result with the exception's message).
 */
abstract class ServiceTest {
    protected val events = mutableListOf<Any>()
    protected val calls = mutableListOf<Any>()
    /**
     * The subscriber is kept in a field so that stop() unsubscribes the same function instance
     * that start() subscribed.
     */
    private val subscriber: (Any) -> Unit = { events += it }

    @BeforeEach
    fun start() {
        // ServiceImpl is a singleton, so its status would otherwise carry over from an earlier
        // test and hide the first change.
        ServiceImpl.mConnectStatus = ConnectStatus.UNKNOWN
        // Init runs again so that Channel holds fresh listeners and mCustomSCode is back at 0
        // after a test set it to 9.
        ServiceImpl.init("127.0.0.1", 8080, 0)
        // Reports are cleared after init so that each test sees only its own lines.
        HiidoUtils.reports.clear()
        Sly.subscribe(subscriber)
    }

    @AfterEach
    fun stop() = Sly.unSubscribe(subscriber)

    /** The timing spans reported so far, each as "uri code". */
    protected fun spans() = HiidoUtils.reports.filter { it.startsWith("returnCode") }
        .map { it.split(" ").let { (_, _, uri, _, code) -> "$uri $code" } }

    /** What the SDK logs through the log profile while the service starts on serverIp:8080. */
    protected fun logOfInit(serverIp: String): String {
        val out = ByteArrayOutputStream()
        val stdout = System.out
        // KLog's output is taken from System.out. The finally block restores stdout even if init
        // throws.
        System.setOut(PrintStream(out))
        try {
            ServiceImpl.init(serverIp, 8080, 0)
        } finally {
            System.setOut(stdout)
        }
        // trim drops the line break that follows the printed line.
        return out.toString().trim()
    }

    protected val messageCallback = object : IMessageCallback {
        // Each call returns a new Greeting, so a response never shares a message with an earlier
        // one.
        override fun get() = Greeting()
        override fun onMessageSuccess(response: MessageResponse) { calls += response }
        override fun onMessageFail(failResult: ServiceFailResult, ex: Exception?) { calls += failResult to ex?.message }
    }

    /**
     * A new callback is made per IUnPack, so each request decodes with the instance the test
     * chose.
     */
    protected fun byteArrayCallback(unPack: IUnPack) = object : IByteArrayCallback {
        override fun get() = unPack
        override fun onMessageSuccess(response: ByteArrayResponse) { calls += response }
        override fun onMessageFail(failResult: ServiceFailResult, ex: Exception?) { calls += failResult to ex?.message }
    }

    protected val dataCallback = object : IDataCallback {
        override fun onMessageSuccess(response: DataResponse) { calls += response }
        override fun onMessageFail(failResult: ServiceFailResult, ex: Exception?) { calls += failResult to ex?.message }
    }

    protected val groupCallback = object : ISubscribeGroupTypeCallback {
        override fun onSuccess(context: String, resCode: Int) { calls += "onSuccess $context $resCode" }
        override fun onFail(failResult: ServiceFailResult, ex: Exception?) { calls += failResult to ex?.message }
    }
}
