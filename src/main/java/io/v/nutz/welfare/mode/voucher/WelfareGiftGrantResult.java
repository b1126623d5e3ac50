/*
 * Lists the outcomes of handing over a gift voucher, each pairing a success flag with a message;
 * map() packs both into the two-key map returned under "result".
 */
package io.v.nutz.welfare.mode.voucher;

import java.util.Map;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public enum WelfareGiftGrantResult {

	SUCCESS(true, "发放成功"),
	GRANTED(false, "礼品券已使用"),
	NotFound(false, "不存在的礼品券"),
	TIMEOUT(false, "不在发放时间范围内"),
	FAIL(false, "系统错误"),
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
