// Stand-in for WebRTC's capturer observer (org.webrtc): the real AAR's capture path needs EGL and
// Android-only native libraries, which don't load on the JVM.
package org.webrtc;

public interface CapturerObserver {
    void onCapturerStarted(boolean success);

    void onCapturerStopped();

    void onFrameCaptured(VideoFrame frame);
}
