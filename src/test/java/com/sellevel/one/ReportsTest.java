/*
 * Signs in, sells top-ups through the test server's HTTP API, then drives the reports menu: the
 * date pickers set the range, a chooser row opens a report screen, and the tests check rows,
 * paging, expand and collapse, and the print hand-off against the server's own list of operations.
 * Every API answer carries a new token, so sellTopups writes the last one back into logindata
 * before any screen reads it. Helpers that wait for a started activity poll with waitFor, because
 * report requests finish after the click returns.
 */
package com.sellevel.one;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.sellevel.stub.PaymentsServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;

import printing.Initializing;
import reports.show_reports;

public class ReportsTest extends AppTestBase {

    /** Sells n etisalat top-ups through the server's API as Recharge does, keeping the fresh token. */
    private void sellTopups(int n) throws Exception {
        // Each answer's _token replaces the one used for the next request; a status other than 1
        // fails the test at once.
        String token = token();
        for (int i = 0; i < n; i++) {
            // The base URL comes from the payments.domain property, and the phone's last digit
            // cycles through i % 10, so i = 13 gives 01112345673 and runs of more than ten sales
            // reuse numbers.
            String url = System.getProperty("payments.domain") + "api/etisalattopup?_token=" + token
                    + "&phone=0111234567" + (i % 10) + "&amount=10";
            try (InputStream in = new URL(url).openStream()) {
                JSONObject answer = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                assertEquals(1, answer.getInt("status"));
                token = answer.getString("_token");
            }
        }
        // commit() writes synchronously, so a screen created right after reads the newest token.
        app.getSharedPreferences("logindata", Context.MODE_PRIVATE).edit().putString("token", token).commit();
    }

    /** Opens reports_2 as the options menu does and picks the range start..today with the pickers. */
    private reports_2 openReports(int startDaysBack, int endDaysBack) {
        Intent menu = new Intent(app, reports_2.class).setAction("Reports")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // setup() takes the activity through create, start and resume, so the date buttons and the
        // chooser exist before pick clicks them.
        reports_2 reports = Robolectric.buildActivity(reports_2.class, menu).setup().get();
        // The range runs from startDaysBack to endDaysBack days before today; openReports(1, 0)
        // covers yesterday to today.
        pick(reports, R.id.start_date, startDaysBack);
        pick(reports, R.id.end_date, endDaysBack);
        return reports;
    }

    private static DatePickerDialog pick(Activity activity, int button, int daysBack) {
        // The first idle lets the picker dialog show so getLatestDialog finds it; the second runs
        // the positive button's listener before the method returns.
        activity.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        // Calendar.add rolls over months and years, so going 2 days back from day 1 of a month
        // lands in the month before.
        day.add(Calendar.DAY_OF_MONTH, -daysBack);
        dialog.getDatePicker().updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /** Taps a row of reports_2's list and waits for the screen it opens. */
    private static Intent choose(reports_2 reports, int row) {
        ListView list = reports.findViewById(R.id.reports_chooser);
        // performItemClick needs a row view, so the adapter builds one without a parent just for
        // the click; the one-element array lets the lambda keep the intent it found.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = started(reports)) != null);
        return next[0];
    }

    private static show_reports showPage(Intent intent) {
        // Fails unless the intent targets show_reports, then builds that screen from it.
        assertEquals(show_reports.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(show_reports.class, intent).setup().get();
    }

    private static View row(show_reports page, int position) {
        RecyclerView list = page.findViewById(R.id.reports);
        // findViewHolderForAdapterPosition returns null for positions not laid out, so this only
        // reaches rows that are on screen.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int rows(show_reports page) {
        // Counts the adapter's items, which can exceed the rows laid out.
        return ((RecyclerView) page.findViewById(R.id.reports)).getAdapter().getItemCount();
    }

    private static String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    // Job 19: report rows for the picked range, expand and collapse, print hands the row to Initializing.
    @Test
    public void operationsReportListsRowsExpandsAndPrintsOne() throws Exception {
        started(signIn());
        sellTopups(2);
        // Chooser row 0 opens the operations report; its intent carries the server's raw JSON,
        // here with total 2, and the current token.
        Intent intent = choose(openReports(1, 0), 0);
        assertEquals(2, new JSONObject(intent.getStringExtra("JsonResponse")).getInt("total"));
        assertEquals(token(), intent.getStringExtra("token"));
        show_reports page = showPage(intent);
        assertEquals(2, rows(page));
        // Both rows fit on one page, so both paging buttons start disabled.
        assertFalse(page.findViewById(R.id.previous).isEnabled());
        assertFalse(page.findViewById(R.id.next).isEnabled());
        // The server lists oldest first, so index 1 is the second sale, and it must be the first
        // row on the page.
        PaymentsServer.Op newest = server.operations().get(1);
        View first = row(page, 0);
        assertEquals("كود العملية :" + newest.id, rowText(first, R.id.title));
        assertEquals("كود الشحن :" + newest.requestClient, rowText(first, R.id.charge_report));

        View second = row(page, 1);
        // A head tap sets modelTail to WRAP_CONTENT; opening the second row leaves the first open,
        // and a second tap closes the first to height 0, so each row toggles on its own.
        first.findViewById(R.id.head).performClick();
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, first.findViewById(R.id.modelTail).getLayoutParams().height);
        second.findViewById(R.id.head).performClick();
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, second.findViewById(R.id.modelTail).getLayoutParams().height);
        first.findViewById(R.id.head).performClick();
        assertEquals(0, first.findViewById(R.id.modelTail).getLayoutParams().height);
        // A scroll recycles the expanded second row's holder for the first item: it shows collapsed.
        RecyclerView list = page.findViewById(R.id.reports);
        ((RecyclerView.Adapter) list.getAdapter()).bindViewHolder(list.findViewHolderForAdapterPosition(1), 0);
        assertEquals(0, second.findViewById(R.id.modelTail).getLayoutParams().height);

        // A row tap asks for confirmation; after confirm and an idle, Initializing must receive
        // the row's id, the username as body, type, client, price and date.
        first.performClick();
        confirm();
        shadowOf(Looper.getMainLooper()).idle();
        Intent print = started(page);
        assertEquals(Initializing.class.getName(), print.getComponent().getClassName());
        assertEquals(String.valueOf(newest.id), print.getStringExtra("title"));
        assertEquals("1001", print.getStringExtra("body"));
        assertEquals(newest.requestType, print.getStringExtra("type"));
        assertEquals(newest.requestClient, print.getStringExtra("client"));
        assertEquals(newest.price, Double.parseDouble(print.getStringExtra("price")), 0.001);
        // Only the ISO date prefix of createdAt is compared, leaving the time part unchecked.
        assertTrue(print.getStringExtra("opdate").startsWith(newest.createdAt.toLocalDate().toString()));
    }

