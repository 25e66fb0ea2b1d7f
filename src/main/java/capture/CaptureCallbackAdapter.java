/*
 * Turns each capture event into a runnable holding this adapter, the event's arguments and a tag
 * for the event (6 completed, 7 failed, 4 aborted) and posts it to the executor; other capture
 * events keep the base's empty behaviour.
 */
package capture;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;

import camera.CaptureCallbackBase;

import com.valsaza.webrtc.utils.ActionRunnable;
import com.valsaza.webrtc.utils.CallbackDispatchRunnable;

import java.util.concurrent.Executor;

/** Hands a capture session's completed, failed and aborted captures to a callback on an executor. */
public final class CaptureCallbackAdapter extends CaptureCallbackBase {
    private final Executor executor;
    public final CameraCaptureSession.CaptureCallback callback;

    public CaptureCallbackAdapter(Executor executor, CameraCaptureSession.CaptureCallback callback) {
        this.executor = executor;
        this.callback = callback;
    }

    @Override
    public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
        // The callback runs later on the executor, so it may see the result after this method has
        // returned and in whatever order the executor runs tasks.
        executor.execute(new CallbackDispatchRunnable(this, session, request, result, 6));
    }

    @Override
    public void onCaptureFailed(CameraCaptureSession session, CaptureRequest request, CaptureFailure failure) {
        executor.execute(new CallbackDispatchRunnable(this, session, request, failure, 7));
    }

    @Override
    public void onCaptureSequenceAborted(CameraCaptureSession session, int sequenceId) {
        executor.execute(new ActionRunnable(this, 4, session));
    }
}
