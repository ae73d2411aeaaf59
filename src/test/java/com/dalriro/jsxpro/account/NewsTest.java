/*
 * Builds a NewsObject from the stub server's related-news JSON and opens the article screen with
 * it, then checks title, story and the read-more link. The news helper fetches the list for a code
 * over HTTP, picks one entry by index and copies its fields into the constructor in the order
 * shown, so the article under test matches what the list would pass on. Positions 0 and 1 of the
 * same list give an article with a working read-more and one where it is hidden. A separate case
 * opens the image zoom screen directly.
 */
package com.dalriro.jsxpro.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dalriro.jsxpro.AppTestSupport;
import com.dalriro.jsxpro.R;
import com.dalriro.jsxpro.object.NewsObject;
import com.dalriro.jsxpro.screen.ActivityNewsDetail;
import com.dalriro.jsxpro.screen.ActivityZoomImage;
import com.dalriro.jsxpro.viewutils.TouchImageView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.util.Scanner;

/** A news article as the stock's related-news list hands it over, and the image zoom. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    /** The item of /news/?code= at that position, read into a NewsObject as RelatedNewsFragment does. */
    private NewsObject news(String code, int position) throws Exception {
        // The server's base URL is only known at run time, so the request is built from it on
        // every call.
        String url = AppTestSupport.server().url() + "/news/?code=" + code;
        // The \A delimiter makes Scanner return the whole body as one token; the body must be a
        // JSON array, and getJSONObject throws if the position is past its end.
        JSONObject m = new JSONArray(new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next()).getJSONObject(position);
        // Every listed key must be present as a string, or getString throws JSONException and the
        // test fails before any screen is built; the argument order follows the constructor.
        NewsObject n = new NewsObject(m.getString("headline"), m.getString("id"), m.getString("story"), m.getString("category"),
                m.getString("source"), m.getString("subject"), m.getString("link"), m.getString("date"), m.getString("group"));
        // trim strips surrounding whitespace from the image value before it is stored on the
        // object.
        n.setImg(m.getString("image").trim());
        return n;
    }

    private ActivityNewsDetail open(NewsObject n) {
        // The article travels under the data extra, the key this detail screen is given in these
        // tests.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityNewsDetail.class).putExtra("data", n);
        return Robolectric.buildActivity(ActivityNewsDetail.class, intent).setup().get();
    }

    @Test
    public void articleShowsStoryAndReadMoreOpensItsLink() throws Exception {
        ActivityNewsDetail detail = open(news("BBCA", 0));
        assertEquals("BBCA books higher quarterly net profit on loan growth", ((TextView) detail.findViewById(R.id.news_title)).getText().toString());
        assertTrue(((TextView) detail.findViewById(R.id.tv_content)).getText().toString().contains("loan growth"));
        // The click is expected to start a VIEW intent whose data is the article's link field,
        // captured as the next started intent.
        detail.findViewById(R.id.read_more).performClick();
        Intent view = AppTestSupport.nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://news.example/bbca-q1-profit", view.getDataString());
    }

    @Test
    public void announcementHasNoReadMore() throws Exception {
        ActivityNewsDetail detail = open(news("BBCA", 1));
        // GONE rather than INVISIBLE: the button must take no layout space for this entry.
        assertEquals(View.GONE, detail.findViewById(R.id.read_more).getVisibility());
    }

    @Test
    public void zoomShowsTheImageInATouchImageViewAndUpCloses() throws Exception {
        // urlimg carries the image address; the check on the view type does not need the image to
        // load.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityZoomImage.class).putExtra("urlimg", "https://news.example/img/bbca-q1.jpg");
        ActivityZoomImage zoom = Robolectric.buildActivity(ActivityZoomImage.class, intent).setup().get();
        assertTrue(zoom.findViewById(R.id.imageview) instanceof TouchImageView);
        // The action bar's up button arrives as a menu item with android.R.id.home, which must
        // finish the zoom screen.
        shadowOf(zoom).clickMenuItem(android.R.id.home);
        assertTrue(zoom.isFinishing());
    }
}
