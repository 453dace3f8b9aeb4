/*
 * Passes a forced unbind from the channel to the constructor's IBindCallback as onKickOut, with a
 * null description made empty.
 */
package tv.athena.service.impl

import com.yy.platform.baseservice.IChannelListener
import tv.athena.service.api.IBindCallback

internal class KickByServiceListener(private val callback: IBindCallback): IChannelListener.IForceUnBindNotify{

    override fun onForceOut(uid: Long, resultCode: Int, desc: String?) {
        callback.onKickOut(uid, resultCode, desc?:"")
    }
}
