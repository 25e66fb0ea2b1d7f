// Stand-in for WebRTC's camera enumeration types (org.webrtc): a capture format whose frame rates
// are in thousandths of a frame per second.
package org.webrtc;

public class CameraEnumerationAndroid {
    /**
     * Formats compare by identity here, while WebRTC's CaptureFormat overrides equals on size and
     * frame rates.
     */
    public static class CaptureFormat {
        public static class FramerateRange {
            public int min;
            public int max;

            public FramerateRange(int min, int max) {
                this.min = min;
                this.max = max;
            }
        }

        public final int width;
        public final int height;
        public final FramerateRange framerate;

        public CaptureFormat(int width, int height, int minFramerate, int maxFramerate) {
            this.width = width;
            this.height = height;
            this.framerate = new FramerateRange(minFramerate, maxFramerate);
        }
    }
}
