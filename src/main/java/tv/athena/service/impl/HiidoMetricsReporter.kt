/*
 * Passes the base service's metric callbacks on to HiidoUtils. ServiceImpl.mCustomSCode is read
 * again on every call, so a change to it applies from the next metric onward.
 */
package tv.athena.service.impl

import com.yy.platform.baseservice.IChannelListener.IServiceHiidoMetricsStatisApi
import tv.athena.util.hiido.HiidoUtils

/**
 * Sends each metric to HiidoUtils under the given scode. When ServiceImpl.mCustomSCode is
 * positive, each count and return code is reported a second time under it; statistic content
 * has no scode and is reported once.
 */
class HiidoMetricsReporter : IServiceHiidoMetricsStatisApi {

    override fun reportCount(scode: Int, uri: String, countName: String, count: Long) {
        HiidoUtils.reportMatrixCount(scode, uri, countName, count)
        // A zero or negative mCustomSCode skips the second report. With 0, only the caller's scode
        // is reported.
        if (ServiceImpl.mCustomSCode > 0) {
            HiidoUtils.reportMatrixCount(ServiceImpl.mCustomSCode, uri, countName, count)
        }
    }

    /**
     * Works like the overload above, but passes times through unchanged on both reports.
     */
    override fun reportCount(scode: Int, uri: String, countName: String, count: Long, times: Int) {
        HiidoUtils.reportMatrixCount(scode, uri, countName, count, times)
        if (ServiceImpl.mCustomSCode > 0) {
            HiidoUtils.reportMatrixCount(ServiceImpl.mCustomSCode, uri, countName, count, times)
        }
    }

    /**
     * The duration and code are reported as given. The same duplication rule on mCustomSCode
     * applies.
     */
    override fun reportReturnCode(scode: Int, uri: String, timeConsumption: Long, code: String) {
        HiidoUtils.reportReturnCode(scode, uri, timeConsumption, code)
        if (ServiceImpl.mCustomSCode > 0) {
            HiidoUtils.reportReturnCode(ServiceImpl.mCustomSCode, uri, timeConsumption, code)
        }
    }

    /**
     * Null inputs become defaults rather than being skipped: a null act becomes "" and null maps
     * become empty maps.
     */
    override fun reportStatisticContentTemporary(act: String?, intFields: Map<String, Int>?, longFields: Map<String, Long>?, stringFields: Map<String, String>?) {
        // Int fields are copied into a map whose values are typed Any. A null intFields leaves
        // this map empty, for example {} for null.
        val intFieldsJson = mutableMapOf<String, Any>()
        intFields?.let {
            intFields.forEach {
                intFieldsJson[it.key] = it.value
            }
        }
        HiidoUtils.reportStatisticContent(act ?: "", intFieldsJson, longFields
                ?: emptyMap(), stringFields
                ?: emptyMap())
    }
}
