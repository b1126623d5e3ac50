/*
 * Stand-in for cn.wizzer's Pagination, which no registry serves: one page of a query's rows with
 * the page number, the page size and the query's total count.
 */
package cn.wizzer.framework.page;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class Pagination {

    private int pageNo;
    private int pageSize;
    private long totalCount;
    private List list;
}
