/*
 * Builds query conditions for welfare lookups and decides whether the current user sees everything
 * or only their own unit. The top-level judgmentAuthority checks roles, and
 * Condition.judgmentAuthority uses it to decide whether to add a unit filter to a caller's Cnd.
 * PageParam adds filters from page parameters to a CndPlus. Both accept an optional table alias so
 * the columns can be qualified in joined queries.
 */
package io.v.nutz.welfare.feature;

import cn.hutool.core.bean.BeanUtil;

import io.v.nutz.base.utils.Vi;
import io.v.nutz.dao.CndPlus;
import io.v.nutz.util.ShiroUtil;
import io.v.nutz.welfare.mode.WelfareUnitMode;

import java.util.Map;

import lombok.Data;
import lombok.experimental.Accessors;

import org.nutz.dao.Cnd;
import org.nutz.lang.Strings;

/**
 * @ClassName WelfareFeature
 */
public interface WelfareFeature {

    /**
     * Returns true when the current user holds any of the listed roles; every caller here treats
     * true as unrestricted access.
     */
    static boolean judgmentAuthority() {
        return ShiroUtil.hasAnyRoles("sysadmin,flwyh01,A06");
    }

    interface Condition {

        /**
         * A blank prefix yields "" so the column stays unqualified; for example "u" becomes "u.".
         */
        private static String getPrefix(String prefix) {
            return Strings.isBlank(prefix) ? "" : prefix + ".";
        }

        static void judgmentAuthority(Cnd cnd) {
            judgmentAuthority(cnd, "");
        }

        // 附加权限Cnd
        static void judgmentAuthority(Cnd cnd, String prefix) {
            // Restricted users get an equality filter on the configured unit column, with the
            // value taken from the same-named property of Vi.getUnit(); for example UNIT mode
            // compares welfareUnitId to that object's welfareUnitId.
            if (!WelfareFeature.judgmentAuthority()) {
                String field = WelfareUnitMode.getMode().getField();
                Map<String, Object> bean = BeanUtil.beanToMap(Vi.getUnit());
                cnd.and(getPrefix(prefix) + field, "=", bean.get(field));
            }
        }

        @Data
        @Accessors(chain = true)
        class PageParam {

            /**
             * Maps to the unitid column, while campus maps to campusId; the other fields use their
             * own names as columns.
             */
            String unit;
            String welfareUnit;
            String campus;
            String personType;
            String userState;
            String sex;

            public void participate(CndPlus cnd) {
                participate(cnd, "");
            }

            public void participate(CndPlus cnd, String prefix) {
                cnd.andExcludeEmpty(Condition.getPrefix(prefix) + "unitid", "=", getUnit());
                // Only this column depends on the configured WelfareUnitMode; the other five are
                // fixed names.
                cnd.andExcludeEmpty(Condition.getPrefix(prefix) + WelfareUnitMode.getMode().getField(), "=", getWelfareUnit());
                cnd.andExcludeEmpty(Condition.getPrefix(prefix) + "campusId", "=", getCampus());
                cnd.andExcludeEmpty(Condition.getPrefix(prefix) + "personType", "=", getPersonType());
                cnd.andExcludeEmpty(Condition.getPrefix(prefix) + "userState", "=", getUserState());
                cnd.andExcludeEmpty(Condition.getPrefix(prefix) + "sex", "=", getSex());
            }
        }

    }

}
