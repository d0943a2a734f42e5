/*
 * Exposes the app's custom push-message permission name as a constant.
 */
package net.eldazo.ypzdw;

public final class Manifest {

    public final static class permission {

        public static final String JPUSH_MESSAGE = "net.eldazo.ypzdw.permission.JPUSH_MESSAGE";
    }
}
