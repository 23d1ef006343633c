/*
 * Holds four public face points (both eyes, mouth and chin), each as a pair of doubles.
 */
package liveness;

import android.util.Pair;

public class FacePositions
{
  public Pair<Double, Double> leftEye;
  public Pair<Double, Double> rightEye;
  public Pair<Double, Double> mouth;
  public Pair<Double, Double> chin;
}
