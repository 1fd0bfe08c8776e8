/*
 * Activity screen that creates a new account or edits an existing one through the account content
 * provider. onCreate reads an optional "_id" extra; when a matching row is found it sets the
 * shared is_update flag, fills the fields and keeps the row id in Id, which the update, delete,
 * payment and transaction actions all use. The save button calls updateAccount or saveAccount
 * depending on is_update, and both reject empty names and names already taken (ignoring case)
 * before writing. In edit mode an overflow popup list and the options menu both offer adding
 * revenue, adding expenditure, viewing transactions and deleting; delete refuses to remove the
 * last remaining account and sends a widget refresh broadcast after removing one.
 */
package com.dranerel.android.moneytracker.trail.add;

import android.app.Activity;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.dranerel.android.moneytracker.trail.AccountsList;
import com.dranerel.android.moneytracker.trail.MainActivity;
import com.dranerel.android.moneytracker.trail.NotesList;
import com.dranerel.android.moneytracker.trail.R;
import com.dranerel.android.moneytracker.trail.Utils;
import com.dranerel.android.moneytracker.trail.ViewTransaction;
import com.dranerel.android.moneytracker.trail.WidgetProvider;
import com.dranerel.android.moneytracker.trail.db.Account;
import com.dranerel.android.moneytracker.trail.db.DateSerializer;
import com.dranerel.android.moneytracker.trail.db.Payment;

import java.util.ArrayList;
import java.util.List;

