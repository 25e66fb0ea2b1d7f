/*
 * An unchecked exception carrying only a message, thrown by the encoder fallback.
 */
package errors

class EncodingException(message: String) : RuntimeException(message)
