/*
 * Tests ApiHelper under Robolectric: how it formats counts, its network check against the shadow
 * ConnectivityManager, and getJsonFromUrl's result when a request cannot connect.
 */
package com.selvirio.utils;

import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ApiHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ApiHelper helper = new ApiHelper(context);

    @Test
    public void formatsCountsWithKAndM() {
        assertEquals("999", helper.formatNumber(999.0));
        // 1500 gives 1.5 thousands, shown as 1.5K, and 2,000,000 gives 2 millions, shown as 2M
        // with no trailing .0.
        assertEquals("1.5K", helper.formatNumber(1500.0));
        assertEquals("2M", helper.formatNumber(2000000.0));
    }

    @Test
    public void networkIsUnavailableOffline() {
        // Robolectric starts with an active network, so the check passes until the network info is
        // cleared.
        assertTrue(helper.isNetworkAvailable());
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(helper.isNetworkAvailable());
    }

    @Test
    public void failedRequestGivesNull() throws IOException {
        int port;
        // Binding port 0 on loopback takes a free port. Closing the socket at once leaves nothing
        // listening there, so the request fails to connect.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = closed.getLocalPort();
        }
        assertNull(ApiHelper.getJsonFromUrl("http://127.0.0.1:" + port + "/api2.php?cat_list"));
    }
}
