/*
 * Checks that values written through MfStorage, OrderStorage and SavedCredentials in the
 * Robolectric application context can be read back through a freshly fetched MfStorage instance.
 * The test stores a token, a string, a serializable list, an order cache and a pair of
 * credentials, reads each one back with its own getter, then removes the order and checks that an
 * unrelated key survives.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import app.analytics.SerializableArrayList;
import app.model.OrderCache;

@RunWith(RobolectricTestRunner.class)
public class MfStorageTest {

    @Test
    public void valuesWrittenByOneInstanceAreReadByANewOne() {
        Context context = RuntimeEnvironment.getApplication();
        ArrayList<String> orders = new SerializableArrayList<String>();
        orders.add("o1");
        MfStorage.getInstance(context).put("token", "t1");
        MfStorage.getInstance(context).putString("agreement", "agreement");
        MfStorage.getInstance(context).put("PayEvent", orders);
        OrderStorage.save(context, "Googlegem", new OrderCache().setNotified(true));
        SavedCredentials.save(context, "account1", "secret1");

        MfStorage store = MfStorage.getInstance(context);
        assertEquals("t1", store.getString("token"));
        assertEquals("agreement", store.find("agreement"));
        assertEquals(orders, store.getObject("PayEvent"));
        // A key that was never written reads as null.
        assertNull(store.get("mf_config"));
        assertEquals(true, OrderStorage.load(context, "Googlegem").isNotified());
        assertEquals(Arrays.asList("account1", "secret1"), Arrays.asList(SavedCredentials.load(context)));

        // Removing one order clears only that order's entry; the token written earlier is still
        // there.
        OrderStorage.remove(context, "Googlegem");
        assertNull(OrderStorage.load(context, "Googlegem"));
        assertEquals("t1", store.getString("token"));
    }
}
