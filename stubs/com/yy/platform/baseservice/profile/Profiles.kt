// Stand-in for the channel SDK: what it is started with.
package com.yy.platform.baseservice.profile

/** The server the channel connects to. */
interface ChannelProfile {
    fun ipAddress(): String
    fun ipPort(): Int
}

/** Where the SDK writes its own log lines. */
interface LogProfile {
    fun writeLog(tag: String, msg: String)
}

interface ServiceProfileFactory {
    fun logProfile(): LogProfile
    fun channelProfile(): ChannelProfile?
}
