package com.dranerel.android.moneytracker.trail.popupwindow;

/**
 * One entry of a QuickAction: the id handed to the click listener and the text shown.
 */
public class ActionItem {
	private int actionId;
	private String title;

	public ActionItem(int actionId, String title) {
		this.actionId = actionId;
		this.title = title;
	}

	public int getActionId() {
		return actionId;
	}

	public String getTitle() {
		return title;
	}
}
