/*
 * Welfare distribution methods, each with an integer code and a display label: through the unit,
 * by intention choice, or mailed home.
 */
package io.v.nutz.welfare.mode;

import io.v.nutz.annontation.SelectEnum;

/**
 * @Description 福利发放方式
 */

@SelectEnum
public enum WelfareProvideMode {

    WELFARE_UNIT(1, "部门工会/福利单位"),

    PERSON_CHOICE(2, "意向选择"),

    PERSONAL(3, "邮寄到家");

    /**
     * Codes start at 1, so the code differs from ordinal() and must be used when storing or
     * comparing.
     */
    private Integer code;
    private String description;

    public Integer getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    WelfareProvideMode(Integer code, String description) {
        this.code = code;
        this.description = description;
    }
}
