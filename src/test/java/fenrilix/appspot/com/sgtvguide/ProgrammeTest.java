/*
 * Tests Programme.getProgramme against a JSON feed served by a one-off HTTP server on the loopback
 * address. Each test builds schedule entries with entry and item, fetches them under a channel
 * name, and checks: the Singapore time or "On Now" of each programme, Chinese and English titles
 * for some channels, the cleaning of titles and descriptions, placeholders for absent fields, and
 * empty results. It does not extend AppTest and uses no lineup file.
 */
package fenrilix.appspot.com.sgtvguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fenrilix.appspot.com.sgtvguide.entity.Programme;

/** Programme.getProgramme's rules, on feeds served from 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class ProgrammeTest {

    /**
     * Passed into every fetch and expected back as each programme's play URL.
     */
    private static final String WATCH_URL = "https://watch.example/5";

    private HttpServer server;

    @After
    public void stopServer() {
        server.stop(0);
    }

    private ArrayList<Programme> fetch(int status, String body, String channelName) throws IOException {
        // Port 0 on the loopback address picks a free port, and the context on "/" answers every
        // path with the same status and body.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The length sent is the byte count, which differs from the character count because
            // the bodies contain Chinese text encoded as UTF-8.
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        return Programme.getProgramme("http://127.0.0.1:" + server.getAddress().getPort() + "/",
                channelName, WATCH_URL);
    }

    private ArrayList<Programme> fetch(String channelName, String... entries) throws IOException {
        return fetch(200, "[{\"schedules\":[" + String.join(",", entries) + "]}]", channelName);
    }

    private static String entry(Object start, Object end, String item) {
        // Start and end are Objects so that a test can pass either an Instant, whose toString is
        // ISO-8601 ending in Z, or any raw text.
        return "{\"startDate\":\"" + start + "\",\"endDate\":\"" + end + "\",\"item\":" + item + "}";
    }

    private static String item(String title, String description) {
        // Every item carries the same secondary title, episode number 8 and classification "pg13",
        // which come back as "EP8" and "PG13".
        return "{\"title\":\"" + title + "\",\"secondaryLanguageTitle\":\"寻味之旅 (HD) - EP8\","
                + "\"episodeNumber\":8,\"classification\":{\"name\":\"pg13\"},"
                + "\"description\":\"" + description + "\"}";
    }

    @Test
    public void timesAreSingaporeTimeOrOnNowWithinTheProgramme() throws IOException {
        // Truncated to whole seconds so its text has the same form as the fixed times, with no
        // fraction of a second.
        Instant now = Instant.now().truncatedTo(ChronoUnit.SECONDS);
        ArrayList<Programme> list = fetch("Channel 5",
                entry("2026-01-05T12:30:00Z", "2026-01-05T13:00:00Z", item("Past", "x")),
                entry(now.minusSeconds(3600), now.plusSeconds(3600), item("Current", "x")),
                entry("soon", "later", item("Unparsed", "x")));

        // 12:30 UTC is 20:30 at UTC+8, which the app writes as "08:30 PM".
        assertEquals("08:30 PM", list.get(0).getTime());
        // The programme runs from an hour before now to an hour after, so it is labelled "On Now".
        assertEquals("On Now", list.get(1).getTime());
        // Times that cannot be parsed become an empty string rather than failing the whole list.
        assertEquals("", list.get(2).getTime());
        assertFalse(Programme.isShowingNow(list.get(0).getTime()));
        assertTrue(Programme.isShowingNow(list.get(1).getTime()));
        // isShowingNow also accepts other text, such as "Now on TV", not only the exact label "On
        // Now".
        assertTrue(Programme.isShowingNow("Now on TV"));
        assertEquals(WATCH_URL, list.get(0).getPlayUrl());
        assertEquals("EP8", list.get(0).getEpisode());
        assertEquals("PG13", list.get(0).getMeta());
    }

    @Test
    public void channel8AndChannelUShowChineseTitlesWithEnglishOnes() throws IOException {
        String food = entry("2026-01-05T04:00:00Z", "2026-01-05T05:00:00Z", item("Food Trail (HD) - EP8", "x"));
        for (String chinese : new String[] {"Channel 8", "Channel U"}) {
            Programme p = fetch(chinese, food).get(0);
            // Stops this server before the next fetch creates a new one.
            stopServer();
            // For these two channels the title comes from the secondary-language title with " (HD)
            // - EP8" removed, and the English title keeps the primary title similarly stripped.
            // Suria keeps the English title and has no English line.
            assertEquals("寻味之旅", p.getTitle());
            assertEquals("Food Trail", p.getEngTitle());
        }
        Programme p = fetch("Suria", food).get(0);
        assertEquals("Food Trail", p.getTitle());
        assertNull(p.getEngTitle());
    }

    @Test
    public void titlesAndDescriptionsAreCleaned() throws IOException {
        String time = "\"startDate\":\"2026-01-05T04:00:00Z\",\"endDate\":\"2026-01-05T05:00:00Z\"";
        ArrayList<Programme> list = fetch("Channel 5",
                "{" + time + ",\"item\":" + item("Tom &amp; Jerry (HD)",
                        "Programme is not available for live streaming. Cats &amp; mice.") + "}",
                "{" + time + ",\"item\":" + item("Part 1 - Part 2 - EP12", "直播节目暂时无法观看。好戏") + "}",
                "{" + time + ",\"item\":" + item("Late News", "直播节目暂时无法观看...International news") + "}",
                "{" + time + ",\"item\":" + item("Quiet", "na") + "}");

        // "&amp;" is decoded, " (HD)" is dropped, and the English not-available notice is removed
        // from the description.
        assertEquals("Tom & Jerry", list.get(0).getTitle());
        assertEquals("Cats & mice.", list.get(0).getDesc());
        // Only the final " - EP12" is removed; the earlier " - " inside the title stays.
        assertEquals("Part 1 - Part 2", list.get(1).getTitle());
        assertEquals("好戏", list.get(1).getDesc());
        // The Chinese notice is removed together with the "..." that follows it.
        assertEquals("International news", list.get(2).getDesc());
        // A description of "na" becomes an empty string.
        assertEquals("", list.get(3).getDesc());
    }

    @Test
    public void missingFieldsGetPlaceholders() throws IOException {
        // There is no endDate and the item is empty, so every field falls back to its placeholder;
        // the time falls back to "".
        Programme p = fetch("Channel 8", "{\"startDate\":\"2026-01-05T04:00:00Z\",\"item\":{}}").get(0);
        assertEquals("", p.getTime());
        assertEquals("-", p.getTitle());
        assertEquals("-", p.getEngTitle());
        assertEquals("NO EPISODE", p.getEpisode());
        assertEquals(" - ", p.getMeta());
        assertEquals("-", p.getDesc());
    }

    @Test
    public void failedAnswerOrEmptyFeedGivesNoProgrammes() throws IOException {
        // Both a 500 answer and an empty top-level array give an empty list rather than an
        // exception.
        assertTrue(fetch(500, "[{\"schedules\":[]}]", "Channel 5").isEmpty());
        stopServer();
        assertTrue(fetch(200, "[]", "Channel 5").isEmpty());
    }
}
