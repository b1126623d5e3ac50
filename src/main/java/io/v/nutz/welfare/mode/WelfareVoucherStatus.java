/*
 * Lifecycle states of a welfare voucher, each with a display label: unused, used, transfer
 * pending, transferred or voided.
 */
package io.v.nutz.welfare.mode;

import io.v.nutz.annontation.SelectEnum;

/**
 * @ClassName WelfareVoucherStatus
 * @Description 福利券状态
 */
@SelectEnum
public enum WelfareVoucherStatus {

    NORMAL(1, "待使用"),

    USED(2, "已使用"),

    DONATING(3, "转赠待领取"),

    DONATE(4, "已转赠"),

    /**
     * The codes skip from 4 to 10, so a code is not a position and cannot be used as an array
     * index.
     */
    INVALID(10, "作废");


    private final int code;

    private final String description;

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    WelfareVoucherStatus(int code, String description) {
        this.code = code;
        this.description = description;
    }
}
