/*
 * Stand-in for WebSphere's com.ibm.websphere.security.Result, which no registry serves: only what this project calls.
 */
package com.ibm.websphere.security;

import java.util.List;

/**
 * A page of a registry search: the names found, and whether more were left out.
 */
public class Result {

    private List list;
    private boolean hasMore;

    public void setList(List list) {
        this.list = list;
    }

    public List getList() {
        return list;
    }

    public void setHasMore() {
        hasMore = true;
    }

    public boolean hasMore() {
        return hasMore;
    }
}
