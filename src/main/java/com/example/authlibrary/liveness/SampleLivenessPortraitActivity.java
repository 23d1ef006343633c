/*
 * Subclass that runs SampleLivenessActivity's whole flow unchanged under a separate activity
 * class.
 */
package com.example.authlibrary.liveness;

public class SampleLivenessPortraitActivity extends SampleLivenessActivity {
}
