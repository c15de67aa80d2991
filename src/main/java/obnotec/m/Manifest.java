/*
 * Declares one custom permission name as a string constant under the app's package.
 */
package obnotec.m;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="obnotec.m.permission.C2D_MESSAGE";
    }
}
