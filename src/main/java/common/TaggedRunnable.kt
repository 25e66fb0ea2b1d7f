/*
 * When run, clears the session's waitingForTimeout flag; target must be a ScannerSession.
 */
package common

import scanner.ScannerSession

/** Tag 7: the scanner's detection timeout has passed, so the next frame may be scanned. */
class TaggedRunnable(val tag: Int, val target: Any) : Runnable {
    override fun run() {
        (target as ScannerSession).waitingForTimeout = false
    }
}
