/*
 * Holds an open camera's capturer in a public, settable field.
 */
package com.valsaza.webrtc.video;

import org.webrtc.CameraCapturer;

/** What is kept of an open camera. */
public class VideoCapturerInfo {
    public CameraCapturer capturer;
}
