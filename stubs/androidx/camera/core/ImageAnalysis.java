package androidx.camera.core;

import android.media.Image;

import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;
import java.util.function.Supplier;

/**
 * Stand-in for CameraX's ImageAnalysis. It keeps only the latest frame: the analyzer gets a new
 * one, about 30 a second, only after it has closed the one before.
 */
public final class ImageAnalysis extends UseCase {
    public static final int STRATEGY_KEEP_ONLY_LATEST = 0;
    public interface Analyzer { void analyze(ImageProxy image); }
    private Executor executor;
    private Analyzer analyzer;
    private volatile boolean running;
    private ImageAnalysis() {}

    public void setAnalyzer(Executor executor, Analyzer analyzer) { this.executor = executor; this.analyzer = analyzer; }

    // The stand-in's own link to ProcessCameraProvider: frames come from camera while bound.
    public void start(Supplier<Image> camera) { running = true; next(camera); }
    public void stop() { running = false; }

    private void next(Supplier<Image> camera) {
        if (!running || analyzer == null) return;
        try {
            executor.execute(() -> {
                try { Thread.sleep(33); } catch (InterruptedException e) { return; }
                if (running) analyzer.analyze(new ImageProxy(camera.get(), () -> next(camera)));
            });
        } catch (RejectedExecutionException e) { running = false; }
    }

    public static final class Builder {
        // Only STRATEGY_KEEP_ONLY_LATEST exists here.
        public Builder setBackpressureStrategy(int strategy) { return this; }
        public ImageAnalysis build() { return new ImageAnalysis(); }
    }
}
