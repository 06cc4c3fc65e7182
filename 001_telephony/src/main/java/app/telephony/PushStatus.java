package app.telephony;

/**
 * Status holder of a white-list push, handed to WhiteListLoader (and to SlotCallback): it supplies
 * the app type and the stored white-list code the request carries, and receives the status code and
 * message of the server's reply.
 */
public interface PushStatus {

    String getAppType();

    String getWhitelistCode();

    void setStatusCode(String statusCode);

    void setStatusMsg(String statusMsg);

    String getStatusCode();
}
