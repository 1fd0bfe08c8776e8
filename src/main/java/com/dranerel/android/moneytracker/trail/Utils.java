/*
 * Static helpers and shared constants for a money-tracker app, none of which keep any state
 * between calls. Bitmaps are packed into PNG bytes and decoded back, and custom-layout toasts,
 * month names and 12-hour time strings are built for display. checkIsBudgetExceeded reads budget
 * rows through the ContentResolver, compares them with period spending totals from DBProvider, and
 * hands a combined message to showNotification, which posts a tappable alert that opens
 * BudgetListTab. Other helpers write text to external storage, map grouping options to payment
 * sort orders, find the Sunday that starts a week, scale by screen density and shift reminder
 * times by fixed offsets. The public int constants are the codes these methods and their callers
 * compare against.
 */
package com.dranerel.android.moneytracker.trail;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.dranerel.android.moneytracker.trail.db.Account;
import com.dranerel.android.moneytracker.trail.db.Budget;
import com.dranerel.android.moneytracker.trail.db.Category;
import com.dranerel.android.moneytracker.trail.db.Contact;
import com.dranerel.android.moneytracker.trail.db.DBProvider;
import com.dranerel.android.moneytracker.trail.db.DateSerializer;
import com.dranerel.android.moneytracker.trail.db.Payment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.Calendar;
import java.util.Random;

/**
 * Only static members are declared, so no instance ever needs to be created.
 */
public class Utils {

    /**
     * Key names shared between screens; TITLE and CHART_TITLE hold the same string "title", so
     * both address the same entry if used in one bundle.
     */
    public static final String WHERE = "where";
    public static final String TITLE = "title";
    public static final String MESSAGE = "message";
    /**
     * Flag values for reminder, payment and deleted markers; IS_REMINDER and IS_PAYMENT both equal
     * 1, so a stored 1 only makes sense with its column known.
     */
    public static int IS_REMINDER = 1;
    public static int IS_PAYMENT = 1;
    public static int IS_NOT_REMINDER = 0;
    public static String ID_NAME = "ID";
    public static String PAYMENT_TYPE_KEY = "paymentType";
    public static int IS_DELETED = 1;
    public static int IS_NOT_DELETED = 0;

    /**
     * Codes for whether a reminder also records a payment, and as which kind; "no" is 3, not 0.
     */
    public static int REMINDER_ADD_TO_PAYMENT_NO = 3;
    public static int REMINDER_ADD_TO_PAYMENT_EXPENDITURE = 1;
    public static int REMINDER_ADD_TO_PAYMENT_REVENUE = 2;

    /**
     * Category type codes, one global kind shared by both directions and one each for revenue and
     * expenditure.
     */
    public static int CATEGORY_TYPE_GLOBAL = 1;
    public static int CATEGORY_TYPE_REVENUE = 2;
    public static int CATEGORY_TYPE_EXPENDITURE = 3;

    /**
     * Transaction direction codes, 1 for credit and 2 for debit.
     */
    public static int CREDIT = 1;
    public static int DEBIT = 2;

    /**
     * Payment status codes 1 to 4; getPaymentOrderBy sorts on the stored status column, so
     * listings follow this numeric order.
     */
    public static int PAYMENT_STATUS_CLEARED = 1;
    public static int PAYMENT_STATUS_UNCLEARED = 2;
    public static int PAYMENT_STATUS_RECONCILED = 3;
    public static int PAYMENT_STATUS_VOID = 4;

    /**
     * Payment mode codes; cheque is 4 even though it is declared first, and GROUPBY_PAYMENT_MODE
     * sorts on these numbers in ascending order.
     */
    public static int PAYMENT_MODE_CHEQUE = 4;
    public static int PAYMENT_MODE_CASH = 1;
    public static int PAYMENT_MODE_CREDIT_CARD = 2;
    public static int PAYMENT_MODE_DEBIT_CARD = 3;
    public static int PAYMENT_MODE_ELECTRONIC_TRANSFER = 5;

    public static int TRANS_LIMIT = 15;
    public static String LOCATION_INTENT_PARAMETER = "location";

    /**
     * Intent extra keys and result codes; CALC_VALUE and CURRENCY_CONVERTER_VALUE share the key
     * "value", and the request/response codes pair up as 1888/1889 and 1890/1891.
     */
    public static String CURRENCY_CONVERTER_FROM_CALC = "CURRENCY_CONVERTER_call";
    public static String CALC_FROM_PAYMENT = "calc_call";
    public static final String CHART_DATA = "chart_data";
    public static final String CHART_TITLE = "title";
    public static final String CALC_FROM_AMOUNT = "from_amount";
    public static final String CALC_TO_AMOUNT = "to_amount";
    public static final String CONTACT_DETAILS = "contact_details";
    public static final String CALC_VALUE = "value";
    public static final String CURRENCY_CONVERTER_VALUE = "value";
    public static final int CALC_REQUEST = 1888;
    public static final int CALC_RESPONSE = 1889;
    public static final int CURRENCY_CONVERTER_REQUEST = 1890;
    public static final int CURRENCY_CONVERTER_RESPONSE = 1891;

