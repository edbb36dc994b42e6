/*
 * Holds one public, mutable int array containing a single resource identifier.
 */
package de.pribera.safetynet;

public final class ResourceIds {
    public static final int[] ids = {2130903166};
}
