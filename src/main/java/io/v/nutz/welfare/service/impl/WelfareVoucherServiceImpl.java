/*
 * Manages welfare vouchers through their life. grantVoucher issues a NORMAL voucher, and grantGift
 * redeems it inside the project's provide window. On the donation path, voucherDonating marks a
 * voucher DONATING, and before the window opens donateReceive retires that row as DONATE and
 * inserts a fresh NORMAL voucher for the claimer. State changes in grantGift and donateReceive are
 * conditional updates on the expected current status, so a second request racing on the same
 * voucher matches no row. The info methods join voucher, project and user rows into maps.
 */
package io.v.nutz.welfare.service.impl;

import io.v.nutz.service.impl.ViServiceImpl;
import io.v.nutz.welfare.mode.WelfareProvideMode;
import io.v.nutz.welfare.mode.WelfareSignMode;
import io.v.nutz.welfare.mode.WelfareVoucherOrigin;
import io.v.nutz.welfare.mode.WelfareVoucherStatus;
import io.v.nutz.welfare.mode.voucher.WelfareGiftGrantResult;
import io.v.nutz.welfare.mode.voucher.WelfareVoucherDonateReceiveResult;
import io.v.nutz.welfare.model.WelfareProject;
import io.v.nutz.welfare.model.WelfareVoucher;
import io.v.nutz.welfare.service.WelfareProjectService;
import io.v.nutz.welfare.service.WelfareVoucherService;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.nutz.dao.Chain;
import org.nutz.dao.Cnd;
import org.nutz.dao.Dao;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.dao.util.cri.Static;
import org.nutz.ioc.aop.Aop;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.util.NutMap;
import org.nutz.plugins.wkcache.annotation.CacheDefaults;

@IocBean(args = "refer:dao")
@CacheDefaults(cacheName = "welfare_voucher")
public class WelfareVoucherServiceImpl extends ViServiceImpl<WelfareVoucher> implements WelfareVoucherService {

	/**
	 * Supplies the project whose provideTimeStart and provideTimeEnd bound both redemption and
	 * donation claims.
	 */
	@Inject
	private WelfareProjectService projectService;

	/**
	 * The dao comes from the container through the refer:dao argument on the class annotation and
	 * is passed to the generic base service.
	 */
	public WelfareVoucherServiceImpl(Dao dao) {
		super(dao);
	}

	@Override
	@Aop("txREAD_COMMITTED")
	public Map<String, Object> grantGift(String voucherId, String userid) {
		WelfareVoucher voucher = fetch(voucherId);

		// 查询礼品券是否存在
		if (voucher == null) {
			return Map.of("result", WelfareGiftGrantResult.NotFound.map());
		}

		// 查询礼品券对应的关联项目
		WelfareProject project = projectService.fetch(voucher.getProjectId());
		// Both bounds are exclusive: a request at exactly provideTimeStart gets compareTo 0, fails
		// the < 0 test and returns TIMEOUT.
		Date now = new Date();
		// 判断当前日期是否处于项目的发放时间内
		if (!(project.getProvideTimeStart().compareTo(now) < 0) || !(project.getProvideTimeEnd().compareTo(now) > 0)) {
			return Map.of("result", WelfareGiftGrantResult.TIMEOUT.map());
		}

		// Stores the redemption time in epoch milliseconds and the operator who handed the gift
		// over.
		Chain chain = Chain.make("status", WelfareVoucherStatus.USED.getCode())
				.add("useTime", System.currentTimeMillis())
				.add("issuedBy", userid);

		// 礼品券的状态为正常状态时方可发放
		boolean success = this.update(
				chain,
				Cnd.where("id", "=", voucherId)
						.and("status", "=", WelfareVoucherStatus.NORMAL.getCode())
		) > 0;
		// The update matches only while status is still NORMAL, so any other status lands in the
		// GRANTED branch, and of two simultaneous redemptions only one changes a row.
		if (success) {
			// Returns the voucher owner's user fields, not those of the userid who issued the
			// gift.
			Sql sql = Sqls.create("""
				SELECT
					`user`.username,
					`user`.loginname,
					`user`.unitname,
					`user`.unionname
				FROM
					welfare_voucher voucher
					LEFT JOIN `user` ON voucher.userId = `user`.id
				WHERE
					voucher.id = @id
				""")
					.setParam("id", voucherId);
			return Map.of(
					"user", this.fetch(sql),
					"result", WelfareGiftGrantResult.SUCCESS.map()
			);
		}
		// 礼品券状态错误（可能已发放）
		else {
			return Map.of("result", WelfareGiftGrantResult.GRANTED.map());
		}
	}

