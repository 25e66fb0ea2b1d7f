/*
 * Applies a settings map to a live WebRTC Camera2 capture and reports what the camera supports.
 * Both public methods go through withSession, which uses reflection to pull the capturer's private
 * session objects into a Session. If they are not there yet, it retries on the main looper. The
 * callback then runs with a complete Session and answers the MethodResult. apply builds one
 * CaptureRequest from scratch and installs it as the repeating request. caps reads only
 * CameraCharacteristics, so it changes nothing on the device.
 */
package com.valsaza.webrtc.video.camera;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.MeteringRectangle;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Range;
import android.util.Rational;
import android.view.Surface;
import android.view.WindowManager;

import com.valsaza.webrtc.GetUserMediaImpl;
import com.valsaza.webrtc.video.VideoCapturerInfo;

import flutterchannels.MethodResult;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.webrtc.Camera2Capturer;
import org.webrtc.CameraEnumerationAndroid;

/**
 * Applies camera controls to the live WebRTC Camera2 capture session, read off
 * the existing Camera2Capturer through reflection. Any failure is reported as an
 * error on the result.
 */
public class LenzoCameraControl {
    private final GetUserMediaImpl getUserMediaImpl;
    private final Context context;
    /**
     * Main-looper handler used only to schedule retries, so retried attempts always run on the
     * main thread whatever thread made the first call.
     */
    private final Handler main = new Handler(Looper.getMainLooper());

    public LenzoCameraControl(GetUserMediaImpl getUserMediaImpl, Context context) {
        this.getUserMediaImpl = getUserMediaImpl;
        this.context = context;
    }

    /** A reconstructed, push-able view of the live Camera2 capture session. */
    public static class Session {
        /**
         * These fields are filled only by session(), which returns a Session only when
         * captureSession, device and surface are all non-null.
         */
        CameraCaptureSession captureSession;
        CameraDevice device;
        CameraEnumerationAndroid.CaptureFormat format;
        /**
         * Divisor that turns the capture format's framerate values into whole frames per second,
         * e.g. a max of 30000 with a factor of 1000 gives 30.
         */
        int fpsUnitFactor;
        /**
         * Camera thread handler taken from the capturer; the repeating request and the AF trigger
         * capture are submitted with it.
         */
        Handler handler;
        CameraCharacteristics chars;
        Surface surface; // the capture session's target Surface

        private Session() {}
    }

