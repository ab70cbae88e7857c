package flipboard.model;

/** An ad attached to an item (FeedItem.flintAd) or to an ad page (FLAdManager.AdAsset); the code only passes it on. */
public class Ad {
}
