package flipboard.model;

/** The server's plain answer to an action. */
public class FlapObjectResult {
}
