package com.welbefen.kit.ui.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welbefen.client.SignedIn;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.circle.CircleConcernedPeopleUI;
import com.welbefen.kit.internal.circle.NewTextMessageJobTest;
import com.welbefen.kit.internal.common.view.SpannableTextView;
import com.welbefen.kit.internal.contact.ContactDetailActivity;
import com.welbefen.kit.internal.im.ChatImageJobTest;
import com.welbefen.kit.ui.chat.OneToOneChatJobTest;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import localserver.CircleApis;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Job 38: the circle tab shows the posts the server holds for the user; liking one is recorded by the server, and the
 * likes open the list of who liked it; a post's avatar opens its poster's details; the poster's own circle shows his
 * posts that the user may see; an album picture becomes the circle's background.
 */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CircleFeedJobTest extends SignedIn {

    @Test
    public void circleTabShowsVisiblePostsAndRecordsALike() throws Exception {
        // The circle tab's content is this intent (ClientTabActivity.addTab); Robolectric's activity thread cannot
        // launch a TabHost's embedded activities, so it is started on its own.
        MXCircleActivity circle = Robolectric.buildActivity(MXCircleActivity.class, new Intent(app, MXCircleActivity.class))
                .setup().visible().get();
        ListView list = circle.findViewById(R.id.swipe_target);

        List<String> shown = waitFor(() -> {
            List<String> texts = postTexts(list);
            return texts.size() >= 2 ? texts : null;
        });
        // Newest first; the post of the private group 1002 is not in is not shown.
        assertEquals(Arrays.asList("Welcome to our new colleagues in Sales!",
                "Quarterly review slides are on the shared drive."), shown);

        rowOf(list, "Welcome to our new colleagues in Sales!").findViewById(R.id.comment_btn).performClick();
        PopupWindow actions = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        actions.getContentView().findViewById(R.string.circle_quick_comment_id_like).performClick();
        CircleApis circleServer = CircleApis.of(server);
        assertEquals(Arrays.asList("1002"), waitFor(() -> circleServer.likedBy(3).isEmpty() ? null : circleServer.likedBy(3)));

        // Zhang Wei likes it too, from his client: the post's likes list both.
        circleServer.likeAs(1001, 3);
        MXCircleActivity again = Robolectric.buildActivity(MXCircleActivity.class, new Intent(app, MXCircleActivity.class)).setup().visible().get();
        ListView feed = again.findViewById(R.id.swipe_target);
        View liked = waitFor(() -> OneToOneChatJobTest.rowShowing(feed, "Zhang Wei") != null && postTexts(feed).size() >= 2
                ? rowOf(feed, "Welcome to our new colleagues in Sales!") : null);
        // A tap on the likes' words outside a name (its movement method hands it to the text's click listener).
        SpannableTextView likes = liked.findViewById(R.id.like_text);
        likes.getOnClickListener().onClick(likes);
        Intent likersIntent = shadowOf(again).getNextStartedActivity();
        CircleConcernedPeopleUI likers = Robolectric.buildActivity(CircleConcernedPeopleUI.class, likersIntent).setup().visible().get();
        RecyclerView people = likers.findViewById(R.id.recyclerView);
        assertEquals(2, people.getAdapter().getItemCount());

        // A post's avatar opens its poster's details.
        rowOf(list, "Quarterly review slides are on the shared drive.").findViewById(R.id.iv_avatarOrnament).performClick();
        Intent detail = shadowOf(circle).getNextStartedActivity();
        assertEquals(ContactDetailActivity.class.getName(), detail.getComponent().getClassName());
        Activity poster = Robolectric.buildActivity(ContactDetailActivity.class, detail).setup().get();
        TextView name = poster.findViewById(R.id.person_name);
        waitFor(() -> "Zhang Wei".contentEquals(name.getText()));

        // The poster's circle, as his profile opens it (its button is behind the unlicensed work_circle module): his post
        // to all members, not the one to the Engineering circle, which the user is not in.
        Intent his = new Intent(app, PersonalCircleUI.class).putExtra("person_id", 1003).putExtra("username", "Wang Fang");
        PersonalCircleUI personal = Robolectric.buildActivity(PersonalCircleUI.class, his).setup().visible().get();
        ListView posts = personal.findViewById(R.id.swipe_target);
        assertEquals(Arrays.asList("Welcome to our new colleagues in Sales!"), waitFor(() -> postTexts(posts).isEmpty() ? null : postTexts(posts)));
        // Its title bar's back button stands below the status bar's height, which the toolbar takes as top padding.
        View toolbar = personal.findViewById(R.id.toolbar);
        int[] bar = new int[2];
        int[] back = new int[2];
        toolbar.getLocationInWindow(bar);
        personal.findViewById(R.id.title_left_button).getLocationInWindow(back);
        assertTrue(back[1] >= bar[1] + toolbar.getPaddingTop());

        // The circle's background: an album picture, cropped, uploaded and kept as the user's.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ChatImageJobTest.wifiConnected();
        circle.findViewById(R.id.circle_header_background).performClick();
        ListView choices = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        choices.performItemClick(choices.getAdapter().getView(0, null, choices), 0, 0);
        Intent album = shadowOf(circle).getNextStartedActivityForResult().intent;
        String picture = NewTextMessageJobTest.photo(900, 600);
        shadowOf(circle).receiveResult(album, Activity.RESULT_OK, new Intent().putExtra("single_path", picture));
        Intent crop = shadowOf(circle).getNextStartedActivityForResult().intent;
        // The crop screen writes the square it cut to the path the circle gave it.
        java.nio.file.Files.copy(new java.io.File(picture).toPath(), new java.io.File(((android.net.Uri) crop.getParcelableExtra("output")).getPath()).toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        shadowOf(circle).receiveResult(crop, Activity.RESULT_OK, new Intent());
        String background = waitFor(() -> circleServer.backgroundOf(1002));
        assertTrue(background.startsWith("/api/v1/uploaded_files/"));
        // The header then shows it.
        ImageView header = circle.findViewById(R.id.circle_header_background);
        waitFor(() -> header.getDrawable() != null);
    }

    private static List<String> postTexts(ListView list) {
        // The phone's screen, 360x640 dp at xhdpi.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.short_content);
            if (text != null && text.isShown()) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    private static View rowOf(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.short_content);
            if (t != null && text.contentEquals(t.getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows " + text);
    }
}
