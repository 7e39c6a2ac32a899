/*
 * Holds the app-wide constant strings in nested groups: per-channel ids, display names and watch
 * URLs with a default channel, analytics key names, and user-facing messages. SplashScreenActivity
 * matches the saved channel preference against the names here exactly. It then takes the id and
 * URL from the same channel's constants.
 */
package fenrilix.appspot.com.sgtvguide.commons;

public class Const {
    
    /**
     * These top-level URL and id fields are not final, so they can be reassigned while the app
     * runs.
     */
    public static String FACEBOOK_PAGE_ID = "YOUR_FACEBOOK_PAGE_ID";
    public static String FACEBOOK_URL = "https://www.facebook.com/example-page";
    /**
     * The schedule feed that Channel.getUrl() asks. A run or a test points it at another server.
     */
    public static String SCHEDULE_URL = "https://cdn.mewatch.sg/api/schedules";

    public static final String EMPTY_STRING = "";

    /**
     * Each channel has one entry in each of the three sets: id, name and watch URL. Adding a
     * channel means adding all three and a matching case in SplashScreenActivity. Each name must
     * equal the value stored under the prefChannel preference, or it falls back to the default.
     */
    public static class Channel {
        public static final String CHANNEL_5_ID = "97098";
        public static final String CHANNEL_8_ID = "97104";
        public static final String CHANNEL_U_ID = "97129";
        public static final String CHANNEL_SURIA_ID = "97084";
        public static final String CHANNEL_NEWSASIA_ID = "97072";
        public static final String CHANNEL_VASANTHAM_ID = "97096";

        public static final String CHANNEL_5_NAME = "Channel 5";
        public static final String CHANNEL_8_NAME = "Channel 8";
        public static final String CHANNEL_U_NAME = "Channel U";
        public static final String CHANNEL_SURIA_NAME = "Suria";
        public static final String CHANNEL_NEWSASIA_NAME = "Channel NewsAsia";
        public static final String CHANNEL_VASANTHAM_NAME = "Vasantham";

        public static final String CHANNEL_5_WATCH_URL =
                "https://www.mewatch.sg/channels/Channel-5-97098";
        public static final String CHANNEL_8_WATCH_URL =
                "https://www.mewatch.sg/channels/Channel-8-97104";
        public static final String CHANNEL_U_WATCH_URL =
                "https://www.mewatch.sg/channels/Channel-U-97129";
        public static final String CHANNEL_SURIA_WATCH_URL =
                "https://www.mewatch.sg/channels/Suria-97084";
        public static final String CHANNEL_NEWSASIA_WATCH_URL =
                "https://www.mewatch.sg/channels/CNA-97072";
        public static final String CHANNEL_VASANTHAM_WATCH_URL =
                "https://www.mewatch.sg/channels/Vasantham-97096";

        /**
         * The defaults alias Channel 5, so an unknown or missing preference resolves to that
         * channel's id, name and URL.
         */
        public static final String DEFAULT_CHANNEL_ID = CHANNEL_5_ID;
        public static final String DEFAULT_CHANNEL_NAME = CHANNEL_5_NAME;
        public static final String DEFAULT_WATCH_URL = CHANNEL_5_WATCH_URL;
    }

    public static class FirebaseAnalytics {
        public static final String USER_PROPERTY_DEFAULT_CHANNEL = "default_channel";

        public static final String CONTENT_TYPE_CHANNEL = "channel";
    }

    /**
     * Text shown to users. The splash screen's toasts use the long no-internet message, and
     * ProgFragment's offline snackbar the short one.
     */
    public static class Message {
        /**
         * Shown when the fetch finishes with no programmes.
         */
        public static final String SERVER_ERROR_MSG =
                "Unable to connect to the server. Please try again. " +
                        "If problem still persists, contact our developer at developer@mail.example.";

        public static final String NO_INTERNET_ERROR_MSG_LONG =
                "Unable to connect to the Internet. Please check your connection settings " +
                        "and try again.";
        public static final String NO_INTERNET_ERROR_MSG_SHORT =
                "Unable to connect to the Internet.";
    }




}
