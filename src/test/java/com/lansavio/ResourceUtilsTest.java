/*
 * Checks ResourceUtils on a Robolectric Application in three steps: resource-id lookup, reading a
 * private field of Resources, and parsing compiled XML. getResourceId answers with codes: -1 for
 * null, -2 before a context is set, -3 for "main", which has no type prefix, and 0 for a name that
 * is not found. The private field is read from both a Resources object and an anonymous subclass.
 * Compiled XML is parsed from the manifest in the packaged resources.
 */
package com.lansavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import java.util.zip.ZipFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.xmlpull.v1.XmlPullParser;

/** Resource ids, a private field of Resources, compiled XML. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourceUtilsTest {

    @Test
    public void resolvesIdsReadsPrivateFieldsAndParsesCompiledXml() throws Exception {
        assertEquals(-1, ResourceUtils.getResourceId(null));
        assertEquals(-2, ResourceUtils.getResourceId("layout.main"));
        Application app = RuntimeEnvironment.getApplication();
        // Lookups need this context, and before it is set "layout.main" gave -2.
        LansaVioHook.setContext(app);
        assertEquals(-3, ResourceUtils.getResourceId("main"));
        assertEquals(0, ResourceUtils.getResourceId("layout.missing"));

        Resources res = app.getResources();
        Object impl = ResourceUtils.getPrivateField(res, "mResourcesImpl");
        assertNotNull(impl);
        // With an anonymous subclass, the field must be found in the superclass where it is
        // declared.
        Resources subclass = new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) { };
        assertNotNull(ResourceUtils.getPrivateField(subclass, "mResourcesImpl"));

        byte[] manifest;
        // The manifest in the packaged .ap_ file is compiled binary XML, not text.
        try (ZipFile apk = new ZipFile("target/lansavio.ap_")) {
            manifest = StreamUtils.readAll(apk.getInputStream(apk.getEntry("AndroidManifest.xml")));
        }
        XmlResourceParser parser = ResourceUtils.createXmlParser(manifest);
        // Skips the start-document event to reach the root element.
        while (parser.next() != XmlPullParser.START_TAG) { }
        assertEquals("manifest", parser.getName());
        assertEquals("com.lansavio", parser.getAttributeValue(null, "package"));
    }
}
