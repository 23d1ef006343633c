/*
 * Three quality levels; declaration order fixes their ordinals, LOW lowest.
 */
package app.camera.quality;

public enum QualityLevel {
	LOW,
	MEDIUM,
	HIGH
}