    /**
     * getDeclaredField sees only fields declared on c itself, so callers must pass the exact
     * declaring class. A missing name throws NoSuchFieldException, which withSession turns into an
     * error result.
     */
    private static Object field(Class<?> c, Object o, String name) throws IllegalAccessException, NoSuchFieldException {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** Resolve the current Session for a cameraId, or null if not (yet) available. */
    private Session session(String cameraId) throws CameraAccessException, IllegalAccessException, NoSuchFieldException {
        VideoCapturerInfo vci = getUserMediaImpl.getCapturerInfo(cameraId);
        if (vci == null || !(vci.capturer instanceof Camera2Capturer)) return null;
        // currentSession is read through the superclass of Camera2Capturer rather than
        // Camera2Capturer itself; null means no session is open yet, and the caller then retries.
        Object session = field(Camera2Capturer.class.getSuperclass(), vci.capturer, "currentSession");
        if (session == null) return null;
        Session s = new Session();
        CameraManager manager = (CameraManager) field(Camera2Capturer.class, vci.capturer, "cameraManager");
        s.captureSession = (CameraCaptureSession) field(session.getClass(), session, "captureSession");
        s.device = (CameraDevice) field(session.getClass(), session, "cameraDevice");
        s.format = (CameraEnumerationAndroid.CaptureFormat) field(session.getClass(), session, "captureFormat");
        // Unboxing cast: if the field held null, this throws NullPointerException, which
        // withSession reports as an error rather than a retry.
        s.fpsUnitFactor = (Integer) field(session.getClass(), session, "fpsUnitFactor");
        s.surface = (Surface) field(session.getClass(), session, "surface");
        s.handler = (Handler) field(session.getClass(), session, "cameraThreadHandler");
        // A partly built session is treated like no session at all, so the caller waits and
        // retries instead of pushing a request without a target.
        if (s.captureSession == null || s.device == null || s.surface == null) return null;
        // Characteristics are looked up by the open device's id, so they match the camera actually
        // streaming even if cameraId names it differently.
        s.chars = manager.getCameraCharacteristics(s.device.getId());
        return s;
    }

    /**
     * Callback given a complete Session; CameraAccessException and any runtime exception it throws
     * end up as an error result.
     */
    public interface WithSession { void run(Session s) throws CameraAccessException; }

    /**
     * With attempts = 12, the session is tried up to 13 times, 250 ms apart, about 3 s in all. The
     * first try runs on the caller's thread and later ones on the main thread. The result is
     * answered once: by the callback, or with an error when the attempts run out or anything
     * throws.
     */
    private void withSession(String cameraId, int attempts, final MethodResult result, WithSession fn) {
        Session s;
        try {
            s = session(cameraId);
            if (s == null) {
                // The Camera2 session may not be open yet; retry every 250 ms
                // until the attempts run out.
                if (attempts > 0) {
                    main.postDelayed(() -> withSession(cameraId, attempts - 1, result, fn), 250);
                    return;
                }
                result.error("lenzoCamera", "Camera2 session not available", null);
                return;
            }
            fn.run(s);
        } catch (Exception e) {
            result.error("lenzoCamera", e.toString(), null);
        }
    }

    /** Apply camera settings; absent keys fall back to their defaults. */
    public void apply(String cameraId, final Map<String, Object> settings, final MethodResult result) {
        withSession(cameraId, 12, result, s -> {
            CameraCharacteristics c = s.chars;
            // A fresh builder from the record template each call means earlier settings never
            // carry over; each key not set below keeps the template default.
            CaptureRequest.Builder b = s.device.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);

            b.addTarget(s.surface); // a repeating request must target the session's Surface too
            // AUTO control mode is needed for the per-routine AE, AF and AWB modes set below to
            // take effect.
            b.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO);

            // Keep the format's fps range.
            b.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE,
                    new Range<>(s.format.framerate.min / s.fpsUnitFactor,
                            s.format.framerate.max / s.fpsUnitFactor));

            // Stabilization is switched on for every request; no setting turns it off.
            b.set(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE,
                    CameraMetadata.CONTROL_VIDEO_STABILIZATION_MODE_ON);

            // Zoom — ZOOM_RATIO on Android 11+, else a crop region.
            double zoom = num(settings, "zoom", 1.0);
            // Zoom is clamped into the ratio range, e.g. 20 with a range of 1–10 becomes 10.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && c.get(CameraCharacteristics.CONTROL_ZOOM_RATIO_RANGE) != null) {
                Range<Float> zr = c.get(CameraCharacteristics.CONTROL_ZOOM_RATIO_RANGE);
                b.set(CaptureRequest.CONTROL_ZOOM_RATIO,
                        (float) Math.max(zr.getLower(), Math.min(zr.getUpper(), zoom)));
            } else {
                Rect active = c.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
                Float maxZ = c.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
                // Clamped between 1 and the max digital zoom, which counts as 1 when unknown.
                // Example: active 4000x3000 at zoom 2 gives a centered crop of 2000x1500 at
                // (1000,750), so Rect(1000,750,3000,2250).
                double zf = Math.max(1, Math.min(maxZ == null ? 1 : maxZ, zoom));
                if (active != null) {
                    int cw = (int) (active.width() / zf), ch = (int) (active.height() / zf);
                    int cl = (active.width() - cw) / 2, ct = (active.height() - ch) / 2;
                    b.set(CaptureRequest.SCALER_CROP_REGION, new Rect(cl, ct, cl + cw, ct + ch));
                }
            }

            String expMode = str(settings, "exposureMode", "auto");
            // Manual exposure needs both the "manual" mode and a numeric iso; "manual" without a
            // numeric iso falls through to the auto-exposure branch.
            boolean manualIso = expMode.equals("manual") && settings.get("iso") instanceof Number;
            // Only a Boolean true turns the torch on; a missing key or any other value gives
            // FLASH_MODE_OFF.
            boolean torch = Boolean.TRUE.equals(settings.get("torch"));

