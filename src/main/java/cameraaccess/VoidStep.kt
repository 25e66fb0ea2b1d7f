/*
 * A step that takes any input and returns Void, whose only value is null.
 */
package cameraaccess

fun interface VoidStep {
    fun run(input: Any?): Void?
}
