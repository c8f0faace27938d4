package androidx.camera.view;

import android.content.Context;
import android.widget.FrameLayout;

import androidx.camera.core.Preview;

/** Stand-in for CameraX's PreviewView: the frame where a preview would show; the stand-in camera draws none. */
public final class PreviewView extends FrameLayout {
    public enum ScaleType { FIT_CENTER }
    private final Preview.SurfaceProvider surfaceProvider = new Preview.SurfaceProvider() {};
    public PreviewView(Context context) { super(context); }
    public void setScaleType(ScaleType type) {}
    public Preview.SurfaceProvider getSurfaceProvider() { return surfaceProvider; }
}
