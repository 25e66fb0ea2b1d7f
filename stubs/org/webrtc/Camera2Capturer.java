// Stand-in for WebRTC's Camera2 capturer (org.webrtc): opens the camera through CameraManager and
// configures a repeating capture session on a Surface of its own.
package org.webrtc;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.os.Handler;
import android.view.Surface;

import java.util.Collections;

public class Camera2Capturer extends CameraCapturer {
    private final CameraManager cameraManager;

    public Camera2Capturer(Context context, String cameraName) {
        super(cameraName);
        this.cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
    }

    @Override
    protected void createSession(int width, int height, int framerate) {
        new Camera2Session(width, height, framerate);
    }

    /** One open camera with its capture session, in the fields the app reads. */
    final class Camera2Session {
        private final Handler cameraThreadHandler = Camera2Capturer.this.cameraThreadHandler;
        private final CameraEnumerationAndroid.CaptureFormat captureFormat;
        // Frame rates are kept in thousandths; this unit divides them back to frames per second.
        private final int fpsUnitFactor = 1000;
        /**
         * This session has its own texture, while WebRTC draws into the given
         * SurfaceTextureHelper's texture.
         */
        private final SurfaceTexture surfaceTexture = new SurfaceTexture(0);
        private Surface surface;
        private CameraDevice cameraDevice;
        private CameraCaptureSession captureSession;

        Camera2Session(int width, int height, int framerate) {
            // Size and rate are used as given, with the unit fixed at 1000, while WebRTC picks the
            // closest supported format and reads the unit, 1 or 1000, from the camera.
            captureFormat = new CameraEnumerationAndroid.CaptureFormat(width, height, framerate * fpsUnitFactor, framerate * fpsUnitFactor);
            try {
                cameraManager.openCamera(cameraName, new CameraDevice.StateCallback() {
                    @Override public void onOpened(CameraDevice camera) { configure(camera); }

                    @Override public void onDisconnected(CameraDevice camera) { camera.close(); }

                    @Override public void onError(CameraDevice camera, int error) { fail(camera); }
                }, cameraThreadHandler);
            } catch (CameraAccessException | SecurityException e) {
                onSessionStarted(null);
            }
        }

        private void configure(CameraDevice camera) {
            cameraDevice = camera;
            surfaceTexture.setDefaultBufferSize(captureFormat.width, captureFormat.height);
            surface = new Surface(surfaceTexture);
            try {
                camera.createCaptureSession(Collections.singletonList(surface), new CameraCaptureSession.StateCallback() {
                    @Override public void onConfigured(CameraCaptureSession session) { start(session); }

                    @Override public void onConfigureFailed(CameraCaptureSession session) { fail(camera); }
                }, cameraThreadHandler);
            } catch (CameraAccessException e) {
                fail(camera);
            }
        }

        private void start(CameraCaptureSession session) {
            try {
                CaptureRequest.Builder builder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
                builder.addTarget(surface);
                // Only the output target is set, while WebRTC's request also sets the fps range,
                // focus mode and stabilisation.
                session.setRepeatingRequest(builder.build(), null, cameraThreadHandler);
                captureSession = session;
                onSessionStarted(this);
            } catch (CameraAccessException e) {
                fail(cameraDevice);
            }
        }

        private void fail(CameraDevice camera) {
            camera.close();
            onSessionStarted(null);
        }
    }
}
