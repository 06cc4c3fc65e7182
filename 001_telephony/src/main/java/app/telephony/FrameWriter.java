/*
 * Declares the writing side of the frame transport: methods that encode and send the connection
 * preface, settings, header, data, flow-control, ping, reset and go-away frames, plus flush, with
 * close coming from Closeable.
 */
package app.telephony;

import java.io.Closeable;
import java.io.IOException;
import java.util.List;

import okhttp3.internal.http2.ErrorCode;
import okhttp3.internal.http2.Header;
import okhttp3.internal.http2.Settings;
import okio.Buffer;

public interface FrameWriter extends Closeable {
  void connectionPreface() throws IOException;

  void ackSettings(Settings peerSettings) throws IOException;

  void pushPromise(int streamId, int promisedStreamId, List<Header> requestHeaders)
      throws IOException;

  void flush() throws IOException;

  void synStream(boolean outFinished, boolean inFinished, int streamId, int associatedStreamId,
                 List<Header> headerBlock) throws IOException;

  void synReply(int streamId, List<Header> headerBlock) throws IOException;

  void headers(boolean outFinished, int streamId, List<Header> header) throws IOException;

  /**
   * Unlike most writes here, rstStream and goAway declare no IOException, so callers are not made
   * to handle write failures for them.
   */
  void rstStream(int streamId, ErrorCode errorCode);

  int maxDataLength();

  void data(boolean outFinished, int streamId, Buffer buffer, int byteCount) throws IOException;

  void windowUpdate(int streamId, long windowSizeIncrement) throws IOException;


  void settings(Settings okHttpSettings) throws IOException;

  void ping(boolean ack, int payload1, int payload2) throws IOException;

  void goAway(int lastGoodStreamId, ErrorCode errorCode, byte[] debugData);
}
