package tv.athena.service.impl

import tv.athena.service.api.ConnectStatus

object ServiceImpl {

    /** The scode that this layer's own metrics are reported under. */
    const val defaultScode = 50000

    /** When above 0, the SDK's metrics are reported a second time under it. */
    var mCustomSCode = 0

    var mConnectStatus = ConnectStatus.UNKNOWN
}
