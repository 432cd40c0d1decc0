/*
 * Keeps a SQLite table of folders, each row tagged by storage as internal or external, with a name
 * and a unique full path built as parent path plus "/" plus name. One shared instance comes from
 * getDataBaseInstance. Its query and insert methods create the helper and connection on first use,
 * while the delete and update methods expect a connection already made by open() or an earlier
 * query or insert. Queries hand back Cursors that the caller must close.
 */
package brameza.dataBase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBase {

    private static final String DB_NAME = "cameraApp";
    private static final int DB_VERSION = 1;


    private static final String DB_TABLE_FOLDERS = "folders";

    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_STORAGE = "storage";



    public final static String COLUMN_FOLDER_NAME = "folderName";
    public final static String COLUMN_FOLDER_PATH = "folderPath";

    private final Context mCtx;


    private DBHelper mDBHelper;
    private SQLiteDatabase mDB;

    static DataBase dataBaseInstance;


    /**
     * Lazily creates the single instance on the first call; later calls return it and ignore their
     * context argument.
     */
    public static DataBase getDataBaseInstance(Context context) {
        if (dataBaseInstance == null) {
            dataBaseInstance = new DataBase(context);
        }

        return dataBaseInstance;
    }

    DataBase(Context ctx) {
        mCtx = ctx;
    }

    /**
     * Makes a fresh helper each time; getWritableDatabase creates the table through
     * DBHelper.onCreate when the database file does not exist yet.
     */
    public void open() {

        mDBHelper = new DBHelper(mCtx, DB_NAME, null, DB_VERSION);
        mDB = mDBHelper.getWritableDatabase();
    }

    /**
     * Closing the helper closes mDB but leaves the field set, so later calls see isOpen() as false
     * and reconnect through open().
     */
    public void close() {
        if (mDBHelper != null) mDBHelper.close();
    }

    /**
     * The unique constraint on folderPath makes a second insert with the same path fail instead of
     * adding a duplicate row.
     */
    private static final String DB_CREATE =
            "create table folders(" +
                    "_id integer primary key autoincrement, " +
                    "storage text, " +
                    "folderName text, " +
                    "folderPath text unique " +
                    "); ";


    //Получение всех папок  на внутренней памяти
    public Cursor getAllFoldersInternal() {


        // A null mDB means no connection was ever made; the isOpen check below then reconnects
        // after close().
        if (mDB == null) {
            mDBHelper = new DBHelper(mCtx, DB_NAME, null, DB_VERSION);
            mDB = mDBHelper.getWritableDatabase();
        }
        if (!mDB.isOpen()) open();

        // The storage value is a literal in the selection, so only rows written with storage
        // "internal", as addFolder does, match; results are sorted by name, Z before A.
        return mDB.query(DB_TABLE_FOLDERS, new String[]{COLUMN_ID, COLUMN_FOLDER_NAME, COLUMN_FOLDER_PATH},
                "storage = 'internal'", null, null, null, COLUMN_FOLDER_NAME + " DESC");
    }

    //Получение всех папок на внешней памяти
    public Cursor getAllFoldersExternal() {


        if (mDB == null) {
            mDBHelper = new DBHelper(mCtx, DB_NAME, null, DB_VERSION);
            mDB = mDBHelper.getWritableDatabase();
        }
        if (!mDB.isOpen()) open();

        return mDB.query(DB_TABLE_FOLDERS, new String[]{COLUMN_ID, COLUMN_FOLDER_NAME, COLUMN_FOLDER_PATH},
                "storage = 'external'", null, null, null, COLUMN_FOLDER_NAME + " DESC");
    }

    //Получение строки папки по пути
    public Cursor getFolderByPath(String path) {


        if (mDB == null) {
            mDBHelper = new DBHelper(mCtx, DB_NAME, null, DB_VERSION);
            mDB = mDBHelper.getWritableDatabase();
        }
        if (!mDB.isOpen()) open();

        // The path is a bound argument, so quotes in it need no escaping; it must be the full
        // stored path, such as "/sdcard/Docs".
        return mDB.query(DB_TABLE_FOLDERS, new String[]{COLUMN_ID, COLUMN_FOLDER_NAME, COLUMN_FOLDER_PATH},
                COLUMN_FOLDER_PATH + " = ?", new String[]{String.valueOf(path)}, null, null, null);

    }

    //Добавление папки во Внутреннее хранилище
    public long addFolder(String name, String path) {


        if (mDB == null) {
            mDBHelper = new DBHelper(mCtx, DB_NAME, null, DB_VERSION);
            mDB = mDBHelper.getWritableDatabase();
        }
        if (!mDB.isOpen()) open();

        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_STORAGE, "internal");
        contentValues.put(COLUMN_FOLDER_NAME, name);
        // Stores the full path: name "Docs" under path "/sdcard" becomes "/sdcard/Docs". insert
        // returns -1 when that path already exists, otherwise the new row id.
        contentValues.put(COLUMN_FOLDER_PATH, path + "/" + name);
        long rowID = mDB.insert(DB_TABLE_FOLDERS, null, contentValues);

        return rowID;
    }

    //Добавление папки во Внешнее хранилище
    public void addDocumentFolder(String name, String path) {
        if (mDB == null) {
            mDBHelper = new DBHelper(mCtx, DB_NAME, null, DB_VERSION);
            mDB = mDBHelper.getWritableDatabase();
        }
        if (!mDB.isOpen()) open();

        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_STORAGE, "external");
        contentValues.put(COLUMN_FOLDER_NAME, name);
        contentValues.put(COLUMN_FOLDER_PATH, path + "/" + name);
        // Same row layout as addFolder but tagged external; the insert result, including -1 for a
        // duplicate path, is dropped.
        mDB.insert(DB_TABLE_FOLDERS, null, contentValues);

    }

    //Удаление всех папок в БД
    public void deleteAllFolders() {
        // Needs mDB set beforehand by open() or an earlier query or insert.
        if (!mDB.isOpen()) open();
        mDB.delete(DB_TABLE_FOLDERS, null, null);
    }

    //Удаление папки по ПУТИ в БД
    public void deleteFolder(String path) {
        if (!mDB.isOpen()) open();
        mDB.delete(DB_TABLE_FOLDERS, COLUMN_FOLDER_PATH + " = ?", new String[]{String.valueOf(path)});
    }

    // Обновление имени и пути папки по ID
    public void updateFolder(String newName, String path, int id) {

        if (!mDB.isOpen()) open();
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_FOLDER_NAME, newName);
        // The path is rebuilt from the given parent and the new name, so callers pass the parent
        // directory, not the old full path.
        contentValues.put(COLUMN_FOLDER_PATH, path + "/" + newName);

        // The storage column is left unchanged.
        mDB.update(DB_TABLE_FOLDERS, contentValues, "_id=" + id, null);
    }

    // Обновление имени и пути документ-папки по ID
    public void updateDocumentFolder(String newName, String path, int id) {

        if (!mDB.isOpen()) open();
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_FOLDER_NAME, newName);
        contentValues.put(COLUMN_FOLDER_PATH, path + "/" + newName);

        mDB.update(DB_TABLE_FOLDERS, contentValues, "_id=" + id, null);
    }

    /**
     * Removes one row by its _id; as with the other deletes, mDB must already be set.
     */
    public void delRec(int id) {

        if (!mDB.isOpen()) open();
        mDB.delete(DB_TABLE_FOLDERS, "_id=" + id, null);
    }


    /**
     * Creates the folders table the first time the database is opened; the version stays 1, so
     * onUpgrade is never reached.
     */
    private class DBHelper extends SQLiteOpenHelper {

        public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                        int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {

            db.execSQL(DB_CREATE);

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }
}
