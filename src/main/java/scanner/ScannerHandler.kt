package scanner

/** The scanner's zoom suggestions go to the session it holds. */
class ScannerHandler(var scanner: ScannerSession?)
