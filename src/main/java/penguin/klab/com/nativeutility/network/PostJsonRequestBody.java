package penguin.klab.com.nativeutility.network;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

/**
 * Body of a JSON POST: the given bytes, sent as they are with the given media type.
 */
class PostJsonRequestBody extends RequestBody {
    private MediaType mContentType;
    private byte[] mContent;

    private PostJsonRequestBody(MediaType contentType, byte[] content) {
        super();
        mContentType = contentType;
        mContent = content;
    }

    public static RequestBody create(MediaType contentType, byte[] content) {
        return new PostJsonRequestBody(contentType, content);
    }

    @Override
    public MediaType contentType() {
        return mContentType;
    }

    @Override
    public long contentLength() {
        return mContent.length;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        sink.write(mContent);
    }
}
