package requests

import java.net.URL
import model.BatchedLogRequest

/** An upload: where it goes, the API key if any, and what it carries. */
class BackendRequest(val url: URL, val apiKey: String?, val payload: BatchedLogRequest)
