/* Stand-in for Baidu search SDK's SearchResult: the outcome code shared by all search results. */
package com.baidu.mapapi.search.core;

public class SearchResult {
    public enum ERRORNO {
        NO_ERROR,
        RESULT_NOT_FOUND
    }

    public ERRORNO error;

    /** For result types the app never receives: error stays unset. */
    protected SearchResult() {
    }

    /** RESULT_NOT_FOUND when found is null, else NO_ERROR. */
    protected SearchResult(Object found) {
        error = found == null ? ERRORNO.RESULT_NOT_FOUND : ERRORNO.NO_ERROR;
    }
}
