/*
 * Runs the forum screens in Robolectric against a local HTTP server from StandInServer, whose
 * address reaches the app through the api.server system property. Tests seed data by posting
 * straight to the server's /api/v1/pub/ endpoints, log in by writing the preference keys the app
 * reads, and drive the UI. They then check both the views and the server's state through
 * serverPost and serverComments. Server replies arrive on the main looper, so waitFor keeps idling
 * it until a condition holds or ten seconds pass. tearDown stops the server and clears every
 * property a test may have set.
 */
package com.symezo.subjectone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.symezo.subjectone.config.AppConfig;
import com.symezo.subjectone.dto.ForumResult;
import com.symezo.subjectone.event.EventBus;
import com.symezo.subjectone.event.EventMessage;
import com.symezo.subjectone.ui.activity.MainAllActivity;
import com.symezo.subjectone.ui.activity.MyTopicActivity;
import com.symezo.subjectone.ui.activity.PostDetailActivity;
import com.symezo.subjectone.ui.activity.PostForumActivity;
import com.symezo.subjectone.ui.activity.ViewPictureActivity;
import com.symezo.subjectone.ui.fragment.ForumFragment;
import com.symezo.subjectone.ui.fragment.PersonalFragment;
import com.symezo.subjectone.util.SpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import standin.StandInServer;

