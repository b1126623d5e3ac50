/*
 * Defines membership levels whose codes are written to the welfareMember column. It also has
 * static helpers that change membership for users by id. Joining sets NORMAL and stamps the join
 * time. Kicking deletes the users' apply records, then sets NONE and clears the join time.
 * Single-id overloads wrap the id in a list.
 */
package io.v.nutz.welfare.mode;

import io.v.nutz.util.ViResource;
import io.v.nutz.welfare.model.WelfareMemberApplyRecord;
import io.v.nutz.welfare.service.WelfareMemberService;

import java.util.Date;
import java.util.List;

import org.nutz.dao.Chain;
import org.nutz.dao.Cnd;

/**
 * @ClassName WelfareMemberMode 福利会员
 */
public enum WelfareMemberMode {

    NONE(0, "非会员"),
    NORMAL(1, "正式会员"),
    POTENTIAL(2, "潜在会员");

    private int code;

    private String description;

    /**
     * The service is looked up on every call, not cached.
     */
    private static WelfareMemberService getService() {
        return ViResource.ioc.getByType(WelfareMemberService.class);
    }

    public static void joinWelfareMember(String userId) {
        joinWelfareMember(List.of(userId));
    }

    public static void joinWelfareMember(List<String> userIds) {
        getService().update(
                Chain.make("welfareMember", NORMAL.getCode()).add("welfareMemberJoinTime", new Date()),
                Cnd.where("id", "in", userIds));
    }

    public static void kickWelfareMember(String userId) {
        kickWelfareMember(List.of(userId));
    }

    public static void kickWelfareMember(List<String> userIds) {
        // Apply records are matched on userId while the membership update matches id; the two
        // statements are not wrapped in a transaction here.
        getService().dao().clear(WelfareMemberApplyRecord.class, Cnd.where("userId", "in", userIds));
        getService().update(
                Chain.make("welfareMember", NONE.getCode()).add("welfareMemberJoinTime", null),
                Cnd.where("id", "in", userIds));
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    WelfareMemberMode(int code, String description) {
        this.code = code;
        this.description = description;
    }
}
