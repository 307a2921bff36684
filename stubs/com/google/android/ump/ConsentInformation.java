package com.google.android.ump;

/**
 * Stand-in for Google's User Messaging Platform ConsentInformation (the consent state of the ads).
 * The app holds one only as a field type and calls nothing on it.
 */
public interface ConsentInformation {
}
