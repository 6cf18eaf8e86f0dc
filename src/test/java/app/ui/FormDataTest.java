/*
 * Starts the formdata app and checks its prints. It then takes the script's form global as
 * RequestParams, adds a raw file, and writes a multipart body through ProgressEntity into memory.
 * Finally it checks the file part's header and content and the reported progress. closeStreams is
 * called after writeTo, once the body has been read.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solvavo.api.io.RawBytes;
import com.solvavo.vmintf.KonyJSVM;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import testing.AppHarness;
import testing.AppRunner;

/** kony.net.FormData and kony.net.Upload from a script; the form's files as a multipart body with progress. */
@RunWith(AppRunner.class)
@AppRunner.App("src/test/apps/formdata")
public class FormDataTest {
    @Test
    public void formDataKeepsItsFieldsAndBecomesAMultipartBody() throws Exception {
        AppHarness.start();
        // The errors list is the failure message, so a script error is shown when the print list
        // differs.
        assertEquals(AppHarness.errors().toString(), Arrays.asList("get 1 all [\"1\",\"3\"] has true,false",
                "keys [\"a\",\"a\",\"b\"] values [\"1\",\"3\",\"4\"]", "entries [{\"b\":\"4\"}]", "caught 108"),
                AppHarness.prints());
        UploadObject upload = (UploadObject) KonyJSVM.getGlobal("upload");
        assertEquals(1, upload.getListeners("progress").size());
        assertEquals(1, upload.getListeners("load").size());
        assertNull(upload.getListeners("nothing"));

        RequestParams form = (RequestParams) KonyJSVM.getGlobal("form");
        form.addRawFile("photo.jpg", new RawBytes("pixels".getBytes("UTF-8"), 0L));
        MultipartRequestBody body = new MultipartRequestBody();
        body.setFileData(form);
        long[] progress = new long[2];
        // The reporter keeps only the latest written and total counts, so after the write they
        // hold the final values.
        ProgressEntity entity = new ProgressEntity(body.buildEntity(), (ProgressReporter) (written, total) -> {
            progress[0] = written;
            progress[1] = total;
        });
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        entity.writeTo(out);
        body.closeStreams();
        String text = out.toString("UTF-8");
        // The whole body text is the failure message, so a wrong part header can be seen.
        assertTrue(text, text.contains("name=\"file\"; filename=\"photo.jpg\"") && text.contains("pixels"));
        // Every byte of the body goes through the entity, so the last written count equals the
        // output size.
        assertEquals(out.size(), progress[0]);
    }
}
