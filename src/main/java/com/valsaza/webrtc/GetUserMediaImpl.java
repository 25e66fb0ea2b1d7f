/*
 * Opens a camera with the WebRTC Camera2 capturer: it checks whether the lens faces front, wraps
 * the observer in a rotation hold told that, starts capture at the asked size and frame rate, and
 * stores the capturer by camera id.
 */
package com.valsaza.webrtc;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;

import com.valsaza.webrtc.video.VideoCapturerInfo;
import com.valsaza.webrtc.video.camera.LenzoRotationHold;

import java.util.HashMap;
import java.util.Map;

import org.webrtc.Camera2Capturer;
import org.webrtc.CapturerObserver;

/** Opens cameras for WebRTC and keeps what is known of each by its camera id. */
public class GetUserMediaImpl {
    private final Context context;
    private final Map<String, VideoCapturerInfo> capturers = new HashMap<>();

    public GetUserMediaImpl(Context context) {
        this.context = context;
    }

    /** Starts capture on the camera; frames reach the observer through the rotation hold. */
    public void openCamera(String cameraId, int width, int height, int framerate, CapturerObserver observer)
            throws CameraAccessException {
        CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        // A camera that cannot be reached throws CameraAccessException here, before any capturer
        // is made, so nothing is stored.
        Integer facing = manager.getCameraCharacteristics(cameraId).get(CameraCharacteristics.LENS_FACING);
        // LENS_FACING may be absent, and a null facing counts as not front.
        boolean front = facing != null && facing == CameraMetadata.LENS_FACING_FRONT;
        Camera2Capturer capturer = new Camera2Capturer(context, cameraId);
        capturer.initialize(context, new LenzoRotationHold(observer, front, context));
        capturer.startCapture(width, height, framerate);
        VideoCapturerInfo info = new VideoCapturerInfo();
        info.capturer = capturer;
        // Opening the same id again replaces its stored entry.
        capturers.put(cameraId, info);
    }

    public VideoCapturerInfo getCapturerInfo(String cameraId) {
        // Null for an id that was never opened.
        return capturers.get(cameraId);
    }
}
