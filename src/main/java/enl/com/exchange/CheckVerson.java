/*
 * Builds and shows the update prompt on the given activity; only the positive button acts,
 * starting a view intent for the app's market: page.
 */
package enl.com.exchange;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public class CheckVerson {
	/**
	 * Tells that a newer version is out; "前往更新" opens the store page as btnInfo does, "取消"
	 * closes the dialog.
	 */
	public static void openOptionsDialog(String title,final Activity activity){
		new AlertDialog.Builder(activity)
				.setTitle(title)
				.setMessage("商店已有較新的版本，是否前往更新？")
				.setPositiveButton("前往更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// With no app to handle market: links, startActivity throws
						// ActivityNotFoundException, which is dropped so the tap only closes the
						// dialog.
						try {
							Uri uri = Uri.parse("market://details?id=enl.com.exchange");
							activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
						} catch (ActivityNotFoundException e) {}
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}
}
