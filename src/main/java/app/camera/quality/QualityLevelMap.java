/*
 * Abstract class that declares no members and cannot be instantiated directly.
 */
package app.camera.quality;

public abstract class QualityLevelMap {

}
