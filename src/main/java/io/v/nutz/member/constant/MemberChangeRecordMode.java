/*
 * Kinds of member change record, each pairing a numeric code with a display label; only one kind
 * is defined.
 */
package io.v.nutz.member.constant;

/**
 * @Description 会员变更记录类型
 */
public enum MemberChangeRecordMode {

    /**
     * Code 1 is the recordMode value the agenda test stores in member_change_record.
     */
    WELFARE_MEMBER(1, "福利会员");

    private final int code;

    private final String description;

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    MemberChangeRecordMode(int code, String description) {
        this.code = code;
        this.description = description;
    }
}
