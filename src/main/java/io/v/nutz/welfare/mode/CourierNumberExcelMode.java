/*
 * Row model for spreadsheet imports that maps the 工号 column to loginName and the 快递单号 column to
 * courierNumber.
 */
package io.v.nutz.welfare.mode;

import cn.afterturn.easypoi.excel.annotation.Excel;

import lombok.Data;

/**
 * @ClassName CourierNumberExcelMode
 * @Description 快递单号导入模型
 */

@Data
public class CourierNumberExcelMode {
    @Excel(name = "工号")
    private String loginName;
    @Excel(name = "快递单号")
    private String courierNumber;
}
