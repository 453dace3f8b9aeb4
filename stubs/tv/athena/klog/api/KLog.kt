// Stand-in for the KLog logger: info lines to standard output, errors with their trace to standard error.
package tv.athena.klog.api

object KLog {
    fun i(tag: String, msg: String) {
        println("I/$tag: $msg")
    }

    fun e(tag: String, msg: String, error: Throwable?) {
        System.err.println("E/$tag: $msg")
        error?.printStackTrace()
    }
}
