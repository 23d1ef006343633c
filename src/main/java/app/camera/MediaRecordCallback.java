package app.camera;

/**
 * What an embedding caller records with, handed to the camera device with its listener.
 */
public interface MediaRecordCallback {
}
