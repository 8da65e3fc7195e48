/*
 * Holds permission name strings as constants for code to refer to.
 */
package www.photonsec.ir;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="www.photonsec.ir.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="com.example.googlelocatorv2.permission.MAPS_RECEIVE";
    }
}