/** The forum jobs (list, publish, detail, my topics) run from where the user starts, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ForumTest {
    /**
     * Union id of the logged-in user; the posts and comments the tests expect from this user carry
     * it.
     */
    private static final String ME = "u_forum_me";
    /**
     * Union id that, once logged in, lets the detail screen open its admin panel in
     * adminEditsPost.
     */
    private static final String ADMIN = "obG-15usdeR_wOTq5oGCRl5uZkqo";

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Every test gets a new server, so posts seeded in one test never reach another; url()
        // gives the address that both the app and the helpers use.
        server = StandInServer.start(0);
        System.setProperty("api.server", server.url());
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("api.server");
        // Only publishTopicWithImage sets takephoto.dir; it is cleared here so later tests do not
        // pick images from a deleted temp folder.
        System.clearProperty("takephoto.dir");
    }

    /** Tab 圈子: the first page shows, the next page loads, a pull restarts at the newest, and a like reaches the list and the server. */
    @Test
    public void forumTabPagesAndLikes() throws Exception {
        // Twelve posts make a full first page of 10 and a second page of 2.
        for (int i = 1; i <= 12; i++) addPost("u_other", "post " + i, "");
        login(ME);
        MainAllActivity main = openTab(1);
        ForumFragment forum = fragment(main, ForumFragment.class);
        RecyclerView list = forum.getView().findViewById(R.id.recycler_view);
        waitFor(() -> count(list) == 10);

        SmartRefreshLayout refresh = forum.getView().findViewById(R.id.srl_refresh);
        // A load-more fails first. If that failure moved the page number on, the next load would
        // ask past the data and the list would never reach 12.
        loadMoreFails(refresh);
        // waitFor repeats autoLoadMore until it returns true, that is until the layout accepts the
        // load.
        waitFor(refresh::autoLoadMore);
        waitFor(() -> count(list) == 12);
        addPost("u_other", "fresh", "");
        waitFor(refresh::autoRefresh);
        // A refresh replaces the list: it goes back to a first page of 10 rows, newest first, with
        // the new post on top.
        waitFor(() -> count(list) == 10 && "fresh".equals(text(row(list, 0), R.id.content_text)));

        // The content of the liked row is kept so the same post can be found on the server
        // afterwards.
        String liked = text(row(list, 0), R.id.content_text);
        // the rows showed someone's head before; bound again to posts without one, they show the default head
        markAvatars(list);
        // The like makes the row bind again, and the rows marked just before must lose the red
        // picture.
        row(list, 0).findViewById(R.id.zan_icon).performClick();
        assertDefaultAvatars(list);
        // The server holds exactly one like for the post, and it carries the logged-in union id.
        waitFor(() -> serverPost(liked).getAsJsonArray("zan_list").size() == 1);
        assertEquals(ME, serverPost(liked).getAsJsonArray("zan_list").get(0).getAsJsonObject().get("union_id").getAsString());
        // The row's count follows once the reply is back.
        waitFor(() -> "1".equals(text(row(list, 0), R.id.zan_count_text)));
    }

    /** The server's banner shows above the list, and a tap opens its link. */
    @Test
    public void bannerOpensItsLink() throws Exception {
        // Of the two links added with the banner, a tap must open the first, as asserted below.
        server.addBanner(server.url() + "/banner.jpg", "https://example.com/deeplink", "https://example.com/zlink");
        MainAllActivity main = openTab(1);
        com.youth.banner.Banner banner = fragment(main, ForumFragment.class).getView().findViewById(R.id.banner);
        // The view holder exists only once the server's banner reply has been bound, so the test
        // waits for it before clicking.
        waitFor(() -> banner.getVisibility() == View.VISIBLE && banner.getAdapter() != null
                && banner.getAdapter().getViewHolder() != null);

        banner.getAdapter().getViewHolder().itemView.performClick();
        Intent link = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://example.com/deeplink", link.getDataString());
    }

    /** A like while logged out asks for login and changes nothing on the server. */
    @Test
    public void likeNeedsLogin() throws Exception {
        addPost("u_other", "hello", "");
        ForumFragment forum = fragment(openTab(1), ForumFragment.class);
        RecyclerView list = forum.getView().findViewById(R.id.recycler_view);
        // Nobody is logged in here, since preferences are not written in this test.
        waitFor(() -> count(list) == 1);

        row(list, 0).findViewById(R.id.zan_icon).performClick();
        idle();
        // The login prompt is the latest dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The server's like list for the post stays empty.
        assertEquals(0, serverPost("hello").getAsJsonArray("zan_list").size());
    }

    /** A post's picture opens the first of its images in the viewer. */
    @Test
    public void pictureOpensFirstImage() throws Exception {
        // images is a comma-separated list of names; the viewer must get the server address joined
        // to the first name only.
        addPost("u_other", "two pictures", "a.jpg,b.jpg");
        MainAllActivity main = openTab(1);
        RecyclerView list = fragment(main, ForumFragment.class).getView().findViewById(R.id.recycler_view);
        waitFor(() -> count(list) == 1);

        row(list, 0).findViewById(R.id.content_image).performClick();
        Intent viewer = shadowOf(main).getNextStartedActivity();
        assertEquals(ViewPictureActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(server.url() + "/a.jpg", viewer.getStringExtra("picture_name"));
    }

    /** The title-bar button of 圈子 publishes text plus a picked image; both land on the server and in the list. */
    @Test
    public void publishTopicWithImage() throws Exception {
        // The picture is written into the temp folder, and takephoto.dir points the app's picker
        // there. The bytes the server ends up storing must equal these.
        byte[] picture = "picture bytes".getBytes(StandardCharsets.UTF_8);
        Files.write(new File(temp.getRoot(), "pic.png").toPath(), picture);
        System.setProperty("takephoto.dir", temp.getRoot().getPath());
        login(ME);
        MainAllActivity main = openTab(1);
        main.findViewById(R.id.mIvRight).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PostForumActivity.class.getName(), intent.getComponent().getClassName());

        PostForumActivity post = Robolectric.buildActivity(PostForumActivity.class, intent).setup().get();
        RecyclerView images = post.findViewById(R.id.rv_post_images);
        idle();
        // Tapping the first cell adds the picked picture, so the adapter grows from one item to
        // two.
        images.getChildAt(0).performClick();
        waitFor(() -> images.getAdapter().getItemCount() == 2);
        ((EditText) post.findViewById(R.id.et_post_content)).setText("科目一过了");
        post.findViewById(R.id.mTvRight).performClick();
        // The publish screen finishes only after it has posted, so the server checks below see the
        // new post.
        waitFor(post::isFinishing);

        // The post's images field holds the key under which the upload is served; fetching it must
        // return the original bytes.
        String key = serverPost("科目一过了").get("images").getAsString();
        assertArrayEquals(picture, get(server.url() + "/" + key));
        RecyclerView list = fragment(main, ForumFragment.class).getView().findViewById(R.id.recycler_view);
        // The forum list of the still-open home screen shows the new post.
        waitFor(() -> count(list) == 1 && "科目一过了".equals(text(row(list, 0), R.id.content_text)));
    }

    /** A post opens its detail; a comment written there reaches the server and the comment list. */
    @Test
    public void commentOnPostDetail() throws Exception {
        addPost("u_other", "扣分规则？", "");
        login(ME);
        MainAllActivity main = openTab(1);
        RecyclerView list = fragment(main, ForumFragment.class).getView().findViewById(R.id.recycler_view);
        waitFor(() -> count(list) == 1);
        // Tapping a row starts the detail screen with the post in its Intent.
        row(list, 0).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PostDetailActivity.class.getName(), intent.getComponent().getClassName());

        PostDetailActivity detail = Robolectric.buildActivity(PostDetailActivity.class, intent).setup().get();
        assertEquals("扣分规则？", ((TextView) detail.findViewById(R.id.tv_content)).getText().toString());
        // ll_comment opens the comment dialog that submitInDialog fills and sends.
        detail.findViewById(R.id.ll_comment).performClick();
        submitInDialog("看第三章");

        RecyclerView comments = detail.findViewById(R.id.rv_comments);
        waitFor(() -> count(comments) == 1);
        // The new comment is read back from the server by the post's numeric id.
        JsonObject comment = serverComments(serverPost("扣分规则？").get("id").getAsInt()).get(0).getAsJsonObject();
        assertEquals("看第三章", comment.get("content").getAsString());
        assertEquals(ME, comment.get("union_id").getAsString());
    }

    /** Tapping a comment replies to it: the reply names the comment's author. */
    @Test
    public void replyToComment() throws Exception {
        addPost("u_other", "question", "");
        int postId = serverPost("question").get("id").getAsInt();
        // The comment is seeded straight on the server under another user, so the reply has an
        // author distinct from the logged-in one.
        call("forum/add_comment", "{\"forumId\":" + postId + ",\"unionId\":\"u_third\",\"name\":\"Third\",\"content\":\"first\"}");
        login(ME);
        PostDetailActivity detail = openDetail("question");
        RecyclerView comments = detail.findViewById(R.id.rv_comments);
        waitFor(() -> count(comments) == 1);

        // The rows get a red picture first. Rows bound again after the reply must show
        // default_icon instead of keeping it.
        markAvatars(comments);
        row(comments, 0).performClick();
        submitInDialog("thanks");
        waitFor(() -> count(comments) == 2);
        assertEquals(R.drawable.default_icon, shadowOf(((ImageView) row(comments, 0).findViewById(R.id.name_avatar_image))
                .getDrawable()).getCreatedFromResId());
        // The reply is the second comment, and its reply_name and reply_union_id come from the
        // tapped comment.
        JsonObject reply = serverComments(postId).get(1).getAsJsonObject();
        assertEquals("Third", reply.get("reply_name").getAsString());
        assertEquals("u_third", reply.get("reply_union_id").getAsString());
    }

    /** An admin who logs in on the detail screen opens the edit panel by a long press on the avatar; the edit reaches the server. */
    @Test
    public void adminEditsPost() throws Exception {
        addPost("u_other", "old text", "");
        // The detail is opened while logged out, so the admin panel starts hidden.
        PostDetailActivity detail = openDetail("old text");
        View panel = detail.findViewById(R.id.admin_panel);
        assertEquals(View.GONE, panel.getVisibility());
        login(ADMIN);
        // Posted after the login so the screen that is already open takes up the change before the
        // long press.
        EventBus.getInstance().post(EventMessage.create(1008));

        detail.findViewById(R.id.iv_avatar).performLongClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        ((EditText) detail.findViewById(R.id.et_content)).setText("new text");
        // an empty priority is not sent
        ((EditText) detail.findViewById(R.id.et_priority)).setText("");
        // The first submit goes out with an empty priority. The post is then sent again with
        // priority 5, and the server must end with both the new text and that priority.
        detail.findViewById(R.id.btn_submit).performClick();
        ((EditText) detail.findViewById(R.id.et_priority)).setText("5");
        detail.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> serverPost("new text") != null);
        assertEquals(5, serverPost("new text").get("priority").getAsInt());
    }

    /** 我的 → 我的话题 lists only the user's posts; a long press deletes one from the server and the list. */
    @Test
    public void myTopicsListAndDelete() throws Exception {
        // One post by the user and one by another user, so the filtering can be seen.
        addPost(ME, "mine", "");
        addPost("u_other", "theirs", "");
        login(ME);
        MainAllActivity main = openTab(2);
        // Tab 2 is 我的; its my-topic row starts MyTopicActivity.
        fragment(main, PersonalFragment.class).getView().findViewById(R.id.layout_personal_my_topic).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MyTopicActivity.class.getName(), intent.getComponent().getClassName());

        MyTopicActivity topics = Robolectric.buildActivity(MyTopicActivity.class, intent).setup().get();
        RecyclerView list = topics.findViewById(R.id.my_topic_recyclerView);
        // Only the user's own post is listed.
        waitFor(() -> count(list) == 1);
        assertEquals("mine", text(row(list, 0), R.id.content_text));

        // The long press shows a confirm dialog, and btn_second confirms the delete.
        row(list, 0).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_second).performClick();
        waitFor(() -> serverPost("mine") == null);
        waitFor(() -> count(list) == 0);
        // The other user's post stays on the server.
        assertTrue(serverPost("theirs") != null);
    }

    /** 我的话题 open before the login shows the user's own topics once it arrives; a page that failed to load comes next. */
    @Test
    public void myTopicsFollowTheLoginAndAskAgainForAFailedPage() throws Exception {
        // The 5 ms pause gives the other user's post a later time than the user's twelve, so it
        // sorts first.
        for (int i = 1; i <= 12; i++) addPost(ME, "mine " + i, "");
        Thread.sleep(5);
        addPost("u_other", "theirs", "");
        // Built before any login, the screen lists everyone's newest posts, with theirs on top.
        MyTopicActivity topics = Robolectric.buildActivity(MyTopicActivity.class).setup().get();
        RecyclerView list = topics.findViewById(R.id.my_topic_recyclerView);
        waitFor(() -> count(list) == 10);
        assertEquals("theirs", text(row(list, 0), R.id.content_text));
        login(ME);
        EventBus.getInstance().post(EventMessage.create(1008));
        // After the login event the list reloads with the user's posts only.
        waitFor(() -> !"theirs".equals(text(row(list, 0), R.id.content_text)));

        SmartRefreshLayout refresh = topics.findViewById(R.id.my_topic_refresh_layout);
        loadMoreFails(refresh);
        waitFor(refresh::autoLoadMore);
        // All twelve of the user's posts show once the page that failed is asked for again.
        waitFor(() -> count(list) == 12);
    }

    // ---- helpers ---------------------------------------------------------------------------------

    private static void login(String unionId) {
        // Writes is_login and a user_info JSON with the unionid, openid, nickname and headimgurl
        // fields the app reads. The union id is put in unchecked, so it must not hold quotes.
        Context app = RuntimeEnvironment.getApplication();
        SpUtils.putBoolean(app, "is_login", true);
        SpUtils.putString(app, "user_info", "{\"unionid\":\"" + unionId + "\",\"openid\":\"o_" + unionId
                + "\",\"nickname\":\"Nick " + unionId + "\",\"headimgurl\":\"http://img.app.example/h.png\"}");
    }

    /** The home screen with the given tab tapped. */
    private static MainAllActivity openTab(int tab) {
        // Tab 1 is 圈子 and tab 2 is 我的, as the tests use them.
        MainAllActivity main = Robolectric.buildActivity(MainAllActivity.class).setup().get();
        // the home's own tab bar sits beside the pager (the home page holds a hidden one of the same id)
        ViewGroup root = (ViewGroup) main.findViewById(R.id.view_pager).getParent();
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i).getId() == R.id.tab_layout) {
                ((ViewGroup) ((ViewGroup) root.getChildAt(i)).getChildAt(0)).getChildAt(tab).performClick();
            }
        }
        idle();
        return main;
    }

    private PostDetailActivity openDetail(String content) throws Exception {
        // Builds the post from the server's JSON with Gson and passes it as post_info. When no
        // post has this content, the null JSON gives a null bean.
        ForumResult.ForumBean bean = new Gson().fromJson(serverPost(content), ForumResult.ForumBean.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostDetailActivity.class);
        intent.putExtra("post_info", bean);
        return Robolectric.buildActivity(PostDetailActivity.class, intent).setup().get();
    }

    /** A load-more while the server can't be reached. */
    private void loadMoreFails(SmartRefreshLayout refresh) throws Exception {
        // Points the app at an address the test expects to refuse connections; the real server is
        // put back only once the refresh state is None again, so the load-more has failed first.
        System.setProperty("api.server", "http://127.0.0.1:9");
        assertTrue(refresh.autoLoadMore());
        waitFor(() -> refresh.getState() == RefreshState.None);
        System.setProperty("api.server", server.url());
    }

    /** Gives every shown row's avatar a picture of its own, as an earlier head would have. */
    private static void markAvatars(RecyclerView list) {
        // Each visible row gets a red ColorDrawable, which default_icon can be told apart from.
        for (int i = 0; i < list.getChildCount(); i++) {
            ((ImageView) list.getChildAt(i).findViewById(R.id.name_avatar_image)).setImageDrawable(new ColorDrawable(Color.RED));
        }
    }

    private static void assertDefaultAvatars(RecyclerView list) {
        // Idles first so that pending rebinding has run before the avatars are checked.
        idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            ImageView avatar = list.getChildAt(i).findViewById(R.id.name_avatar_image);
            // getCreatedFromResId names the resource a drawable was loaded from; a ColorDrawable
            // left by markAvatars does not match.
            assertEquals(R.drawable.default_icon, shadowOf(avatar.getDrawable()).getCreatedFromResId());
        }
    }

    /**
     * Does not idle, so the dialog must already be showing when this is called.
     */
    private static void submitInDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_comment_input)).setText(text);
        dialog.findViewById(R.id.tv_submit).performClick();
    }

    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        // Returns the first attached fragment of the type and fails the test when none is
        // attached.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static int count(RecyclerView list) {
        // A list with no adapter counts as empty, so waitFor can poll before the first reply has
        // set one.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    private static View row(RecyclerView list, int position) {
        idle();
        // Idles so the list is laid out. A position that is not laid out has no view holder, and
        // the call then fails with a null pointer.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void idle() {
        // idleFor moves the looper's clock on by 50 ms, so delayed posts due by then run too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Runs the main looper until the condition holds (server replies arrive on it). */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls until a ten-second deadline. The 10 ms sleep gives the server and the app's
        // network threads time between polls.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            Thread.sleep(10);
        }
    }

    /**
     * Builds the JSON by joining strings, so content and images must not contain quotes or
     * backslashes.
     */
    private void addPost(String unionId, String content, String images) throws Exception {
        call("forum/add_forum", "{\"unionId\":\"" + unionId + "\",\"name\":\"Nick " + unionId + "\",\"content\":\""
                + content + "\",\"images\":\"" + images + "\",\"subject\":" + AppConfig.subject
                + ",\"carType\":" + AppConfig.carType + "}");
    }

    /** The shown post with this content on the server, or null. */
    private JsonObject serverPost(String content) throws Exception {
        // One page of 100 posts covers all the posts the tests seed; the first post whose content
        // matches is returned, and null when none matches, as the delete check relies on.
        JsonObject page = JsonParser.parseString(call("forum/list_forum", "{\"pageNo\":1,\"pageSize\":100,\"subject\":"
                + AppConfig.subject + ",\"carType\":" + AppConfig.carType + "}")).getAsJsonObject();
        for (JsonElement post : page.getAsJsonObject("data").getAsJsonArray("list")) {
            if (content.equals(post.getAsJsonObject().get("content").getAsString())) return post.getAsJsonObject();
        }
        return null;
    }

    private JsonArray serverComments(int postId) throws Exception {
        // The comment list is asked for with a form-encoded body rather than JSON.
        return JsonParser.parseString(request("forum/list_comment", "forum_id=" + postId,
                "application/x-www-form-urlencoded")).getAsJsonObject().getAsJsonArray("data");
    }

    private String call(String endpoint, String json) throws Exception {
        return request(endpoint, json, "application/json");
    }

    private String request(String endpoint, String body, String type) throws Exception {
        // Every call is a POST to the server's /api/v1/pub/ path, whatever the endpoint.
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/api/v1/pub/" + endpoint).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", type);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return new String(read(c), StandardCharsets.UTF_8);
    }

    private static byte[] get(String url) throws Exception {
        return read((HttpURLConnection) new URL(url).openConnection());
    }

    /**
     * getInputStream throws for an error status, so a failed request fails the test instead of
     * returning a body.
     */
    private static byte[] read(HttpURLConnection c) throws Exception {
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }
}
