/*
 * Builds and shows the main screen's modal dialogs for one host Activity, which is fixed at
 * construction. The dialogs cover a saved-location picker filled from the weather database, a
 * social menu, an upgrade menu, a share prompt, an info card, a rating flow and a confirm prompt.
 * Most show methods inflate a layout, display it through AlertDialog.Builder.show(), and then look
 * up views in the inflated layout to attach click listeners. Those listeners dismiss the dialog,
 * start intents, or chain into private follow-up dialogs. Clearing the rating threshold leads to a
 * store prompt, and each of two links in the share prompt opens its own follow-up prompt.
 */
package com.pa.weatherapps.main;

import app.database.WeatherDatabase;
import app.log.DebugLog;
import app.ui.SavedLocationsAdapter;
import app.weather.DailyCondition;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.codemybrainsout.ratingdialog.RatingDialog;
import com.pa.weatherapps.R;
import com.pa.weatherapps.activity.PickLocationActivity;
import com.pa.weatherapps.helpers.DrawableLoader;
import com.pa.weatherapps.upgrade.UpgradeActivity;
import com.robertsimoes.shareable.Shareable;

import java.util.ArrayList;

public class MainDialogs {
/**
 * The host Activity. It serves as the context for inflation, database access and string lookup,
 * and it starts every intent, so a result requested from the picker comes back to it.
 */
private final Activity activity;
    public MainDialogs(Activity context){
        this.activity=context;
    }

    /**
     * Packs each saved-location row into a DailyCondition and finds the name of the stored user
     * location. It closes the location cursor and the database helper before the dialog is built.
     * The adapter receives the dialog itself, so choosing a row can close it.
     */
    public void showLocationPicker(SavedLocationsAdapter.LocationCallback2 callback){
        WeatherDatabase dbHelper =new WeatherDatabase(activity);
        Cursor cursor = dbHelper.getLocationsByOrder();
        Cursor curr_c = dbHelper.getUserDataCursor();

        // -111 marks that no user location is stored
        int tr = -111;

        String userLocName="";
        // moveToLast means the last user-data row wins. If the cursor is null or empty, tr stays
        // -111, no location id matches it, and userLocName stays an empty string.
        if(curr_c != null && curr_c.moveToLast()) {
            DebugLog.log("MainHelper1","pickLocation","Count:" + curr_c.getCount());
            tr = curr_c.getInt(curr_c.getColumnIndex("location_id"));
            DebugLog.log("MainHelper1","pickLocation","UserLocId:" + tr);
            curr_c.close();
        }

        ArrayList<DailyCondition> myWeatherForecasts = new ArrayList<>();
        // The location cursor must be non-null. moveToNext starts before the first row, so the
        // loop visits every row exactly once.
        while (cursor.moveToNext()) {
            DailyCondition w = new DailyCondition();
            int id = cursor.getInt(cursor.getColumnIndex("location_id"));

            // DailyCondition fields carry location data here: hours holds the location id, summary
            // holds the name and icon holds the timezone string.
            w.setHours(id);
            w.setSummary(cursor.getString(cursor.getColumnIndex("location_name")));
            w.setRank(cursor.getInt(cursor.getColumnIndex("location_name")));
            w.setIcon(cursor.getString(cursor.getColumnIndex("timezone")));
            myWeatherForecasts.add(w);
            // For example, if the stored user id is 3 and the rows have ids 1, 3 and 5, the name
            // from the row with id 3 becomes userLocName. If ids repeat, the last matching row
            // wins.
            if(tr == id){
                userLocName= cursor.getString(cursor.getColumnIndex("location_name"));
            }
            DebugLog.log("MainHelper1","pickLocation",""+cursor.getInt(cursor.getColumnIndex("loc_order")));
        }
        cursor.close();
        dbHelper.close();

        View v = LayoutInflater.from(activity).inflate(R.layout.dialog_location_picker, null, false);
        AlertDialog.Builder alertDialogBuilder=new AlertDialog.Builder(activity);
        alertDialogBuilder.setView(v);

        // show() both builds and displays the dialog, and the views in v are looked up only
        // afterwards.
        AlertDialog ad=alertDialogBuilder.show();
        ad.show();

        TextView close= (TextView) v.findViewById(R.id.location_frag_close);
        close.setOnClickListener(v1 -> ad.dismiss());

        TextView locAdd= (TextView) v.findViewById(R.id.location_frag_add);
        locAdd.setOnClickListener(v1 ->{
            Intent i=new Intent(activity,PickLocationActivity.class);
            // The location picker is started with request code 1, so its result is delivered to
            // the host's onActivityResult. The dialog is dismissed after the launch.
            activity.startActivityForResult(i,1);

            ad.dismiss();
        } );


        RecyclerView recyclerView =v.findViewById(R.id.location_frag_rv);
        DebugLog.log("MainHelper1","pickLocation","UserLocName:"+userLocName);
        // The adapter gets the list built above, the user location name (possibly empty) and the
        // caller's callback.
        SavedLocationsAdapter savedLocationsAdapter=new SavedLocationsAdapter(ad,activity,myWeatherForecasts,userLocName,callback);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(savedLocationsAdapter);
        recyclerView.animate();
    }


