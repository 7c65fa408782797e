/*
 * Checks several small rules in one Robolectric test. Each push channel's string must equal its
 * enum name, and a drawable lookup by name must return the generated resource id, or 0 when the
 * name is unknown. Ad state is toggled and read back through reflection. The order builder must
 * fill every field that toString prints.
 */
package app;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.cocos2dx.javascript.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import app.auth.PushChannel;
import app.model.OrderCache;
import app.resources.ResourceHelper;
import app.state.AdState;

@RunWith(RobolectricTestRunner.class)
public class SmallRulesTest {

    @Test
    public void pushChannelsResourcesAdStateAndOrderBuilder() throws Exception {
        for (PushChannel channel : PushChannel.values()) {
            assertEquals(channel.name(), channel.string());
        }

        Context context = RuntimeEnvironment.getApplication();
        assertEquals(R.drawable.ic_show_pwd, ResourceHelper.getDrawableId(context, "ic_show_pwd"));
        assertEquals(0, ResourceHelper.getDrawableId(context, "no_such_image"));

        AdState.enable();
        // After enable() the private fields must read enabled=true and level=3. After setLevel(5)
        // and then disable(), they must read enabled=false and level=7, not the 5 that was set.
        assertEquals("true 3", adState());
        AdState.setLevel(5);
        AdState.disable();
        assertEquals("false 7", adState());

        OrderCache order = new OrderCache.OrderCacheBuilder().withProductId("gem").withPrice("0.99").withUuid("u1")
                .withChannel("Google").withExtInfo("x").withLock(true).withCreateTime(5).withCreateTimeString("c")
                .withOrderTime(6).withOrderTimeString("o").build();
        // orderId and token are never given to the builder, so toString must print them as empty
        // strings and notified as false.
        assertEquals("OrderCache{productId='gem',orderId='', extInfo='x', createTime='5', createTimeString ='c', orderTime ='6',"
                + " orderTimeString='o', uuid='u1', channel='Google', price='0.99', notified='false', lock='true', token=''}", order.toString());
    }

    /**
     * Reads the two private static fields by reflection and joins them as "enabled level", so
     * renaming either field breaks this helper.
     */
    private static String adState() throws Exception {
        Field enabled = AdState.class.getDeclaredField("enabled");
        Field level = AdState.class.getDeclaredField("level");
        enabled.setAccessible(true);
        level.setAccessible(true);
        return enabled.get(null) + " " + level.get(null);
    }
}
