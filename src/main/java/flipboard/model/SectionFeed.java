/*
 * One decoded page; Section.startFetch stores pageKey for the next request and treats eof, or a
 * null pageKey, as the end.
 */
package flipboard.model;

import java.util.List;

import flipboard.service.Section;

/** One page of a section's items; pageKey asks for the next page, eof marks the last one. */
public class SectionFeed {
    public List<FeedItem> items;
    public String pageKey;
    public boolean eof;
    /** How the section is laid out (numbered), when the server tells. */
    public Section.Meta meta;
}
