/*
 * Builds a popup of tappable text rows inside a LinearLayout and shows it below an anchor view.
 * Each added ActionItem becomes a TextView whose click handler reports the item's position and id
 * to the item listener, then dismisses the popup. The PopupWindow's own dismiss callback forwards
 * to the optional OnDismissListener. Both listeners are read when the event fires, so setting them
 * after adding items still takes effect.
 */
package com.dranerel.android.moneytracker.trail.popupwindow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A popup that lists its action items under an anchor view. A click reports the item's position
 * and id, then closes the popup.
 */
public class QuickAction {

	public interface OnActionItemClickListener {
		void onItemClick(QuickAction source, int pos, int actionId);
	}

	public interface OnDismissListener {
		void onDismiss();
	}

	private Context context;
	private PopupWindow popupWindow;
	private LinearLayout container;
	/**
	 * Kept in step with the container's children: index pos is both the list entry and the view.
	 */
	private ArrayList<ActionItem> actionItems = new ArrayList<ActionItem>();
	private OnActionItemClickListener itemClickListener;
	private OnDismissListener dismissListener;

	/**
	 * The orientation is a LinearLayout one: 0 lays the items in a row, 1 in a column.
	 */
	public QuickAction(Context context, int orientation) {
		this.context = context;
		container = new LinearLayout(context);
		container.setOrientation(orientation);

		// The final true makes the popup focusable, so it takes key input such as Back, which
		// closes it.
		popupWindow = new PopupWindow(container, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background lets a touch outside the popup close it.
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.DKGRAY));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (dismissListener != null) {
					dismissListener.onDismiss();
				}
			}
		});
	}

	public void addActionItem(ActionItem action) {
		// pos is the list size before adding, which is the item's index, and it is fixed into the
		// click handler.
		final int pos = actionItems.size();
		final int actionId = action.getActionId();
		actionItems.add(action);

		TextView item = new TextView(context);
		item.setText(action.getTitle());
		item.setTextSize(18);
		item.setTextColor(Color.WHITE);
		item.setPadding(24, 18, 24, 18);
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemClickListener != null) {
					itemClickListener.onItemClick(QuickAction.this, pos, actionId);
				}
				// Dismissing after the callback means OnDismissListener fires after onItemClick.
				popupWindow.dismiss();
			}
		});
		container.addView(item);
	}

	public ActionItem getActionItem(int pos) {
		return actionItems.get(pos);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		itemClickListener = listener;
	}

	public void setOnDismissListener(OnDismissListener listener) {
		dismissListener = listener;
	}

	public void show(View anchor) {
		popupWindow.showAsDropDown(anchor);
	}
}
