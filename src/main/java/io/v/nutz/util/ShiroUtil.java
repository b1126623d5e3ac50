package io.v.nutz.util;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.subject.Subject;
import org.nutz.lang.Strings;

public class ShiroUtil {

    /**
     * True when the signed-in subject has any of the comma-separated roles.
     */
    public static boolean hasAnyRoles(String roles) {
        Subject subject = SecurityUtils.getSubject();
        for (String role : Strings.splitIgnoreBlank(roles)) {
            if (subject.hasRole(role)) {
                return true;
            }
        }
        return false;
    }
}
