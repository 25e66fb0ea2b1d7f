/*
 * Passes a result to its target, which must be a TaggedAction.
 */
package scanner

import common.TaggedAction

/** Tag 2: hands the outcome of a Dart reply to its action. */
class ResultDispatcher(val tag: Int, val target: Any) {
    fun handle(result: Any?) {
        (target as TaggedAction).invoke(result)
    }
}
