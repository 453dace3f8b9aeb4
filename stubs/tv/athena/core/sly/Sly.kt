// Stand-in for the Sly event bus: hands each message at once to every subscriber, in process.
package tv.athena.core.sly

import java.util.concurrent.CopyOnWriteArrayList

object Sly {
    private val subscribers = CopyOnWriteArrayList<(Any) -> Unit>()

    fun subscribe(subscriber: (Any) -> Unit) {
        subscribers += subscriber
    }

    fun unSubscribe(subscriber: (Any) -> Unit) {
        subscribers -= subscriber
    }

    fun postMessage(message: Any) {
        subscribers.forEach { it(message) }
    }
}