    /**
     * Grouping options consumed by getPaymentOrderBy; any other value falls back to the default
     * payment sort order.
     */
    public static final int GROUPBY_CONTACT = 1;
    public static final int GROUPBY_CATEGORY = 2;
    public static final int GROUPBY_DATE = 3;
    public static final int GROUPBY_PAYMENT_MODE = 4;
    public static final int GROUPBY_PAYMENT_STATUS = 5;

    //For Automatic reminder BEFORE DATE
    public static final int REMINDER_BEFORE_NO_REMINDER = 1;
    /**
     * REMINDER_BEFORE_WEEK (5) is also tested by calculateNextReminderDate together with the
     * REMINDER_TYPE values, and 5 matches no type code.
     */
    public static final int REMINDER_BEFORE_SAME_DAY = 2;
    public static final int REMINDER_BEFORE_ONE_DAY = 3;
    public static final int REMINDER_BEFORE_TWO_DAYS = 4;
    public static final int REMINDER_BEFORE_WEEK = 5;

    //REMINDER TYPES
    public static final int REMINDER_TYPE_ONCE = 1;
    /**
     * Repeat codes that calculateNextReminderDate uses to choose how far back to move a reminder
     * time.
     */
    public static final int REMINDER_TYPE_WEEKLY = 2;
    public static final int REMINDER_TYPE_MONTHLY = 3;
    public static final int REMINDER_TYPE_YEARLY = 4;

    //For Shortcut
    public static String SHORTCUT_SOURCE_NAME = "Source";
    /**
     * Extras that mark an activity launch as coming from a shortcut and name the item.
     */
    public static String SHORTCUT_SOURCE_VALUE = "Shortcut";
    public static String SHORTCUT_ITEM_NAME = "name";

    /**
     * Account kind codes; ACCOUNT_TRANSFER shares the value 3 range with the other account kinds.
     */
    public static int ACCOUNT_TYPE_SAVINGS = 1;
    public static int ACCOUNT_TYPE_CURRENT = 2;
    public static int ACCOUNT_TRANSFER = 3;

    /**
     * Identifiers for the kinds of entity a payment can point to, numbered 1 to 5.
     */
    public static final int ID_ACCOUNT_TRANSFER = 1;
    public static final int ID_CONTACT = 2;
    public static final int ID_CATEGORY = 3;
    public static final int ID_REVENUE = 4;
    public static final int ID_EXPENDITURE = 5;

    /**
     * BUDGET_TYPE values are stored in Budget.TYPE and passed to DBProvider, durations choose the
     * spending period, and only rows whose NOTIFY equals BUDGET_NOTIFY_TRUE can raise an alert in
     * checkIsBudgetExceeded.
     */
    public static final int BUDGET_TYPE_ACCOUNT = 1;
    public static final int BUDGET_TYPE_CATEGORY = 2;
    public static final int BUDGET_TYPE_CONTACT = 3;
    public static final int BUDGET_NOTIFY_FALSE = 0;
    public static final int BUDGET_NOTIFY_TRUE = 1;
    public static final int BUDGET_DURATION_DAILY = 1;
    public static final int BUDGET_DURATION_WEEKLY = 2;
    public static final int BUDGET_DURATION_MONTHLY = 3;
    public static final int BUDGET_DURATION_YEARLY = 4;

