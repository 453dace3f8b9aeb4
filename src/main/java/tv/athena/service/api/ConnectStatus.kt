package tv.athena.service.api

/**
 * The channel's connection status. Codes from 0 up to BINDED stand in code order, so that
 * values()[status] gives the status of a code.
 */
enum class ConnectStatus(val status: Int) {
    CONNECTING(0),
    CONNECTED(1),
    BINDED(2),
    UNKNOWN(-1)
}
