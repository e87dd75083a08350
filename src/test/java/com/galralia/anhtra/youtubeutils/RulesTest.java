/*
 * Checks two text parsers that need no device: MessageParser turns the phone's JSON into a
 * MyMessage, and JarvisHelper turns spoken TV phrases into key lines or null. Each case feeds in
 * one literal and compares the exact result.
 */
package com.galralia.anhtra.youtubeutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.galralia.anhtra.youtubeutils.JSONHelper.MessageParser;
import com.galralia.anhtra.youtubeutils.TiviHelper.JarvisHelper;
import com.galralia.anhtra.youtubeutils.to.MyMessage;

import org.json.JSONException;
import org.junit.Test;

public class RulesTest extends TestSupport {

    @Test
    public void messageParserReadsCommandAndValueAndRejectsMalformedText() throws Exception {
        MyMessage full = MessageParser.getMessage("{\"command\":\"add_video\",\"value\":\"abc\"}");
        assertEquals("add_video", full.getCommand());
        assertEquals("abc", full.getValue());
        MyMessage noValue = MessageParser.getMessage("{\"command\":\"getlist\"}");
        assertEquals("getlist", noValue.getCommand());
        assertNull(noValue.getValue());
        // Text that is not JSON must throw JSONException; reaching the next line fails the test.
        try {
            MessageParser.getMessage("command=google");
            throw new AssertionError("parsed malformed text");
        } catch (JSONException expected) {
            // malformed text
        }
    }

    @Test
    public void jarvisTurnsTvPhrasesIntoKeyCodes() {
        assertEquals("key\t1", JarvisHelper.processDataIn("TV tắt nguồn"));
        // A doubled space and the split spelling "ti vi" give the same code as one-word forms.
        assertEquals("key\t22", JarvisHelper.processDataIn("tivi  tăng âm lượng"));
        assertEquals("key\t22", JarvisHelper.processDataIn("ti vi tăng âm lượng"));
        // A phrase that needs several presses is answered with "keyM" and one tab-separated code
        // per press, so a two-digit channel gives three codes.
        assertEquals("keyM\t7\t8\t26", JarvisHelper.processDataIn("tivi kênh 12"));
        assertEquals("keyM\t22\t22", JarvisHelper.processDataIn("tivi loa lên lên"));
        assertEquals("keyM\t34", JarvisHelper.processDataIn("tivi âm thanh giảm"));
        // A phrase without a TV word gives null, not an empty line.
        assertNull(JarvisHelper.processDataIn("mở youtube"));
    }
}
