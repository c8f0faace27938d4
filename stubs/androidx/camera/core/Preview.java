package androidx.camera.core;

/** Stand-in for CameraX's Preview: the stand-in camera draws no preview, so the surface is not used. */
public final class Preview extends UseCase {
    public interface SurfaceProvider {}
    private Preview() {}
    public void setSurfaceProvider(SurfaceProvider provider) {}
    public static final class Builder { public Preview build() { return new Preview(); } }
}
