package cameracore

import java.net.URL

/** The outcome of an upload: the HTTP status, a redirect's target, and how long to wait. */
data class BackendResult(val code: Int, val redirectUrl: URL?, val nextRequestMillis: Long)
