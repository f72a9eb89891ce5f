package unnamed;

/** Takes the decoded reply to a message. */
public interface ReplyCallback {
    void reply(Object reply);
}
