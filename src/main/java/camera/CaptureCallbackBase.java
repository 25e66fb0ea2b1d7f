package camera;

import android.hardware.camera2.CameraCaptureSession;

/** The base of the app's capture callbacks. */
public abstract class CaptureCallbackBase extends CameraCaptureSession.CaptureCallback {
}
