/*
 * A single-method function from any input to any output.
 */
package functional

fun interface Converter {
    fun convert(input: Any?): Any?
}
