/*
 * Stand-in for com.mapbox.mapboxsdk.style.expressions.Expression of the Mapbox maps SDK (not
 * served here): only the type of GeoJsonSource.querySourceFeatures' filter; the app builds none.
 */
package com.mapbox.mapboxsdk.style.expressions;

public class Expression {
}
