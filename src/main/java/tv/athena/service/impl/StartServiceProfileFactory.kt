/*
 * Gives the base service a default log profile and, when a server IP is set, a channel profile
 * that returns serverIp and serverPort.
 */
package tv.athena.service.impl

import com.yy.platform.baseservice.profile.ChannelProfile
import com.yy.platform.baseservice.profile.ServiceProfileFactory
import tv.athena.service.impl.log.DefaultLogProfile

class StartServiceProfileFactory(private val serverIp: String, private val serverPort: Int) : ServiceProfileFactory {

    override fun logProfile() = DefaultLogProfile()
    override fun channelProfile(): ChannelProfile? {
        // Only the IP is checked. An empty IP with port 8080 still returns null, and the port is
        // never validated.
        if (serverIp.isNotEmpty()) {
            return object : ChannelProfile {
                override fun ipAddress(): String {
                    return serverIp
                }

                override fun ipPort() = serverPort

            }
        } else {
            return null
        }
    }
}
