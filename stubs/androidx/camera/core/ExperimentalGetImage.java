package androidx.camera.core;

/** Stand-in for CameraX's marker on ImageProxy.getImage(); it only has to compile. */
public @interface ExperimentalGetImage {}
