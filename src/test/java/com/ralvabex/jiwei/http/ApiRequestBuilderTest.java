/*
 * Builds requests with ApiRequestBuilder and inspects them through OkHttp's Request: the method,
 * the body's content type and the bytes it writes. The body is a url-encoded form until a file is
 * added; then it becomes multipart, and mediaTypeOf chooses each file part's media type from the
 * file extension. The base address put before a relative path follows the app's debug_server
 * metadata, which is read when CommonUtil.init runs.
 */
package com.ralvabex.jiwei.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.ralvabex.jiwei.AppTestCase;
import com.ralvabex.jiwei.util.CommonUtil;
import com.squareup.okhttp.Request;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import okio.Buffer;

/** ApiRequestBuilder: form or multipart body, media types by extension, the base address. */
public class ApiRequestBuilderTest extends AppTestCase {

    /**
     * Writes the body into an okio Buffer and reads it back as UTF-8, so assertions can search the
     * encoded text.
     */
    private static String body(Request request) throws Exception {
        Buffer buffer = new Buffer();
        request.body().writeTo(buffer);
        return buffer.readUtf8();
    }

    @Test
    public void formBodyUnlessAFileIsAdded() throws Exception {
        ApiRequestBuilder form = new ApiRequestBuilder("broke/broke.php");
        form.addParam("title", "标题");
        // A null value is still sent, as an empty "name=" field.
        form.addParam("name", null);
        Request request = form.build();
        assertEquals("POST", request.method());
        assertEquals("x-www-form-urlencoded", request.body().contentType().subtype());
        String text = body(request);
        // 标题 appears percent-encoded as its UTF-8 bytes, %E6%A0%87%E9%A2%98.
        assertTrue(text, text.contains("name=") && text.contains("title=%E6%A0%87%E9%A2%98"));

        // The upper-case .PNG extension must still give image/png in the part header, while the
        // filename is sent as given.
        File photo = new File(Files.createTempDirectory("up").toFile(), "p.PNG");
        Files.write(photo.toPath(), new byte[] {1, 2, 3});
        ApiRequestBuilder multipart = new ApiRequestBuilder("broke/broke.php");
        multipart.addParam("title", "t");
        multipart.addFile("img_1", photo);
        request = multipart.build();
        assertEquals("multipart/form-data", request.body().contentType().type() + "/"
                + request.body().contentType().subtype());
        text = body(request);
        assertTrue(text, text.contains("name=\"img_1\"; filename=\"p.PNG\"") && text.contains("Content-Type: image/png")
                && text.contains("name=\"title\""));
    }

    @Test
    public void mediaTypeOfByExtension() {
        // Case is ignored for jpg, jpeg and png, and only the text after the last dot counts, so
        // a.b.jpg is a JPEG.
        assertEquals(ApiRequestBuilder.MEDIA_JPEG, ApiRequestBuilder.mediaTypeOf(new File("a.JPEG")));
        assertEquals(ApiRequestBuilder.MEDIA_JPEG, ApiRequestBuilder.mediaTypeOf(new File("a.b.jpg")));
        assertEquals(ApiRequestBuilder.MEDIA_PNG, ApiRequestBuilder.mediaTypeOf(new File("a.Png")));
        // a.zip maps to MEDIA_ZIP while a.ZIP gets MEDIA_OCTET, and a name that is only ".png"
        // also gets MEDIA_OCTET.
        assertEquals(ApiRequestBuilder.MEDIA_ZIP, ApiRequestBuilder.mediaTypeOf(new File("a.zip")));
        assertEquals(ApiRequestBuilder.MEDIA_OCTET, ApiRequestBuilder.mediaTypeOf(new File("a.ZIP")));
        assertEquals(ApiRequestBuilder.MEDIA_OCTET, ApiRequestBuilder.mediaTypeOf(new File(".png")));
    }

    @Test
    public void baseAddressFollowsDebugServer() {
        // With the test setup's metadata, relative paths go to the debug address, while a full URL
        // passed to the three-argument constructor is used as it is.
        assertEquals("http://test.example/news/cates.php", new ApiRequestBuilder("news/cates.php").build().urlString());
        assertEquals("http://other.example/a", new ApiRequestBuilder("http://other.example/a", null, true).build().urlString());

        Application app = RuntimeEnvironment.getApplication();
        // Robolectric's mutable package info lets the manifest metadata change at runtime.
        // CommonUtil.init must run again before the new value affects the base address.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("debug_server", "false");
        CommonUtil.init(app);
        assertEquals("https://api.example/news/cates.php", new ApiRequestBuilder("news/cates.php").build().urlString());
    }
}
