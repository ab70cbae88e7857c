package flipboard.model;

/** The server's plain answer to an action: whether it worked, why not, and what it returned. */
public class FlapObjectResult {
    public boolean success;
    public String errormessage;
    public Object result;
}
