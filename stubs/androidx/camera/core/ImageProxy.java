package androidx.camera.core;

import android.media.Image;

/** Stand-in for CameraX's ImageProxy: one camera frame; closing it lets the camera hand on the next. */
public final class ImageProxy implements AutoCloseable {
    public interface ImageInfo { int getRotationDegrees(); }
    private final Image image;
    private final Runnable onClose;
    ImageProxy(Image image, Runnable onClose) { this.image = image; this.onClose = onClose; }
    @ExperimentalGetImage public Image getImage() { return image; }
    // The stand-in camera is never turned.
    public ImageInfo getImageInfo() { return () -> 0; }
    public int getWidth() { return image.getWidth(); }
    public int getHeight() { return image.getHeight(); }
    @Override public void close() { image.close(); onClose.run(); }
}
