/*
 * Covers finding free tickets by typed number or by scanned QR result, the status, colour and
 * mark-as-used button a ticket shows, and what happens when the camera is denied. scan hands the
 * screen a decoded result as the camera would and starts the detail screen it asks for.
 * assertShows checks the status text, its colour and the button's visibility together.
 */
package com.selretix.app.DrivingRecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Test;

public class FreeTicketTest extends StandInTestCase {
    private static final int GREEN = Color.parseColor("#006600");
    private static final int RED = Color.parseColor("#CC0000");

    private static FreeTicketDetailActivity scan(FreeTicketActivity screen, String text) {
        screen.handleResult(new Result(text, null, null, BarcodeFormat.QR_CODE));
        // This assumes the scan started a detail screen; a result that is not a ticket leaves
        // nothing to start.
        return start(nextStarted());
    }

    private static void assertShows(FreeTicketDetailActivity ticket, String status, int colour, int button) {
        assertEquals(status, text(ticket, R.id.tv_status));
        // getCurrentTextColor returns the int that is compared with the parsed colours.
        assertEquals(colour, ((TextView) ticket.findViewById(R.id.tv_status)).getCurrentTextColor());
        assertEquals(button, ticket.findViewById(R.id.btn_markAsUsed).getVisibility());
    }

    @Test
    public void looksATicketUpByNumberAndMarksItAsUsed() throws Exception {
        FreeTicketActivity screen = openFromDrawer(login("A001"), R.id.action_free_ticket);
        type(screen, R.id.et_ticketNo, "10001");
        click(screen, R.id.btn_inquiry);
        FreeTicketDetailActivity ticket = start(nextStarted());
        // Ticket 10001 is valid until 30 days from today.
        assertEquals(isoDate(30), text(ticket, R.id.tv_validUntil));
        assertShows(ticket, "可使用", GREEN, View.VISIBLE);

        click(ticket, R.id.btn_markAsUsed);
        assertTrue(ticket.isFinishing());
        // Scanning the same ticket again after marking it shows it as used, with a mark time and
        // no button.
        ticket = scan(screen, "10001");
        assertShows(ticket, "已使用", RED, View.GONE);
        assertFalse(text(ticket, R.id.tv_markAsUsedTime).isEmpty());
    }

    @Test
    public void usedAndExpiredTicketsShowRedAndCannotBeMarked() throws Exception {
        FreeTicketActivity screen = openFromDrawer(login("A001"), R.id.action_free_ticket);
        assertShows(scan(screen, "10002"), "已使用", RED, View.GONE);
        assertShows(scan(screen, "10003"), "已過期", RED, View.GONE);
        // Drains every queued start, so that the null check below sees only what the unreadable
        // scan started.
        while (nextStarted() != null) {
            // the scanner's camera permission request
        }
        screen.handleResult(new Result("not a ticket", null, null, BarcodeFormat.QR_CODE));
        // Text that is not a ticket number starts no detail screen.
        assertNull(nextStarted());
    }

    @Test
    public void aDeniedCameraOffersTheSettingsPageInsteadOfAskingAgain() {
        FreeTicketActivity screen = openFromDrawer(login("A001"), R.id.action_free_ticket);
        assertDeniedCameraOffersSettings(screen);
    }
}
