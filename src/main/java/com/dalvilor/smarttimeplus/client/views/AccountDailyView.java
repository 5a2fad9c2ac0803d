/*
 * Builds a canvas for one date that shows a daily accounts grid beside an account correction form
 * in a horizontal stack, and draws itself as soon as it is built.
 */
package com.dalvilor.smarttimeplus.client.views;

import com.dalvilor.smarttimeplus.client.widgets.DailyAccountsGrid;
import com.dalvilor.smarttimeplus.client.widgets.forms.AccountCorrectionForm;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.layout.HStack;

public class AccountDailyView extends Canvas {
	private DailyAccountsGrid dag;
	private AccountCorrectionForm acf;
	public AccountDailyView(final String date) {
		// Both widgets get the same date string, so the grid and the correction form always refer
		// to the same day.
		acf = new AccountCorrectionForm(date);
		acf.setWidth(280);
		dag = new DailyAccountsGrid(date);
		dag.setWidth(300);
		dag.setHeight(450);
		
		HStack hStack = new HStack();
		hStack.setWidth100();
		hStack.setMembersMargin(25);
		hStack.setLayoutMargin(5);
		hStack.addMember(dag);
		hStack.addMember(acf);
		
		addChild(hStack);
		// Drawing in the constructor means the view renders on creation without a separate draw
		// call from the caller.
		draw();
	}
}
