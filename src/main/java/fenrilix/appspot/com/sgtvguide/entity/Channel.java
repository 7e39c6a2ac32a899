package fenrilix.appspot.com.sgtvguide.entity;

import fenrilix.appspot.com.sgtvguide.commons.Const;

/**
 * One channel's schedule for one day. date is a UTC date in yyyy-MM-dd: the feed covers the 24
 * hours from 16:00 UTC on it, which is midnight to midnight in Singapore on the next day.
 */
public class Channel {

    private String id;
    private String name;
    private String date;

    public Channel(String id, String name, String date) {
        this.id = id;
        this.name = name;
        this.date = date;
    }

    public String getUrl() {
        return Const.SCHEDULE_URL + "?channels=" + id + "&date=" + date + "&hour=16&duration=24";
    }
}
