/*
 * Opens the SQLite database and builds or migrates its schema from SQL scripts stored as raw
 * resources. onCreate runs the create script, and onUpgrade runs each numbered upgrade script
 * above the installed version. Both load the script text through getSqlString, which maps a
 * version number to a resource through the SqlScript enum. Each script is split on semicolons and
 * run one statement at a time.
 */
package com.renrivik.hipstor;

import android.content.Context;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class RenriVikOpenHelper extends SQLiteOpenHelper {

  private static final String TAG = RenriVikOpenHelper.class.getSimpleName();

  private static final String DB_NAME = "RenriVik";
  /**
   * Raising this runs every upgrade script above the installed version, so each new value needs a
   * matching SqlScript entry and raw script.
   */
  private static final int DB_VERSION = 10;

  private final Context context;

  public RenriVikOpenHelper(Context context) {
    super(context, DB_NAME, null, DB_VERSION);
    this.context = context;
  }

  public RenriVikOpenHelper(Context context, String dbName) {
    super(context, dbName, null, DB_VERSION);
    this.context = context;
  }

  @Override
  public void onOpen(SQLiteDatabase db) {
    super.onOpen(db);

    // SQLite enforces foreign keys per connection and leaves them off by default, so this must run
    // on every open, not only at creation.
    db.execSQL("PRAGMA foreign_keys=ON;");
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    final String[] createStatements = getSqlString(SqlScript.CREATE).split(";");
    for (String statement : createStatements) {
      db.execSQL(statement);
    }
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int currentVersion, int targetVersion) {
    // Run the upgrade script of every version after the current one.
    for (int i = currentVersion + 1; i <= targetVersion; i++) {
      // Going from 8 to 10 loads upgrade_9 and then upgrade_10. Version 1 has no entry, so forCode
      // returns null and the loader's catch turns that into an empty string.
      final String statements = getSqlString(i);
      final String[] splitStatements = statements.split(";");
      for (String statement : splitStatements) {
        // A failing statement is logged and skipped, so later statements and later versions still
        // run.
        try {
          db.execSQL(statement);
        } catch (SQLiteException e) {
          Sawyer.e(TAG, e, "Failure to execute statement: %s", statement);
        }
      }
    }
  }

  private String getSqlString(int targetVersion) {
    final SqlScript sqlScript = SqlScript.forCode(targetVersion);
    return getSqlString(sqlScript);
  }

  private String getSqlString(SqlScript sqlScript) {
    InputStream inputStream = null;
    try {
      final Resources resources = context.getResources();
      inputStream = resources.openRawResource(sqlScript.getRawResourceId());
      final BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
      final StringBuilder builder = new StringBuilder();

      String line;
      // Each line gets a newline prefix so words on adjacent lines never run together. Any read or
      // resource failure returns an empty string instead of throwing.
      while ((line = reader.readLine()) != null) {
        builder.append('\n').append(line);
      }
      return builder.toString();
    } catch (Exception e) {
      Sawyer.w(TAG, e, "Unable to load SQLite Script!");
      return "";
    } finally {
      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (IOException ignored) {
          // Nothing more to do if closing fails.
        }
      }
    }
  }

  @SuppressWarnings("unused")
  enum SqlScript {
    // If adding a value here make sure you add the Create or Upgrade sql
    CREATE(0, R.raw.create),
    UPGRADE_2(2, R.raw.upgrade_2),
    UPGRADE_3(3, R.raw.upgrade_3),
    UPGRADE_4(4, R.raw.upgrade_4),
    UPGRADE_5(5, R.raw.upgrade_5),
    UPGRADE_6(6, R.raw.upgrade_6),
    UPGRADE_7(7, R.raw.upgrade_7),
    UPGRADE_8(8, R.raw.upgrade_8),
    UPGRADE_9(9, R.raw.upgrade_9),
    UPGRADE_10(10, R.raw.upgrade_10);

    int versionCode;
    int rawResourceId;

    SqlScript(int versionCode, int rawResourceId) {
      this.versionCode = versionCode;
      this.rawResourceId = rawResourceId;
    }

    static SqlScript forCode(int versionCode) {
      for (SqlScript script : SqlScript.values()) {
        if (script.getVersionCode() == versionCode) {
          return script;
        }
      }
      return null;
    }

    public int getVersionCode() {
      return versionCode;
    }

    int getRawResourceId() {
      return rawResourceId;
    }
  }
}
