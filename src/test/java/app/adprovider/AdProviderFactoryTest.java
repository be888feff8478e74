/*
 * Drives the shared AdProviderFactory from SharedClientFactory with AdProviderParams for each
 * AdSourceType. For each type it checks that the factory returns the matching provider singleton.
 * It also checks that the factory sets up that ad SDK from the params, the logged-in user id and
 * the device ANDROID_ID. The last test shows that a call with no source type throws. After a
 * successful call, the factory keeps returning that first provider, whatever type is asked for
 * next.
 */
package app.adprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.provider.Settings;

import com.ad.provider.R;
import com.ad.provider.core.AdProviderParams;
import com.ad.provider.core.AdSourceType;
import com.anythink.core.api.ATSDK;
import com.applovin.sdk.AppLovinSdk;
import com.ironsource.mediationsdk.IronSource;
import com.xmiles.shark.ad.SharkSdk;
import com.xmiles.shark.event.EventServer;
import com.xmiles.surfing.SurfingAds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.net.UserSession;
import app.sdk.impl.SharedClientFactory;

@RunWith(RobolectricTestRunner.class)
public class AdProviderFactoryTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // This user id is the one each ad SDK is expected to receive, as the string "42".
        UserSession.INSTANCE.setUserId(42L);
        // ANDROID_ID is fixed so the TopOn custom user_id can be checked; that value ends with
        // "-dev-7".
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev-7");
    }

    /**
     * Every call uses the same app ids and keys, and only the source type and debug flag vary, so
     * each assertion can trace which param reached which SDK.
     */
    private Object init(AdSourceType type, boolean debug) {
        AdProviderParams params = new AdProviderParams.Builder().setAdSourceType(type).setQfAppId("qf-1")
                .setTopOnAppId("to-id").setTopOnAppKey("to-key").setDebug(debug).build();
        return SharedClientFactory.getInstance().get().initAdProvider(app, params);
    }

    @Test
    public void eachSourceTypeInitialisesItsProviderWithTheParams() {
        assertSame(AppLovinProvider.INSTANCE, init(AdSourceType.APPLOVIN_MAX, false));
        AppLovinSdk max = AppLovinSdk.getInstance(app);
        // AppLovin gets user id "42" and mediation "max", and verbose logging stays off because
        // debug was false.
        assertEquals("42", max.getUserIdentifier());
        assertEquals("max", max.getMediationProvider());
        assertFalse(max.getSettings().isVerboseLoggingEnabled());

        assertSame(IronSourceProvider.INSTANCE, init(AdSourceType.IRON_SOURCE, false));
        assertEquals("42", IronSource.getUserId());
        assertTrue(IronSource.isTrackingNetworkState());

        assertSame(SurfingProvider.INSTANCE, init(AdSourceType.SURFING, false));
        assertEquals("qf-1", SurfingAds.getParams().getAppId());
        assertEquals("YOUR_APP_ID", SurfingAds.getParams().getPrdId());

        // TopOn is the only case started with debug true, and that shows as network log debug
        // being on.
        assertSame(TopOnProvider.INSTANCE, init(AdSourceType.TOP_ON, true));
        assertEquals("to-id", ATSDK.getAppId());
        assertEquals("to-key", ATSDK.getAppKey());
        assertTrue(ATSDK.isNetworkLogDebug());
        // The custom user_id is a fixed prefix, a hyphen and the ANDROID_ID "dev-7".
        assertEquals("YOUR_APP_ID-dev-7", ATSDK.getCustomMap().get("user_id"));
    }

    /**
     * The Shark source is expected to take the qf app id as its Surfing app id, and to send events
     * to ThinkingData with an SDK instance set.
     */
    @Test
    public void sharkSendsEventsToThinkingDataInThinkDataMode() {
        assertSame(SharkProvider.INSTANCE, init(AdSourceType.SHARK_IRON_SOURCE, false));
        assertEquals("qf-1", SharkSdk.getParams().getSurfingAppID());
        assertEquals(EventServer.THINKING_DATA, SharkSdk.getParams().getEventServer());
        assertNotNull(SharkSdk.getParams().getThinkingAnalyticsSDKImp());
    }

    @Test
    public void unknownTypeThrowsAndTheFirstResultIsKept() {
        AdProviderFactory factory = SharedClientFactory.getInstance().get();
        AdProviderParams unknown = new AdProviderParams.Builder().build();
        // Params built with no source type make initAdProvider throw a NullPointerException whose
        // message is the Ad_Source_Type_Null string resource.
        NullPointerException e = assertThrows(NullPointerException.class, () -> factory.initAdProvider(app, unknown));
        assertEquals(app.getString(R.string.Ad_Source_Type_Null), e.getMessage());

        AdProviderParams ironSource = new AdProviderParams.Builder().setAdSourceType(AdSourceType.IRON_SOURCE).build();
        // After the failed call, an IronSource call still succeeds, so a throw does not fix the
        // factory's result.
        assertSame(IronSourceProvider.INSTANCE, factory.initAdProvider(app, ironSource));
        AdProviderParams max = new AdProviderParams.Builder().setAdSourceType(AdSourceType.APPLOVIN_MAX).build();
        // A later call asking for APPLOVIN_MAX still returns the IronSource provider: the first
        // successful provider is the one returned from then on.
        assertSame(IronSourceProvider.INSTANCE, factory.initAdProvider(app, max));
    }
}
