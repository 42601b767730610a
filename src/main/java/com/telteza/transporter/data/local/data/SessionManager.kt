/*
 * Keeps the signed-in user's details in a single-table SQLite database on the device.
 * createLoginSession clears the table and inserts one row built from a UserConfig. isLoggedIn and
 * checkLogin treat any stored row as a logged-in state, getUserDetails copies that row back into a
 * fresh UserConfig, and logoutUser deletes it. Column names are held in instance fields that
 * onCreate and the queries share. Most methods open a database handle and close it before
 * returning.
 */
package com.telteza.transporter.data.local.data

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log

import timber.log.Timber

/**
 * The database name and version are passed to SQLiteOpenHelper, which calls onCreate on first open
 * and onUpgrade when the stored version is older.
 */
class SessionManager(context: Context) : SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    var context: Context? = null

    private val TABLE_NAME = "loginApp"
    val trueWord: String = "true";
    //Login Session
    private val IS_LOGIN = "IsLoggedIn";

    /**
     * Column names that onCreate, createLoginSession and both SELECTs concatenate, so changing one
     * changes schema and queries together; an existing table keeps its old columns until onUpgrade
     * recreates it.
     */
    var KEY_ID: String = "id";
    var key_uname: String = "uname";
    var key_subscribe: String = "subscribe";
    var key_country: String = "country";
    var key_fullname: String = "fullname";
    var key_userid: String = "userid";
    var key_avatar: String = "avatar";
    var key_gender: String = "gender";
    var key_email: String = "email"
    var key_lang: String = "langUI"
    var key_AccountType: String = "AccountType";

    var key_IS_LOGIN: String = "IS_LOGIN";
    var key_AUTH: String = "auth";
    var key_LEVEL: String = "level";
    var key_UTYPE: String = "utype";
    var key_PHONE: String = "phone";
    var key_BIRTHDAY: String = "birthday";
    var key_DOMAIN: String = "domain";

    companion object {
        private var DATABASE_NAME: String = "loginAppDataBasel"
        /**
         * Raising this makes SQLiteOpenHelper call onUpgrade, which drops and recreates the table,
         * so any saved session is lost.
         */
        private var DATABASE_VERSION: Int = 4;

        fun createSession(context: Context): SessionManager {
            return SessionManager(context);
        }
    }

    override fun onCreate(db: SQLiteDatabase?) {

        // Column order here fixes the positions seen by getLanguage's SELECT *, where index 8 is
        // langUI.
        var CREATE_LOGIN_TABLE = "CREATE TABLE " + TABLE_NAME + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + key_uname + " TEXT," +
                key_subscribe + " TEXT," + key_country + " TEXT," + key_fullname + " TEXT," + key_userid + " TEXT," + key_avatar + " TEXT," +
                key_gender + " TEXT," + key_lang + " TEXT," + key_AccountType + " TEXT," + key_email + " TEXT," + key_AUTH + " TEXT," +
                key_LEVEL + " TEXT," + key_UTYPE + " TEXT," + key_BIRTHDAY + " TEXT," + key_PHONE + " TEXT," +
                key_IS_LOGIN + " TEXT," + key_DOMAIN + " TEXT" + ")"

        db!!.execSQL(CREATE_LOGIN_TABLE);
    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        // Nothing is migrated: the table and its row are dropped before onCreate rebuilds an empty
        // schema.
        db!!.execSQL("DROP TABLE IF EXISTS $TABLE_NAME")
        onCreate(db);
    }

    // Sessions
    fun createLoginSession(userConfig: UserConfig) {

        var db: SQLiteDatabase = this.writableDatabase
        // Deleting every row first keeps the table at one row at most, so the row checks in
        // isLoggedIn and checkLogin and the loop in getUserDetails see only this session.
        db.delete(TABLE_NAME, null, null);
        var values: ContentValues = ContentValues();
        values.put(key_uname, userConfig.uname);
        values.put(key_subscribe, userConfig.subscribe);
        values.put(key_country, userConfig.country);
        values.put(key_fullname, userConfig.fullname);
        values.put(key_userid, userConfig.userid);
        values.put(key_avatar, userConfig.avatar);
        values.put(key_gender, userConfig.gender);
        // Language and account type are stored as empty strings, so after a login getLanguage
        // returns "" rather than its "en" default.
        values.put(key_lang, "");
        values.put(key_email, userConfig.email);
        values.put(key_AccountType, "");
        values.put(key_AUTH, userConfig.auth_token);
        values.put(key_LEVEL, userConfig.level);
        values.put(key_UTYPE, userConfig.utype);
        values.put(key_BIRTHDAY, userConfig.birthday);
        values.put(key_PHONE, userConfig.phone);
        values.put(key_DOMAIN, userConfig.domain);
        // The flag is written as "false", but isLoggedIn and checkLogin test only whether a row
        // exists, not this value.
        values.put(key_IS_LOGIN, "false");

        // Inserting Row
        db.insert(TABLE_NAME, null, values);
        db.close(); // Closing database connection
    }

    /**
     * Calls exactly one callback method, synchronously on the calling thread: didLoginSuccess when
     * the table has a row, didLoginFail when it is empty.
     */
    fun checkLogin(result : SessionLoginCallBack ) {
        var sqLiteDatabase = this.writableDatabase;

        var c: Cursor = sqLiteDatabase.rawQuery("SELECT  * FROM " + TABLE_NAME, null);
        if (c.moveToFirst()) {
            result.didLoginSuccess();
        } else {
            result.didLoginFail();
        }
        c.close();
        sqLiteDatabase.close();
    }

    /**
     * Returns a fresh UserConfig; on an empty table, or if a read throws, any field not yet set
     * keeps UserConfig's default.
     */
    fun getUserDetails(): UserConfig {
        val userConfig : UserConfig = UserConfig();

        var sqLiteDatabase: SQLiteDatabase = this.readableDatabase;
        // The select list order defines the indexes read below: 0 id, 5 userid, 8 langUI, 9
        // AccountType, 11 IS_LOGIN, 14 utype, 17 domain; reordering it shifts every assignment.
        var cursor: Cursor = sqLiteDatabase.rawQuery("SELECT  " + KEY_ID + "," + key_uname + "," + key_subscribe
                + "," + key_country + "," + key_fullname + "," + key_userid + "," + key_avatar + "," + key_gender
                + "," + key_lang + "," + key_AccountType + "," + key_email+ "," + key_IS_LOGIN + "," + key_AUTH + "," + key_LEVEL
                + "," + key_UTYPE + "," + key_PHONE + "," + key_BIRTHDAY + "," + key_DOMAIN
                + " FROM " + TABLE_NAME, null);

        // Any failure while reading returns what was read so far
        try {
            if (cursor.moveToFirst()) {
                // With createLoginSession keeping one row this runs once; if several rows existed,
                // later rows would overwrite earlier values.
                do {
                    try {
                        if ((cursor != null) && (cursor.getString(0) != null)) {
                            // Index 0 is the row id; it is replaced at index 5 whenever the stored
                            // userid is non-null.
                            userConfig.userid =  cursor.getString(0);
                        }

                        if ((cursor != null) && (cursor.getString(1) != null)) {
                            userConfig.uname = (cursor.getString(1));
                        }
                        if ((cursor != null) && (cursor.getString(2) != null)) {
                            userConfig.subscribe = (cursor.getString(2));
                        }
                        if ((cursor != null) && (cursor.getString(3) != null)) {
                            userConfig.country = (cursor.getString(3));
                        }
                        if ((cursor != null) && (cursor.getString(4) != null)) {
                            userConfig.fullname = (cursor.getString(4));
                        }
                        if ((cursor != null) && (cursor.getString(5) != null)) {
                            userConfig.userid = (cursor.getString(5));
                        }
                        if ((cursor != null) && (cursor.getString(6) != null)) {
                            userConfig.avatar =  (cursor.getString(6));
                        }
                        if ((cursor != null) && (cursor.getString(7) != null)) {
                            userConfig.gender =  (cursor.getString(7));
                        }
                        if ((cursor != null) && (cursor.getString(8) != null)) {
                        }
                        if ((cursor != null) && (cursor.getString(9) != null)) {
                            // Index 9 is AccountType; utype is set again from index 14 when that
                            // column is non-null, so the utype column takes precedence.
                            userConfig.utype =  (cursor.getString(9));
                        }
                        if ((cursor != null) && (cursor.getString(10) != null)) {
                            userConfig.email = (cursor.getString(10))
                        }
                        if ((cursor != null) && (cursor.getString(11) != null)) {
                            var isLogin : String = cursor.getString(11)
                        }
                        if ((cursor != null) && (cursor.getString(12) != null)) {
                            userConfig.auth_token = cursor.getString(12)
                        }
                        if ((cursor != null) && (cursor.getString(13) != null)) {
                            userConfig.level = cursor.getString(13)
                        }
                        if ((cursor != null) && (cursor.getString(14) != null)) {
                            userConfig.utype = cursor.getString(14)
                        }
                        if ((cursor != null) && (cursor.getString(15) != null)) {
                            userConfig.phone = cursor.getString(15)
                        }
                        if ((cursor != null) && (cursor.getString(16) != null)) {
                            userConfig.birthday = cursor.getString(16)
                        }
                        if ((cursor != null) && (cursor.getString(17) != null)) {
                            userConfig.domain = cursor.getString(17)
                        }
                    } catch (e: Exception) {
                        // A failing read stops the loop and returns the fields set so far; the
                        // finally block still closes the cursor and database.
                        return userConfig;
                    }
                } while (cursor.moveToNext());
            }
        } catch (e: Exception) {
            return userConfig;
        } finally {
            cursor.close();
            sqLiteDatabase.close()
        }
        return userConfig;
    }

    /**
     * Clear session details
     */
    fun logoutUser() {
        // Deleting the row makes isLoggedIn return false and getUserDetails return defaults; any
        // failure is logged and swallowed.
        try {
            // Clearing all user data from the database
            val db = this.getWritableDatabase()

            db.delete(TABLE_NAME, null, null)
        } catch (e : Exception){
            Timber.e(e)
        }
    }

    // Check for login
    fun isLoggedIn(): Boolean {
        // Closes the cursor and database before returning the moveToFirst result, so the caller
        // gets a plain Boolean with no handle left open.
        var db: SQLiteDatabase = this.writableDatabase;

        var c: Cursor = db.rawQuery("SELECT  * FROM " + TABLE_NAME, null);
        var hasRow: Boolean = c.moveToFirst();
        c.close();
        db.close();
        return hasRow;
    }

    fun savelanguage(lang: String) {

    }

    /**
     * Returns "en" when the table is empty: moveToFirst's result is ignored, getString then throws
     * on the unpositioned cursor, and the catch logs it and keeps the default; a null langUI also
     * keeps "en".
     */
    fun getLanguage(): String {
        var language: String = "en"
        try {
            var db: SQLiteDatabase = this.writableDatabase;

            var c: Cursor = db.rawQuery("SELECT  * FROM " + TABLE_NAME, null);
            c.moveToFirst();

            if (c != null && c.getString(8) != null) {
                language = c.getString(8)
            }
            c.close();
            db.close();

            Log.w("load language done :", language)
        } catch (e: Exception) {
            Log.w("load language error :", e.toString())
        }

        return language;
    }

}
