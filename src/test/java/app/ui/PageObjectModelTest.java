package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import testing.AppHarness;
import testing.AppRunner;

/**
 * A test run started with kony.automation.start reads the page object model of its scripts
 * (AutomationScripts/PageObjectModel.json): getPageObjects gives each {appName, id}'s entry (null
 * where the model lacks it); before the model is read, or for an entry without appName, error 203.
 */
@RunWith(AppRunner.class)
@AppRunner.App("src/test/apps/automation_pom")
public class PageObjectModelTest {
    @Test
    public void pageObjects() throws Exception {
        File scripts = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "AutomationScripts");
        scripts.mkdirs();
        Files.write(new File(scripts, "PageObjectModel.json").toPath(),
                "{\"shop\": {\"Forms\": {\"frmHome\": {\"btnBuy\": [\"frmHome\", \"btnBuy\"]}}}}".getBytes(StandardCharsets.UTF_8));
        AppHarness.start();
        assertTrue(AppHarness.errors().toString(), AppHarness.waitFor(() -> AppHarness.prints().size() == 3, 10000));
        assertEquals(AppHarness.errors().toString(), Arrays.asList("no model 203", "home frmHome,btnBuy none null",
                "no app 203"), AppHarness.prints());
    }
}
