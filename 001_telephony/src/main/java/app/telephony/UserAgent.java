/*
 * Supplies one fixed user-agent string; the private constructor blocks instantiation.
 */
package app.telephony;

public final class UserAgent {
  private UserAgent() {
  }

  public static String getUserAgent() {
    return "okhttp/3.3.0";
  }
}
