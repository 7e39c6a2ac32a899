/*
 * Hosts a navigation drawer and a schedule fragment for one channel at a time. onCreate reads the
 * channel name, id, watch URL, an optional preloaded programme list and a start index from the
 * launching Intent, titles the toolbar, checks the matching drawer item and, only on a fresh
 * start, puts a ProgFragment built from those extras into content_frame. Picking a drawer item
 * logs a select_content event, swaps in a new ProgFragment that loads its own schedule and closes
 * the drawer. The settings action opens SettingActivity.
 */
package fenrilix.appspot.com.sgtvguide;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

import fenrilix.appspot.com.sgtvguide.commons.Const;
import fenrilix.appspot.com.sgtvguide.entity.Programme;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Set in onCreate and later used by selectContent each time a channel is picked from the
     * drawer.
     */
    private FirebaseAnalytics firebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Firebase Analytics
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Extras are read by the keys prefChannelName, prefChannelId, prefWatchUrl, pList and
        // selectedIndex. A missing selectedIndex gives 0, and a missing pList gives null, which
        // ProgFragment replaces with an empty list and then downloads.
        String channelName = getIntent().getStringExtra("prefChannelName");
        String channelId = getIntent().getStringExtra("prefChannelId");
        String watchUrl = getIntent().getStringExtra("prefWatchUrl");
        ArrayList<Programme> pList = (ArrayList<Programme>) getIntent().getSerializableExtra("pList");
        int selectedIndex = getIntent().getIntExtra("selectedIndex", 0);
        // Recreated (after a rotation, say): the restored fragment holds the channel last picked.
        if (savedInstanceState != null) {
            // The name comes from the arguments Bundle that newInstance filled, so after a drawer
            // pick the title and checked item follow that pick rather than the launching Intent.
            channelName = getSupportFragmentManager().findFragmentById(R.id.content_frame).getArguments().getString("channelName");
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's drawer icon to the drawer. syncState runs after the
        // listener is added so the icon matches whether the drawer is open now.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(channelName);
        }

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        int currentChannel;
        // Maps the channel name to an index from 0 to 5 in the order 5, 8, U, Suria, NewsAsia,
        // Vasantham; any other name gives -1. A String switch compares with equals, so the name
        // must match the Const value exactly.
        switch(channelName) {
            case Const.Channel.CHANNEL_5_NAME:
                currentChannel = 0;
                break;
            case Const.Channel.CHANNEL_8_NAME:
                currentChannel = 1;
                break;
            case Const.Channel.CHANNEL_U_NAME:
                currentChannel = 2;
                break;
            case Const.Channel.CHANNEL_SURIA_NAME:
                currentChannel = 3;
                break;
            case Const.Channel.CHANNEL_NEWSASIA_NAME:
                currentChannel = 4;
                break;
            case Const.Channel.CHANNEL_VASANTHAM_NAME:
                currentChannel = 5;
                break;
            default:
                currentChannel = -1;
                break;
        }

        // The index picks the drawer item to check. -1 falls back to the Channel 8 item, so a name
        // outside the six still leaves one entry checked.
        switch (currentChannel) {
            case 0:
                navigationView.setCheckedItem(R.id.nav_channel_5);
                break;
            case 1:
                navigationView.setCheckedItem(R.id.nav_channel_8);
                break;
            case 2:
                navigationView.setCheckedItem(R.id.nav_channel_u);
                break;
            case 3:
                navigationView.setCheckedItem(R.id.nav_channel_suria);
                break;
            case 4:
                navigationView.setCheckedItem(R.id.nav_channel_newsasia);
                break;
            case 5:
                navigationView.setCheckedItem(R.id.nav_channel_vasantham);
                break;
            default:
                navigationView.setCheckedItem(R.id.nav_channel_8);
                break;
        }

        // This factory passes the preloaded list. If the list is null or empty, the fragment
        // downloads the schedule itself. A recreated activity keeps its restored fragment.
        if (savedInstanceState == null) {
            ProgFragment fragment = ProgFragment.newInstance(pList, channelName, channelId, selectedIndex, watchUrl);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.content_frame, fragment);
            transaction.commit();
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back closes an open drawer first; only with the drawer shut does it fall through to the
        // default back handling.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // Returning true lets the inflated menu be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // Only the settings item is handled here; every other id goes to the superclass.
        if (id == R.id.action_settings) {
            startActivity(new Intent(this, SettingActivity.class));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        // All three stay null when the id matches none of the six channel items, and the title,
        // analytics event and new fragment are then built from those nulls.
        String channelName = null, channelId= null, watchUrl = null;

        if (id == R.id.nav_channel_8) {
            //Channel 8
            channelName = Const.Channel.CHANNEL_8_NAME; channelId = Const.Channel.CHANNEL_8_ID; watchUrl = Const.Channel.CHANNEL_8_WATCH_URL;
        } else if (id == R.id.nav_channel_5) {
            //Channel 5
            channelName = Const.Channel.CHANNEL_5_NAME; channelId = Const.Channel.CHANNEL_5_ID; watchUrl = Const.Channel.CHANNEL_5_WATCH_URL;
        } else if (id == R.id.nav_channel_newsasia) {
            channelName = Const.Channel.CHANNEL_NEWSASIA_NAME; channelId = Const.Channel.CHANNEL_NEWSASIA_ID; watchUrl = Const.Channel.CHANNEL_NEWSASIA_WATCH_URL;
        } else if (id == R.id.nav_channel_u) {
            //Channel U
            channelName = Const.Channel.CHANNEL_U_NAME; channelId = Const.Channel.CHANNEL_U_ID; watchUrl = Const.Channel.CHANNEL_U_WATCH_URL;
        } else if (id == R.id.nav_channel_suria) {
            //Suria
            channelName = Const.Channel.CHANNEL_SURIA_NAME; channelId = Const.Channel.CHANNEL_SURIA_ID; watchUrl = Const.Channel.CHANNEL_SURIA_WATCH_URL;
        } else if (id == R.id.nav_channel_vasantham) {
            //Vasantham
            channelName = Const.Channel.CHANNEL_VASANTHAM_NAME; channelId = Const.Channel.CHANNEL_VASANTHAM_ID; watchUrl = Const.Channel.CHANNEL_VASANTHAM_WATCH_URL;
        }
        // Marks the tapped item so the drawer shows which channel is on screen.
        item.setChecked(true);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(channelName);
        }

        //Firebase Analytics: select_content; item_id, item_name, content_type
        selectContent(channelId, channelName);

        // The three-argument factory leaves out pList and selectedIndex, so the new fragment
        // starts with an empty list and downloads that channel's schedule itself.
        ProgFragment fragment = ProgFragment.newInstance(channelName, channelId, watchUrl);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content_frame, fragment);
        transaction.commit();

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The drawer closes after the fragment swap has been committed.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Logs select_content with the channel id as item id, its name as item name and the channel
     * content type from Const, so picks can be counted per channel.
     */
    private void selectContent(String channelId, String channelName) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, channelId);
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, channelName);
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, Const.FirebaseAnalytics.CONTENT_TYPE_CHANNEL);
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
    }
}
