package app.telephony;

import java.io.Closeable;
import java.io.IOException;
import java.util.List;

import okhttp3.Headers;
import okhttp3.internal.http2.ErrorCode;
import okhttp3.internal.http2.Header;
import okhttp3.internal.http2.Settings;
import okio.BufferedSource;
import okio.ByteString;

/** Reads transport frames. */
public interface FrameReader extends Closeable {
  /** Reads the next frame and passes it to the handler. */
  boolean nextFrame(Handler2 handler) throws IOException;

  /**
   * Consumes the connection preface the peer sends before its first frame.
   */
  void readConnectionPreface() throws IOException;

  /** Receives the frames that were read. */
  interface Handler2 {
    void data(boolean inFinished, int streamId, BufferedSource source, int length) throws IOException;

    /**
     * Receives incoming headers.
     *
     * @param streamId the stream owning these headers.
     * @param associatedStreamId the stream that triggered the sender to create
     *     this stream.
     * @param headerBlock the header block.
     */
    void headers(boolean inFinished, boolean outFinished, int streamId, int associatedStreamId,
                 List<Header> headerBlock, Headers headers);

    void rstStream(int streamId, ErrorCode errorCode);

    void settings(boolean clearPrevious, Settings settings);

    void ackSettings();

    /**
     * The two ints together carry the ping payload; with ack set they echo a ping received
     * earlier.
     */
    void ping(boolean ack, int payload1, int payload2);

    /**
     * lastGoodStreamId is the highest stream the peer may have processed; streams above it were
     * not handled.
     */
    void goAway(int lastGoodStreamId, ErrorCode errorCode, ByteString debugData);

    void windowUpdate(int streamId, long windowSizeIncrement);

    void priority(int streamId, int streamDependency, int weight, boolean exclusive);

    void pushPromise(int streamId, int promisedStreamId, List<Header> requestHeaders);

    void alternativeService(int streamId, String origin, ByteString protocol, String host,
                            int port, long maxAge);
  }
}
