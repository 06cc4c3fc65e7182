package app.telephony;

/**
 * Stand-in for the sandbox host's floating-button provider (content://floatbutton.sandbox.example/floatbtn),
 * a host program that is not part of this project: a SQLite table floatbtn whose memo column holds
 * the floating button's mode (0 memorandum, else private space).
 */
public class FloatButtonProvider extends SandboxTableProvider {
    public FloatButtonProvider() {
        super("floatbtn", "CREATE TABLE floatbtn (_id INTEGER PRIMARY KEY AUTOINCREMENT, memo INTEGER)");
    }
}
