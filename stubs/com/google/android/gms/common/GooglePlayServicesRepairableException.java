/*
 * Stand-in for Google Play services' GooglePlayServicesRepairableException, declared by the
 * advertising id stand-in.
 */
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
