package com.valsaza.webrtc.video.camera;

import android.content.Context;
import android.view.Surface;
import android.view.WindowManager;

import org.webrtc.CapturerObserver;
import org.webrtc.VideoFrame;

/**
 * Forwards captured frames to a delegate observer. While the hold is enabled,
 * each frame's rotation is adjusted by how far the display rotation has moved
 * from the rotation recorded before the hold began (mirrored for the front
 * camera), so the advertised rotation stays fixed relative to that display
 * rotation.
 */
public class LenzoRotationHold implements CapturerObserver {
    /** Display rotation recorded while not holding; -1 means "no reference yet". */
    private static volatile int lastRotation = -1;
    /** Whether the rotation is being held; set through setHold. */
    private static volatile boolean hold = false;

    private final CapturerObserver delegate;
    private final WindowManager windowManager;
    private final boolean front;

    public LenzoRotationHold(CapturerObserver delegate, boolean front, Context context) {
        this.delegate = delegate;
        this.front = front;
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    private int displayRotation() {
        switch (windowManager.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:  return 90;
            case Surface.ROTATION_180: return 180;
            case Surface.ROTATION_270: return 270;
            default:                   return 0;
        }
    }

    /**
     * Affects all instances at once. While hold is on, the recorded rotation stops updating.
     */
    public static void setHold(boolean enabled) {
        hold = enabled;
    }

    @Override
    public void onCapturerStarted(boolean success) {
        delegate.onCapturerStarted(success);
    }

    @Override
    public void onCapturerStopped() {
        delegate.onCapturerStopped();
    }

    @Override
    public void onFrameCaptured(VideoFrame frame) {
        final int display = displayRotation();
        // The reference is read once, so the checks below all see the same value even if another
        // thread changes it.
        final int last = lastRotation;

        // With no hold, or no reference yet, the current rotation becomes the reference and the
        // frame passes through unchanged.
        if (!hold || last < 0) {
            lastRotation = display;
            delegate.onFrameCaptured(frame);
            return;
        }

        // Display rotation unchanged since the reference: pass the frame through.
        if (last == display) {
            delegate.onFrameCaptured(frame);
            return;
        }

        // Display rotated: compensate the frame rotation by the difference.
        int offset = front ? last - display : display - last;
        // The result is normalised to 0..359; rotation 90 with an offset of -270 gives 180.
        int stamped = ((frame.getRotation() + offset) % 360 + 360) % 360;
        delegate.onFrameCaptured(new VideoFrame(frame.getBuffer(), stamped, frame.getTimestampNs()));
    }
}
