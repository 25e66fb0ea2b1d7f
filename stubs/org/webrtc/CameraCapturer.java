// Stand-in for WebRTC's camera capturer (org.webrtc): starts a camera session on the camera
// thread and keeps it as currentSession.
package org.webrtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public abstract class CameraCapturer {
    protected final String cameraName;
    protected Context context;
    protected CapturerObserver capturerObserver;
    protected Handler cameraThreadHandler;
    private Object currentSession;

    protected CameraCapturer(String cameraName) {
        this.cameraName = cameraName;
    }

    /** The camera thread is the caller's looper thread. */
    public void initialize(Context context, CapturerObserver capturerObserver) {
        this.context = context;
        this.capturerObserver = capturerObserver;
        this.cameraThreadHandler = new Handler(Looper.myLooper());
    }

    public void startCapture(int width, int height, int framerate) {
        // Every call posts a new session here, unlike WebRTC's capturer, which throws before
        // initialize and ignores startCapture while a session is opening or open.
        cameraThreadHandler.post(() -> createSession(width, height, framerate));
    }

    protected abstract void createSession(int width, int height, int framerate);

    /** Called on the camera thread once the session is configured, or with null when it failed. */
    protected void onSessionStarted(Object session) {
        currentSession = session;
        capturerObserver.onCapturerStarted(session != null);
    }
}
