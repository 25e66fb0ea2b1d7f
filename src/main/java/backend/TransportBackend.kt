/*
 * Configures JSON encoding for uploads: a BatchedLogRequest becomes an object with a logRequest
 * field, null fields are dropped, and any other object type makes the fallback throw.
 */
package backend

import encoding.EncoderConfig
import errors.EncodingException
import model.BatchedLogRequest

/** Uploads batched log requests to the log server. */
class TransportBackend(val readTimeout: Int) {
    val encoder = Encoder(
        EncoderConfig(
            mapOf(BatchedLogRequest::class.java to { request, context ->
                context.add("logRequest", (request as BatchedLogRequest).logRequest)
            }),
            emptyMap(),
            { value, _ -> throw EncodingException("Couldn't find encoder for type " + value.javaClass.canonicalName) },
            true
        )
    )

    class Encoder(val config: EncoderConfig)
}
