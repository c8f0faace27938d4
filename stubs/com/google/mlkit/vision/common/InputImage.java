package com.google.mlkit.vision.common;

import android.media.Image;

/** Stand-in for ML Kit's InputImage: a camera frame handed to the text recognizer. */
public final class InputImage {
    private final Image image;
    private InputImage(Image image) { this.image = image; }
    // The stand-in camera's frames are upright, so the rotation is not needed.
    public static InputImage fromMediaImage(Image image, int rotationDegrees) { return new InputImage(image); }
    public Image getMediaImage() { return image; }
}
