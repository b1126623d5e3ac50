package io.v.nutz.welfare;

import static org.junit.Assert.assertEquals;

import io.v.nutz.TestApp;

import java.util.Map;

import org.junit.Test;

public class WelfareVoucherControllerTest extends TestApp {

    @Test
    public void statusDict() throws Exception {
        assertEquals(Map.of("1", "待使用", "2", "已使用", "3", "转赠待领取", "4", "已转赠", "10", "作废"),
                get("/platform/welfare/voucher/statusDict"));
    }
}
