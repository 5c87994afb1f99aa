/*
 * Stand-in for the browser's privilege manager (the browser is not available here): every
 * privilege asked for is granted.
 */
package netscape.security;

public class PrivilegeManager {

    public static void enablePrivilege(String target) {
    }
}
