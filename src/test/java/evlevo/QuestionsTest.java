/*
 * Robolectric tests cover the questions screen Evlevo and its paged list screen show_all against
 * the issues that the stub server stores. openQuestions signs in, opens Services and starts Evlevo
 * through its menu item. ask sends one question and waits until the server has it and the send
 * button is enabled again. openPage presses a navigation button, waits for the started intent,
 * checks that it targets show_all and builds the page. The paging test shows five questions per
 * page: six questions make pages of five and one.
 */
package evlevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sellevel.one.AppTestBase;
import com.sellevel.one.Evlevo;
import com.sellevel.one.R;
import com.sellevel.one.Services;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

public class QuestionsTest extends AppTestBase {

    private Evlevo openQuestions() {
        Services services = Robolectric.buildActivity(Services.class, started(signIn())).setup().get();
        shadowOf(services).clickMenuItem(R.id.action_evlevo);
        return Robolectric.buildActivity(Evlevo.class, started(services)).setup().get();
    }

    private void ask(Evlevo evlevo, String title, String body) {
        // The count taken before sending lets the wait detect this particular question rather than
        // any earlier one.
        int before = server.issues().size();
        type(evlevo, R.id.qustion_title, title);
        type(evlevo, R.id.qustion_body, body);
        evlevo.findViewById(R.id.send_new).performClick();
        // Both conditions are awaited so the next ask never clicks a send button that is still
        // disabled.
        waitFor(() -> server.issues().size() > before && evlevo.findViewById(R.id.send_new).isEnabled());
    }

    private static show_all openPage(Activity from, int button) {
        from.findViewById(button).performClick();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = started(from)) != null);
        // The started intent must target show_all before it is built.
        assertEquals(show_all.class.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(show_all.class, next[0]).setup().get();
    }

    private static RecyclerView list(show_all page) {
        return page.findViewById(R.id.all_evlevo);
    }

    // job 18: questions are sent with the server's toast, then read page by page with prev/next enabled only where they lead
    @Test
    public void questionsAreSentAndReadPageByPage() {
        Evlevo evlevo = openQuestions();
        // Six questions give two pages, five on the first and one on the second.
        for (int i = 1; i <= 6; i++) {
            ask(evlevo, "سؤال " + i, "نص " + i);
        }
        assertEquals("تم إرسال استفسارك بنجاح", ShadowToast.getTextOfLatestToast());
        // A successful send clears the title field.
        assertEquals("", text(evlevo, R.id.qustion_title));
        show_all first = openPage(evlevo, R.id.show_all);
        assertEquals(5, list(first).getAdapter().getItemCount());
        assertFalse(first.findViewById(R.id.previous_qustion).isEnabled());
        assertTrue(first.findViewById(R.id.next_qustion).isEnabled());
        show_all last = openPage(first, R.id.next_qustion);
        assertEquals(1, list(last).getAdapter().getItemCount());
        assertTrue(last.findViewById(R.id.previous_qustion).isEnabled());
        assertFalse(last.findViewById(R.id.next_qustion).isEnabled());
        // The one row on the last page is the first question asked, so the first page holds the
        // five later ones.
        TextView title = list(last).getLayoutManager().findViewByPosition(0).findViewById(R.id.q_title);
        assertEquals("عنوان الاستفسار :سؤال 1", title.getText().toString());
        show_all back = openPage(last, R.id.previous_qustion);
        assertEquals(5, list(back).getAdapter().getItemCount());
        assertFalse(back.findViewById(R.id.previous_qustion).isEnabled());
    }

    // an empty title is refused on the screen, and with no questions the list says so instead of opening
    @Test
    public void emptyTitleAndNoQuestions() {
        Evlevo evlevo = openQuestions();
        evlevo.findViewById(R.id.send_new).performClick();
        // getError returns a CharSequence, so String.valueOf turns it into text for the
        // comparison.
        assertEquals("لا يجب ترك عنوان الاستفسار فارغ", String.valueOf(((TextView) evlevo.findViewById(R.id.qustion_title)).getError()));
        evlevo.findViewById(R.id.show_all).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("لا يوجد أستفسارات حالية", ShadowToast.getTextOfLatestToast());
        assertNull(started(evlevo));
        // The empty server list also confirms that the empty title was never sent.
        assertTrue(server.issues().isEmpty());
    }

    // a reply lacking its fields frees the show-all button, hides the spinner and re-enables the balance item with a message
    @Test
    public void replyLackingFieldsUnlocksTheScreen() throws Exception {
        // Sign-in alone sets the session; Evlevo is then built directly without Services or an
        // intent.
        signIn();
        // Every request now gets status 1 with none of the fields the screen reads.
        replyToAll(200, "{\"status\":1}");
        Evlevo evlevo = Robolectric.buildActivity(Evlevo.class).setup().get();
        evlevo.findViewById(R.id.show_all).performClick();
        waitFor(() -> evlevo.findViewById(R.id.show_all).isEnabled());
        assertEquals(View.INVISIBLE, evlevo.findViewById(R.id.loading_issues).getVisibility());
        RoboMenuItem balance = new RoboMenuItem(R.id.showbalance);
        // A RoboMenuItem passed straight to onOptionsItemSelected stands in for a real menu, so
        // its enabled state can be read afterwards.
        evlevo.onOptionsItemSelected(balance);
        waitFor(() -> dialogMessage() != null);
        assertEquals("برجاء التأكد من أتصالك بالأنترنت", dialogMessage());
        assertTrue(balance.isEnabled());
    }
}
