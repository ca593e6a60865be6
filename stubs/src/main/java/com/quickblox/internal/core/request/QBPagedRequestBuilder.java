// Part of the stand-in for the QuickBlox SDK, which can't be had here: only the members the SDK calls;
// the calls reach standin.quickblox.QuickBloxServer, the stand-in for QuickBlox's REST server.
package com.quickblox.internal.core.request;

/** Which page of results, and how many a page. Pages count from 1. */
public class QBPagedRequestBuilder {

    private final int perPage;
    private final int page;

    public QBPagedRequestBuilder(int perPage, int page) {
        this.perPage = perPage;
        this.page = page;
    }

    public int getPerPage() {
        return perPage;
    }

    public int getPage() {
        return page;
    }
}
