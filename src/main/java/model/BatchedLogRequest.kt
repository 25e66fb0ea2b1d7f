package model

/** The log requests uploaded together, each written by the backend's encoders. */
class BatchedLogRequest(val logRequest: List<Any?>)
