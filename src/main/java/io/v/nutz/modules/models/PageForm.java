package io.v.nutz.modules.models;

import lombok.Data;

import org.nutz.lang.Strings;

/**
 * Page number, page size and sort of a page request, bound from the request parameters.
 */
@Data
public class PageForm {

    private int pageNumber = 1;
    private int pageSize = 10;
    private String sort;
    private String order;

    public void defaultSortAsc(String field) {
        defaultSort(field, "asc");
    }

    public void defaultSortDesc(String field) {
        defaultSort(field, "desc");
    }

    private void defaultSort(String field, String order) {
        if (Strings.isBlank(sort)) {
            this.sort = field;
            this.order = order;
        }
    }
}
