package tv.athena.service.impl.log

import com.yy.platform.baseservice.profile.LogProfile
import tv.athena.klog.api.KLog

/** The SDK writes its own log lines through this profile; they go to KLog. */
class DefaultLogProfile : LogProfile {

    override fun writeLog(tag: String, msg: String) {
        KLog.i(tag, msg)
    }
}
