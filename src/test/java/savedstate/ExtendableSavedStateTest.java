/*
 * Writes an ExtendableSavedState holding two named Bundles to a Parcel and reads it back through
 * CREATOR. It checks that each bundle's values and the superstate survive.
 */
package savedstate;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.os.Parcel;

import androidx.customview.view.AbsSavedState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExtendableSavedStateTest {

    @Test
    public void namedBundlesSurviveAParcel() {
        ExtendableSavedState state = new ExtendableSavedState(AbsSavedState.EMPTY_STATE);
        Bundle sheet = new Bundle();
        sheet.putInt("offset", 7);
        Bundle list = new Bundle();
        list.putString("anchor", "item-3");
        state.states.put("sheet", sheet);
        state.states.put("list", list);

        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        // createFromParcel reads from the current position, and writeToParcel left that at the
        // end.
        parcel.setDataPosition(0);
        ExtendableSavedState back = ExtendableSavedState.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals(2, back.states.size());
        assertEquals(7, back.states.get("sheet").getInt("offset"));
        assertEquals("item-3", back.states.get("list").getString("anchor"));
        // An EMPTY_STATE superstate must come back as EMPTY_STATE itself.
        assertEquals(AbsSavedState.EMPTY_STATE, back.getSuperState());
    }
}