	@Override
	public Map<String, Object> voucherInfo(String voucherId) {
		Sql sql = Sqls.create("""
			SELECT
				voucher.id,
				voucher.`status`,
				project.`id` projectId,
				project.`name`,
				project.festival,
				project.provideAddress,
				project.gift,
				project.flexibleGifts,
				project.provideTimeStart,
				project.provideTimeEnd,
				`user`.username,
				`user`.loginname,
				`user`.unitname,
				`user`.unionname
			FROM
				welfare_voucher voucher
				LEFT JOIN welfare_project project ON voucher.projectId = project.id
				LEFT JOIN `user` ON voucher.userId = `user`.id
			WHERE
				voucher.id = @id
			""")
				.setParam("id", voucherId);
		NutMap result = this.fetch(sql);
		// canget is true only while the voucher is NORMAL; a used, donating or donated voucher
		// reads false.
		result.setv("canget", result.getInt("status") == WelfareVoucherStatus.NORMAL.getCode());
		return result;
	}

	@Override
	@Aop("txREAD_COMMITTED")
	public WelfareVoucherDonateReceiveResult donateReceive(String voucherId, String userid) {
		WelfareVoucher voucher = this.fetch(voucherId);
		// A non-null result is a rejection; null means the voucher is DONATING and its project has
		// not started.
		WelfareVoucherDonateReceiveResult receiveResult = donateReceiveResult(voucher);
		if (receiveResult != null) {
			return receiveResult;
		}
		// Retiring the donor's row only if it is still DONATING means a second claimer racing here
		// updates zero rows and gets FAIL before any new voucher is inserted.
		int update = this.update(
				Chain.make("status", WelfareVoucherStatus.DONATE.getCode()),
				Cnd.where("id", "=", voucherId).and("status", "=", WelfareVoucherStatus.DONATING.getCode())
		);
		if (update < 1) {
			return WelfareVoucherDonateReceiveResult.FAIL;
		}
		// The claimer gets a new NORMAL voucher for the same project, with donateUserId keeping
		// the original owner; the donor's row remains as DONATE.
		WelfareVoucher welfareVoucher = new WelfareVoucher()
				.setOrigin(WelfareVoucherOrigin.DONATE.getCode())
				.setProjectId(voucher.getProjectId())
				.setUserId(userid)
				.setDonateUserId(voucher.getUserId())
				.setGrantTime(System.currentTimeMillis())
				.setStatus(WelfareVoucherStatus.NORMAL.getCode());
		this.insert(welfareVoucher);
		return WelfareVoucherDonateReceiveResult.SUCCESS;

	}

	/**
	 * Checks run in order and the first match wins. DONATE and INVALID are reported even after the
	 * project starts; next, any voucher at or past provideTimeStart is TIMEOUT; only then is a
	 * non-DONATING status such as NORMAL a plain FAIL. Claims are therefore possible only before
	 * redemption opens, the reverse of grantGift's window.
	 */
	private WelfareVoucherDonateReceiveResult donateReceiveResult(
			WelfareVoucher voucher
	) {
		if (voucher == null) {
			return WelfareVoucherDonateReceiveResult.FAIL;
		}

		// 查询礼品券对应的关联项目
		WelfareProject project = projectService.fetch(voucher.getProjectId());
		if (voucher.getStatus() == WelfareVoucherStatus.DONATE.getCode()) {
			return WelfareVoucherDonateReceiveResult.DONATED;
		} else if (voucher.getStatus() == WelfareVoucherStatus.INVALID.getCode()) {
			return WelfareVoucherDonateReceiveResult.INVALID;
		} else if (project.getProvideTimeStart().compareTo(new Date()) <= 0) {
			return WelfareVoucherDonateReceiveResult.TIMEOUT;
		} else if (voucher.getStatus() != WelfareVoucherStatus.DONATING.getCode()) {
			return WelfareVoucherDonateReceiveResult.FAIL;
		}
		return null;
	}

