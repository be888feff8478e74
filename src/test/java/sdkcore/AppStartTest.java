/*
 * Under Robolectric the manifest's application is created before the test runs. This checks that
 * it is a NovelApplication and that its start leaves SdkFacade holding an event tracker.
 */
package sdkcore;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.fentevel.ryenovel.miles_land_ryenovels_app.NovelApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void manifestApplicationStartsTheSdk() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof NovelApplication);
        assertNotNull(SdkFacade.getEventTracker());
    }
}
