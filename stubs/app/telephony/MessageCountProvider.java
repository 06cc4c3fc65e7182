package app.telephony;

/**
 * Stand-in for the sandbox host's message-count provider
 * (content://message-count.sandbox.example/message_count), a host program that is not part of this
 * project: a SQLite table message_count of pkg_name and count.
 */
public class MessageCountProvider extends SandboxTableProvider {
    public MessageCountProvider() {
        super("message_count", "CREATE TABLE message_count (_id INTEGER PRIMARY KEY AUTOINCREMENT, pkg_name TEXT, count INTEGER)");
    }
}
