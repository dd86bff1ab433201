/*
 * String constants for the two resource identifier types, system and public.
 */
package unnamed;

public class IdentifierTypes {
    // 系统资源
    public static final String SYSTEM_TYPE = "SYSTEM";
    // 公共资源
    public static final String PUBLIC_TYPE = "PUBLIC";
}
