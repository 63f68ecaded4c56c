package report

import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import java.util.LinkedList

/**
 * Orders the completion of actions by the order in which their keys were queued.
 *
 * @param Key type of the keys that identify the actions.
 */
internal class ActionMarshaller<Key : Comparable<Key>> {

    /**
     * Queues [key], runs [action] and then waits until [key] is at the head of the queue
     * before removing it and returning the result.
     *
     * @param key queued before the action runs.
     * @param action run once; its result is returned.
     */
    suspend fun <Result> withMarshaled(key: Key, action: suspend () -> Result): Result {
        // The key is queued before the action starts, so call order, not finish order, decides who
        // returns first.
        queue.append(key)
        return try {
            action()
        } finally {
            // Also when the action throws, so a failed key never blocks the keys queued after it.
            // Polls every 100 ms until this key is the head; comparison uses equals, not identity.
            withContext(NonCancellable) {
                while (queue.readFirst() != key) {
                    delay(100L)
                }
                // The head equals this key here, so removing the first element drops it.
                queue.removeFirst()
            }
        }
    }

    private val queue = LightCoroutineFriendlyQueue<Key>()

    private class LightCoroutineFriendlyQueue<E> {
        // A one-permit semaphore guards the non-thread-safe list and suspends waiters instead of
        // blocking threads.
        private val queueLock = Semaphore(1)
        private val linkedList = LinkedList<E>()

        /** Append specified element to the end of this list. */
        suspend fun append(element: E) {
            queueLock.withPermit {
                linkedList.addLast(element)
            }
        }

        /**
         * Retrieves, but does not remove, the head (first element) of this list, or returns null if this list is empty.
         */
        suspend fun readFirst(): E? {
            queueLock.withPermit {
                return linkedList.peek()
            }
        }

        /** Retrieves and removes the first element of this list, or returns null if this list is empty. */
        suspend fun removeFirst(): E? {
            queueLock.withPermit {
                return linkedList.poll()
            }
        }
    }
}
