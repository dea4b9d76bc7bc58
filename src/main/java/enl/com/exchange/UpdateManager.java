/*
 * Shows a non-cancelable alert that sends the user to a system settings screen or closes the
 * calling activity. There are three public entry points, and each hands its Activity to a private
 * builder. The three builders match except for the message field they show and the settings action
 * they launch. All dialogs are built on the constructor's context, and the buttons act on the
 * Activity passed in. Each call stores its dialog in one shared field, replacing the previous one.
 */
package enl.com.exchange;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.provider.Settings;

public class UpdateManager {

    /**
     * Context given to every AlertDialog.Builder; the button handlers finish and start activities
     * through the Activity argument, not through this context.
     */
    private Context mContext;
    private String updateMsg = "GPS 定位未開啟！";
    private String updateMsg1 = "無網路連線！";
    private String updateMsg2 = "定位未開啟！";
    /**
     * Holds only the most recently shown dialog; a new call overwrites it without dismissing the
     * dialog it held before.
     */
    private Dialog noticeDialog;

    public UpdateManager(Context context) {
        this.mContext = context;
    }

    /**
     * Entry point for the dialog that shows updateMsg and opens the location source settings.
     */
    public void checkUpdateInfo(Activity activity) {
        showNoticeDialog(activity);
    }

    /*
     * Asks the user to enable GPS; either choice finishes the activity.
     */
    private void showNoticeDialog(final Activity activity) {
        AlertDialog.Builder builder = new Builder(mContext);
        builder.setTitle("設置");
        builder.setMessage(updateMsg);
        // With cancel disabled, back presses and outside taps leave the dialog open, so it closes
        // only through one of its two buttons.
        builder.setCancelable(false);
        builder.setPositiveButton("前往開啟", new OnClickListener() {
            /*
             * (non-Javadoc)
             *
             * @see
             * android.content.DialogInterface.OnClickListener#onClick(android.content
             * .DialogInterface, int)
             */
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // finish() only schedules this activity's end, so startActivity below still runs;
                // leaving settings then returns past this activity.
                activity.finish();
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                activity.startActivity(intent);
            }
        });
        builder.setNegativeButton("暫不使用", new OnClickListener() {

            /*
             * (non-Javadoc)
             *
             * @see
             * android.content.DialogInterface.OnClickListener#onClick(android.content
             * .DialogInterface,int)
             */
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog is dismissed before the activity finishes, so its window is closed
                // first.
                dialog.dismiss();
                activity.finish();
            }
        });
        noticeDialog = builder.create();
        noticeDialog.show();
    }

    /**
     * Same flow as checkUpdateInfo, but it shows updateMsg1 and its positive button opens wireless
     * settings.
     */
    public void checkUpdateInfo1(Activity activity) {

        showNoticeDialog1(activity);
    }

    private void showNoticeDialog1(final Activity activity) {
        AlertDialog.Builder builder = new Builder(mContext);
        builder.setTitle("設置");
        builder.setMessage(updateMsg1);
        builder.setCancelable(false);
        builder.setPositiveButton("前往開啟", new OnClickListener() {

            /*
             * (non-Javadoc)
             *
             * @see
             * android.content.DialogInterface.OnClickListener#onClick(android.content
             * .DialogInterface, int)
             */
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.finish();
                // Unlike the other two variants, this one opens the wireless and network settings
                // screen instead of the location source screen.
                Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                activity.startActivity(intent);
            }
        });
        builder.setNegativeButton("暫不使用", new OnClickListener() {

            /*
             * (non-Javadoc)
             *
             * @see
             * android.content.DialogInterface.OnClickListener#onClick(android.content
             * .DialogInterface,int)
             */
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                activity.finish();
            }
        });
        noticeDialog = builder.create();
        noticeDialog.show();
    }

    /**
     * Same settings action as checkUpdateInfo; only the message (updateMsg2) differs.
     */
    public void checkUpdateInfo2(Activity activity) {

        showNoticeDialog2(activity);
    }

    private void showNoticeDialog2(final Activity activity) {
        AlertDialog.Builder builder = new Builder(mContext);
        builder.setTitle("設置");
        builder.setMessage(updateMsg2);
        builder.setCancelable(false);
        builder.setPositiveButton("前往開啟", new OnClickListener() {

            /*
             * (non-Javadoc)
             *
             * @see
             * android.content.DialogInterface.OnClickListener#onClick(android.content
             * .DialogInterface, int)
             */
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.finish();
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                activity.startActivity(intent);
            }
        });
        builder.setNegativeButton("暫不使用", new OnClickListener() {

            /*
             * (non-Javadoc)
             *
             * @see
             * android.content.DialogInterface.OnClickListener#onClick(android.content
             * .DialogInterface,int)
             */
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                activity.finish();
            }
        });


        // Building and showing here replaces any dialog held from an earlier call, as in the other
        // two variants.
        noticeDialog = builder.create();
        noticeDialog.show();
    }
}
