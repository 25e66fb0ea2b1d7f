/*
 * A checked exception whose message is always "No camera".
 */
package scanner

class NoCameraException : Exception("No camera")
