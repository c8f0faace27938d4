/*
 * Serves frames from the picture file as the camera, not from a device camera as CameraX does.
 */
package androidx.camera.lifecycle;

import android.content.Context;
import android.graphics.ImageFormat;
import android.media.Image;

import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.UseCase;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Stand-in for CameraX's ProcessCameraProvider. The device's camera is the picture file named by
 * the system property camera.image, seen as YUV_420_888 frames; without it there is no camera.
 */
public final class ProcessCameraProvider {
    private static final ProcessCameraProvider INSTANCE = new ProcessCameraProvider();
    private final List<ImageAnalysis> bound = new ArrayList<>();
    private ProcessCameraProvider() {}

    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) { return Futures.immediateFuture(INSTANCE); }

    /**
     * Unlike CameraX, which returns a Camera, this returns nothing. It throws when the property is
     * unset or the file is not a picture.
     */
    public void bindToLifecycle(LifecycleOwner owner, CameraSelector selector, UseCase... useCases) throws IOException {
        String path = System.getProperty("camera.image");
        if (path == null) throw new IllegalStateException("no camera");
        BufferedImage picture = ImageIO.read(new File(path));
        if (picture == null) throw new IOException("not a picture: " + path);
        int width = picture.getWidth(), height = picture.getHeight();
        byte[] luma = new byte[width * height];
        for (int y = 0; y < height; y++) for (int x = 0; x < width; x++) { int rgb = picture.getRGB(x, y); luma[y * width + x] = (byte) ((299 * (rgb >> 16 & 255) + 587 * (rgb >> 8 & 255) + 114 * (rgb & 255)) / 1000); }
        byte[] chroma = new byte[(width + 1) / 2 * ((height + 1) / 2)]; Arrays.fill(chroma, (byte) 128);
        owner.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> { if (event == Lifecycle.Event.ON_DESTROY) unbindAll(); });
        for (UseCase useCase : useCases) if (useCase instanceof ImageAnalysis) { bound.add((ImageAnalysis) useCase); ((ImageAnalysis) useCase).start(() -> new Frame(width, height, luma, chroma)); }
    }

    public void unbindAll() { for (ImageAnalysis analysis : bound) analysis.stop(); bound.clear(); }

    private static final class Frame extends Image {
        private final int width, height;
        private final Plane[] planes;
        private final long timestamp = System.nanoTime();
        Frame(int width, int height, byte[] luma, byte[] chroma) { this.width = width; this.height = height; planes = new Plane[]{plane(luma, width), plane(chroma, (width + 1) / 2), plane(chroma, (width + 1) / 2)}; }
        private static Plane plane(byte[] data, int rowStride) {
            return new Plane() {
                @Override public int getRowStride() { return rowStride; }
                @Override public int getPixelStride() { return 1; }
                @Override public ByteBuffer getBuffer() { return ByteBuffer.wrap(data).asReadOnlyBuffer(); }
            };
        }
        @Override public int getFormat() { return ImageFormat.YUV_420_888; }
        @Override public int getWidth() { return width; }
        @Override public int getHeight() { return height; }
        @Override public long getTimestamp() { return timestamp; }
        @Override public int getTransform() { return 0; }
        @Override public int getScalingMode() { return 0; }
        @Override public Plane[] getPlanes() { return planes; }
        @Override public void close() {}
    }
}
