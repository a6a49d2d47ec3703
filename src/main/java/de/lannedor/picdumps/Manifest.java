/*
 * Holds one app-specific permission name as a string constant for use in code.
 */
package de.lannedor.picdumps;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "de.lannedor.picdumps.permission.C2D_MESSAGE";
    }
}
