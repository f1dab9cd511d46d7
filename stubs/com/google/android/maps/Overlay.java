/* Stand-in for Google Maps v1: something drawn over a MapView. */
package com.google.android.maps;

public abstract class Overlay {
}
