package flipboard.model;

import java.util.List;

/** One page of a section's items; pageKey asks for the next page, eof marks the last one. */
public class SectionFeed {
    public List<FeedItem> items;
    public String pageKey;
    public boolean eof;
}
