package cn.j.guang.manager;

import com.cmcm.a.a.a_2;

import java.util.List;

/**
 * Hands out the native ads shown in the home feed, between post replies and under the dress-up
 * lists. The ad SDK is not part of this build and its stand-in holds no ad, so every lookup
 * answers null and no list gets an ad inserted.
 */
public class AdManager {

    private static AdManager instance;

    public static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    /** The ad for a fixed slot (31001, 31002, 31101 …); null: no ad is loaded. */
    public a_2 getAd(int position) {
        return null;
    }

    /** The ad under a list or on a product page; null: no ad is loaded. */
    public a_2 getNativeAd() {
        return null;
    }

    /** Which home tab the next feed page belongs to. */
    public void setTabType(int tabType) {
        // No ad is placed, so the tab chooses nothing.
    }

    /** The rows a list holds before ads go in; with no ad loaded nothing is counted. */
    public void setItemCount(int itemCount) {
        // No ad is placed, so there are no positions to count.
    }

    /** Places loaded ads among the feed items; the list stays as it is. */
    public void setItems(List<?> items) {
        // No ad is loaded.
    }

    /** Places loaded ads among the replies; the list stays as it is. */
    public void insertAds(List<?> items) {
        // No ad is loaded.
    }

    /** Forgets the ads placed in the current list before it is loaded again. */
    public void reset() {
        // Nothing was placed.
    }

    /** Drops the manager when its screen goes away. */
    public void release() {
        synchronized (AdManager.class) {
            instance = null;
        }
    }
}
