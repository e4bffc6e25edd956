/*
 * Stores an account in the SQLite user table. getAccount turns the first row back into an
 * AccountDTO, saveAccount inserts a row, and removeAccount empties the table. The writable
 * database is taken from DatabaseManagerDBOpenHelper once, in the constructor, and all three
 * methods reuse it.
 */
package fr.dalrolix.lec.network;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.hypertrack.hyperlog.HyperLog;

import fr.dalrolix.lec.database.DatabaseManagerDBOpenHelper;

public class UserManagerDBController {

    public static final String TABLE_NAME = "user";

    private static final String TAG = "UserMgrDBCtrl";

    private final SQLiteDatabase db;

    public UserManagerDBController() {
        this.db = DatabaseManagerDBOpenHelper.getImpl().getWritableDatabase();
    }

    public AccountDTO getAccount() {
        AccountDTO accountDTO = null;
        String sql = "SELECT * FROM " + TABLE_NAME;
        Cursor cursor = db.rawQuery(sql, null);
        // Reads only the first row, because the break ends the loop after one pass. With several
        // rows the rest are ignored, and without ORDER BY which row comes first is not fixed. An
        // empty table skips the block, and the method returns null.
        if (cursor.moveToFirst()) {
            do {
                accountDTO = new AccountDTO();
                // Each column name must exist in the table. getColumnIndex returns -1 for a
                // missing one, and reading that index fails.
                int index = cursor.getColumnIndex(AccountDTO.ID);
                accountDTO.setId(cursor.getString(index));
                index = cursor.getColumnIndex(AccountDTO.USERNAME);
                accountDTO.setUsername(cursor.getString(index));
                index = cursor.getColumnIndex(AccountDTO.PASSWORD);
                accountDTO.setPassword(cursor.getString(index));
                StructureDTO structure = new StructureDTO();
                index = cursor.getColumnIndex(AccountDTO.UAI);
                structure.setUai(cursor.getString(index));
                index = cursor.getColumnIndex(AccountDTO.UAINAME);
                structure.setNomComplet(cursor.getString(index));
                accountDTO.setStructure(structure);
                index = cursor.getColumnIndex(AccountDTO.MEF);
                accountDTO.setMef(cursor.getString(index));
                index = cursor.getColumnIndex(AccountDTO.ANONID);
                accountDTO.setAnonymousId(cursor.getString(index));
                break;
            } while (cursor.moveToNext());
        }
        cursor.close();
        return accountDTO;
    }

    public void saveAccount(AccountDTO accountDTO) {
        // insert only adds a row, so removeAccount has to run before saving to keep a single
        // account. A failure returns -1, which is only logged, so callers are not told.
        long id = db.insert(TABLE_NAME, null, accountDTO.toContentValues());
        if (id != -1) {
            HyperLog.i(TAG, "Sauvegarde du compte en base de données réussi");
        } else {
            HyperLog.i(TAG, "Sauvegarde du compte en base de données en echec");
        }
    }

    public void removeAccount() {
        String sql = "DELETE FROM " + TABLE_NAME;
        HyperLog.i(TAG, "Suppression de l'utilisateur");
        db.execSQL(sql);
        // VACUUM rebuilds the file so deleted rows, including the password, do not stay in free
        // pages. SQLite refuses to run it inside an open transaction.
        db.execSQL("VACUUM");
    }

}
