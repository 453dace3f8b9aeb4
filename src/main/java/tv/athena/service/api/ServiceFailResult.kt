package tv.athena.service.api

/**
 * Why a request failed: the SDK's result code, the server's result code, this layer's own code,
 * a description and the id of the request.
 */
data class ServiceFailResult(
        val sdkResCode: Int,
        val srvResCode: Int,
        val code: Int,
        val description: String,
        val requestId: Int
) {
    object Code {
        /** The response arrived but its bytes could not be decoded. */
        const val ARCH_PARSE_ERROR = 1
    }
}
