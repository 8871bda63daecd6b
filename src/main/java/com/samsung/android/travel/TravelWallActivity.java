/*
 * Shows a confirmation dialog and then opens the PhotoSliding screen, unless a restriction query
 * reports that wallpaper changes are not allowed, in which case onCreate returns before any setup.
 * The dialog appears only while the "check_warning" preference in "travelwidget" is false. Ticking
 * the checkbox before OK stores true, so later launches go straight to PhotoSliding. On OK, if the
 * travel lock screen is not yet active, setTravelChoiceImage points the lock screen at
 * travel_wall.jpg, clears the shared TravelBean, saves it and starts the slide alarm at once. Any
 * dismissal of the dialog finishes the activity.
 */
package com.samsung.android.travel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.samsung.android.service.travel.R;
import com.samsung.android.service.travel.TravelService;
import com.samsung.android.service.util.Utils;
import com.samsung.android.travel.bindService.TravelManagerResponse;
import com.samsung.android.travel.bindService.TravelServiceConnection;

public class TravelWallActivity extends Activity {
    /**
     * Created once from warningPrefs in onCreate; the OK handler writes the checkbox state through
     * it.
     */
    private SharedPreferences.Editor editor;
    private SharedPreferences warningPrefs;
    /**
     * True means the user asked to skip the dialog, so the activity forwards straight to
     * PhotoSliding.
     */
    private boolean show_dialog;
    /**
     * The button handlers receive their own parameter named dialog, which shadows this field
     * inside them.
     */
    private AlertDialog dialog;
    private AlertDialog.Builder builder;
    private Context mContext;
    private TextView warningMessage;

    @Override
    @SuppressLint("SdCardPath")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Stop here if a device policy forbids changing the wallpaper
        Uri uri = Uri.parse("content://com.sec.knox.provider/RestrictionPolicy4");
        Cursor cr = mContext.getContentResolver().query(uri, null, "isWallpaperChangeAllowed", null, null);
        if (cr != null) {
            try {
                cr.moveToFirst();
                String strResult = cr.getString(cr.getColumnIndex("isWallpaperChangeAllowed"));

                // Any value other than "false" lets setup continue. A null column value throws
                // here, and the catch below closes the cursor and rethrows.
                if (strResult.equals("false")) {
                    cr.close();
                    return;
                } else {
                    cr.close();
                }
            } catch (Throwable e) {
                cr.close();
                throw e;
            }
        }
        warningPrefs = getSharedPreferences("travelwidget", MODE_PRIVATE);
        editor = warningPrefs.edit();
        // Defaults to false, so the first launch always shows the dialog.
        show_dialog = warningPrefs.getBoolean("check_warning", false);

        // Inflated with no parent because the dialog builder attaches it through setView.
        final View checkBoxView = View.inflate(this, R.layout.warning_layout, null);
        final CheckBox checkBox = checkBoxView.findViewById(R.id.checkbox);
        warningMessage = checkBoxView.findViewById(R.id.warning_message);
        LinearLayout warningLayout = checkBoxView.findViewById(R.id.warning_layout);
        // Wi-Fi-only models show only the first line of the shared message, China models a
        // separate string, all others the full message.
        if (Utils.IsWifiOnlyModel(mContext)) {
            String warningString = getResources().getString(R.string.popup_charger_lockscreen);
            // split takes a regex, so "\\n" splits on newline characters; a message "A\nB" shows
            // "A", and a message with no newline is shown whole as element 0.
            String[] warningStringArray = warningString.split("\\n");
            warningMessage.setText(warningStringArray[0]);
        } else if (TravelService.IsChinaModel()) {
            warningMessage.setText(R.string.popup_charger_lockscreen_chn);
        } else {

            warningMessage.setText(R.string.popup_charger_lockscreen);
        }


        // Tapping anywhere on the row toggles the box from its current state, however it was set.
        warningLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (checkBox.isChecked()) {
                    checkBox.setChecked(false);

                } else {
                    checkBox.setChecked(true);
                }

            }
        });
        // Direct taps on the box toggle it through the widget alone. What gets saved is
        // checkBox.isChecked().
        checkBox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
            }
        });
        if (!show_dialog) {
            builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.app_name_service));
            builder.setView(checkBoxView);


            builder.setPositiveButton(getString(R.string.popup_charger_ok), new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {

                    // Skips the reset when the travel lock screen is already active, so an
                    // existing selection and alarm schedule are kept.
                    if (!Utils.checkTravelLockscreen(mContext.getApplicationContext())) {
                        setTravelChoiceImage();
                    }

                    // The saved value is the checkbox state at the moment OK is pressed; commit
                    // writes synchronously, before PhotoSliding starts.
                    editor.putBoolean("check_warning", checkBox.isChecked());
                    editor.commit();
                    Intent intent = new Intent(TravelWallActivity.this, PhotoSliding.class);
                    startActivity(intent);
                    // Set before dismiss, because dismissing triggers the listener that finishes
                    // the activity.
                    setResult(RESULT_OK);
                    dialog.dismiss();
                }
            });

            builder.setNegativeButton(getString(R.string.popup_charger_cancel), new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    // No result is set, so the caller sees Android's default RESULT_CANCELED once
                    // finish runs.
                    dialog.dismiss();

                }
            });
            dialog = builder.create();
            // One listener covers OK, Cancel and back or outside dismissal, so each way of closing
            // the dialog ends the activity.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            });
            dialog.show();
        } else {
            // Same as the OK path, except nothing is reset and no preference is written.
            Intent intent = new Intent(TravelWallActivity.this, PhotoSliding.class);
            startActivity(intent);
            setResult(RESULT_OK);
            finish();
        }
    }

    private void setTravelChoiceImage() {
        // getParent of the files directory is the app's data directory, so the image path sits
        // beside files, not inside it.
        Utils.setTravelLockScreen(mContext, mContext.getFilesDir().getParent() + "/travel_wall.jpg", 0, 0);
        Utils.setLocationName(mContext, null);

        //set the lockscreen_wallpaper_transparent entry in setting
        Settings.System.putInt(getContentResolver(), "lockscreen_wallpaper_transparent", 1);
        Settings.System.putInt(getContentResolver(), "lockscreen_wallpaper", 1);
        // The three setters below dereference the static travelBean, so it must be non-null once
        // this call returns.
        if (TravelManagerResponse.travelBean == null) {
            TravelManagerResponse.getInstance(mContext);
        }

        TravelManagerResponse.travelBean.setSelectCity(null);
        TravelManagerResponse.travelBean.setTripChoice(null);
        TravelManagerResponse.travelBean.setmWallpaper(null);
        // Writes the cleared bean to storage so the reset survives a restart.
        TravelManagerResponse.getInstance(mContext.getApplicationContext()).writeDatatoFile(mContext.getApplicationContext());
        Utils.setUpdatedTimeStamp(mContext, 0L);
        // start=true schedules the first slide broadcast for the current time instead of one
        // interval later.
        TravelServiceConnection.getInstance().startAlarmService(mContext, true);
    }
}
