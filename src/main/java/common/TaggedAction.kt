/*
 * A function object with an integer tag; calling it ignores its argument.
 */
package common

/** Takes the outcome of Dart's reply; the callbacks it stands for need nothing back. */
class TaggedAction(val tag: Int) : (Any?) -> Unit {
    override fun invoke(outcome: Any?) {
    }
}
