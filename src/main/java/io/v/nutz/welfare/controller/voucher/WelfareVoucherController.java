/*
 * Exposes welfare gift voucher endpoints: granting, receiving by oneself, donating and querying
 * vouchers. It also serves a paged voucher list for one user, split into status tabs, and
 * code-to-description dictionaries for voucher status and origin. Most actions delegate to
 * WelfareVoucherService. selfReceived and voucherReceived work directly on the voucher's status
 * column: voucherReceived reports true once selfReceived has written USED. The POST actions read
 * their named parameters from a JSON request body through JsonAdaptor.
 */
package io.v.nutz.welfare.controller.voucher;

import io.v.nutz.annontation.ViReturn;
import io.v.nutz.dao.CndPlus;
import io.v.nutz.modules.models.PageForm;
import io.v.nutz.welfare.mode.WelfareVoucherOrigin;
import io.v.nutz.welfare.mode.WelfareVoucherStatus;
import io.v.nutz.welfare.service.WelfareVoucherService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.nutz.dao.Chain;
import org.nutz.dao.Cnd;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.dao.util.cri.Static;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.mvc.adaptor.JsonAdaptor;
import org.nutz.mvc.annotation.AdaptBy;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.GET;
import org.nutz.mvc.annotation.Ok;
import org.nutz.mvc.annotation.POST;
import org.nutz.mvc.annotation.Param;

@IocBean
@Ok("json:full")
@At("/platform/welfare/voucher")
public class WelfareVoucherController {


    @Inject
    private WelfareVoucherService welfareVoucherService;

    /**
     * 发放赠品
     * @param voucherId
     * @param userid 福利领用人
     */
    @At
    @POST
    @ViReturn
    @AdaptBy(type = JsonAdaptor.class)
    public Object grantGift(@Param("voucherId")String voucherId, @Param("userid")String userid) {
        // The service does the granting for the given voucher and recipient, and its result is
        // returned as is.
        return welfareVoucherService.grantGift(voucherId, userid);
    }

    /**
     * 自行领取赠品，标记为已使用
     * @param voucherId
     */
    @At
    @POST
    @ViReturn
    @AdaptBy(type = JsonAdaptor.class)
    public Object selfReceived(@Param("voucherId")String voucherId) {

        // Writes status USED and useTime in epoch milliseconds in one update keyed only by id. The
        // current status is not read first, and an unknown id updates no rows.
        welfareVoucherService.update(Chain.make("status",  WelfareVoucherStatus.USED.getCode()).add("useTime", System.currentTimeMillis()), Cnd.where("id", "=", voucherId));
        return null;
    }

    /**
     * 赠品是否领过了
     * @param voucherId
     */
    @At
    @GET
    public boolean voucherReceived(String voucherId) {

        // Returns true only when the voucher exists and its status is USED. Vouchers that are
        // donating, donated, invalid or normal all return false.
        return welfareVoucherService.count(
                Cnd.where("id", "=", voucherId)
                        .and("status", "=", WelfareVoucherStatus.USED.getCode())
        ) > 0;
    }

    /**
     * 获取赠品用户信息
     * @param voucherId
     */
    @At
    @GET
    @ViReturn
    public Object voucherInfo(String voucherId) {
        return welfareVoucherService.voucherInfo(voucherId);
    }

    /**
     * 捐赠赠品用户信息
     * @param voucherId
     */
    @At
    @GET
    @ViReturn
    public Object donateVoucherInfo(String voucherId) {
        return welfareVoucherService.donateVoucherInfo(voucherId);
    }


    /**
     *  捐赠发放赠品
     * @param voucherId
     * @param userid
     */
    @At
    @POST
    @ViReturn
    @AdaptBy(type = JsonAdaptor.class)
    public Object donateReceive(@Param("voucherId") String voucherId, @Param("userid") String userid) {
        // Returns the map form of the service's result rather than the result object itself.
        return welfareVoucherService.donateReceive(voucherId, userid).map();
    }


    /**
     * 设置赠品为捐赠中
     * @param voucherId
     */
    @At
    @POST
    @ViReturn
    @AdaptBy(type = JsonAdaptor.class)
    public Object voucherDonating(@Param("voucherId") String voucherId) {
        welfareVoucherService.voucherDonating(voucherId);
        return null;
    }