    // Job 20: profit totals match the server's operations; details opens their list.
    @Test
    public void profitReportShowsTotalsAndItsDetails() throws Exception {
        started(signIn());
        sellTopups(3);
        // Chooser row 1 opens show_profit with the totals the app computed; the loop sums the same
        // fields from the server's list to compare with them.
        Intent intent = choose(openReports(2, 0), 1);
        assertEquals(show_profit.class.getName(), intent.getComponent().getClassName());
        double price = 0, commission = 0;
        for (PaymentsServer.Op op : server.operations()) {
            price += op.price;
            commission += op.commission;
        }
        assertEquals(3, intent.getIntExtra("count", 0));
        // Float extras are compared within 0.01; after_comission must equal price minus
        // commission, so 30 sold with 1.2 commission must give 28.8.
        assertEquals(price, intent.getFloatExtra("price", 0), 0.01);
        assertEquals(commission, intent.getFloatExtra("commission", 0), 0.01);
        assertEquals(price - commission, intent.getFloatExtra("after_comission", 0), 0.01);
        show_profit profit = Robolectric.buildActivity(show_profit.class, intent).setup().get();
        assertEquals("عدد العمليات : 3", text(profit, R.id.count));
        // The total line joins the float extra to the label by string concatenation, so 30 shows
        // as 30.0.
        assertEquals("الإجمالي : " + intent.getFloatExtra("price", 0), text(profit, R.id.reports_comission));

        // Details fetches again and opens show_reports, where all three sales must fit on one
        // page.
        profit.findViewById(R.id.details).performClick();
        waitFor(() -> shadowOf(profit).peekNextStartedActivity() != null);
        show_reports details = showPage(started(profit));
        assertEquals(3, rows(details));
    }

    // Start after end sends nothing and shows the message; the end picker's max date is today.
    @Test
    public void reportsRejectStartAfterEndAndEndPickerStopsAtToday() {
        started(signIn());
        // Start today and end yesterday puts the start after the end.
        reports_2 reports = openReports(0, 1);
        String before = token();
        ListView list = reports.findViewById(R.id.reports_chooser);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("يجب إختيار تاريخ صحيح", dialogMessage());
        assertNull(started(reports));
        // The unchanged token shows that no request reached the server.
        assertEquals(before, token());

        // now is read before the picker opens, so a max date taken from the clock while it opens
        // must fall between now and the second reading.
        long now = System.currentTimeMillis();
        DatePickerDialog end = pick(reports, R.id.end_date, 0);
        assertTrue(end.getDatePicker().getMaxDate() <= System.currentTimeMillis());
        assertTrue(end.getDatePicker().getMaxDate() >= now);
    }

    // Prev/next enabling on first, middle and last pages, and that they fetch the right page.
    @Test
    public void reportPagesEnablePreviousAndNextByPosition() throws Exception {
        started(signIn());
        // At 10 rows per page, 21 sales give pages of 10, 10 and 1.
        sellTopups(21);
        show_reports first = showPage(choose(openReports(1, 0), 0));
        assertEquals(10, rows(first));
        assertFalse(first.findViewById(R.id.previous).isEnabled());
        assertTrue(first.findViewById(R.id.next).isEnabled());

        show_reports middle = turn(first, R.id.next);
        assertEquals(10, rows(middle));
        assertTrue(middle.findViewById(R.id.previous).isEnabled());
        assertTrue(middle.findViewById(R.id.next).isEnabled());

        show_reports last = turn(middle, R.id.next);
        assertEquals(1, rows(last));
        // The last page holds the oldest sale, index 0 in the server's list.
        assertEquals("كود العملية :" + server.operations().get(0).id, rowText(row(last, 0), R.id.title));
        assertTrue(last.findViewById(R.id.previous).isEnabled());
        assertFalse(last.findViewById(R.id.next).isEnabled());

        // Going back from page 3 must request page 2, read from current_page in the JSON the new
        // screen received.
        show_reports back = turn(last, R.id.previous);
        assertEquals(2, new JSONObject(back.getIntent().getStringExtra("JsonResponse")).getInt("current_page"));
    }

    /**
     * Each turn fetches a page and opens a new show_reports with it, so the helper waits for that
     * start before building the screen.
     */
    private static show_reports turn(show_reports page, int button) {
        ((Button) page.findViewById(button)).performClick();
        waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
        return showPage(started(page));
    }
}
