package com.dranerel.android.moneytracker.trail.db;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import com.dranerel.android.moneytracker.trail.BuildConfig;
import com.dranerel.android.moneytracker.trail.R;

/**
 * Backup of the database file.
 */
public class DBExportImport {

	/**
	 * The database file itself. DBProvider.onCreate, which runs when the app starts, sets the path
	 * the system really gives the database; this default is the usual one on a device.
	 */
	public static File DATA_DIRECTORY_DATABASE = new File(Environment.getDataDirectory(),
			"data/" + BuildConfig.APPLICATION_ID + "/databases/" + DBProvider.DATABASE_NAME);

	/**
	 * Copies the database file into the app_name folder on external storage and shows where.
	 */
	public static void exportDb(Context context) {
		File folder = new File(Environment.getExternalStorageDirectory(), context.getString(R.string.app_name));
		File backup = new File(folder, DATA_DIRECTORY_DATABASE.getName());
		folder.mkdirs();
		try (FileChannel src = new FileInputStream(DATA_DIRECTORY_DATABASE).getChannel();
				FileChannel dst = new FileOutputStream(backup).getChannel()) {
			dst.transferFrom(src, 0, src.size());
			Toast.makeText(context, context.getString(R.string.saved_at) + backup.getAbsolutePath(),
					Toast.LENGTH_LONG).show();
		} catch (IOException e) {
			Toast.makeText(context, R.string.backup_error, Toast.LENGTH_LONG).show();
		}
	}
}
