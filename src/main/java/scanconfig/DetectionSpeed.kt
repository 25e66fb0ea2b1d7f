package scanconfig

/** NORMAL scans one frame per detection timeout; UNRESTRICTED scans every frame. */
enum class DetectionSpeed { NORMAL, UNRESTRICTED }
