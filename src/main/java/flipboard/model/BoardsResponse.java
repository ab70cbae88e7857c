/*
 * Holds the board list that FlapClient's getBoards decodes from the answer's result.
 */
package flipboard.model;

import java.util.List;

/** The boards of the signed-in user. */
public class BoardsResponse {
    public List<BoardInfo> results;
}
