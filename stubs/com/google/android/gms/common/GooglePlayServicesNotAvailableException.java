/*
 * Stand-in for Google Play services' GooglePlayServicesNotAvailableException, declared by the
 * advertising id stand-in.
 */
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
}
