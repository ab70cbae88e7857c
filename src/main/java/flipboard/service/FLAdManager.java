/*
 * Counts, per section, how many item pages have been shown since the last page that carried an ad.
 * The counter methods are synchronized, so page events from any thread update one count. Once
 * release is called, no further page events are counted. trackImpression has an empty body.
 */
package flipboard.service;

import java.util.List;

import flipboard.model.Ad;

/**
 * Stand-in for the ad server side: no ads are requested and impressions go to no server. The
 * bookkeeping of pages shown since the last ad is real.
 */
public class FLAdManager {
    /** An ad laid out on a page of its own. */
    public static class AdAsset {
        public Ad ad;
    }

    public enum ImpressionEvent { IMPRESSION }

    private int pagesSinceLastAd;
    /**
     * Starts at -1 so that the first event, for page 0, is not mistaken for a repeat of the last
     * page.
     */
    private int lastPage = -1;
    private boolean released;

    public static FLAdManager createForSection(String sectionId) {
        return new FLAdManager();
    }

    /**
     * Counts a newly shown page holding items; a page showing an ad (or the given ad asset)
     * restarts the count. Showing the same page again counts nothing.
     */
    public synchronized void onPageShown(int page, Ad ad, int itemCount, AdAsset asset) {
        if (released || page == lastPage) {
            return;
        }
        lastPage = page;
        // Example: pages 1, 2 and 3 without ads give a count of 3; page 4 with an ad resets it to
        // 0; an empty page without an ad leaves the count as it is.
        if (ad != null || (asset != null && asset.ad != null)) {
            pagesSinceLastAd = 0;
        } else if (itemCount > 0) {
            pagesSinceLastAd++;
        }
    }

    public synchronized int pagesSinceLastAd() {
        return pagesSinceLastAd;
    }

    /** The section's pages are gone; later page events are ignored. */
    public synchronized void release() {
        released = true;
    }

    public static void trackImpression(String value, ImpressionEvent event, List<String> urls) {
    }
}
