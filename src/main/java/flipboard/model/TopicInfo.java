/*
 * A topic's id and title; the Section constructor turns each one into a topic subsection.
 */
package flipboard.model;

/** A topic from the server's catalog. */
public class TopicInfo {
    public String remoteid;
    public String title;
}
