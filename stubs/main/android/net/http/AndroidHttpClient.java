// Stand-in for the platform's android.net.http.AndroidHttpClient, which android-all 15 no longer
// holds and no registry serves: only the member that Detail calls.
package android.net.http;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

/**
 * A Content-Encoding header with a null value throws here; the platform returns the content
 * unchanged.
 */
public final class AndroidHttpClient
{
    /** The entity's content, unpacked when its Content-Encoding is gzip. */
    public static InputStream getUngzippedContent(HttpEntity entity) throws IOException
    {
        InputStream content = entity.getContent();
        if (content == null)
            return null;
        Header encoding = entity.getContentEncoding();
        if (encoding != null && encoding.getValue().contains("gzip"))
            return new GZIPInputStream(content);
        return content;
    }
}
