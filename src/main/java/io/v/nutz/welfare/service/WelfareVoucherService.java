/*
 * Declares voucher operations beyond the shared WelfareVoucher service, each keyed by voucher,
 * project or user ids. Most return maps or vouchers; the donation receive step returns its own
 * result type, and the unclaimed listing returns a raw List.
 */
package io.v.nutz.welfare.service;

import io.v.nutz.service.ViService;
import io.v.nutz.welfare.mode.voucher.WelfareVoucherDonateReceiveResult;
import io.v.nutz.welfare.model.WelfareVoucher;

import java.util.List;
import java.util.Map;

public interface WelfareVoucherService extends ViService<WelfareVoucher> {

    Map<String, Object> grantGift(String voucherId, String userid);

    Map<String, Object> voucherInfo(String voucherId);

    WelfareVoucherDonateReceiveResult donateReceive(String voucherId, String userid);

    Map<String, Object> donateVoucherInfo(String voucherId);

    void voucherDonating(String voucherId);

    WelfareVoucher grantVoucher(String projectId, String userid);

    List unclaimedVoucher(String userid);
}
