// Stand-in for HiidoUtils, the analytics reporter: nothing is sent; each report is kept as one line of text.
package tv.athena.util.hiido

import java.util.Collections

object HiidoUtils {
    /** The reports, oldest first, as they would be sent. */
    val reports: MutableList<String> = Collections.synchronizedList(mutableListOf())

    fun reportMatrixCount(scode: Int, uri: String, countName: String, count: Long, times: Int = 1) {
        reports += "count $scode $uri $countName $count $times"
    }

    fun reportReturnCode(scode: Int, uri: String, timeConsumption: Long, code: String) {
        reports += "returnCode $scode $uri $timeConsumption $code"
    }

    fun reportStatisticContent(
        act: String, intFields: Map<String, Any>, longFields: Map<String, Long>, stringFields: Map<String, String>
    ) {
        reports += "content $act $intFields $longFields $stringFields"
    }
}
