package liveness;

public abstract class StepHints
{
  /**
   * Maps a step code to a resource-style key, always prefixed "cytalin_step_hint_"; any code not
   * listed, including 2 and 4 to 9, falls back to the "normal" hint.
   */
  public static String stepHintFor(int stepCode)
  {
    switch (stepCode)
    {
    case 2: 
    case 4: 
    case 6: 
    case 7: 
    case 8: 
    case 9: 
    default: 
      return "cytalin_step_hint_" + "normal";
    case 60: 
      return "cytalin_step_hint_" + "headshake";
    case 1: 
      return "cytalin_step_hint_" + "mouthopen";
    case 0: 
      return "cytalin_step_hint_" + "normal";
    case 54: 
      return "cytalin_step_hint_" + "headdown";
    case 53: 
      return "cytalin_step_hint_" + "headup";
    case 3: 
      return "cytalin_step_hint_" + "eyeclose";
    case 52: 
      return "cytalin_step_hint_" + "headright";
    case 51: 
      return "cytalin_step_hint_" + "headleft";
    case 50: 
      return "cytalin_step_hint_" + "prestart";
    }
  }
}