    /**
     * 福利管理端发放赠品
     * @param projectId 福利项目Id
     * @param userid  自然人用户id
     */
    @At
    @ViReturn
    @POST
    @AdaptBy(type = JsonAdaptor.class)
    public Object grantVoucher(@Param("projectId") String projectId, @Param("userid") String userid){
        // Grants a voucher for a whole project to one user; the service's result is returned
        // directly.
        return welfareVoucherService.grantVoucher(projectId, userid);
    }

    /**
     * 未领取的赠品
     * @param userid
     */
    @At
    @ViReturn
    public Object unclaimedVoucher(String userid) {

        return welfareVoucherService.unclaimedVoucher(userid);
    }


    @At
    @ViReturn
    public Object pageData(PageForm pageForm,String userid,Integer status) {
        // The query left-joins project and donor, so a voucher with no donor still appears, with a
        // null donateUser.
        Sql sql = Sqls.create("SELECT\n" +
                "    voucher.id,\n" +
                "\tvoucher.projectId,\n" +
                "\tproject.`name`,\n" +
                "\tproject.festival,\n" +
                "\tproject.provideAddress,\n" +
                "\tproject.gift,\n" +
                "\tproject.flexibleGifts,\n" +
                "\tproject.provideTimeStart,\n" +
                "\tproject.provideTimeEnd,\n" +
                "\tvoucher.grantTime,\n" +
                "\tvoucher.useTime,\n" +
                "\tvoucher.origin,\n" +
                "\tvoucher.status,\n" +
                "\tdonateUser.username donateUser\n" +
                "FROM\n" +
                "\twelfare_voucher voucher\n" +
                "\tLEFT JOIN welfare_project project ON voucher.projectId = project.id\n" +
                "\tLEFT JOIN sys_user donateUser ON voucher.donateUserId = donateUser.id\n" +
                "$condition\n");

        // By default the newest grants come first.
        pageForm.defaultSortDesc("voucher.grantTime");
        CndPlus cnd = CndPlus.create();
        // Every tab is limited to vouchers owned by the given user.
        cnd.and("voucher.userId", "=", userid);
        cnd.and(pageForm);
        // Status tabs work as follows. Tab 1 holds NORMAL vouchers whose providing period has not
        // ended. Tab 2 holds vouchers that are used, donating, donated or invalid. Tab 3 holds
        // NORMAL vouchers whose period has ended. Comparing through Integer.valueOf keeps a null
        // status from throwing.
        if (Integer.valueOf(1).equals(status)) {
            cnd.and("voucher.status", "=", WelfareVoucherStatus.NORMAL.getCode());
            // Static adds this raw SQL text as is, so the comparison uses the database's now()
            // rather than the server clock.
            cnd.and(new Static("project.provideTimeEnd >= now()"));
        } else if (Integer.valueOf(2).equals(status)) {
            cnd.and("voucher.status", "in", List.of(WelfareVoucherStatus.USED.getCode(), WelfareVoucherStatus.DONATING.getCode(), WelfareVoucherStatus.DONATE.getCode(), WelfareVoucherStatus.INVALID.getCode()));
        } else if (Integer.valueOf(3).equals(status)) {
            cnd.and("voucher.status", "=", WelfareVoucherStatus.NORMAL.getCode());
            cnd.and(new Static("project.provideTimeEnd < now()"));
        } else {
            // The condition 1 != 1 matches nothing, so a missing or unknown status returns an
            // empty page instead of all the user's vouchers.
            cnd.and(new Static("1 != 1"));
        }

        sql.setCondition(cnd);
        return welfareVoucherService.list(pageForm, sql);
    }

    @At
    @ViReturn
    public Object statusDict() {

        // Maps each status code to its description, so a client can label the status column that
        // pageData returns.
        Map result = new HashMap();
        for (WelfareVoucherStatus value : WelfareVoucherStatus.values()) {
            result.put(value.getCode(), value.getDescription());
        }
        return result;
    }


    @At
    @ViReturn
    public Object originDict() {

        // Maps each origin code to its description, for labelling the origin column that pageData
        // returns.
        Map result = new HashMap();
        for (WelfareVoucherOrigin value : WelfareVoucherOrigin.values()) {
            result.put(value.getCode(), value.getDescription());
        }
        return result;
    }
}
