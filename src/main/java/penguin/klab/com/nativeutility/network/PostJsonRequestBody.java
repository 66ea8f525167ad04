package penguin.klab.com.nativeutility.network;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Body of a JSON POST: the given bytes, sent as they are with the given media type.
 */
class PostJsonRequestBody {
    private PostJsonRequestBody() { }

    static RequestBody create(MediaType contentType, byte[] content) {
        return RequestBody.create(contentType, content);
    }
}
