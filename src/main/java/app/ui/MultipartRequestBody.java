/*
 * Collects form fields and either named files or one raw payload, and turns them into an Apache
 * HttpClient multipart entity. Callers set the data with setFileData or setRawBytes and then call
 * buildEntity. They should call closeStreams only after the entity has been written, because the
 * binary parts read from those streams.
 */
package app.ui;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.io.RawBytes;
import com.solvavo.api.util.CommonUtil;

import java.io.Closeable;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;

/**
 * Builds a multipart entity from the request's fields (text parts) and either its raw files or a
 * single RawBytes value. Every stream it opens stays open until closeStreams is called.
 */
public class MultipartRequestBody {
    private Hashtable<String, RawBytes> fileData = null;
    private RawBytes rawBytes = null;
    private ArrayList<NameValuePair> fields = new ArrayList<>();

    /**
     * A null argument leaves the current fields and files unchanged.
     */
    void setFileData(RequestParams requestParams) {
        if (requestParams != null) {
            this.fileData = requestParams.getRawFiles();
            this.fields = requestParams.getParams();
        }
    }

    void setRawBytes(RawBytes rawBytes) {
        this.rawBytes = rawBytes;
    }

    HttpEntity buildEntity() {
        try {
            MultipartEntityBuilder builder = MultipartEntityBuilder.create();
            for (NameValuePair field : this.fields) {
                String value = field.getValue();
                // A null value is sent as an empty part rather than skipped.
                builder.addTextBody(field.getName(), value == null ? "" : value,
                        ContentType.create("text/plain", "UTF-8"));
            }
            Hashtable<String, RawBytes> files = this.fileData;
            // The raw payload is used only when there are no files; when files exist, it is
            // ignored.
            if (files == null || files.size() <= 0) {
                RawBytes bytes = this.rawBytes;
                if (bytes != null) {
                    InputStream stream = bytes.openStream();
                    this.openStreams.add(stream);
                    // Sent under the part name "file" with the builder's default content type and
                    // no file name.
                    builder.addBinaryBody("file", stream);
                }
            } else {
                Set<String> keys = this.fileData.keySet();
                Iterator<String> it = keys.iterator();
                while (it.hasNext()) {
                    String fileName = it.next();
                    InputStream fileStream = this.fileData.get(fileName).openStream();
                    this.openStreams.add(fileStream);
                    // Every file shares the part name "file" and uses its Hashtable key as the
                    // file name; the order of the parts follows Hashtable iteration, which is
                    // unspecified.
                    builder.addBinaryBody("file", fileStream, ContentType.APPLICATION_OCTET_STREAM, fileName);
                }
            }
            builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
            return builder.build();
        } catch (Exception e) {
            KonyApplication.getLogger().log(0, "KonyMultiPartHttpPost", "Exception araised -- " + e.toString());
            // Streams opened before the failure stay in openStreams and are still closed by
            // closeStreams.
            return null;
        }
    }

    /**
     * Streams from every buildEntity call accumulate here; closeStreams closes them but does not
     * remove them.
     */
    private ArrayList<InputStream> openStreams = new ArrayList<>(4);

    void closeStreams() {
        ArrayList<InputStream> streams = this.openStreams;
        if (streams != null && streams.size() != 0) {
            Iterator<InputStream> it = this.openStreams.iterator();
            while (it.hasNext()) {
                CommonUtil.closeQuietly((Closeable) it.next());
            }
        }
    }
}
