/*
 * Tests the question-and-answer screens against the backend through AVUser and AnswerServer.
 * Helpers sign users in the way the Q&A login gate reads, and create questions and answers
 * directly through AnswerServer. They also open screens, read list rows once the first page has
 * loaded, and drive a writer activity end to end, feeding its result back to the caller. Every
 * text carries tag, so rows left by other runs on the same server never match. The tests cover
 * ordering, filtering by author and by reader, the login gate, blank input, likes and paging by
 * ten rows.
 */
package com.quavatra.base.answer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;
import com.ixverix.read.AppFlow;
import com.quavatra.Tool.ForumUserCenter;
import com.quavatra.base.R;
import com.quavatra.base.answer.model.AnswerModel;
import com.quavatra.base.answer.model.BaseModel;
import com.quavatra.base.answer.network.AnswerServer;
import com.quavatra.base.util.BookUtil;
import com.quavatra.base.util.CommonData;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QandATest {

    /**
     * JUnit makes a new instance for each test method, so each test gets its own nanosecond
     * suffix.
     */
    private final String tag = "#" + System.nanoTime();

    @Before
    public void setUp() {
        // The screen width SplashActivity records at start, which the Q&A screens size by.
        CommonData.screenWidth = AppFlow.boot().getResources().getDisplayMetrics().widthPixels;
    }

    /** Signs name in as a WeChat user, the way the Q&A login gate reads it. */
    private static AVUser signIn(String name) throws Exception {
        AVUser user = AVUser.logIn(name, "pw");
        // loginType and userInfo are what the gate needs: askingNeedsACompleteSignIn shows that a
        // login without them gets the incomplete-identity dialog.
        user.put("loginType", "weixin");
        user.put("userInfo", "{\"nickname\":\"" + name + "\",\"headimgurl\":\"\"}");
        // Saved in the background, so the helper does not wait for this save.
        user.saveInBackground();
        // The local LOGIN_STATUS flag is set too; an empty value counts as signed out even with a
        // current user.
        BookUtil.saveValue(ForumUserCenter.LOGIN_STATUS, "weixin");
        return user;
    }

    private static Activity open(Class<?> cls, BaseModel question) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        // Without a question the screen opens with no extra, as the list screens do.
        if (question != null)
            intent.putExtra("question", question);
        return AppFlow.open(intent);
    }

    private static ListView list(Activity a) {
        return (ListView) a.findViewById(R.id.list);
    }

    /** The contents of the list's rows (null for the header), once its first page has come. */
    private static List<String> rows(Activity a) throws Exception {
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) a.findViewById(R.id.swipeRefreshLayout);
        // The SwipeRefreshLayout spins while a page loads; rows are read only after it stops,
        // within 3000 ms, so the first page is in the adapter.
        assertTrue(AppFlow.waitFor(() -> !refresh.isRefreshing(), 3000));
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list(a).getAdapter().getCount(); i++) {
            Object o = list(a).getAdapter().getItem(i);
            // The header is not a BaseModel; it is kept as null so list indexes stay equal to
            // adapter positions for performItemClick.
            rows.add(o instanceof BaseModel ? ((BaseModel) o).content : null);
        }
        return rows;
    }

    /** Types text into the writer the caller just started, sends it and hands its result back. */
    private static void write(Activity caller, int editId, int sendId, String text) throws Exception {
        // The writer was started by the caller's click, so it is taken from the started intents
        // and opened by hand.
        Intent next = AppFlow.nextStarted(1000);
        assertNotNull(next);
        Activity writer = AppFlow.open(next);
        ((EditText) writer.findViewById(editId)).setText(text);
        writer.findViewById(sendId).performClick();
        // Sending finishes the writer, and the test waits for that before reading its result code.
        assertTrue(AppFlow.waitFor(writer::isFinishing, 3000));
        // Robolectric does not pass results between these activities by itself, so the writer's
        // result code is handed to the caller with no data; the row checks that follow rely on the
        // caller reloading on it.
        shadowOf(caller).receiveResult(next, shadowOf(writer).getResultCode(), null);
        AppFlow.idle(300);
    }

    /**
     * A no-op callback; ask and answer wait for objectId instead, which the save fills in.
     */
    private static SaveCallback saved() {
        return new SaveCallback() {
            @Override
            public void done(AVException e) {
            }
        };
    }

    private static BaseModel ask(String text) throws Exception {
        Thread.sleep(2); // questions are ordered by the time they were asked, in ms
        BaseModel q = new BaseModel();
        q.content = text;
        q.user = AVUser.getCurrentUser();
        q.updateTime = System.currentTimeMillis();
        AnswerServer.askQuestion(q, saved());
        // objectId is set once the question is stored, so callers can use q as a saved reference,
        // for example as replyTo or as an intent extra.
        assertTrue(AppFlow.waitFor(() -> q.objectId != null, 3000));
        return q;
    }

    private static void answer(BaseModel question, String text) throws Exception {
        AnswerModel a = new AnswerModel();
        a.content = text;
        a.user = AVUser.getCurrentUser();
        a.updateTime = System.currentTimeMillis();
        // replyTo links the answer to its question, which the answer list and the unread list use.
        a.replyTo = question;
        AnswerServer.sendAnswer(a, saved());
        assertTrue(AppFlow.waitFor(() -> a.objectId != null, 3000));
    }

    @Test
    public void askedQuestionShowsInTheQuestionList() throws Exception {
        signIn("ann" + tag);
        Activity questions = open(QuestionListActivity.class, null);
        for (String text : new String[]{"How long is a chapter? ", "Is there a dark theme? "}) {
            AppFlow.idle(1000);
            questions.findViewById(R.id.tvAsk).performClick();
            write(questions, R.id.askContent, R.id.askSend, text + tag);
        }
        List<String> rows = rows(questions);
        // Newest first: the question asked second is at position 0.
        assertEquals(0, rows.indexOf("Is there a dark theme? " + tag));
        assertEquals(1, rows.indexOf("How long is a chapter? " + tag));
        AppFlow.screenshot(questions, "qa_question_list");
    }

    @Test
    public void answerWrittenOnAQuestionIsListedAndItsPageOpens() throws Exception {
        signIn("ann" + tag);
        ask("Which book first? " + tag);
        signIn("bob" + tag);
        Activity questions = open(QuestionListActivity.class, null);
        int i = rows(questions).indexOf("Which book first? " + tag);
        // The index from rows is an adapter position with the header counted, so it goes straight
        // to performItemClick.
        list(questions).performItemClick(null, i, 0);
        Activity answers = AppFlow.open(AppFlow.nextStarted(1000));
        // Tapping answerLayout starts the answer writer, which write then drives.
        answers.findViewById(R.id.answerLayout).performClick();
        write(answers, R.id.writeAnswerContent, R.id.writeAnswerSend, "The first one. " + tag);
        int j = rows(answers).indexOf("The first one. " + tag);
        assertTrue(j >= 0);
        AppFlow.screenshot(answers, "qa_answer_list");

        list(answers).performItemClick(null, j, 0);
        Activity detail = AppFlow.open(AppFlow.nextStarted(1000));
        assertEquals("The first one. " + tag, ((TextView) detail.findViewById(R.id.content)).getText().toString());
        // The detail page shows both the answer and the question it replies to.
        assertEquals("Which book first? " + tag, ((TextView) detail.findViewById(R.id.title_question)).getText().toString());
        AppFlow.screenshot(detail, "qa_answer_detail");
    }

    @Test
    public void unreadAnswersListOthersAnswersToMyQuestions() throws Exception {
        signIn("cat" + tag);
        BaseModel q = ask("Is there an audio mode? " + tag);
        // Both cat and dan answer cat's question, and only dan's answer counts as unread for cat:
        // answers by the question's author are left out.
        answer(q, "I answer myself " + tag);
        signIn("dan" + tag);
        answer(q, "Yes, in settings " + tag);
        signIn("cat" + tag);
        Activity unread = open(UnReadAnswerListActivity.class, null);
        assertTrue(rows(unread).contains("Yes, in settings " + tag));
        assertFalse(rows(unread).contains("I answer myself " + tag));
        AppFlow.screenshot(unread, "qa_unread_answers");
    }

    @Test
    public void myQuestionsListOnlyMine() throws Exception {
        signIn("eve" + tag);
        ask("Eve's question " + tag);
        signIn("fay" + tag);
        // fay is the current user when the list opens, so only her question appears.
        ask("Fay's question " + tag);
        Activity mine = open(MyQuestionListActivity.class, null);
        assertTrue(rows(mine).contains("Fay's question " + tag));
        assertFalse(rows(mine).contains("Eve's question " + tag));
        AppFlow.screenshot(mine, "qa_my_questions");
    }

    /** Signed out, or signed in without a login type, the ask button shows the login dialog, not the writer. */
    @Test
    public void askingNeedsACompleteSignIn() throws Exception {
        // An empty LOGIN_STATUS counts as signed out.
        BookUtil.saveValue(ForumUserCenter.LOGIN_STATUS, "");
        Activity questions = open(QuestionListActivity.class, null);
        questions.findViewById(R.id.tvAsk).performClick();
        // No writer is started; the login dialog's tip text is checked instead.
        assertNull(AppFlow.nextStarted(500));
        assertEquals("您还没有登录,请先登录", dialogText(R.id.tip2));

        // This user has no loginType or userInfo, so LOGIN_STATUS says signed in but the identity
        // check still fails.
        AVUser.logIn("gus" + tag, "pw");
        BookUtil.saveValue(ForumUserCenter.LOGIN_STATUS, "weixin");
        AppFlow.idle(1000);
        questions.findViewById(R.id.tvAsk).performClick();
        assertNull(AppFlow.nextStarted(500));
        assertEquals("您的用户身份尚未完善，请退出重新登录", dialogText(R.id.tip2));
    }

    private static String dialogText(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        // The latest dialog must still be showing, so one already dismissed does not count.
        assertTrue(d.isShowing());
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** A blank question is not sent: the writer stays open with a hint. */
    @Test
    public void blankQuestionIsNotSent() throws Exception {
        signIn("hal" + tag);
        Activity ask = open(AskActivity.class, null);
        ((EditText) ask.findViewById(R.id.askContent)).setText("   ");
        ask.findViewById(R.id.askSend).performClick();
        AppFlow.idle(300);
        assertFalse(ask.isFinishing());
        assertEquals("你还没有写问题哦~", ShadowToast.getTextOfLatestToast());
    }

    /** A like counts once: it is stored, and the answer's page shows it as given when opened again. */
    @Test
    public void likeIsCountedOnceAndRemembered() throws Exception {
        signIn("ivy" + tag);
        BaseModel q = ask("Night mode? " + tag);
        answer(q, "Tap the moon " + tag);
        Activity answers = open(AnswerListActivity.class, q);
        // The answer model is taken from the adapter, so the detail page gets the stored object
        // with its objectId.
        BaseModel a = (BaseModel) list(answers).getAdapter().getItem(rows(answers).indexOf("Tap the moon " + tag));
        Intent intent = new Intent(answers, AnswerDetailActivity.class).putExtra("answer", a).putExtra("question", q);
        Activity detail = AppFlow.open(intent);
        assertEquals("赞一个", ((TextView) detail.findViewById(R.id.like)).getText().toString());
        detail.findViewById(R.id.likeLayout).performClick();
        // After one like the button stops taking clicks, so a second tap cannot count again.
        assertFalse(detail.findViewById(R.id.likeLayout).isClickable());
        detail = AppFlow.open(intent);
        assertEquals("已赞过", ((TextView) detail.findViewById(R.id.like)).getText().toString());
        AppFlow.screenshot(detail, "qa_answer_liked");
        answers = open(AnswerListActivity.class, q);
        // The reloaded list shows a like count of exactly one.
        assertEquals(1, ((BaseModel) list(answers).getAdapter().getItem(rows(answers).indexOf("Tap the moon " + tag))).like);
    }

    /** Ten rows a page; scrolling to the end brings the next page, without repeats. */
    @Test
    public void questionsComeTenAPage() throws Exception {
        signIn("jay" + tag);
        // Eleven questions fill one page of ten and leave one row for the next.
        for (int i = 0; i < 11; i++)
            ask("Q" + i + " " + tag);
        Activity mine = open(MyQuestionListActivity.class, null);
        assertEquals(10, rows(mine).size());
        // Newest first, so Q10 leads the first page and Q0 is left for the second.
        assertEquals("Q10 " + tag, ((BaseModel) list(mine).getAdapter().getItem(0)).content);
        // Selecting the last row of the first page reaches the end of the list, which requests the
        // next page.
        list(mine).setSelection(9);
        AppFlow.waitFor(() -> list(mine).getAdapter().getCount() > 10, 3000);
        // Exactly 11 rows means the second page added only Q0 and repeated none of the first ten.
        assertEquals(11, list(mine).getAdapter().getCount());
        assertEquals("Q0 " + tag, ((BaseModel) list(mine).getAdapter().getItem(10)).content);
    }

    /** A pull to refresh while the next page is still coming shows the first page again. */
    @Test
    public void refreshWhileTheNextPageLoadsShowsTheFirstPage() throws Exception {
        signIn("kim" + tag);
        for (int i = 0; i < 11; i++)
            ask("Q" + i + " " + tag);
        MyQuestionListActivity mine = (MyQuestionListActivity) open(MyQuestionListActivity.class, null);
        assertEquals(10, rows(mine).size());
        // Called directly, one after the other, so the refresh starts while the next-page request
        // is still outstanding.
        mine.requestNextPage(); // the end of the list is reached
        mine.onRefresh(); // and the user pulls down before that page has come
        AppFlow.idle(1000);
        // Once both have settled the list holds only the first page again; the late second page
        // was not appended.
        assertEquals(10, rows(mine).size());
        assertEquals("Q10 " + tag, rows(mine).get(0));
    }
}
