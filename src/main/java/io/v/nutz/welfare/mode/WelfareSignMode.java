/*
 * Ways of signing for welfare items, each with an integer code and a display label: paper
 * signature, electronic signature or QR code.
 */
package io.v.nutz.welfare.mode;

import io.v.nutz.annontation.SelectEnum;

/**
 * @Description 福利签收方式
 */

@SelectEnum
public enum WelfareSignMode {

    PAPER(1, "纸质签字"),

    QRCODE_SIGNATURE(2, "电子签字"),

    QRCODE(3, "二维码");

    /**
     * Codes run 1 to 3, one above each ordinal.
     */
    private Integer code;
    private String description;

    public Integer getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    WelfareSignMode(Integer code, String description) {
        this.code = code;
        this.description = description;
    }
}
