// Stand-in for PerfUtils: times a span from its start to its end and reports it through HiidoUtils.
package tv.athena.util.perf

import java.util.concurrent.ConcurrentHashMap
import tv.athena.util.hiido.HiidoUtils

object PerfUtils {
    /** The open spans: key to uri and start time in milliseconds. */
    private val spans = ConcurrentHashMap<String, Pair<String, Long>>()

    fun yypStart(scode: Int, uri: String, key: String) {
        spans[key] = uri to System.currentTimeMillis()
    }

    /** Reports the span's elapsed milliseconds with code and forgets it; an unknown key reports nothing. */
    fun yypEnd(scode: Int, key: String, code: String) {
        val (uri, start) = spans.remove(key) ?: return
        HiidoUtils.reportReturnCode(scode, uri, System.currentTimeMillis() - start, code)
    }
}