    /**
     * Non-cancelable, so back or an outside touch does not close it; only the close text does.
     * Each icon opens the studio's profile and prefers the installed app's link.
     */
    public void showSocialMenu(){
        View v= LayoutInflater.from(activity).inflate(R.layout.dialog_social_menu,null,false);
        AlertDialog.Builder alertDialogBuilder=new AlertDialog.Builder(activity);
        alertDialogBuilder.setView(v).setCancelable(false);
        AlertDialog ad=alertDialogBuilder.show();

        TextView close= (TextView) v.findViewById(R.id.textview_close);
        close.setOnClickListener(v1 -> ad.dismiss());

        // The URL comes from getFacebookUrl, which picks the app-scheme link when that app is
        // installed. This is the only icon whose handler dismisses the menu before starting.
        v.findViewById(R.id.icon_facebook).setOnClickListener(v1 ->{
            Intent i=new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(getFacebookUrl()));
            ad.dismiss();
            activity.startActivity(i);
        });
        v.findViewById(R.id.icon_instagram).setOnClickListener(v1 ->{
            Uri uri = Uri.parse("https://instagram.com/_u/examplestudio");
            Intent instagram = new Intent(Intent.ACTION_VIEW, uri);

            // Pinning the package makes startActivity throw ActivityNotFoundException when that
            // app is missing. The catch block then opens the web profile instead.
            instagram.setPackage("com.instagram.android");

            try {
                activity.startActivity(instagram);
            } catch (ActivityNotFoundException e) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/examplestudio")));
            }
        });
        v.findViewById(R.id.icon_twitter).setOnClickListener(v1 ->{
            Intent i;

            // get the Twitter app if possible
            try {
                // getPackageInfo throws when the app is not installed. Any exception there
                // switches the intent to the web URL.
                activity.getPackageManager().getPackageInfo("com.twitter.android", 0);
                i= new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?user_id=examplestudio"));
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } catch (Exception e) {
                // no Twitter app, revert to browser
                i= new Intent(Intent.ACTION_VIEW, Uri.parse("https://x.com/examplestudio"));
            }
            activity.startActivity(i);
        });

        ad.show();

    }
    /**
     * Non-cancelable menu. The upgrade and share handlers start their activities without
     * dismissing the menu, so only the close text removes it.
     */
    public void showUpgradeMenu(){
        View v= LayoutInflater.from(activity).inflate(R.layout.dialog_upgrade_menu,null,false);
        AlertDialog.Builder alertDialogBuilder=new AlertDialog.Builder(activity);
        alertDialogBuilder.setView(v).setCancelable(false);
        AlertDialog ad=alertDialogBuilder.show();
        TextView close= (TextView) v.findViewById(R.id.textview_close_upgrade);
        close.setOnClickListener(v1 -> ad.dismiss());

        v.findViewById(R.id.search_upgrade).setOnClickListener(v1 ->{
            Intent i= new Intent(activity, UpgradeActivity.class);
            activity.startActivity(i);
        });
        v.findViewById(R.id.share_text).setOnClickListener(v1 ->{
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            // Sends the invite string as a plain-text ACTION_SEND, so any app that accepts shared
            // text can handle it.
            sendIntent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.invite_text));
            sendIntent.setType("text/plain");
            activity.startActivity(sendIntent);
        });

        ad.show();

    }

    /**
     * Builds the rating dialog from the library's builder. The values 6 and 4 are passed as its
     * session setting and rating threshold, and the store URL uses this app's package name.
     */
    public void showRatingDialog(){
        RatingDialog ratingDialog = new RatingDialog.Builder(activity)
                .icon(new DrawableLoader(activity).loadDrawable(R.drawable.ic_laucher))
                .session(6)
                .threshold(4)
                .title(activity.getString(R.string.rating_dialog_experience))
                .titleTextColor(R.color.colorPrimary)
                .positiveButtonText(activity.getString(R.string.rating_dialog_submit))
                .negativeButtonText(activity.getString(R.string.rating_dialog_cancel))
                .positiveButtonTextColor(R.color.colorPrimary)
                .negativeButtonTextColor(R.color.colorPrimary)
                .formTitle(activity.getString(R.string.submit_feedback))
                .formHint(activity.getString(R.string.rating_dialog_suggestions))
                .formSubmitText(activity.getString(R.string.rating_dialog_form_submit))
                .formCancelText(activity.getString(R.string.rating_dialog_form_cancel))
                .ratingBarColor(R.color.colorPrimary)
                .playstoreUrl("market://details?id="+activity.getPackageName())
                .onThresholdCleared((ratingDialog1, rating, thresholdCleared) -> {
                    // When the threshold is cleared, the library dialog is closed and this class's
                    // own store prompt replaces it.
                    ratingDialog1.dismiss();
                    showRatingPrompt();
                })
                .onRatingChanged((rating, thresholdCleared) -> {
                })
                .onRatingBarFormSumbit(feedback -> {
                    // Submitting the feedback form only shows a short thank-you toast.
                    Toast.makeText(activity, R.string.thank_feedback, Toast.LENGTH_SHORT).show();
                })
                .build();

        ratingDialog.show();

    }

    /**
     * Runs the caller's listener only on the proceed button. Cancel, back and an outside touch all
     * just close the dialog, because it is cancelable.
     */
    public void showConfirmDialog(DialogInterface.OnClickListener positiveListener){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

        alertDialogBuilder.setTitle(activity.getResources().getString(R.string.warning));
        alertDialogBuilder.setMessage(activity.getResources().getString(R.string.restore_aler));
        alertDialogBuilder.setPositiveButton(R.string.proceed_here, positiveListener);

        alertDialogBuilder.setNegativeButton(activity.getResources().getString(R.string.cancel), (dialog, id) -> {
            dialog.dismiss();
        });
        alertDialogBuilder.setCancelable(true);

        // Unlike the other methods, this one uses create() followed by a single show().
        AlertDialog ad = alertDialogBuilder.create();
        ad.show();

    }

    /**
     * Non-cancelable. Its two text links each dismiss this dialog and open a follow-up prompt. Its
     * four share targets map to Shareable channels 1, 2 and 3 plus one with no channel set, and
     * sharing leaves this dialog open.
     */
    public void showSharePrompt(){
        View v= LayoutInflater.from(activity).inflate(R.layout.dialog_share_prompt,null,false);
        AlertDialog.Builder alertDialogBuilder=new AlertDialog.Builder(activity);
        alertDialogBuilder.setView(v).setCancelable(false);
        AlertDialog ad=alertDialogBuilder.show();

        TextView noThanks=(TextView)  v.findViewById(R.id.textview_first);
        noThanks.setOnClickListener(v1 ->{
            ad.dismiss();
            showFirstPrompt();
        });
        TextView gotoPlay=(TextView)  v.findViewById(R.id.textview_second);
        gotoPlay.setOnClickListener(v1 ->{
            ad.dismiss();
            showSecondPrompt();
        });

        Button shareAll=(Button) v.findViewById(R.id.button_share_all);
        TextView t2=(TextView)  v.findViewById(R.id.textview_social_2);

        TextView t3=(TextView)  v.findViewById(R.id.textview_social_3);

        TextView def=(TextView)  v.findViewById(R.id.textview_social_default);


        shareAll.setOnClickListener(v1 -> shareApp());
        t2.setOnClickListener(v1 -> {
            shareViaChannelTwo();
        });
        t3.setOnClickListener(v1 -> {
            shareViaChannelThree();
        });
        def.setOnClickListener(v1 -> shareViaDefaultChannel());

        ad.show();
    }

    /**
     * title and message fill the card's text views, and image must be a drawable resource id for
     * setImageResource. The upgrade card closes the dialog and then opens the upgrade screen; the
     * cancel card only closes it.
     */
    public void showInfoCard(String title,String message,int image){
        View v= LayoutInflater.from(activity).inflate(R.layout.dialog_info_card,null,false);
        AlertDialog.Builder alertDialogBuilder=new AlertDialog.Builder(activity);
        alertDialogBuilder.setView(v).setCancelable(false);
        AlertDialog ad=alertDialogBuilder.show();

        TextView header=   v.findViewById(R.id.info_card_header);
        TextView msg=  v.findViewById(R.id.info_card_msg);
        ImageView imageView= v.findViewById(R.id.info_card_image);


       header.setText(title);
       msg.setText(message);
       imageView.setImageResource(image);

        CardView upgrade= (CardView) v.findViewById(R.id.upgrade_card_upgrade);
        upgrade.setOnClickListener(v1 ->{

            ad.dismiss();
            Intent i=new Intent(activity,UpgradeActivity.class);
            activity.startActivity(i);
        } );

       CardView cancel= (CardView)  v.findViewById(R.id.upgrade_card_cancel);
        cancel.setOnClickListener(v1 ->{ad.dismiss();} );

        ad.show();
    }


    /**
     * Reached only from the rating flow once the threshold is cleared. Its store button does not
     * dismiss the dialog.
     */
    private void showRatingPrompt(){
        View v= LayoutInflater.from(activity).inflate(R.layout.dialog_rating_prompt,null,false);
        AlertDialog.Builder alertDialogBuilder=new AlertDialog.Builder(activity);
        alertDialogBuilder.setView(v).setCancelable(false);
        AlertDialog ad=alertDialogBuilder.show();

        TextView notNow= (TextView) v.findViewById(R.id.textview_not_now);
        notNow.setOnClickListener(v1 -> ad.dismiss());

        v.findViewById(R.id.textview_goto_playstore).setOnClickListener(v1 ->{
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + activity.getPackageName())));
            } catch (ActivityNotFoundException anfe) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
            }
        } );

        ad.show();

    }
    /**
     * Opened from the first text link of the share prompt; it can only be closed through its
     * cancel text.
     */
    private void showFirstPrompt(){
        View v= LayoutInflater.from(activity).inflate(R.layout.dialog_share_prompt_first,null,false);
        AlertDialog.Builder alertDialogBuilder=new AlertDialog.Builder(activity);
        alertDialogBuilder.setView(v).setCancelable(false);
        AlertDialog ad=alertDialogBuilder.show();

        TextView cancel= (TextView) v.findViewById(R.id.textview_cancel);
        cancel.setOnClickListener(v1 -> ad.dismiss());
        ad.show();
    }
    /**
     * Opened from the second text link of the share prompt; it can only be closed through its
     * cancel text.
     */
    private void showSecondPrompt(){
        View v= LayoutInflater.from(activity).inflate(R.layout.dialog_share_prompt_second,null,false);
        AlertDialog.Builder alertDialogBuilder=new AlertDialog.Builder(activity);
        alertDialogBuilder.setView(v).setCancelable(false);
        AlertDialog ad=alertDialogBuilder.show();

        TextView cancel= (TextView) v.findViewById(R.id.textview_cancel_second);
        cancel.setOnClickListener(v1 -> ad.dismiss());
        ad.show();
    }

    /**
     * No socialChannel is set here, so the library's default sharing behaviour handles the same
     * message and store link.
     */
    private void shareViaDefaultChannel(){
        new Shareable.Builder(activity)
                .message(activity.getString(R.string.share_text))
                .url(activity.getString(R.string.store_link))
                .build()
                .share();
    }
    /**
     * Same message and link as the other share helpers, sent through channel 2.
     */
    private void shareViaChannelTwo(){
        new Shareable.Builder(activity)
                .message(activity.getString(R.string.share_text))
                .socialChannel(2)
                .url(activity.getString(R.string.store_link))
                .build()
                .share();
    }
    private void shareViaChannelThree(){
        new Shareable.Builder(activity)
                .message(activity.getString(R.string.share_text))
                .socialChannel(3)
                .url(activity.getString(R.string.store_link))
                .build()
                .share();
    }

    /**
     * Backs the share-all button and uses channel 1, with the same text and store link as the
     * other helpers.
     */
    private void shareApp(){
        new Shareable.Builder(activity)
                .message(activity.getString(R.string.share_text))
                .socialChannel(1)
                .url(activity.getString(R.string.store_link))
                .build()
                .share();
    }


    // Prefers the Facebook app's page link when the app is installed
    public String getFacebookUrl() {
        PackageManager packageManager = activity.getPackageManager();
        try {
            // If getPackageInfo succeeds, the app is installed and the app-scheme page link is
            // returned. NameNotFoundException returns the web page link instead.
            int versionCode = packageManager.getPackageInfo("com.facebook.katana", 0).versionCode;
            return "fb://page/000000000000000";
        } catch (PackageManager.NameNotFoundException e) {
            return "https://www.facebook.com/ExampleStudio";
        }
    }
}
