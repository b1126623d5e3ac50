package io.v.nutz.welfare.service;

import io.v.nutz.service.ViService;
import io.v.nutz.welfare.model.WelfareList;

import java.util.List;

public interface WelfareListService extends ViService<WelfareList> {

    /**
     * Adds to the project's list each given user not yet on it, with that user's welfare unit.
     */
    void joinWelfareList(String projectId, List<String> userIds);
}
