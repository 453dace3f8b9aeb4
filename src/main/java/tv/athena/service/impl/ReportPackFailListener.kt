/*
 * Counts each channel packet error as a Hiido return code under mCustomSCode, keyed by uri, with
 * the code as text; pkt is ignored.
 */
package tv.athena.service.impl

import com.yy.platform.baseservice.IChannelListener
import tv.athena.util.hiido.HiidoUtils

/**
 * @Description: Service的pkt错误上报监听实现
 */
internal object ReportPackFailListener : IChannelListener.IReportPktApi {

    override fun reportPktError(code: Int, pkt: String?, uri: String) {
        HiidoUtils.reportReturnCode(
            ServiceImpl.mCustomSCode,
            uri,
            1L,
            code.toString()
        )
    }
}