    /***
     * Gets a Byte Array of the Image Set
     *
     * @param bitmap - The bitmap of the image that needs to be converted
     * @return - Byte Array
     */
    public static byte[] getBytes(Bitmap bitmap) {
        // PNG is lossless, so the quality argument of 0 does not reduce the image; getImage can
        // decode the bytes this returns.
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 0, stream);
        return stream.toByteArray();
    }

    /***
     * Returns the Bitmap image from a byteArray
     *
     * @param image - Byte Array that is to be converted into a bitmap
     * @return - Bitmap
     */
    public static Bitmap getImage(byte[] image) {
        // decodeByteArray returns null when the bytes are not a decodable image; image itself must
        // be non-null because its length is read here.
        return BitmapFactory.decodeByteArray(image, 0, image.length);
    }

    /***
     * Displays a toast with custom text
     *
     * @param ctx            - Context in which to display the toast
     * @param inflater       - Context inflater
     * @param resource       - The resource to inflate from
     * @param message        - The message to be displayed
     */
    public static void makeToast(Context ctx, LayoutInflater inflater, View resource, String message) {

        // The view is inflated from custom_toast, using the toast_layout found inside resource as
        // the root, so resource must contain that view.
        View toastView = inflater.inflate(R.layout.custom_toast, (ViewGroup) resource.findViewById(R.id.toast_layout));
        TextView textView = (TextView) toastView.findViewById(R.id.toast_text_1);
        textView.setText(message);

        // A Toast built with a custom view shows that view instead of the default text bubble.
        Toast toast = new Toast(ctx);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(toastView);
        toast.show();
    }

    /***
     * Display a Toast with custom text
     *
     * @param ctx            - Context in which to inflate the toast
     * @param inflater       - Context Inflater
     * @param resource       - The resource for inflating
     * @param message        - The string resource code for the message
     */
    public static void makeToast(Context ctx, LayoutInflater inflater, View resource, int message) {
        // Identical to the String overload except that setText(int) looks up the message as a
        // string resource id.
        View toastView = inflater.inflate(R.layout.custom_toast, (ViewGroup) resource.findViewById(R.id.toast_layout));
        TextView textView = (TextView) toastView.findViewById(R.id.toast_text_1);
        textView.setText(message);
        Toast toast = new Toast(ctx);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(toastView);
        toast.show();
    }

    /**
     * mon uses Calendar's zero-based months (0 is January, 11 is December); any other value
     * returns "". Each localized month name must have at least three characters, or substring
     * throws.
     */
    public static String getMonthShortName(int mon, Context ctx) {
        Resources res = ctx.getResources();
        if (mon == 0)
            return res.getString(R.string.month_jan).substring(0, 3);
        if (mon == 1)
            return res.getString(R.string.month_feb).substring(0, 3);
        if (mon == 2)
            return res.getString(R.string.month_mar).substring(0, 3);
        if (mon == 3)
            return res.getString(R.string.month_apr).substring(0, 3);
        if (mon == 4)
            return res.getString(R.string.month_may).substring(0, 3);
        if (mon == 5)
            return res.getString(R.string.month_jun).substring(0, 3);
        if (mon == 6)
            return res.getString(R.string.month_jul).substring(0, 3);
        if (mon == 7)
            return res.getString(R.string.month_aug).substring(0, 3);
        if (mon == 8)
            return res.getString(R.string.month_sep).substring(0, 3);
        if (mon == 9)
            return res.getString(R.string.month_oct).substring(0, 3);
        if (mon == 10)
            return res.getString(R.string.month_nov).substring(0, 3);
        if (mon == 11)
            return res.getString(R.string.month_dec).substring(0, 3);
        return "";

    }

    /**
     * Builds a 12-hour clock string from a 24-hour hour (0 to 23), padding minutes to two digits.
     * For example, (0, 5) gives "12:05 AM", (12, 30) gives "12:30 PM", (13, 7) gives "1:07 PM" and
     * (9, 45) gives "9:45 AM".
     */
    public static String buildTimeString(int hourOfDay, int minute) {

        String hourFormat;
        // Hours 13 to 23 drop by 12, hour 0 becomes 12, and hours 1 to 12 stay as they are, so
        // noon keeps "12".
        if(hourOfDay>12) {
            hourFormat = Integer.toString(hourOfDay - 12);
        } else if(hourOfDay == 0) {
            hourFormat = "12";
        } else {
            hourFormat = Integer.toString(hourOfDay);
        }

        String minString = Integer.toString(minute);
        if(minute<10) {
            minString = "0" + minString;
        }
        String amPm ="";
        // The AM/PM choice uses the original 24-hour value, so hour 12 is PM while hour 0 is AM.
        if(hourOfDay<12) {
            amPm = "AM";
        } else {
            amPm = "PM";
        }
        return hourFormat+":"+ minString +" "+ amPm;
    }

    /**
     * Method to notify to user when budget is extend
     * Here Notification was set when sum of the payment's amount is greater
     * than the budget amount
     */
    public static void checkIsBudgetExceeded(Context ctx, long accountId, long categoryId, long contactId) {

        // Columns read from each budget row; the loops below only use DURATION, AMOUNT and NOTIFY.
        String[] BUDGET_PROJECTION = new String[] {"_id", Budget.TYPE, Budget.TYPE_ID, Budget.AMOUNT, Budget.AMOUNT_LIMIT, Budget.DURATION, Budget.CUSTOM_DATE, Budget.NOTIFY};

        ContentResolver cr = ctx.getContentResolver();
        // Gathers the names of every entity with an exceeded budget; the account part goes first,
        // then category and contact names are appended after commas.
        String showNotification = "";
        String accntName = "", cat_Name = "", cont_Name = "";
        Cursor mAccountList = null;
        Cursor mBudgetList = null,mBudgetList1 = null,mBudgetList2 = null;
        Cursor mCat = null;
        Cursor mCont = null;
        boolean exceeded  = false;
        String show_msg = "";

        // Today's year, month and day are taken once and passed to every DBProvider period query,
        // so all four totals refer to the same day.
        DateSerializer today = new DateSerializer();
        int yr = today.getYear();
	 	int month = today.getMonth();
	 	int day = today.getDay();

        // Each of the three checks runs only for an id greater than zero, so callers pass 0 (or a
        // negative value) to skip a kind of entity.
        if(accountId > 0) {
            String budgetSelection = Budget.TYPE + " = " + BUDGET_TYPE_ACCOUNT + " AND " + Budget.TYPE_ID + " = " + Long.toString(accountId);
            // Budgets are selected by both type and target id, so an account budget and a category
            // budget with the same numeric id never get mixed up.
            mBudgetList = cr.query(Budget.CONTENT_URI, BUDGET_PROJECTION, budgetSelection, null, Budget.DEFAULT_SORT_ORDER);

            // Names and totals are looked up only when at least one budget exists, which avoids
            // the extra queries for unbudgeted accounts.
            if(mBudgetList.getCount()>0) {
                String acc = "_id = " + Long.toString(accountId);
                mAccountList = cr.query(Account.CONTENT_URI,
                        AccountsList.PROJECTION, acc, null,
                        Account.DEFAULT_SORT_ORDER);
                mAccountList.moveToFirst();

                // Without a matching account row the name stays empty, and the message then shows
                // only the localized account word.
                if(mAccountList.getCount() > 0)

                    accntName = mAccountList.getString(mAccountList
                            .getColumnIndex(Account.ACCOUNT_NAME));
                else
                    accntName = "";

                double dayBudget;
                double weekBudget;
                double monthBudget;
                double yearBudget;
                // All four period totals are computed once before the loop and reused for every
                // budget row, whatever durations those rows have.
                dayBudget =  DBProvider.getPeriodTotalExpenditure(ctx, accountId, BUDGET_DURATION_DAILY, BUDGET_TYPE_ACCOUNT, yr, month, day);
                weekBudget =  DBProvider.getPeriodTotalExpenditure(ctx, accountId, BUDGET_DURATION_WEEKLY, BUDGET_TYPE_ACCOUNT, yr, month, day);
                monthBudget =  DBProvider.getPeriodTotalExpenditure(ctx, accountId, BUDGET_DURATION_MONTHLY, BUDGET_TYPE_ACCOUNT, yr, month, day);
                yearBudget =  DBProvider.getPeriodTotalExpenditure(ctx, accountId, BUDGET_DURATION_YEARLY, BUDGET_TYPE_ACCOUNT, yr, month, day);

	 			Log.i("PAY", "Daily :"+ dayBudget+ " ,  Weekly :" + weekBudget + " , Monthly : " + monthBudget + " , Yearly : " +yearBudget);
                mBudgetList.moveToFirst();
                exceeded = false;
                // Each row is tested against the total that matches its own duration. For example,
                // a monthly row with AMOUNT 500 and NOTIFY true triggers when monthBudget is 520,
                // but not when it is exactly 500, because the comparison is strictly greater.
                for(int i=0;i<mBudgetList.getCount();i++) {
                    if(mBudgetList.getInt(mBudgetList.getColumnIndex(Budget.DURATION)) == Utils.BUDGET_DURATION_DAILY && dayBudget > mBudgetList.getDouble(mBudgetList.getColumnIndex(Budget.AMOUNT)) && mBudgetList.getInt(mBudgetList.getColumnIndex(Budget.NOTIFY)) == Utils.BUDGET_NOTIFY_TRUE) {
                        show_msg += " exceeded daily budget";
                        exceeded = true;
                    }

                    if(mBudgetList.getInt(mBudgetList.getColumnIndex(Budget.DURATION)) == Utils.BUDGET_DURATION_WEEKLY && weekBudget > mBudgetList.getDouble(mBudgetList.getColumnIndex(Budget.AMOUNT)) && mBudgetList.getInt(mBudgetList.getColumnIndex(Budget.NOTIFY)) == Utils.BUDGET_NOTIFY_TRUE) {
                        show_msg += " exceeded weekly budget";
                        exceeded = true;
                    }

                    if(mBudgetList.getInt(mBudgetList.getColumnIndex(Budget.DURATION)) == Utils.BUDGET_DURATION_MONTHLY && monthBudget > mBudgetList.getDouble(mBudgetList.getColumnIndex(Budget.AMOUNT)) && mBudgetList.getInt(mBudgetList.getColumnIndex(Budget.NOTIFY)) == Utils.BUDGET_NOTIFY_TRUE) {
                        show_msg += " exceeded monthly budget";
                        exceeded = true;
                    }

                    if(mBudgetList.getInt(mBudgetList.getColumnIndex(Budget.DURATION)) == Utils.BUDGET_DURATION_YEARLY && yearBudget > mBudgetList.getDouble(mBudgetList.getColumnIndex(Budget.AMOUNT)) && mBudgetList.getInt(mBudgetList.getColumnIndex(Budget.NOTIFY)) == Utils.BUDGET_NOTIFY_TRUE) {
                        show_msg += " exceeded yearly budget";
                        exceeded = true;
                    }

                    mBudgetList.moveToNext();
                }
                // One exceeded row is enough; several exceeded periods still add the account only
                // once.
                if(exceeded == true) {
                    showNotification = accntName+" "+ctx.getResources().getString(R.string.account);
                }
            }
        }

        if(categoryId > 0) {
            // Same check as for accounts, but against category budgets; exceeded is reset first so
            // an account result does not carry over into this branch.
            String budgetSelection = Budget.TYPE + " = " + BUDGET_TYPE_CATEGORY + " AND " + Budget.TYPE_ID + " = " + Long.toString(categoryId);
            mBudgetList1 = cr.query(Budget.CONTENT_URI, BUDGET_PROJECTION, budgetSelection, null, Budget.DEFAULT_SORT_ORDER);

            if(mBudgetList1.getCount() > 0) {
                String cat = "_id = " + Long.toString(categoryId);
                mCat = cr.query(Category.CONTENT_URI, CategoryList.PROJECTION,
                        cat, null, Category.DEFAULT_SORT_ORDER);
                mCat.moveToFirst();

                if (mCat.getCount() > 0)
                    cat_Name = mCat.getString(mCat.getColumnIndex(Category.CATERGORY_NAME));
                else
                    cat_Name = "";

                double dayBudget;
                double weekBudget;
                double monthBudget;
                double yearBudget;
                dayBudget =  DBProvider.getPeriodTotalExpenditure(ctx, categoryId, BUDGET_DURATION_DAILY, BUDGET_TYPE_CATEGORY, yr, month, day);
                weekBudget =  DBProvider.getPeriodTotalExpenditure(ctx, categoryId, BUDGET_DURATION_WEEKLY, BUDGET_TYPE_CATEGORY, yr, month, day);
                monthBudget =  DBProvider.getPeriodTotalExpenditure(ctx, categoryId, BUDGET_DURATION_MONTHLY, BUDGET_TYPE_CATEGORY, yr, month, day);
                yearBudget =  DBProvider.getPeriodTotalExpenditure(ctx, categoryId, BUDGET_DURATION_YEARLY, BUDGET_TYPE_CATEGORY, yr, month, day);
                mBudgetList1.moveToFirst();
                exceeded = false;
                show_msg = "";
                for(int i=0;i<mBudgetList1.getCount();i++) {

                    if(mBudgetList1.getInt(mBudgetList1.getColumnIndex(Budget.DURATION)) == Utils.BUDGET_DURATION_DAILY && dayBudget > mBudgetList1.getDouble(mBudgetList1.getColumnIndex(Budget.AMOUNT)) && mBudgetList1.getInt(mBudgetList1.getColumnIndex(Budget.NOTIFY)) == Utils.BUDGET_NOTIFY_TRUE) {
                        show_msg += " exceeded daily budget";
                        exceeded = true;
                    }

                    if(mBudgetList1.getInt(mBudgetList1.getColumnIndex(Budget.DURATION)) == Utils.BUDGET_DURATION_WEEKLY && weekBudget > mBudgetList1.getDouble(mBudgetList1.getColumnIndex(Budget.AMOUNT)) && mBudgetList1.getInt(mBudgetList1.getColumnIndex(Budget.NOTIFY)) == Utils.BUDGET_NOTIFY_TRUE) {
                        show_msg += " exceeded weekly budget";
                        exceeded = true;
                    }

                    if(mBudgetList1.getInt(mBudgetList1.getColumnIndex(Budget.DURATION)) == Utils.BUDGET_DURATION_MONTHLY && monthBudget > mBudgetList1.getDouble(mBudgetList1.getColumnIndex(Budget.AMOUNT)) && mBudgetList1.getInt(mBudgetList1.getColumnIndex(Budget.NOTIFY)) == Utils.BUDGET_NOTIFY_TRUE) {
                        show_msg += " exceeded monthly budget";
                        exceeded = true;
                    }

                    if(mBudgetList1.getInt(mBudgetList1.getColumnIndex(Budget.DURATION)) == Utils.BUDGET_DURATION_YEARLY && yearBudget > mBudgetList1.getDouble(mBudgetList1.getColumnIndex(Budget.AMOUNT)) && mBudgetList1.getInt(mBudgetList1.getColumnIndex(Budget.NOTIFY)) == Utils.BUDGET_NOTIFY_TRUE) {
                        show_msg += " exceeded yearly budget";
                        exceeded = true;
                    }

                    mBudgetList1.moveToNext();
                }

                if(exceeded == true) {
                    // The leading comma is added even when nothing came before it; the trimming
                    // near the end removes it.
                    showNotification = showNotification + ","+cat_Name;
                }
            }
        }

        if(contactId > 0) {
            // Same check again for contact budgets, using the contact name as the label.
            String budgetSelection = Budget.TYPE + " = " + BUDGET_TYPE_CONTACT + " AND " + Budget.TYPE_ID + " = " + Long.toString(contactId);
            mBudgetList2 = cr.query(Budget.CONTENT_URI, BUDGET_PROJECTION, budgetSelection, null, Budget.DEFAULT_SORT_ORDER);

            if(mBudgetList2.getCount() > 0) {
                String con = "_id = " + Long.toString(contactId);
                mCont = cr.query(Contact.CONTENT_URI, ContactsList.PROJECTION,
                        con, null, Contact.DEFAULT_SORT_ORDER);
				mCont.moveToFirst();

				if (mCont.getCount() > 0)
                    cont_Name = mCont.getString(mCont.getColumnIndex(Contact.CONTACT_NAME));
                else
                    cont_Name = "";

                double dayBudget;
                double weekBudget;
                double monthBudget;
                double yearBudget;
                dayBudget =  DBProvider.getPeriodTotalExpenditure(ctx, contactId, BUDGET_DURATION_DAILY, BUDGET_TYPE_CONTACT, yr, month, day);
                weekBudget =  DBProvider.getPeriodTotalExpenditure(ctx, contactId, BUDGET_DURATION_WEEKLY, BUDGET_TYPE_CONTACT, yr, month, day);
                monthBudget =  DBProvider.getPeriodTotalExpenditure(ctx, contactId, BUDGET_DURATION_MONTHLY, BUDGET_TYPE_CONTACT, yr, month, day);
                yearBudget =  DBProvider.getPeriodTotalExpenditure(ctx, contactId, BUDGET_DURATION_YEARLY, BUDGET_TYPE_CONTACT, yr, month, day);
                mBudgetList2.moveToFirst();
                exceeded = false;
                show_msg = "";
                for(int i=0;i<mBudgetList2.getCount();i++) {

                    if(mBudgetList2.getInt(mBudgetList2.getColumnIndex(Budget.DURATION)) == Utils.BUDGET_DURATION_DAILY && dayBudget > mBudgetList2.getDouble(mBudgetList2.getColumnIndex(Budget.AMOUNT)) && mBudgetList2.getInt(mBudgetList2.getColumnIndex(Budget.NOTIFY)) == Utils.BUDGET_NOTIFY_TRUE) {
                        show_msg += " exceeded daily budget";
                        exceeded = true;
                    }

                    if(mBudgetList2.getInt(mBudgetList2.getColumnIndex(Budget.DURATION)) == Utils.BUDGET_DURATION_WEEKLY && weekBudget > mBudgetList2.getDouble(mBudgetList2.getColumnIndex(Budget.AMOUNT)) && mBudgetList2.getInt(mBudgetList2.getColumnIndex(Budget.NOTIFY)) == Utils.BUDGET_NOTIFY_TRUE) {
                        show_msg += " exceeded weekly budget";
                        exceeded = true;
                    }

                    if(mBudgetList2.getInt(mBudgetList2.getColumnIndex(Budget.DURATION)) == Utils.BUDGET_DURATION_MONTHLY && monthBudget > mBudgetList2.getDouble(mBudgetList2.getColumnIndex(Budget.AMOUNT)) && mBudgetList2.getInt(mBudgetList2.getColumnIndex(Budget.NOTIFY)) == Utils.BUDGET_NOTIFY_TRUE) {
                        show_msg += " exceeded monthly budget";
                        exceeded = true;
                    }

                    if(mBudgetList2.getInt(mBudgetList2.getColumnIndex(Budget.DURATION)) == Utils.BUDGET_DURATION_YEARLY && yearBudget > mBudgetList2.getDouble(mBudgetList2.getColumnIndex(Budget.AMOUNT)) && mBudgetList2.getInt(mBudgetList2.getColumnIndex(Budget.NOTIFY)) == Utils.BUDGET_NOTIFY_TRUE) {
                        show_msg += " exceeded yearly budget";
                        exceeded = true;
                    }

                    mBudgetList2.moveToNext();
                }

                if(exceeded == true) {
                    // For example, with account "Cash" and contact "Tom" both exceeded, the string
                    // becomes "Cash <account word>,Tom".
                    showNotification = showNotification + ","+cont_Name;

                }
            }
        }

        // Each cursor is still null when its branch did not run or found no budgets, so only the
        // cursors that were opened get closed.
        if (mCat != null) {
            mCat.close();
        }
        if (mAccountList != null) {
            mAccountList.close();
        }
        if (mCont != null) {
            mCont.close();
        }
        if (mBudgetList != null) {
            mBudgetList.close();
        }
        if (mBudgetList1 != null) {
            mBudgetList1.close();
        }
        if (mBudgetList2 != null) {
            mBudgetList2.close();
        }

        // After trimming, a leading or trailing comma is dropped. For example, only a category
        // "Food" being exceeded gives ",Food", which becomes "Food" before the localized
        // exceeded-budget prefix is added.
        if(showNotification.length() >0 ) {

            showNotification = showNotification.trim();
            if(showNotification.startsWith(",")) {
                showNotification = showNotification.substring(1, showNotification.length());
            }
            if(showNotification.endsWith(",")) {
                showNotification = showNotification.substring(0, showNotification.length() -1 );
            }
            showNotification(ctx.getResources().getString(R.string.exceeded_budget)+" "+showNotification, ctx);
        }
    }
    
    /**
     * Method to display notification
     */

    public static void showNotification(final String msg, Context context) {

        // The random id serves both as the PendingIntent request code and as the notification id,
        // so separate calls post separate notifications rather than replacing one another.
        int notificationId = new Random().nextInt();

        // A tap opens BudgetListTab, and the message text travels as the MESSAGE extra.
        Intent mIntent = new Intent(context, BudgetListTab.class);

        mIntent.putExtra(Utils.MESSAGE, msg);
        // FLAG_IMMUTABLE stops the system or other apps from changing the wrapped intent, and
        // newer Android versions require either this flag or the mutable one.
        PendingIntent mPending = PendingIntent.getActivity(context, notificationId,
                mIntent, PendingIntent.FLAG_IMMUTABLE);

        NotificationManager mManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        int currentapiVersion = android.os.Build.VERSION.SDK_INT;

        // From Jelly Bean onward the platform Notification.Builder is used; older versions fall
        // back to NotificationCompat.
        if (currentapiVersion >= Build.VERSION_CODES.JELLY_BEAN) {

            Log.i("Tag", "Greater or equal to 14 : " + currentapiVersion);
            Notification.Builder mBuilder;

            // Notification channel, required from Oreo (API 26)
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Android 8.0 and later only show notifications posted to a channel; registering
                // an id that already exists does not create a second channel.
                NotificationChannel channel = new NotificationChannel("Channel One", "Notification Channel One", NotificationManager.IMPORTANCE_HIGH);

                // Configure the notification channel.
                channel.enableLights(true);
                channel.setLightColor(Color.RED);
                channel.enableVibration(true);
                channel.setVibrationPattern(new long[]{100, 200, 300, 400,
                        500, 400, 300, 200, 400});
                mManager.createNotificationChannel(channel);

                // The builder is tied to the channel id so the notification takes on the channel's
                // importance, lights and vibration.
                mBuilder = new Notification.Builder(context, channel.getId());
            } else {
                mBuilder = new Notification.Builder(context);
            }

            mBuilder.setSmallIcon(R.drawable.icon)
                        .setAutoCancel(true)
                        .setContentIntent(mPending)
                        .setContentTitle(context.getResources().getString(R.string.budget_alert))
                        .setContentText(msg)
                        .setAutoCancel(true);

            // The visibility and large icon are set on the built Notification object instead of
            // through the builder, and only on Lollipop and later.
            Notification notif = mBuilder.build();

            if (currentapiVersion >= Build.VERSION_CODES.LOLLIPOP) {
                // VISIBILITY_PRIVATE hides the content on a secure lock screen while still showing
                // that a notification exists.
                notif.visibility = Notification.VISIBILITY_PRIVATE;
                notif.largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);
            }
            mManager.notify(notificationId, notif);

        } else {

            Log.i("Tag", "ShowNotification: TESTTTT");
            // This path is taken only below Jelly Bean; the wearable, car, priority and light
            // settings are added only from Ice Cream Sandwich onward.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);

            if (currentapiVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

                NotificationCompat.WearableExtender wearableExtender = new NotificationCompat.WearableExtender()
                        .setHintHideIcon(true)
                        .setBackground(BitmapFactory.decodeResource(context.getResources(), R.drawable.title_gradient_bg));

                NotificationCompat.CarExtender carExtender = new NotificationCompat.CarExtender();

                mBuilder.extend(wearableExtender);
                mBuilder.extend(carExtender);
                mBuilder.setSmallIcon(R.drawable.icon);
                mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon));
                mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
                mBuilder.setLights(Color.BLUE, 100, 300);
            }

            mBuilder.setSmallIcon(R.drawable.icon)
                    .setAutoCancel(true)
                    .setContentIntent(mPending)
                    .setContentTitle(context.getResources().getString(R.string.budget_alert))
                    .setContentText(msg)
                    .setAutoCancel(true);

            // The notification is posted under the same random id used for the PendingIntent.
            mManager.notify(notificationId, mBuilder.build());
        }
    }

    /***
     * Writes the given text to a file on the SD card
     *
     * @param context  - Context in which to show the messages
     * @param res      - Resource
     * @param fileName - File name
     * @param data     - Data that needs to be written
     */
    public static void SaveToFile(Context context, Resources res, String fileName, String data) {

        // Writing goes ahead only when external storage is mounted; otherwise the user sees a
        // toast and the method returns without touching the file system.
        boolean externalStorageAvailable = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (!externalStorageAvailable) {
            Toast.makeText(context, "No SD card found.", Toast.LENGTH_SHORT).show();
            return;
        }

        try {

            Toast.makeText(context, R.string.saving, Toast.LENGTH_SHORT).show();

            String app = context.getResources().getString(R.string.app_name);
            // The target folder is named after the app_name string at the root of external
            // storage; mkdir creates only that one level.
            String SDcard = Environment.getExternalStorageDirectory().getPath() + File.separator + app + File.separator;
            File zDirectory = new File(SDcard);
            File file;
            if (!zDirectory.exists()) {
                zDirectory.mkdir();
            }

            // Line breaks become CRLF, so the saved text keeps its line breaks in editors that
            // expect Windows line endings.
            data = data.replace("\n", "\r\n");

            // The name is trimmed, and spaces and characters that are invalid in file names on
            // common file systems become underscores. For example, "Report 3/4: May?" becomes
            // "Report_3_4__May_".
            fileName = fileName.trim();
            fileName = fileName.replace(" ", "_");
            fileName = fileName.replace("\\", "_");
            fileName = fileName.replace("/", "_");
            fileName = fileName.replace(":", "_");
            fileName = fileName.replace("*", "_");
            fileName = fileName.replace("?", "_");
            fileName = fileName.replace("\"", "_");
            fileName = fileName.replace("'", "_");
            fileName = fileName.replace("<", "_");
            fileName = fileName.replace(">", "_");
            fileName = fileName.replace("|", "_");

            file = new File(SDcard + fileName);
            if (!file.exists()) {
                file.createNewFile();
            }

            // FileOutputStream opens the file in overwrite mode, so an existing file with the same
            // name is replaced; the writer uses the platform's default character encoding.
            FileOutputStream f = new FileOutputStream(file);
            OutputStreamWriter out = new OutputStreamWriter(f);
            // Closed in finally, so a failed write does not leave the file open.
            try {
                out.append(data);
            } finally {
                out.close();
                f.close();
            }

            // The success toast joins the saved_at text straight to the absolute path, with no
            // separator added.
            Toast.makeText(context, res.getString(R.string.saved_at) + file.getAbsolutePath(), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            // Any failure (folder, file creation or write) ends up here and is shown to the user
            // as a toast with the exception message.
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
            System.err.println(e.getStackTrace());
        }
    }

    /**
     * Checks the sort order selected by the user from sort by drop down
     * and updates the list accordingly.
     *
     * @param mSortBy - Group by option to sort by
     * @return - constructed sort order string
     */
    public static String getPaymentOrderBy(int mSortBy) {

        // Unknown grouping values keep Payment.DEFAULT_SORT_ORDER. For example, GROUPBY_CONTACT
        // (1) gives the contact name in ascending order, and GROUPBY_DATE (3) puts the newest
        // payments first.
        String orderBy = Payment.DEFAULT_SORT_ORDER;
        if (mSortBy == Utils.GROUPBY_DATE) {
            orderBy = Payment.PAYMENT_DATE + " DESC ";
        } else if (mSortBy == Utils.GROUPBY_CONTACT) {
            orderBy = Payment.CONTACT_NAME + " ASC ";
        } else if (mSortBy == Utils.GROUPBY_CATEGORY) {
            // Category grouping sorts by category id, not by name, in descending order.
            orderBy = Payment.CATERGORY_ID + " DESC ";
        } else if (mSortBy == Utils.GROUPBY_PAYMENT_MODE) {
            orderBy = Payment.PAYMENT_MODE + " ASC ";
        } else if (mSortBy == Utils.GROUPBY_PAYMENT_STATUS) {
            orderBy = Payment.STATUS + " ASC ";
        }

        return orderBy;
    }

    /**
     * month is zero-based as Calendar expects. The result is the value DateSerializer produces for
     * the Sunday that starts the week containing the given day.
     */
    public static long getFirstDateOfWeek(int year, int month, int day) {
        Calendar cal = Calendar.getInstance();
        // Only year, month and day are set here, so the calendar's other fields keep their values
        // from getInstance().
        cal.set(year, month, day);
        // Forces the calendar fields to be computed before the week fields are changed
        cal.get(Calendar.DAY_OF_WEEK);
        // With Sunday as the first day of the week, setting DAY_OF_WEEK to SUNDAY moves back to
        // the Sunday on or before the date. A Wednesday moves back three days, while a Sunday
        // stays where it is.
        cal.setFirstDayOfWeek(Calendar.SUNDAY);
        cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        // The year and month are read back after the change because the Sunday may fall in the
        // previous month or year.
        int startYear = cal.get(Calendar.YEAR);
        int startMonth = cal.get(Calendar.MONTH);
        int startDt = cal.get(Calendar.DATE);
        DateSerializer serializer = new DateSerializer(startYear, startMonth, startDt, 0, 0);
        return serializer.getSerializedDate();
    }

    /**
     * The name says the opposite, but the method multiplies by the density, so it turns a dp-style
     * value into a pixel count. Adding 0.5 before the int cast rounds to the nearest whole number:
     * 11 at density 1.5 gives 16.5 + 0.5 = 17.
     */
    public static int GetDipsFromPixel(int pixels, Resources res) {
        // Get the screen's density scale
        final float scale = res.getDisplayMetrics().density;
        // Convert the dps to pixels, based on density scale
        return (int) (pixels * scale + 0.5f);
    }

    /***
     * Automatic Reminder calculation for the weekly, monthly, yearly
     */
    public static long calculateNextReminderDate(int reminder_repeat_ID, long reminder_date_MILLIS) {

        // These spans are fixed millisecond counts rather than calendar arithmetic: one day is
        // 86,400,000, two days is 172,800,000 and a week is 604,800,000. Each product fits in an
        // int before it is widened to long.
        long ONE_DAYS_MILLIS = 24 * 60 * 60 * 1000;
        long TWO_DAYS_MILLIS = 2 * ONE_DAYS_MILLIS;
        long A_WEEK_MILLIS = 7 * ONE_DAYS_MILLIS;

        // Monthly reminders move one day earlier and yearly reminders two days earlier, while
        // weekly and once-only reminders keep their time. The value 5 (REMINDER_BEFORE_WEEK) moves
        // the time a week back, and any other id returns the input unchanged.
        if (reminder_repeat_ID == REMINDER_TYPE_MONTHLY) {
            //Set 1 day before
            reminder_date_MILLIS = reminder_date_MILLIS - ONE_DAYS_MILLIS;
        } else if (reminder_repeat_ID == REMINDER_TYPE_WEEKLY || reminder_repeat_ID == REMINDER_TYPE_ONCE) {
            //same day
        } else if (reminder_repeat_ID == REMINDER_TYPE_YEARLY) {
            //TWO  day before
            reminder_date_MILLIS = reminder_date_MILLIS - TWO_DAYS_MILLIS;
        } else if (reminder_repeat_ID == REMINDER_BEFORE_WEEK)
            reminder_date_MILLIS = reminder_date_MILLIS - A_WEEK_MILLIS;

        return reminder_date_MILLIS;
    }
	
    /**
     * Returns the string resource id for a zero-based Calendar month, or 0 when i is outside 0 to
     * 11, so callers should check for 0 before resolving it.
     */
    public static int getMonthName(int i) {

        if(i == 0)
            return R.string.month_jan;

        if(i == 1)
            return R.string.month_feb;

        if(i == 2)
            return R.string.month_mar;

        if(i == 3)
            return R.string.month_apr;

        if(i == 4)
            return R.string.month_may;

        if(i == 5)
            return R.string.month_jun;

        if(i == 6)
            return R.string.month_jul;

        if(i == 7)
            return R.string.month_aug;

        if(i == 8)
            return R.string.month_sep;

        if(i == 9)
            return R.string.month_oct;

        if(i == 10)
            return R.string.month_nov;

        if(i == 11)
            return R.string.month_dec;

        return 0;
    }

}