            if (manualIso) {
                // Manual exposure — drop AE entirely (manual sensor control).
                b.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_OFF);
                Range<Integer> isoRange = c.get(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE);
                Range<Long> expRange = c.get(CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE);
                int iso = (int) Math.round(num(settings, "iso", 100));
                if (isoRange != null) iso = Math.max(isoRange.getLower(), Math.min(isoRange.getUpper(), iso));
                // Shutter seconds become nanoseconds, e.g. 1/60 s gives 16,666,666 ns, then it is
                // clamped to the sensor's exposure range.
                long exp = (long) (num(settings, "shutterSeconds", 1.0 / 60.0) * 1e9);
                // The floor of 1 stops a zero fps from dividing by zero on the next line. At 30
                // fps the frame length is 33,333,333 ns.
                long maxFps = Math.max(1, s.format.framerate.max / s.fpsUnitFactor);
                long frame = (long) (1e9 / maxFps);
                if (expRange != null) exp = Math.max(expRange.getLower(), Math.min(expRange.getUpper(), exp));
                b.set(CaptureRequest.SENSOR_SENSITIVITY, iso);
                b.set(CaptureRequest.SENSOR_EXPOSURE_TIME, exp);
                // Frame duration is never shorter than the exposure. A 0.1 s shutter at 30 fps
                // gives 100 ms frames, which slows the stream to 10 fps.
                b.set(CaptureRequest.SENSOR_FRAME_DURATION, Math.max(exp, frame));
            } else {
                b.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
                // "locked" keeps auto exposure on but frozen; any other non-manual mode leaves it
                // running.
                b.set(CaptureRequest.CONTROL_AE_LOCK, expMode.equals("locked"));
                Rational step = c.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP);
                Range<Integer> bias = c.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE);
                if (step != null && bias != null && step.doubleValue() > 0) {
                    // The bias in EV becomes whole compensation steps. With a step of 1/6 and a
                    // bias of 1.0 that is 6, clamped to the device range such as -12..12.
                    int steps = (int) Math.round(num(settings, "exposureBias", 0) / step.doubleValue());
                    b.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION,
                            Math.max(bias.getLower(), Math.min(bias.getUpper(), steps)));
                }
                MeteringRectangle ae = region(s, point(settings, "exposurePoint"));
                Integer maxAe = c.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AE);
                // A metering region is sent only when a point was given and the device accepts at
                // least one AE region.
                if (ae != null && maxAe != null && maxAe > 0) {
                    b.set(CaptureRequest.CONTROL_AE_REGIONS, new MeteringRectangle[]{ae});
                }
            }

            b.set(CaptureRequest.FLASH_MODE, torch
                    ? CameraMetadata.FLASH_MODE_TORCH : CameraMetadata.FLASH_MODE_OFF);

            // Focus.
            String focusMode = str(settings, "focusMode", "auto");
            Float minFocus = c.get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE);
            // True only when the minimum focus distance is positive. When false, no AF mode or AF
            // region is set and the template default stays.
            boolean fixed = minFocus != null && minFocus > 0;
            boolean needAfTrigger = false;

            if (fixed && focusMode.equals("manual")) {
                b.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_OFF);
                double focusDistance = num(settings, "focusDistance", 0.5);
                // The 0..1 value is inverted onto diopters: 0 gives minFocus, the closest focus,
                // and 1 gives 0, which is infinity. Example: minFocus 10 and 0.5 give 5.
                b.set(CaptureRequest.LENS_FOCUS_DISTANCE, (float) ((1 - focusDistance) * minFocus));
            } else if (fixed && focusMode.equals("locked")) {
                b.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO);
                // Locked focus runs one AUTO scan started by the trigger below; the lens then
                // holds until another trigger.
                needAfTrigger = true;
            } else if (fixed) {
                // Continuous video autofocus by default.
                b.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO);
            }
            MeteringRectangle af = region(s, point(settings, "focusPoint"));
            Integer maxAf = c.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF);
            // Manual focus ignores the focus point. In "auto" mode a point overrides continuous
            // video AF with a one-shot scan on that region.
            if (fixed && af != null && maxAf != null && maxAf > 0 && !focusMode.equals("manual")) {
                b.set(CaptureRequest.CONTROL_AF_REGIONS, new MeteringRectangle[]{af});
                if (focusMode.equals("auto")) {
                    b.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO);
                    needAfTrigger = true;
                }
            }

            // White balance.
            String wbMode = str(settings, "whiteBalanceMode", "auto");
            if (wbMode.equals("manual")) {
                // Manual white balance picks the nearest preset mode for the kelvin value (default
                // 5500, which is daylight), not an exact temperature.
                b.set(CaptureRequest.CONTROL_AWB_MODE, awbForKelvin(num(settings, "kelvin", 5500)));
            } else {
                b.set(CaptureRequest.CONTROL_AWB_MODE, CaptureRequest.CONTROL_AWB_MODE_AUTO);
                b.set(CaptureRequest.CONTROL_AWB_LOCK, wbMode.equals("locked"));
            }

            // Replaces whatever repeating request the capturer had, so its own request is gone
            // until something sets another.
            s.captureSession.setRepeatingRequest(b.build(), null, s.handler);
            if (needAfTrigger) {
                // The trigger goes out as a single capture, not in the repeating request, so the
                // scan starts once and is not restarted on every frame.
                b.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_START);
                s.captureSession.capture(b.build(), null, s.handler);
            }
            // Success is reported once the requests are submitted, not when the camera has applied
            // them.
            result.success(null);
        });
    }

    /** Report this device's camera capabilities. */
    public void caps(String cameraId, final MethodResult result) {
        // Fills a map keyed by feature name. Numeric entries such as the ISO and EV limits appear
        // only when the device reports them.
        withSession(cameraId, 12, result, s -> {
            CameraCharacteristics c = s.chars;
            Map<String, Object> m = new HashMap<>();

            Integer facing = c.get(CameraCharacteristics.LENS_FACING);
            // "back" is also reported when LENS_FACING is missing.
            String f = "back";
            if (facing != null) {
                if (facing == CameraMetadata.LENS_FACING_FRONT) f = "front";
                else if (facing == CameraMetadata.LENS_FACING_EXTERNAL) f = "external";
            }
            m.put("facing", f);
            Boolean fl = c.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
            m.put("torch", fl != null && fl);

            double zMin = 1, zMax = 1;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                Range<Float> zr = c.get(CameraCharacteristics.CONTROL_ZOOM_RATIO_RANGE);
                // The lower bound is reported as at least 1 even when the ratio range goes lower.
                if (zr != null) { zMin = Math.max(1, zr.getLower()); zMax = zr.getUpper(); }
            }
            // Used when the ratio API is unavailable or reports no zoom above 1; the old max
            // digital zoom stands in, or 1 when that is also missing.
            if (zMax <= 1) {
                Float maxZ = c.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
                zMax = maxZ == null ? 1 : maxZ;
            }
            m.put("zoomMin", zMin);
            m.put("zoomMax", zMax);

            Integer maxFocus = c.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF);
            Integer maxMeter = c.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AE);
            m.put("focusPoint", maxFocus != null && maxFocus > 0);
            m.put("exposurePoint", maxMeter != null && maxMeter > 0);

            Float minFocus = c.get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE);
            boolean hasManualSensor = false;
            int[] caps = c.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES);
            if (caps != null) for (int cap : caps) {
                if (cap == CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_MANUAL_SENSOR) hasManualSensor = true;
            }
            m.put("focusLock", minFocus != null && minFocus > 0);
            // Manual focus needs the MANUAL_SENSOR capability as well as a focusable lens; focus
            // lock needs only the lens.
            m.put("manualFocus", hasManualSensor && minFocus != null && minFocus > 0);

            Range<Integer> iso = c.get(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE);
            Range<Long> exp = c.get(CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE);
            // ISO limits are sent as doubles, and only with MANUAL_SENSOR, matching when the
            // manual ISO path in apply is meaningful.
            if (hasManualSensor && iso != null) {
                m.put("isoMin", (double) iso.getLower());
                m.put("isoMax", (double) iso.getUpper());
            }
            m.put("shutter", hasManualSensor && exp != null);

            Range<Integer> bias = c.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE);
            Rational step = c.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP);
            // Limits are steps times step size, e.g. -12..12 at 1/6 EV gives -2.0..2.0. They are
            // left out when the range is empty or a single value.
            if (bias != null && step != null && bias.getUpper() > bias.getLower()) {
                m.put("evMin", bias.getLower() * step.doubleValue());
                m.put("evMax", bias.getUpper() * step.doubleValue());
            }
            Boolean aeLock = c.get(CameraCharacteristics.CONTROL_AE_LOCK_AVAILABLE);
            Boolean awbLock = c.get(CameraCharacteristics.CONTROL_AWB_LOCK_AVAILABLE);
            m.put("exposureLock", aeLock != null && aeLock);
            m.put("whiteBalanceLock", awbLock != null && awbLock);
            // Always true, because apply maps any kelvin value onto a preset white balance mode.
            m.put("whiteBalanceKelvin", true);
            result.success(m);
        });
    }

    // MARK: helpers

    /** Maps a unit point ((0,0) top-left, +y down) to a sensor metering region; front camera mirrored. */
    private MeteringRectangle region(Session s, double[] pt) {
        Rect active = s.chars.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        if (active == null || pt == null) return null;
        Integer sensorOrientation = s.chars.get(CameraCharacteristics.SENSOR_ORIENTATION);
        Integer lensFacing = s.chars.get(CameraCharacteristics.LENS_FACING);
        boolean front = lensFacing != null && lensFacing == CameraMetadata.LENS_FACING_FRONT;
        int display = 0;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // If there is no window manager, the display counts as rotation 0.
        if (wm != null) switch (wm.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90: display = 90; break;
            case Surface.ROTATION_180: display = 180; break;
            case Surface.ROTATION_270: display = 270; break;
        }
        // A missing sensor orientation is taken as 90.
        int sensor = sensorOrientation == null ? 90 : sensorOrientation;
        // Total rotation from screen to sensor coordinates. A back camera with sensor 90 at
        // display 0 gives (360 + 90) % 360 = 90. A front camera adds the display rotation instead
        // of subtracting it.
        int d = ((front ? display : 360 - display) + sensor) % 360;

        double ux = pt[0], uy = pt[1];
        switch (d) {
            // Rotates the unit point by 90°: (0.25, 0.1) becomes (0.1, 0.75).
            case 90: {
                double oldX = ux;
                ux = uy;
                uy = 1 - oldX;
                break;
            }
            case 180:
                ux = 1 - ux;
                uy = 1 - uy;
                break;
            case 270: {
                double oldX = ux;
                ux = 1 - uy;
                uy = oldX;
                break;
            }
        }
        // Mirroring comes after the rotation, because the front preview is flipped relative to the
        // sensor.
        if (front) ux = 1 - ux;

        // The region is one eighth of the active array on each axis and is clamped so it stays
        // fully inside. Example: on 4000x3000 with point (0.1, 0.75), the size is 500x375, the
        // center is (400, 2250), and the rectangle starts at (150, 2063).
        int sz = active.width() / 8, szY = active.height() / 8;
        int cx = (int) Math.round(ux * active.width());
        int cy = (int) Math.round(uy * active.height());
        int left = Math.max(0, Math.min(active.width() - sz, cx - sz / 2));
        int top = Math.max(0, Math.min(active.height() - szY, cy - szY / 2));
        // The weight is one below the maximum, and coordinates are relative to the active array's
        // origin.
        return new MeteringRectangle(left, top, sz, szY, MeteringRectangle.METERING_WEIGHT_MAX - 1);
    }

    /**
     * Bands are half-open: below 3200 K gives incandescent, 3200–4499 fluorescent, 4500–5999
     * daylight, 6000–6999 cloudy, and 7000 K or more shade.
     */
    private static int awbForKelvin(double kelvin) {
        if (kelvin < 3200) return CaptureRequest.CONTROL_AWB_MODE_INCANDESCENT;
        if (kelvin < 4500) return CaptureRequest.CONTROL_AWB_MODE_FLUORESCENT;
        if (kelvin < 6000) return CaptureRequest.CONTROL_AWB_MODE_DAYLIGHT;
        if (kelvin < 7000) return CaptureRequest.CONTROL_AWB_MODE_CLOUDY_DAYLIGHT;
        return CaptureRequest.CONTROL_AWB_MODE_SHADE;
    }

    private static double num(Map<String, Object> m, String key, double dflt) {
        Object v = m.get(key);
        // Missing keys and values that are not numbers, such as numeric strings, quietly give the
        // default.
        return v instanceof Number ? ((Number) v).doubleValue() : dflt;
    }

    private static String str(Map<String, Object> m, String key, String dflt) {
        Object v = m.get(key);
        return v instanceof String ? (String) v : dflt;
    }

    private static double[] point(Map<String, Object> m, String key) {
        Object v = m.get(key);
        if (v instanceof List && ((List<?>) v).size() == 2) {
            List<?> l = (List<?>) v;
            // Only a two-element list counts as a point; any other shape returns null, so no
            // region is set. A non-numeric element throws ClassCastException, which withSession
            // reports as an error.
            return new double[]{((Number) l.get(0)).doubleValue(), ((Number) l.get(1)).doubleValue()};
        }
        return null;
    }
}
