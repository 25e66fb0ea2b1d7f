// Stand-in for the camera device's control: keeps the zoom ratio it was last given.
package cameracore

class CameraControlImpl {
    var zoomRatio = 1f
        private set

    fun setZoomRatio(ratio: Float) {
        zoomRatio = ratio
    }
}
