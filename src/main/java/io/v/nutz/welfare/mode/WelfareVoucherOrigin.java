/*
 * How a welfare voucher came to its holder, each with a display label: received from the project
 * or donated by another holder.
 */
package io.v.nutz.welfare.mode;

import io.v.nutz.annontation.SelectEnum;

/**
 * @ClassName WelfareVoucherOrigin
 * @Description 福利券来源
 */
@SelectEnum
public enum WelfareVoucherOrigin {

    RECEIVE(1, "领取"),

    DONATE(2, "转赠");


    private final int code;

    private final String description;

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    WelfareVoucherOrigin(int code, String description) {
        this.code = code;
        this.description = description;
    }
}
