/*
 * Creates and upgrades the SQLite database that stores manuel download rows and user rows. getImpl
 * returns one shared helper, and the holder class builds it only on the first call. onCreate
 * builds both tables and a unique index. onUpgrade runs when the stored version is lower than
 * DATABASE_VERSION, drops both tables and calls onCreate again, so every version change throws
 * away all stored rows.
 */
package fr.dalrolix.lec.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.hypertrack.hyperlog.HyperLog;

import fr.dalrolix.lec.CorrelyceApplication;

public class DatabaseManagerDBOpenHelper extends SQLiteOpenHelper {

	private static final String TAG = "DbMgrDBOpenHelper";

	public static final String DATABASE_NAME = "tasksmanager.db";
	/**
	 * Raising this number makes onUpgrade wipe and rebuild both tables the next time the database
	 * is opened.
	 */
	public static final int DATABASE_VERSION = 14;

	public static DatabaseManagerDBOpenHelper getImpl() {
		return HolderClass.INSTANCE;
	}

	/**
	 * The JVM initializes a holder class only once, on first use, so INSTANCE is built a single
	 * time and the application context is read only at the first getImpl call.
	 */
	private static final class HolderClass {

		private static final DatabaseManagerDBOpenHelper INSTANCE = new DatabaseManagerDBOpenHelper(CorrelyceApplication.getAppContext());
	}

	private DatabaseManagerDBOpenHelper(final Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}


	@Override
	public void onCreate(final SQLiteDatabase db) {
		// Placeholders and names are matched by position (32 of each), so adding a column means
		// adding a type and a name at the same place. Column types come from the literal, which
		// makes url*_id_task, url*_no_doc and url*_date_telechargement VARCHAR columns.
		db.execSQL(//
				"CREATE TABLE IF NOT EXISTS manuel_tasks_manager" //
						+ String.format("(%s INTEGER PRIMARY KEY AUTOINCREMENT, %s VARCHAR, %s VARCHAR, %s VARCHAR, %s VARCHAR, %s VARCHAR, %s VARCHAR, %s VARCHAR, %s VARCHAR, %s VARCHAR, %s VARCHAR, %s VARCHAR, %s VARCHAR, %s VARCHAR, %s VARCHAR, %s INTEGER, %s INTEGER, %s INTEGER, %s VARCHAR, %s VARCHAR, %s VARCHAR, %s VARCHAR, %s VARCHAR,%s VARCHAR, %s VARCHAR, %s VARCHAR, %s VARCHAR, %s VARCHAR, %s INTEGER, %s INTEGER, %s INTEGER, %s VARCHAR )",

								"id",
								"diffuseur",
								"doc_id",
								"publisher",
								"title",
								"app_link",
								"url1_pfs",
								"url1_diffuseur",
								"url1_md5",
								"url1_size",
								"url1_docid",
								"url1_title",
								"url1_path",
								"url1_id_task",
								"url1_no_doc",
								"url1_total_bytes",
								"url1_sofar_bytes",
								"url1_status",
								"url1_date_telechargement",
								"url2_pfs",
								"url2_diffuseur",
								"url2_md5",
								"url2_size",
								"url2_docid",
								"url2_title",
								"url2_path",
								"url2_id_task",
								"url2_no_doc",
								"url2_total_bytes",
								"url2_sofar_bytes",
								"url2_status",
								"url2_date_telechargement")
		);
		// Any later row with the same diffuseur and doc_id pair breaks this index and is rejected.
		db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS pk_index ON manuel_tasks_manager(diffuseur,doc_id)");

		// The user table has no key or index, so nothing stops duplicate rows.
		db.execSQL(//
				"CREATE TABLE IF NOT EXISTS user" //
						+ String.format("(%s VARCHAR, %s VARCHAR, %s VARCHAR, %s VARCHAR, %s VARCHAR, %s VARCHAR, %s VARCHAR )",

								"id",
								"username",
								"password",
								"uai",
								"uai_name",
								"mef",
								"anon_id")
		);
	}

	@Override
	public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
		HyperLog.i(TAG, "Mise à jour des tables de la base de données : ancienne version " + oldVersion + " - nouvelle version " + newVersion);
		// Tables must be dropped first, because the IF NOT EXISTS clauses in onCreate would
		// otherwise keep the old tables and their old columns.
		if (oldVersion != newVersion) {
			db.execSQL("DROP TABLE IF EXISTS manuel_tasks_manager");
			db.execSQL("DROP TABLE IF EXISTS user");
			onCreate(db);
		}
	}

}
