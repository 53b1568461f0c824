/*
 * Checks the screen a restored MobLink scene opens: the path /door/main starts XieyiMainActivity,
 * and other paths start none.
 */
package com.baidu.aip.face.door;

import com.baidu.aip.face.door.gfpay.XieyiMainActivity;
import com.mob.moblink.MobLink;
import com.mob.moblink.Scene;
import com.ralroto.door.AppTest;

import org.junit.Test;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** A shared link restores its local screen. */
public class SharedLinkTest extends AppTest {

    @Test
    public void localPathRestoresItsActivityOtherPathsNothing() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("shareUserId", "u1");
        MobLink.restoreScene(app(), new Scene("/door/main", params));
        assertEquals(XieyiMainActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        MobLink.restoreScene(app(), new Scene("/door/buy", params));
        MobLink.restoreScene(app(), new Scene("/elsewhere", params));
        // getNextStartedActivity removes the intent it returns, so this null shows that neither
        // later path started anything.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }
}
