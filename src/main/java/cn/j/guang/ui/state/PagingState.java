package cn.j.guang.ui.state;

import android.util.SparseArray;

/**
 * Paging of a screen's list tabs, kept per tab: how many items are loaded (pages hold 10), the
 * server's page record, the last answer's status and message, whether the tab was loaded at all
 * and whether more pages follow.
 */
public class PagingState {

    private static final int PAGE_SIZE = 10;

    private static class Tab {
        int itemCount;
        long pageRecord;
        int status;
        String message;
        boolean loaded;
        boolean noMoreData;
    }

    private SparseArray<Tab> tabs = new SparseArray<Tab>();

    private Tab tab(int tab) {
        Tab state = tabs.get(tab);
        if (state == null) {
            state = new Tab();
            tabs.put(tab, state);
        }
        return state;
    }

    /** Forgets everything about the tab, so that it loads from its first page. */
    public void reset(int tab) {
        tabs.put(tab, new Tab());
    }

    /** The page to load next, counting from 1: 20 items loaded gives 3. */
    public int getPageIndex(int tab) {
        return tab(tab).itemCount / PAGE_SIZE + 1;
    }

    public void setItemCount(int tab, int count) {
        tab(tab).itemCount = count;
    }

    public void addItemCount(int tab, int count) {
        tab(tab).itemCount += count;
    }

    public long getPageRecord(int tab) {
        return tab(tab).pageRecord;
    }

    public void setPageRecord(int tab, long pageRecord) {
        tab(tab).pageRecord = pageRecord;
    }

    public int getStatus(int tab) {
        return tab(tab).status;
    }

    public void setStatus(int tab, int status) {
        tab(tab).status = status;
    }

    public String getMessage(int tab) {
        return tab(tab).message;
    }

    public void setMessage(int tab, String message) {
        tab(tab).message = message;
    }

    public boolean isLoaded(int tab) {
        return tab(tab).loaded;
    }

    public void markLoaded(int tab) {
        tab(tab).loaded = true;
    }

    public boolean isNoMoreData(int tab) {
        return tab(tab).noMoreData;
    }

    public void setNoMoreData(int tab, boolean noMoreData) {
        tab(tab).noMoreData = noMoreData;
    }
}
