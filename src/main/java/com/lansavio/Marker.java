/*
 * Annotation with no members; default CLASS retention hides it at run time.
 */
package com.lansavio;

public @interface Marker {
}
