/*
 * Lists the outcomes of claiming a donated voucher; only SUCCESS has a true flag, and map() packs
 * flag and message into a two-key map for callers.
 */
package io.v.nutz.welfare.mode.voucher;

import java.util.Map;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public enum WelfareVoucherDonateReceiveResult {

	SUCCESS(true, "领取成功"),
	DONATED(false, "该礼品券已被领取"),
	FAIL(false, "系统错误"),
	INVALID(false, "该礼品券已作废"),
	TIMEOUT(false, "该礼品券领取时间已过"),
	;

	private final boolean success;
	private final String description;

	public Map<String, Object> map() {
		return Map.of("success", this.success, "description", this.description);
	}

	public boolean isSuccess() {
		return success;
	}

	public String getDescription() {
		return description;
	}
}
