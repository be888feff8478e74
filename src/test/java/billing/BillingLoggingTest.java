/*
 * Checks BillingLogging against the Facebook SDK's in-app purchase logging. Once IAP logging is
 * enabled through gatekeepers, the Play Billing client version in the manifest metadata decides
 * whether the lifecycle tracker or the billing client wrapper starts. The test reads the Facebook
 * SDK's private static state by reflection to see which one did. A second test covers
 * ReflectionUtils, whose lookups and invocations return null on failure instead of throwing.
 */
package billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.appevents.iap.InAppPurchaseActivityLifecycleTracker;
import com.facebook.appevents.iap.InAppPurchaseBillingClientWrapper;
import com.facebook.internal.FetchedAppGateKeepersManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class BillingLoggingTest {

    /** The Facebook SDK's own record of which IAP logger started (it has no public one). */
    private static Object fbState(Class<?> owner, String name) throws Exception {
        // getDeclaredField with get(null) reads a static field; setAccessible is needed because
        // these fields are private.
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    @Test
    public void billingMajorVersionInTheManifestPicksTheLogger() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The gatekeepers below are parsed for the same app id set here.
        FacebookSdk.setApplicationId("1234");
        FacebookSdk.setClientToken("client-token");
        FacebookSdk.sdkInitialize(app);
        // Facebook's server-side switches for IAP logging, as its gatekeeper answer would bring them.
        FetchedAppGateKeepersManager.parseAppGateKeepersFromJSON$facebook_core_release("1234", new JSONObject(
                "{\"data\":[{\"gatekeepers\":[{\"key\":\"FBSDKFeatureIAPLogging\",\"value\":true},"
                        + "{\"key\":\"FBSDKFeatureIAPLoggingLib2\",\"value\":true}]}]}"));

        // No billing version in the manifest: the lifecycle tracker starts.
        BillingLogging.enable();
        // hasBillingService FALSE records that the tracker started with no billing client version
        // present.
        assertEquals(Boolean.FALSE, fbState(InAppPurchaseActivityLifecycleTracker.class, "hasBillingService"));
        // The installed package's manifest metadata is edited in place through the shadow package
        // manager, so the next call reads the new version.
        Bundle metaData = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        metaData.putString("com.google.android.play.billingclient.version", "1.2.3");
        // Version 1.2.3 has major version 1, which leaves the wrapper's initialized flag false.
        BillingLogging.logBillingEvents();
        // The field is compared as text, so the check does not depend on the exact type the field
        // holds.
        assertEquals("false", fbState(InAppPurchaseBillingClientWrapper.class, "initialized").toString());

        metaData.putString("com.google.android.play.billingclient.version", "6.0.1");
        // Major version 6 makes logBillingEvents start the billing client wrapper, so initialized
        // reads true.
        BillingLogging.logBillingEvents();
        assertEquals("true", fbState(InAppPurchaseBillingClientWrapper.class, "initialized").toString());
    }

    /**
     * One private method returns 2 and one throws, to cover both the lookup path and the invoke
     * path.
     */
    static class Target {
        private int answer() {
            return 2;
        }

        private int fails() {
            throw new IllegalStateException();
        }
    }

    @Test
    public void reflectionHelpersAnswerNullOnFailure() {
        assertSame(String.class, ReflectionUtils.classForName("java.lang.String"));
        assertNull(ReflectionUtils.classForName("no.such.Type"));
        assertNull(ReflectionUtils.loadClassFromContext(RuntimeEnvironment.getApplication(), "no.such.Type"));
        // getMethodSafe finds public methods only, inherited ones like hashCode included, so the
        // private answer method gives null.
        assertNull(ReflectionUtils.getMethodSafe(Target.class, "answer"));
        assertNotNull(ReflectionUtils.getMethodSafe(Target.class, "hashCode"));
        // getDeclaredMethodSafe looks only at methods declared on Target itself, so the inherited
        // hashCode gives null.
        assertNull(ReflectionUtils.getDeclaredMethodSafe(Target.class, "hashCode"));

        Method answer = ReflectionUtils.getDeclaredMethodSafe(Target.class, "answer");
        Method fails = ReflectionUtils.getDeclaredMethodSafe(Target.class, "fails");
        // The private methods are made accessible so that invokeMethodSafe can call them.
        answer.setAccessible(true);
        fails.setAccessible(true);
        assertEquals(2, ReflectionUtils.invokeMethodSafe(Target.class, answer, new Target()));
        // An exception thrown inside the method comes back as null, and so does a receiver of the
        // wrong type on the next line.
        assertNull(ReflectionUtils.invokeMethodSafe(Target.class, fails, new Target()));
        assertNull(ReflectionUtils.invokeMethodSafe(Target.class, answer, "not a target"));
    }
}
