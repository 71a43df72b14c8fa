/*
 * Tests for complaints, questions and their answers, the praise tab, the teacher ranking and user
 * rows, using the ChatsTest helpers (start, ready, row, shownRow, text, waitFor, X). setUp starts
 * the stub server before signing the teacher in, because the later screens read from it; tearDown
 * stops it. Several tests open NewComplainActivity only so that adapters have a host activity
 * whose started intents can be read.
 */
package com.ralvevan.android.hzb.ui;

import android.content.*;
import android.support.v4.app.FragmentTabHost;
import android.view.*;
import android.widget.*;

import com.ralvevan.android.hzb.R;
import com.ralvevan.android.hzb.account.AccountManager;
import com.ralvevan.android.hzb.database.*;
import com.ralvevan.android.hzb.entity.*;
import com.ralvevan.android.hzb.image.ImageLoader;
import com.ralvevan.android.hzb.server.*;
import com.ralvevan.android.hzb.ui.activity.*;
import com.ralvevan.android.hzb.ui.adapter.*;
import com.ralvevan.android.hzb.ui.widget.ranking.RankingGraphView;
import com.ralvevan.android.hzb.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

import java.util.*;

import static com.ralvevan.android.hzb.ui.ChatsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QuestionsPraiseTest {

    /**
     * Application context, set afresh in setUp for every test.
     */
    Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        StubServer.start();
        TestAccount.signInTeacher(context);
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    @Test
    public void complaintIsRefusedWhenEmptySentAndKeptOnError() throws Exception {
        final NewComplainActivity screen = start(NewComplainActivity.class, new Intent());
        EditText editor = (EditText) screen.findViewById(R.id.complain_editor);
        // Submitting an empty complaint shows a toast and leaves the screen open.
        ready(screen);
        assertNotNull(ShadowToast.getLatestToast());
        assertFalse(screen.isFinishing());

        editor.setText("操场的灯坏了");
        StubServer.stop();
        ready(screen);
        // With the server down, the send fails with a second toast; the screen stays open and the
        // typed text is kept for a retry.
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertFalse(screen.isFinishing());
        assertEquals("操场的灯坏了", editor.getText().toString());

        StubServer.start();
        ready(screen);
        // Once the server is back, the same text is sent and the screen finishes.
        waitFor(screen::isFinishing);
    }

    @Test
    public void complaintRowOpensTheComplaintWithItsComments() throws Exception {
        BaseActivity host = start(NewComplainActivity.class, new Intent());
        ActivityAdapter adapter = new ActivityAdapter(host);
        Activity comment = new Activity();
        comment.type = Activity.TYPE_COMMENT_COMPLAINING;
        comment.targetId = 8001;
        comment.createAt = CommonUtils.createCalendarByMillis(0);
        adapter.setItems(Arrays.asList(comment));
        // A complaint-comment activity row opens the complaint named by its targetId, 8001.
        row(adapter, 0, new ListView(host)).performClick();
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals(8001L, open.getLongExtra(X + "complaining-id", -1));

        ComplainingCommentActivity screen = start(ComplainingCommentActivity.class, open);
        final ListAdapter comments = ((ListView) screen.findViewById(R.id.complaining_comment_list)).getAdapter();
        waitFor(() -> comments.getCount() == 2);
        shownRow((ListView) screen.findViewById(R.id.complaining_comment_list), 0);
        assertEquals("学校门口接送时太拥堵，希望能错峰放学。", text(screen.getWindow().getDecorView(), R.id.complaining_text));
        // The comment adapter's items are plain "name: text" strings, in server order.
        assertEquals("王老师: 已反馈给学校，下周起分年级放学。", comments.getItem(0));
        assertEquals("小红爸爸: 支持！", comments.getItem(1));
    }

    @Test
    public void questionOpensItsAnswersAndAnAnswerOpensThatUsersAnswers() throws Exception {
        BaseActivity host = start(NewComplainActivity.class, new Intent());
        Question question = new Question();
        question._id = 9001;
        question.createAt = CommonUtils.createCalendarByMillis(0);
        QuestionListAdapter list = new QuestionListAdapter(host, false);
        list.setItems(Arrays.asList(question));
        // Clicking a question row opens its detail screen.
        row(list, 0, new ListView(host)).performClick();
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals(QuestionDetailActivity.class.getName(), open.getComponent().getClassName());

        final QuestionDetailActivity detail = start(QuestionDetailActivity.class, open);
        final ListView answers = (ListView) detail.findViewById(R.id.question_feed_list);
        // Both the three feed rows and the question text arrive from the server, so each is
        // awaited separately.
        waitFor(() -> answers.getAdapter().getCount() == 3);
        waitFor(() -> "孩子不爱写作业怎么办？".equals(text(detail.getWindow().getDecorView(), R.id.question_text)));
        View answer = shownRow(answers, 1);
        assertEquals("李老师", text(answer, R.id.question_feed_user));
        answer.performClick();
        Intent feed = shadowOf(detail).getNextStartedActivity();
        // Clicking an answer opens that user's answers for the same question, with the answerer's
        // id 1002 and question id 9001.
        assertEquals(1002L, feed.getLongExtra(X + "user-id", -1));
        assertEquals(9001L, feed.getLongExtra(X + "question-id", -1));

        QuestionFeedActivity mine = start(QuestionFeedActivity.class,
                new Intent(feed).putExtra(X + "user-id", 1001L));
        final ListView feeds = (ListView) mine.findViewById(R.id.question_feed_list);
        waitFor(() -> feeds.getAdapter().getCount() == 2);
        View first = shownRow(feeds, 0);
        // For the signed-in user, the name column shows this label instead of the user's own name.
        assertEquals("我", text(first, R.id.question_feed_user));
        assertEquals("先和孩子约定固定的作业时间。", text(first, R.id.question_feed_text));

        // With this adapter, a question row opens the signed-in user's own answers.
        QuestionToFeedAdapter toFeed = new QuestionToFeedAdapter(host, true);
        toFeed.setItems(Arrays.asList(question));
        row(toFeed, 0, new ListView(host)).performClick();
        assertEquals(AccountManager.getCurrentAccountId(),
                shadowOf(host).getNextStartedActivity().getLongExtra(X + "user-id", -1));
    }

    @Test
    public void feedsStayOldestFirstWhereverNewOnesAreInserted() {
        List<QuestionFeed> feeds = new ArrayList<>(Arrays.asList(feed(3), feed(1)));
        // Given the list [3, 1] and the range 0 to 1, the helper reorders it oldest first to [1,
        // 3].
        QuestionFeedUtils.onDataChanged(feeds, 0, 1);
        assertEquals(1, feeds.get(0).createAt.getTimeInMillis());
        assertEquals(3, feeds.get(1).createAt.getTimeInMillis());
    }

    private static QuestionFeed feed(long millis) {
        QuestionFeed feed = new QuestionFeed();
        feed.createAt = CommonUtils.createCalendarByMillis(millis);
        return feed;
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void praiseTabListsPraisesFromTheirSendersNewestFirst() throws Exception {
        H6Support.jpeg(context.getCacheDir(), "first.jpg", 4); // the first bitmap is made on the main thread
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((FragmentTabHost) home.findViewById(R.id.home_bottom_tab)).setCurrentTabByTag("tab.contact");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        final ListView list = (ListView) home.findViewById(R.id.praise_list);
        waitFor(() -> list.getAdapter().getCount() == 2);
        View newest = shownRow(list, 0);
        assertEquals("小红爸爸", text(newest, R.id.tv_praise_from));
        assertEquals("王老师辛苦了！", text(newest, R.id.tv_gif_des));
        // Waits until the praise image has loaded into the first row's drawee view.
        waitFor(() -> ((com.facebook.drawee.view.SimpleDraweeView) newest.findViewById(R.id.gifview)).getHierarchy().hasImage());
        assertEquals("小明妈妈", text(row(list.getAdapter(), 1, list), R.id.tv_praise_from));
        // The resource helper resolves the raw resource by its name and type to the generated id.
        assertEquals(R.raw.praise_thumb, ResourceUtils.getResourceId(context, "praise_thumb", "raw"));

        // the row recycled for a sender without an icon drops the avatar it showed
        ImageView avatar = (ImageView) newest.findViewById(R.id.iv_praise_from);
        waitFor(() -> avatar.getDrawable() != null);
        User sender = UserDao.getUserById(2001);
        sender.setIconImgString("");
        UserDao.insertOrUpdate(sender);
        // Binds position 1 into the already shown view; the assertion relies on that row's sender
        // being user 2001, who now has no icon.
        list.getAdapter().getView(1, newest, list);
        assertNull(avatar.getDrawable());
    }

    @Test
    public void rankingShowsFiveTeachersMarksMeAndOpensProfiles() {
        BaseActivity host = start(NewComplainActivity.class, new Intent());
        User me = AccountManager.getCurrentAccountUser();
        me.teacherRanking = new TeacherRanking();
        // Six ranked users, one more than the five bars; 1001 is second and 2001 is sixth.
        long[] ids = {1002, 1001, 1003, 1004, 1005, 2001};
        for (int i = 0; i < ids.length; i++) {
            TeacherRanking.Item item = new TeacherRanking.Item();
            item.userId = ids[i];
            item.ranking = i + 1;
            // Ranking runs from 1 and coins fall by ten per place, so i = 4 gives ranking 5 with
            // 60 coins.
            item.coin = 100 - 10 * i;
            me.teacherRanking.users.add(item);
            // Creates a stored user only for ids the store lacks, so the bars have a name to show.
            if (UserDao.getUserById(ids[i]) == null) {
                User user = new User();
                user._id = ids[i];
                user.setName("老师" + i);
                UserDao.insertOrUpdate(user);
            }
        }
        RankingGraphView graph = new RankingGraphView(host, null);
        graph.bindRanking(new ImageLoader(), me);
        View fifth = graph.findViewById(R.id.ranking_bar_5);
        assertEquals(View.VISIBLE, fifth.getVisibility());
        assertEquals(UserDao.getUserById(1005).getDisplayName(), text(fifth, R.id.user_name));
        // The medal marks the signed-in teacher's bar, ranked second, and is hidden on the first
        // bar.
        assertEquals(View.VISIBLE, graph.findViewById(R.id.ranking_bar_2).findViewById(R.id.user_medal).getVisibility());
        assertEquals(View.GONE, graph.findViewById(R.id.ranking_bar_1).findViewById(R.id.user_medal).getVisibility());
        graph.findViewById(R.id.ranking_bar_1).findViewById(R.id.user_icon).performClick();
        // Clicking the first bar's icon opens the profile of the top-ranked user, 1002.
        assertEquals(1002L, shadowOf(host).getNextStartedActivity().getLongExtra(X + "user-id", -1));
    }

    @Test
    public void userRowOpensTheUsersProfile() {
        BaseActivity host = start(NewComplainActivity.class, new Intent());
        UserListAdapter adapter = new UserListAdapter(host);
        User user = new User();
        user._id = 2002;
        user.setName("小红爸爸");
        adapter.setItems(Arrays.asList(user));
        View row = row(adapter, 0, new ListView(host));
        // The row shows the user's name, and clicking it opens ProfileActivity for id 2002.
        assertEquals("小红爸爸", text(row, R.id.user_item_name));
        row.performClick();
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(2002L, open.getLongExtra(X + "user-id", -1));
    }
}
