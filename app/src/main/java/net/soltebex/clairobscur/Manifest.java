/*
 * Holds the application's permission names as string constants in the nested permission class.
 */
package net.soltebex.clairobscur;

/**
 * Permissions declared by the application.
 */
public final class Manifest
{
    /**
     * Permission names.
     */
    public static final class permission
    {
        public static final String C2D_MESSAGE = "net.soltebex.clairobscur.permission.C2D_MESSAGE";
        
        public static final String MAPS_RECEIVE = "net.soltebex.checknshareprivate.permission.MAPS_RECEIVE";
    }
}
