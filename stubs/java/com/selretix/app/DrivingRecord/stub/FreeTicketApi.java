package com.selretix.app.DrivingRecord.stub;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * freeTicket.php: free ride tickets, looked up by number and marked as used by staff. A seed
 * ticket's days are given in days from today ("redeemDays", "validDays", and "usedDays" for one
 * already used); it can be used while it is unused and valid today.
 */
public class FreeTicketApi implements Api {
    private static String day(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, days);
        return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
    }

    @Override
    public Object handle(String action, JSONObject request, JSONObject caller) throws Exception {
        if (!action.equals("get") && !action.equals("markAsUsed")) {
            return null;
        }
        JSONObject ticket = StubServer.store.find("freeTickets", "ticketNo", request.getInt("ticketNo"));
        if (ticket == null) {
            return Store.fail("No such ticket.");
        }
        String usedTime = ticket.has("usedDays") ? day(ticket.getInt("usedDays")) + " 09:15:00" : ticket.optString("markAsUsedTime");
        boolean used = !usedTime.isEmpty();
        boolean valid = ticket.getInt("validDays") >= 0;
        if (action.equals("markAsUsed")) {
            if (used || !valid) {
                return Store.fail("The ticket cannot be used.");
            }
            ticket.put("markAsUsedTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            return Store.ok();
        }
        return new JSONObject().put("freeTicket", new JSONObject().put("ticketNo", ticket.getInt("ticketNo"))
                .put("routeNo", ticket.getString("routeNo")).put("validUntil", day(ticket.getInt("validDays")))
                .put("redeemTime", day(ticket.getInt("redeemDays")) + " 10:30:00")
                .put("status", used ? "已使用" : valid ? "可使用" : "已過期").put("canUse", !used && valid ? 1 : 0)
                .put("markAsUsedTime", usedTime));
    }
}
