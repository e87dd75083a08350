/*
 * Exposes a single public static string constant, DEVELOPER_KEY, for other classes to read.
 */
package com.galralia.anhtra.youtubeutils.developeKey;

public class DeveloperKey {
    public static final String DEVELOPER_KEY = "YOUR_YOUTUBE_API_KEY";
}
