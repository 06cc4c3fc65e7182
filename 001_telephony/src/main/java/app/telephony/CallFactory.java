/*
 * Declares one method that turns an API object of type T into a retrofit2 Call.
 */
package app.telephony;

import retrofit2.Call;

public interface CallFactory<T> {
    Call createCall(T api);
}
