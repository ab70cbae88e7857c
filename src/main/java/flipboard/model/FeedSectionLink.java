/*
 * A plain link record; the two-argument constructor takes its title from the Section and its id as
 * given, and leaves sourceURL null.
 */
package flipboard.model;

import flipboard.service.Section;

/** A link from an item to a section (remoteid/title), optionally with the URL it was shared as. */
public class FeedSectionLink {
    public String remoteid, title, sourceURL;

    public FeedSectionLink() {
    }

    public FeedSectionLink(Section section, String remoteId) {
        this.remoteid = remoteId;
        this.title = section.getTitle();
    }
}
