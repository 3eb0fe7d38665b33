/*
 * Follows the invite screen from the home page: showing the user's own code, copying it, sharing a
 * link that ends with it, and the friend list when empty, paged and offline. Friends are made
 * without the UI. friendBinds gets another phone's user id from otherPhone and posts the binding
 * straight to the backend over HTTP, as the app on that phone would. The friend list is then
 * checked for its count, its paging and the order of its rows.
 */
package com.fenrania.tjapp.model.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrania.tjapp.R;
import com.fenrania.tjapp.model.home.HomeActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import app.support.PrefUtil;
import testing.AppTest;

public class InviteActivityTest extends AppTest {

    /** Another phone logs in and enters the invite code, as the app does there; returns its user id. */
    private int friendBinds(String phone, String code) throws Exception {
        // Each phone string gives a separate user, and the returned id lets the test credit that
        // friend's income.
        int id = otherPhone(phone).getInt("id");
        // The id and code go into the query unencoded, so the code has to be URL-safe as it
        // stands.
        post("app/bindingFriend?userId=" + id + "&code=" + code);
        return id;
    }

    private String post(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(backend.baseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        // Opening the input stream sends the request, and HttpURLConnection throws IOException for
        // an error status, so a refused binding fails the test; the body is returned but
        // friendBinds ignores it.
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    private static InviteActivity openInvite(HomeActivity home) throws InterruptedException {
        home.findViewById(R.id.area4).performClick();
        // The click only records an intent; building the activity from it and settling lets its
        // load finish before views are read.
        InviteActivity invite = Robolectric.buildActivity(InviteActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        settle();
        return invite;
    }

    private static FriendActivity openFriends(InviteActivity invite) throws InterruptedException {
        invite.findViewById(R.id.openFriend).performClick();
        FriendActivity friends = Robolectric.buildActivity(FriendActivity.class, shadowOf(invite).getNextStartedActivity()).setup().get();
        settle();
        return friends;
    }

    private static String text(InviteActivity invite, int id) {
        return ((TextView) invite.findViewById(id)).getText().toString();
    }

    @Test
    public void showsCodeCopiesSharesAndListsFriends() throws Exception {
        HomeActivity home = startHome();
        // The code comes from the "userInfo" JSON stored at startup; with the "{}" fallback
        // getString would throw, so a stored profile is required.
        String code = new JSONObject(PrefUtil.getString("userInfo", "{}")).getString("code");
        InviteActivity invite = openInvite(home);
        assertEquals(code, text(invite, R.id.invite_code));
        // A new user starts with a friend count of 0.
        assertEquals("0", text(invite, R.id.friendNum));

        invite.findViewById(R.id.copy_area).performClick();
        assertEquals(code, ((ClipboardManager) invite.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        invite.findViewById(R.id.button).performClick();
        Intent chooser = shadowOf(invite).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual share intent under EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("invCode=" + code));

        FriendActivity friends = openFriends(invite);
        // With no friends, the empty view shows and the list area stays hidden.
        assertEquals(View.VISIBLE, friends.findViewById(R.id.empty_linear).getVisibility());
        assertEquals(View.GONE, friends.findViewById(R.id.hidden_li).getVisibility());
        friends.findViewById(R.id.back_iv).performClick();
        assertTrue(friends.isFinishing());
        invite.findViewById(R.id.back_iv).performClick();
        assertTrue(invite.isFinishing());

        // Twelve friends is two more than the first page of ten, so exactly one load-more is
        // needed; only the first friend (i == 0) is credited, with 250.
        for (int i = 0; i < 12; i++) {
            int friendId = friendBinds("friend-" + i, code);
            if (i == 0) {
                backend.credit(friendId, 250, "试玩奖励");
            }
        }
        invite = openInvite(home);
        assertEquals("12", text(invite, R.id.friendNum));
        friends = openFriends(invite);
        ListView list = friends.findViewById(R.id.app_list);
        assertEquals(10, list.getAdapter().getCount());
        // The extra idle lets the layout's delayed work run before settle finishes the page
        // request.
        friends.refreshLayout.autoLoadMore();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        settle();
        assertEquals(12, list.getAdapter().getCount());
        // Once all twelve rows are in, the layout returns false to a further autoLoadMore instead
        // of starting another load.
        assertFalse(friends.refreshLayout.autoLoadMore());
        // Newest first: the first friend, the one with income, is the last row.
        View oldest = list.getAdapter().getView(11, null, list);
        // Amounts are in hundredths: 250 is shown as 2.50, between the "¥" prefix and the "元"
        // suffix.
        assertEquals("¥2.50元", ((TextView) oldest.findViewById(R.id.money)).getText().toString());

        // The network gone: pull-to-refresh ends instead of spinning on.
        backend.stop();
        friends.refreshLayout.autoRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        settle();
        // The second idle lets the layout finish closing after the failure has been handled, so
        // isRefreshing reads the final state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(friends.refreshLayout.isRefreshing());
    }
}
