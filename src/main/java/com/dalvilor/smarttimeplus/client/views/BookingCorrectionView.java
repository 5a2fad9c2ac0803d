/*
 * Lays out, side by side and with a margin, a daily bookings grid for the given date at a fixed
 * 280 pixels and a booking entry form taking the remaining width. The canvas is drawn at once. The
 * two constructors build the same layout, and the second also applies a style name derived from
 * the application's current layout.
 */
package com.dalvilor.smarttimeplus.client.views;

import com.dalvilor.smarttimeplus.client.SmartTimePlus;
import com.dalvilor.smarttimeplus.client.widgets.DailyBookingsGrid;
import com.dalvilor.smarttimeplus.client.widgets.forms.AddFormBooking;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.Window;
import com.smartgwt.client.widgets.layout.HStack;

public class BookingCorrectionView extends Canvas
{
    private AddFormBooking afb;
    private DailyBookingsGrid dbg;

    public BookingCorrectionView(Window win, String date)
    {
        afb = new AddFormBooking(win,date);
        dbg = new DailyBookingsGrid(date);
        dbg.setWidth("280");
        // "*" lets the form take whatever width the grid leaves.
        afb.setWidth("*");
        HStack hStack = new HStack();
        hStack.setWidth100();
        hStack.setMembersMargin(10);
        hStack.setLayoutMargin(5);
        hStack.addMember(dbg);
        hStack.addMember(afb);
        addChild(hStack);
        draw();
    }

    public BookingCorrectionView(Window win, String date, String maid)
    {
        // The style name is built from the current layout name, so each layout can style the
        // window background differently.
        setStyleName("windowBackground_" + SmartTimePlus.getInstance().usedlayout);
        afb = new AddFormBooking(win,date);
        dbg = new DailyBookingsGrid(date);
        dbg.setWidth("280");
        afb.setWidth("*");
        HStack hStack = new HStack();
        hStack.setWidth100();
        hStack.setMembersMargin(10);
        hStack.setLayoutMargin(5);
        hStack.addMember(dbg);
        hStack.addMember(afb);
        addChild(hStack);
        draw();
    }
}
