// Part of the stand-in for the QuickBlox SDK, which can't be had here: only the members the SDK calls;
// the calls reach standin.quickblox.QuickBloxServer, the stand-in for QuickBlox's REST server.
package com.quickblox.internal.module.custom.request;

import java.util.Arrays;
import java.util.Collection;

/** Which custom objects: those whose field holds any of some values, at most a limit of them. */
public class QBCustomObjectRequestBuilder {

    private int pagesLimit = 100;
    private String field;
    private Collection<Object> values;

    public void setPagesLimit(int pagesLimit) {
        this.pagesLimit = pagesLimit;
    }

    public void in(String field, Object... values) {
        this.field = field;
        this.values = Arrays.asList(values);
    }

    public int getPagesLimit() {
        return pagesLimit;
    }

    public String getField() {
        return field;
    }

    public Collection<Object> getValues() {
        return values;
    }
}
