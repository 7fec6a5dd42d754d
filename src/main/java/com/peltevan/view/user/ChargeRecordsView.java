/*
 * View contract for paged charge records: supplies page number and size, appends rows of key-value
 * maps, and is told when a page finishes loading.
 */
package com.peltevan.view.user;

import com.peltevan.view.IView;

import java.util.HashMap;
import java.util.List;

public interface ChargeRecordsView extends IView {

    void addItems(List<HashMap<String, Object>> data);
    int getPageNum();
    int getPageSize();
    void loadRecordOver(int pageNum);
    void showError(String error);
}
