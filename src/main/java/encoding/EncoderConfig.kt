package encoding

/**
 * How objects are written as JSON: object encoders write an object's fields, value encoders write
 * it as one value, and the fallback takes any other object.
 */
class EncoderConfig(
    val objectEncoders: Map<Class<*>, (Any, JsonEncoderContext) -> Unit>,
    val valueEncoders: Map<Class<*>, (Any, JsonEncoderContext) -> Unit>,
    val fallbackEncoder: (Any, JsonEncoderContext) -> Unit,
    val ignoreNullValues: Boolean
)
