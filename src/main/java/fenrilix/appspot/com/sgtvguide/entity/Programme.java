/*
 * Holds one TV schedule entry and builds lists of entries from a JSON schedule feed. getProgramme
 * downloads the feed and reads the "schedules" array of its first element. It fills one Programme
 * per entry through the private extractors and cleaners, and each extractor returns fallback text
 * rather than throwing when a field is missing. For the two channels that isChineseChannel
 * matches, the secondary-language title becomes the main title and the primary title becomes
 * engTitle. The time is "On Now" for a slot that is playing, otherwise a GMT+8 clock time, and
 * isShowingNow tests for that marker.
 */
package fenrilix.appspot.com.sgtvguide.entity;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import fenrilix.appspot.com.sgtvguide.commons.Const;
import fenrilix.appspot.com.sgtvguide.commons.util.DateTimeUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Programme implements Serializable {

    public static final String AMP_LONG_TEXT = "&amp;";

    public static final String AMP_SHORT_TEXT = "&";

    /**
     * This is the fallback for a missing title, description or rating. After cleaning, it appears
     * as "-".
     */
    public static final String DASH_TEXT = " - ";

    /**
     * isShowingNow accepts this as a live marker, but extractShowTime only ever produces
     * ON_NOW_TEXT.
     */
    private static final String NOW_ON_TV_TEXT = "Now on TV";

    private static final String ON_NOW_TEXT = "On Now";

    private static final String NO_EPISODE_TEXT = "NO EPISODE";

    private static final String NA_TEXT = "na";

    private static final String NO_LIVE_STREAMING_ENG_TEXT = "Programme is not available for live streaming.";

    private static final String NO_LIVE_STREAMING_CHI_TEXT_1 = "直播节目暂时无法观看。";

    private static final String NO_LIVE_STREAMING_CHI_TEXT_2 = "直播节目暂时无法观看...";

    /**
     * cleanTitle cuts a title at the last occurrence of this suffix, dropping the episode tag.
     */
    private static final String EP_TEXT = " - EP";

    /**
     * Serves both as the index of the first feed element and as the substring start in cleanTitle.
     */
    private static final int START_INDEX = 0;

    private String time;

    private String engTitle;
    private String title;

    private String meta;
    private String desc;

    private String episode;

    private String playUrl;

    public String getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public String getMeta() {
        // The rating is uppercased on each read and stored with its original case. A null rating
        // is returned as null.
        return (meta != null) ? meta.toUpperCase() : meta;
    }

    public String getDesc() {
        return desc;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMeta(String meta) {
        this.meta = meta;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getEngTitle() {
        return engTitle;
    }

    public void setEngTitle(String engTitle) {
        this.engTitle = engTitle;
    }

    public String getEpisode() {
        return episode;
    }

    public void setEpisode(String episode) {
        this.episode = episode;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    /**
     * Performs network I/O on the calling thread. channelName only chooses how titles are mapped.
     * The same playUrl is stored on every entry returned.
     */
    public static ArrayList<Programme> getProgramme(String urlStr, String channelName, String playUrl) {
        ArrayList<Programme> programmeList = new ArrayList<>();

        try {
            URL url = new URL(urlStr);
            Log.i("Programme", "dateDebug 1234 " + urlStr);
            HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();

            StringBuilder sb = new StringBuilder();

            // Any status other than 200 skips parsing, and an empty list is returned.
            if (urlConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream in = urlConn.getInputStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(in, Charset.forName("UTF-8")));
                String line;

                // Read Server Response
                while ((line = br.readLine()) != null) {
                    // Append server response in string
                    sb.append(line).append("\n");
                }
                br.close();

                String jsonResponse = sb.toString();

                // The body must be a JSON array whose first object holds "schedules". An empty
                // array throws here, which gives an empty list.
                JSONArray baseJsonArray = new JSONArray(jsonResponse);
                JSONArray jsonArray = baseJsonArray.getJSONObject(START_INDEX).getJSONArray("schedules");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject itemObj = jsonArray.getJSONObject(i);
                    Programme programme = new Programme();
                    programme.setTime(extractShowTime(itemObj));
                    programme.setPlayUrl(playUrl);
                    // For a matched channel, an entry with title "News" and secondaryLanguageTitle
                    // "新闻" gets title "新闻" and engTitle "News". On any other channel, engTitle
                    // stays null.
                    if (isChineseChannel(channelName)) {
                        programme.setTitle(cleanTitle(extractSecondaryTitle(itemObj)));
                        programme.setEngTitle(cleanTitle(extractPrimaryTitle(itemObj)));
                    } else {
                        programme.setTitle(cleanTitle(extractPrimaryTitle(itemObj)));
                    }
                    programme.setEpisode(extractEpisode(itemObj));
                    programme.setDesc(cleanDesc(extractDescription(itemObj)));
                    programme.setMeta(extractRating(itemObj));
                    programmeList.add(programme);
                }
            }
            urlConn.disconnect();
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }

        return programmeList;
    }

    private static String extractShowTime(JSONObject itemObj) {
        String showTime = "";

        try {
            String startTime = itemObj.getString("startDate");
            String endTime = itemObj.getString("endDate");

            // Parse the in stream to date format
            SimpleDateFormat streamDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            streamDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date startDate = streamDateFormat.parse(startTime);
            Date endDate = streamDateFormat.parse(endTime);
            // The current time is formatted as UTC text and parsed back, so it has the same
            // whole-second precision as the feed times.
            Date nowDate = streamDateFormat.parse(DateTimeUtil.getUTCDateTimeAsString("yyyy-MM-dd'T'HH:mm:ss'Z'"));
            // Both bounds are inclusive. For a slot from 12:00:00Z to 12:30:00Z, a current time of
            // exactly 12:30:00Z still gives "On Now".
            if ((startDate.compareTo(nowDate) <= 0) && (nowDate.compareTo(endDate) <= 0)) {
                return ON_NOW_TEXT;
            }
            // Format the date time to GMT+8
            SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");
            timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            // A start time of 12:00:00Z is shown as "08:00 PM", eight hours ahead.
            showTime = timeFormat.format(startDate);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return showTime;
    }

    private static String extractPrimaryTitle(JSONObject itemObj) {
        try {
            JSONObject item = itemObj.getJSONObject("item");
            return item.getString("title");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return DASH_TEXT;
    }

    private static String extractSecondaryTitle(JSONObject itemObj) {
        try {
            JSONObject item = itemObj.getJSONObject("item");
            return item.getString("secondaryLanguageTitle");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return DASH_TEXT;
    }

    private static String extractEpisode(JSONObject itemObj) {
        try {
            JSONObject item = itemObj.getJSONObject("item");
            // An episodeNumber of 12 becomes "EP12". If the number is missing, "NO EPISODE" is
            // used instead.
            return "EP" + item.getString("episodeNumber");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return NO_EPISODE_TEXT;
    }

    private static String extractDescription(JSONObject itemObj) {
        try {
            JSONObject item = itemObj.getJSONObject("item");
            return item.getString("description");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return DASH_TEXT;
    }

    private static String extractRating(JSONObject itemObj) {
        try {
            JSONObject item = itemObj.getJSONObject("item");
            // A missing "item" or "classification" object falls through to DASH_TEXT, the same as
            // a missing name.
            JSONObject classification = item.getJSONObject("classification");
            return classification.getString("name");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return DASH_TEXT;
    }

    private static boolean isChineseChannel(String channelName) {
        return Const.Channel.CHANNEL_8_NAME.equals(channelName) || Const.Channel.CHANNEL_U_NAME.equals(channelName);
    }

    public static boolean isShowingNow(String showTime) {
        // This is a substring test, so the markers also count when they appear inside a longer
        // string.
        return showTime.contains(ON_NOW_TEXT) || showTime.contains(NOW_ON_TV_TEXT);
    }

    private static String cleanTitle(String title) {
        // Worked example: "Lunch Show (HD) - EP5" loses "(HD)" and becomes "Lunch Show  - EP5". It
        // is then cut before the last " - EP" and trimmed, giving "Lunch Show". The fallback " - "
        // has no " - EP" and trims to "-".
        String cleanedStr = title.replaceAll("\\(HD\\)", "");
        if (title.contains(EP_TEXT)) {
            cleanedStr = cleanedStr.substring(START_INDEX, cleanedStr.lastIndexOf(EP_TEXT));
        }
        return cleanHtmlText(cleanedStr);
    }

    private static String cleanDesc(String desc) {
        // replaceAll treats these texts as regular expressions, so each "." in them matches any
        // character.
        String cleanedStr = desc.replaceAll(NO_LIVE_STREAMING_ENG_TEXT, "");
        cleanedStr = cleanedStr.replaceAll(NO_LIVE_STREAMING_CHI_TEXT_1, "");
        cleanedStr = cleanedStr.replaceAll(NO_LIVE_STREAMING_CHI_TEXT_2, "");
        // The word boundaries remove "na" only as a standalone word. "na" on its own is removed,
        // while "banana" stays intact.
        cleanedStr = cleanedStr.replaceAll("\\b" + NA_TEXT + "\\b", "");
        return cleanHtmlText(cleanedStr);
    }

    private static String cleanHtmlText(String text) {
        // "&amp;" is the only entity decoded. The trim removes spaces left behind by the earlier
        // removals.
        return text.replaceAll(AMP_LONG_TEXT, AMP_SHORT_TEXT).trim();
    }

}