public class AddAccount extends Activity implements AdapterView.OnItemClickListener {
    EditText accountName,accountDescription;
    Button save,cancel;
    PopupWindow popupWindowDogs;
    /**
     * Popup entries in the form "label::string resource id", built in onCreate before
     * popupWindowDogs is called and read through dogsAdapter.
     */
    String[] popUpContents;
    /**
     * Set only in onCreate when the "_id" lookup returns a row; it decides update versus insert
     * and whether the menu and popup are offered.
     */
    boolean is_update=false;
    /**
     * Row id of the account being edited; stays 0 in add mode, where none of the actions that
     * append it to a URI or pass it on are reachable.
     */
    long Id=0;
    AdView mAdView;
    private Resources resources;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_account);
        // The completion callback is empty, so ad loading below does not wait for initialization.
        MobileAds.initialize(getBaseContext(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        // Any exception during ad setup is printed and swallowed so the rest of the screen is
        // still set up.
        try{
            mAdView=(AdView) findViewById(R.id.adView);
            // The ad view starts hidden and is shown only once onAdLoaded fires.
            mAdView.setVisibility(View.GONE);
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    mAdView.setVisibility(View.VISIBLE);

                }

                // Keeps the banner hidden when the ad request fails.
                public void onAdFailedToLoad(int errorCode) {
                    mAdView.setVisibility(View.GONE);
                }
            });

            AdRequest adRequest = new AdRequest.Builder()
                    .build();

            mAdView.loadAd(adRequest);
        }   catch(Exception ex)
        {
            ex.printStackTrace();
        }
        final Intent intent = getIntent();

        // Defaults the data URI to Account.CONTENT_URI because every query, update and delete
        // below builds on getIntent().getData().
        if (intent.getData() == null) {
            intent.setData(Account.CONTENT_URI);
        }
        ((TextView)findViewById(R.id.title)).setText(R.string.accounts);
        resources = this.getResources();
        accountName=(EditText)findViewById(R.id.account_name);
        accountDescription=(EditText)findViewById(R.id.account_description);
        save=(Button)findViewById(R.id.save);
        cancel=(Button)findViewById(R.id.cancel);
        // The id arrives as a String extra and is bound as a selection argument; if no row
        // matches, the screen stays in add mode even though the extra is present.
        if(intent.hasExtra("_id"))
        {
            String id=getIntent().getStringExtra("_id");
            String[] projection = new String[] {
                    Account._ID,
                    Account.ACCOUNT_NAME,
                    Account.ACCOUNT_DESCRIPTION
            };
            String where=Account._ID +" = ?";
            // managedQuery ties the cursor's lifecycle to this activity, so it is not closed here.
            Cursor cursor = managedQuery(getIntent().getData(), projection, where, new String[]{id},
                    Account.DEFAULT_SORT_ORDER);
            // Only the first row is read; an empty result leaves is_update false and Id at 0.
            if(cursor.getCount()>0)
            {
                cursor.moveToFirst();
                is_update=true;
                accountName.setText(cursor.getString(cursor.getColumnIndex(Account.ACCOUNT_NAME)));
                accountDescription.setText(cursor.getString(cursor.getColumnIndex(Account.ACCOUNT_DESCRIPTION)));
                Id=cursor.getLong(cursor.getColumnIndex(Account._ID));
                // Relabels the button so the user can see that saving will update rather than add.
                save.setText(resources.getString(R.string.update));
            }
        }
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(is_update)
                    updateAccount();
                else
                    saveAccount();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        TextView home=(TextView)findViewById(R.id.home);
        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getBaseContext(), MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });
        // The popup and the overflow icon are built only in edit mode, since every entry acts on
        // Id.
        if(is_update)
        {
            // each entry is "label::string resource id", the id becomes the item's tag
            List<String> dogs = new ArrayList<String>();
            // Each entry stores the resource id itself after "::", so onItemClick can match on
            // R.string constants instead of list positions.
            dogs.add(getString(R.string.add_revenue)+"::"+(R.string.add_revenue));
            dogs.add(getString(R.string.add_expenditure)+"::"+(R.string.add_expenditure));
            dogs.add(getString(R.string.menu_view_trans)+"::"+(R.string.menu_view_trans));
            dogs.add(getString(R.string.menu_delete)+"::"+(R.string.menu_delete));
            popUpContents = new String[dogs.size()];
            dogs.toArray(popUpContents);
            popupWindowDogs = popupWindowDogs();
            TextView overflowView = (TextView)findViewById(R.id.account_transfer);
            overflowView.setBackgroundResource(R.drawable.ic_action_overflow);
            overflowView.setVisibility(View.VISIBLE);
            overflowView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Opens the popup anchored below the overflow view, offset one pixel to the
                    // left.
                    popupWindowDogs.showAsDropDown(v, -1, 0);
                }
            });
        }

    }
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // onPrepareOptionsMenu runs each time the menu is about to show, so clearing first keeps
        // items from piling up on repeated opens.
        menu.clear();
        MenuInflater inflater=getMenuInflater();
        inflater.inflate(R.menu.type_options_menu, menu);
        // Appends alternative actions offered by any activity that handles CATEGORY_ALTERNATIVE
        // for this data URI, with NotesList named as the caller.
        final Intent intent = new Intent(null, getIntent().getData());
        intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
        menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0,
                new ComponentName(this, NotesList.class), null, intent, 0, null);
        // Only display the options when editing an existing account.
        if(!is_update){
            // In add mode everything just inflated is removed again, so no action can run while
            // there is no Id.
            menu.clear();
        }
        return super.onPrepareOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_addexpenditure: {
                Intent intent=new Intent(getBaseContext(), AddPayment.class);
                // The account id and the payment type are both sent as strings; expenditure uses
                // Utils.DEBIT, revenue uses Utils.CREDIT.
                intent.putExtra(Payment.ACCOUNT_ID,""+Id);
                intent.putExtra(Utils.PAYMENT_TYPE_KEY, ""+ Utils.DEBIT);
                startActivity(intent);
                return true;
            }
            case R.id.menu_addrevenue: {
                Intent intent=new Intent(getBaseContext(), AddPayment.class);
                intent.putExtra(Payment.ACCOUNT_ID,""+Id);
                intent.putExtra(Utils.PAYMENT_TYPE_KEY, ""+ Utils.CREDIT);
                startActivity(intent);
                return true;
            }
            case R.id.menu_view_trans: {
                Intent intent=new Intent(getBaseContext(), ViewTransaction.class);
                intent.putExtra(Account.ACCOUNT_NAME,accountName.getText().toString());
                intent.putExtra(Payment.ACCOUNT_ID,""+Id);
                startActivity(intent);
                return true;
            }
            case R.id.menu_delete: {
                // Queries every account with no selection just to count them; with exactly one
                // left the delete is refused with a toast.
                Cursor mCursor= managedQuery(getIntent().getData(), AccountsList.PROJECTION, null, null,
                        Account.DEFAULT_SORT_ORDER);
                if(mCursor.getCount()==1){

                    Toast.makeText(getBaseContext(),R.string.delete_error_only_one_account,Toast.LENGTH_SHORT).show();
                }
                else{
                    final Dialog dialog = new Dialog(AddAccount.this,R.style.FullHeightDialog);
                    dialog.setContentView(R.layout.dialog);
                    dialog.setCancelable(true);
                    TextView title = (TextView) dialog.findViewById(R.id.title);
                    TextView content=(TextView)dialog.findViewById(R.id.tvmessagedialogtext);
                    title.setText(R.string.confirm);
                    content.setText(R.string.delete_account_alert);
                    Button buttonYes = (Button) dialog.findViewById(R.id.bmessageDialogYes);
                    Button buttonNo = (Button) dialog.findViewById(R.id.bmessageDialogNo);

                    buttonYes.setOnClickListener(new View.OnClickListener()
                    {
                        public void onClick(View v) {

                            // Builds the row URI by appending Id to the base URI, e.g. Id 7 gives
                            // the base URI followed by "/7".
                            Uri accountUri = ContentUris.withAppendedId(getIntent().getData(), Id);
                            getContentResolver().delete(accountUri, null, null);
                            // Sends the widget refresh after the row is gone, then closes the
                            // screen.
                            updateWidget();
                            dialog.dismiss();
                            finish();
                        }
                    });

                    buttonNo.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }

                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Inserts a new account. The name is trimmed first, so input of only spaces becomes "" and is
     * refused with a toast, leaving the screen open.
     */
    public void saveAccount()
    {
        String name=accountName.getText().toString().trim();

        if(name.length()==0)
        {
            Toast.makeText(getBaseContext(),resources.getString(R.string.account_name_empty),Toast.LENGTH_SHORT).show();
            return;
        }
        // Single quotes are doubled so the name can sit inside the quoted SQL literal. The
        // comparison ignores ASCII case, so "cash" counts as a duplicate of "Cash".
        String escapedName=name.replaceAll("'","''");
        // For example, the name O'Brien yields ACCOUNT_NAME = 'O''Brien' COLLATE NOCASE, which
        // matches O'Brien stored with any ASCII casing.
        String where=Account.ACCOUNT_NAME+" = '"+escapedName+"' COLLATE NOCASE";
        Cursor cursor = managedQuery(getIntent().getData(), new String[]{Account._ID}, where, null,
                Account.DEFAULT_SORT_ORDER);
        // Any existing match blocks the insert, so account names stay unique.
        if(cursor.getCount()>0){

            Toast.makeText(getBaseContext(),resources.getString(R.string.account_name_exists),Toast.LENGTH_SHORT).show();
            return;
        }
        // The creation date is stamped with the current time from DateSerializer at insert.
        DateSerializer serializer=new DateSerializer();
        ContentValues values= new ContentValues();

        values.put(Account.ACCOUNT_NAME,name);
        values.put(Account.ACCOUNT_DESCRIPTION, accountDescription.getText().toString());
        values.put(Account.CREATED_DATE, serializer.getSerializedDate());

        // The insert goes to Account.CONTENT_URI directly rather than to the intent's data URI.
        getContentResolver().insert(Account.CONTENT_URI,values);
        Toast.makeText(getBaseContext(),resources.getString(R.string.account_added),Toast.LENGTH_SHORT).show();
        finish();
    }
    /**
     * Writes the edited name and description back to row Id, with the same empty and duplicate
     * checks as saveAccount.
     */
    public void updateAccount()
    {
        String name=accountName.getText().toString().trim();

        if(name.length()==0)
        {
            Toast.makeText(getBaseContext(),resources.getString(R.string.account_name_empty),Toast.LENGTH_SHORT).show();
            return;
        }
        String escapedName=name.replaceAll("'","''");
        // Excluding the row itself lets an account keep its name or change only its case: renaming
        // account 5 from "Cash" to "cash" matches only row 5, which is excluded, so the count is 0
        // and the update goes ahead.
        String where=Account.ACCOUNT_NAME+" = '"+escapedName+"' COLLATE NOCASE AND _id != "+Id;
        Cursor cursor = managedQuery(getIntent().getData(), new String[]{Account._ID}, where, null,
                Account.DEFAULT_SORT_ORDER);
        if(cursor.getCount()>0){

            Toast.makeText(getBaseContext(),resources.getString(R.string.account_name_exists),Toast.LENGTH_SHORT).show();
            return;
        }
        DateSerializer serializer=new DateSerializer();
        ContentValues values= new ContentValues();

        values.put(Account.ACCOUNT_NAME,name);
        values.put(Account.ACCOUNT_DESCRIPTION, accountDescription.getText().toString());
        // CREATED_DATE is overwritten with the current time on every update, not only at creation.
        values.put(Account.CREATED_DATE,serializer.getSerializedDate());
        // Targets only row Id by appending it to the base URI, so no selection is passed to
        // update.
        Uri accountUri = ContentUris.withAppendedId(getIntent().getData(),Id);
        getContentResolver().update(accountUri,values,null,null);
        Toast.makeText(getBaseContext(),resources.getString(R.string.account_updated),Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * Update widget
     * */
    void updateWidget() {
        // Explicit broadcast to WidgetProvider with the standard widget-update action, carrying
        // the ids of all widgets currently placed for that provider so each one redraws.
        Intent intent = new Intent(this, WidgetProvider.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        int[] ids = AppWidgetManager
                .getInstance(getApplication())
                .getAppWidgetIds(
                        new ComponentName(getApplication(), WidgetProvider.class));

        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        sendBroadcast(intent);
    }


    /**
     * Builds the overflow popup: a ListView filled from popUpContents, whose item clicks are
     * routed to this activity's onItemClick; popUpContents must already be filled before this is
     * called.
     */
    public PopupWindow popupWindowDogs() {
        // initialize a pop up window type
        PopupWindow popupWindow = new PopupWindow(this);
        // the drop down list is a list view
        ListView listViewDogs = new ListView(this);
        // set our adapter and pass our pop up window contents
        listViewDogs.setAdapter(dogsAdapter(popUpContents));
        // set the item click listener
        listViewDogs.setScrollingCacheEnabled(false);
        listViewDogs.setOnItemClickListener(this);
        // some other visual settings
        popupWindow.setFocusable(true);
        // The 190 width is passed through Utils.GetDipsFromPixel with this activity's resources
        // before use.
        popupWindow.setWidth(Utils.GetDipsFromPixel(190,getResources()));
        // Height wraps the list, so the popup grows with the number of entries.
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // set the list view as pop up window content
        popupWindow.setContentView(listViewDogs);
        return popupWindow;
    }
    /**
     * Adapter that splits each "label::id" entry, showing the label and keeping the id string as
     * the row's tag for onItemClick to parse.
     */
    private ArrayAdapter<String> dogsAdapter(String dogsArray[]) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, dogsArray) {
            @Override
            public View getView(int position, View convertView,
                                ViewGroup parent) {
                // An entry without "::" would give a single part, so every entry must contain the
                // separator.
                String[] parts=getItem(position).split("::");
                String name=parts[0];
                String id=parts[1];
                // setting the ID and text for every items in the list
                // visual settings for the list item
                TextView listItem = new TextView(AddAccount.this);
                listItem.setText(name);
                listItem.setTag(id);
                listItem.setTextSize(20);
                listItem.setPadding(10, 10, 10, 10);
                listItem.setTextColor(Color.WHITE);
                return listItem;
            }
        };
        return adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parentView, View selectedItemView,
                            int position, long id) {
        // The clicked row is the TextView made in dogsAdapter, and its context is this activity,
        // which makes the cast on the next line hold.
        TextView selectedTextView = (TextView) selectedItemView;
        AddAccount activity = (AddAccount) (selectedTextView.getContext());
        Animation fadeInAnimation = AnimationUtils.loadAnimation(
                selectedTextView.getContext(), android.R.anim.fade_in);
        // A 10 ms fade-in gives brief visual feedback on the tapped row before the popup closes.
        fadeInAnimation.setDuration(10);
        selectedTextView.startAnimation(fadeInAnimation);
        // dismiss the pop up
        activity.popupWindowDogs.dismiss();
        // Parses the tag set in dogsAdapter back into the string resource id; a missing or
        // non-numeric tag would throw here.
        int selectedItemTag=Integer.parseInt(selectedTextView.getTag().toString());
        if(selectedItemTag==R.string.menu_delete)
        {
            // Same delete flow as the options menu: count all accounts, refuse with one left,
            // otherwise confirm in a dialog.
            Cursor mCursor= managedQuery(getIntent().getData(), AccountsList.PROJECTION, null, null,
                    Account.DEFAULT_SORT_ORDER);
            if(mCursor.getCount()==1){

                Toast.makeText(getBaseContext(),R.string.delete_error_only_one_account,Toast.LENGTH_SHORT).show();
            }
            else{
                final Dialog dialog = new Dialog(AddAccount.this,R.style.FullHeightDialog);
                dialog.setContentView(R.layout.dialog);
                dialog.setCancelable(true);
                TextView title = (TextView) dialog.findViewById(R.id.title);
                TextView content=(TextView)dialog.findViewById(R.id.tvmessagedialogtext);
                title.setText(R.string.confirm);
                content.setText(R.string.delete_account_alert);
                Button buttonYes = (Button) dialog.findViewById(R.id.bmessageDialogYes);
                Button buttonNo = (Button) dialog.findViewById(R.id.bmessageDialogNo);

                buttonYes.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v) {

                        // On confirmation the row at Id is deleted, widgets are refreshed, and the
                        // dialog and the screen both close.
                        Uri accountUri = ContentUris.withAppendedId(getIntent().getData(), Id);
                        getContentResolver().delete(accountUri, null, null);
                        updateWidget();
                        dialog.dismiss();
                        finish();
                    }
                });

                buttonNo.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }}
        else if(selectedItemTag==R.string.menu_view_trans)
        {
            // Passes the name currently in the field, which may hold unsaved edits, together with
            // Id as a string.
            Intent intent=new Intent(getBaseContext(), ViewTransaction.class);
            intent.putExtra(Account.ACCOUNT_NAME,accountName.getText().toString());
            intent.putExtra(Payment.ACCOUNT_ID,""+Id);
            startActivity(intent);

        }
        else if(selectedItemTag==R.string.add_revenue)
        {
            Intent intent=new Intent(getBaseContext(), AddPayment.class);
            intent.putExtra(Payment.ACCOUNT_ID,""+Id);
            // Revenue maps to Utils.CREDIT and expenditure below to Utils.DEBIT, matching the
            // options menu.
            intent.putExtra(Utils.PAYMENT_TYPE_KEY, ""+ Utils.CREDIT);
            startActivity(intent);
        }
        else if(selectedItemTag==R.string.add_expenditure)
        {
            Intent intent=new Intent(getBaseContext(), AddPayment.class);
            intent.putExtra(Payment.ACCOUNT_ID,""+Id);
            intent.putExtra(Utils.PAYMENT_TYPE_KEY, ""+ Utils.DEBIT);
            startActivity(intent);
        }
    }
}
