package androidx.camera.core;

/** Stand-in for CameraX's UseCase: what can be bound to the camera. */
public abstract class UseCase {}
