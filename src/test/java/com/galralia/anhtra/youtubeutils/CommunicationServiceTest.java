package com.galralia.anhtra.youtubeutils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class CommunicationServiceTest extends TestSupport {

    @Test
    public void startAddsOverlayNotificationServersAndFindsTheEsp() throws Exception {
        CommunicationService service = startService(MAC);
        await(() -> "Đã kết nối:10.77.0.1".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("10.77.0.1", config().getData("espIP"));
        assertEquals("{\"items\":[]}", phone("{\"command\":\"getlist\"}"));
    }
}