	@Override
	public Map<String, Object> donateVoucherInfo(String voucherId) {
		// donors is the current owner's name, read from sys_user rather than the user table the
		// other queries join.
		Sql sql = Sqls.create("""
			SELECT
				voucher.id,
				voucher.`status`,
				project.`id` projectId,
				project.`name`,
				project.festival,
				project.provideAddress,
				project.gift,
				project.flexibleGifts,
				project.provideTimeStart,
				project.provideTimeEnd,
				`user`.username donors
			FROM
				welfare_voucher voucher
				LEFT JOIN welfare_project project ON voucher.projectId = project.id
				LEFT JOIN sys_user `user` ON voucher.userId = `user`.id
			WHERE
				voucher.id = @id
			""")
				.setParam("id", voucherId);
		NutMap result = this.fetch(sql);
		// Reruns the same checks donateReceive uses, so a caller can see why a claim would fail;
		// result is null when the voucher is claimable.
		WelfareVoucherDonateReceiveResult receiveResult = donateReceiveResult(this.fetch(voucherId));
		result.put("result", receiveResult == null ? null : receiveResult.map());
		return result;
	}

	@Override
	@Aop("txREAD_COMMITTED")
	public void voucherDonating(String voucherId) {
		// Sets DONATING by id alone with no status condition; this is the state donateReceive's
		// conditional update requires.
		this.update(
				Chain.make("status", WelfareVoucherStatus.DONATING.getCode()),
				Cnd.where("id", "=", voucherId));
	}

	@Override
	@Aop("txREAD_COMMITTED")
	public WelfareVoucher grantVoucher(String projectId, String userid) {
		// Returns the inserted entity; because the user now holds a voucher for the project, it
		// drops out of unclaimedVoucher for them.
		return this.insert(
				new WelfareVoucher()
						.setOrigin(WelfareVoucherOrigin.RECEIVE.getCode())
						.setProjectId(projectId)
						.setUserId(userid)
						.setGrantTime(System.currentTimeMillis())
						.setStatus(WelfareVoucherStatus.NORMAL.getCode()));
	}

	@Override
	public List unclaimedVoucher(String userid) {
		Sql sql = Sqls.create("""
			SELECT
			    project.`id` projectId,
				project.`name`,
				project.festival,
				project.provideAddress,
				project.gift,
				project.flexibleGifts,
				project.provideTimeStart,
				project.provideTimeEnd
			FROM
				welfare_project project
				LEFT JOIN welfare_list list ON project.id = list.projectId
			    LEFT JOIN welfare_voucher voucher ON (voucher.projectId = project.id AND voucher.userId = list.userId)
			$condition
			""");
		// Keeps personal-mode QR code projects that list this user and have not started yet. The
		// voucher left join with voucher.id is null drops projects the user already holds a
		// voucher for, and the latest start comes first.
		Cnd cnd = Cnd.where("project.provideMode", "=", WelfareProvideMode.PERSONAL.getCode())
				.and("project.signMode", "in", List.of(WelfareSignMode.QRCODE.getCode(), WelfareSignMode.QRCODE_SIGNATURE.getCode()))
				.and("list.userId", "=", userid)
				.and(new Static("now() < project.provideTimeStart"))
				.and("voucher.id", "is", null);
		cnd.desc("project.provideTimeStart");
		// Fills $condition with the WHERE and ORDER BY clauses built from cnd.
		sql.setCondition(cnd);
		return this.listMap(sql);
	}

	/**
	 * 用于测试Date.compareTo的返回值
	 */
	public static void main(String[] args) throws InterruptedException {
		Date date = new Date();
		Thread.sleep(3000);
		Date date1 = new Date();

		// date1 is about three seconds later, so this prints a positive value, the sign the window
		// checks above rely on.
		System.err.println(date1.compareTo(date));
	}
}
