/*
 * A Gson-filled record of one board: its display fields, its topics and an optional cover item.
 */
package flipboard.model;

import java.util.List;

/** A board (a user's magazine made of topics) as the server describes it. */
public class BoardInfo {
    public String remoteid, title, description, imageUrl, service;
    public List<TopicInfo> topics;
    public FeedItem coverItem;
}
