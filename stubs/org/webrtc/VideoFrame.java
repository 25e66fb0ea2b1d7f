// Stand-in for WebRTC's video frame (org.webrtc): a buffer with its rotation and timestamp.
package org.webrtc;

public class VideoFrame {
    /**
     * Empty here, unlike WebRTC's Buffer, which declares size, conversion and reference counting.
     */
    public interface Buffer {}

    private final Buffer buffer;
    private final int rotation;
    private final long timestampNs;

    public VideoFrame(Buffer buffer, int rotation, long timestampNs) {
        this.buffer = buffer;
        this.rotation = rotation;
        this.timestampNs = timestampNs;
    }

    public Buffer getBuffer() { return buffer; }

    public int getRotation() { return rotation; }

    public long getTimestampNs() { return timestampNs; }
}
