package com.oblalor.android.webim.data.database;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.oblalor.android.AppSettings;
import com.oblalor.android.GJApplication;

/**
 * Singleton wrapper over the IM database shaped like a ContentProvider but not registered as one;
 * callers reach it through getInstance() and pass content URIs that only the static UriMatcher
 * below interprets.
 */
public class IMProvider {
	
	private static final int BASE = 0;
	
	private static final int USER_TABLE = BASE + 1;
	private static final int USER_TABLE_ID = BASE + 2;
	private static final int CHAT_TABLE = BASE + 3;
	private static final int CHAT_TABL_ID = BASE + 4;
	
	/**
	 * Authority must match the prefix used by IMUserListTable.CONTENT_URI and
	 * IMChatTable.CONTENT_URI, otherwise every match() returns NO_MATCH and each operation throws
	 * or returns its failure value.
	 */
	private static final String AUTHORITY = AppSettings.PACKAGE_NAME + ".provider.webim";
	protected static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);	
	
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private final DataSetObservable mDataSetObservable = new DataSetObservable();
    //Data Base.
    public static final String DATABASE_NAME = "webim.db";
	/**
	 * Any change of this number drops both tables on the next open, because onUpgrade recreates
	 * them instead of migrating, so all stored talks and messages are lost.
	 */
	public static final int DATABASE_VERSION = 3;
	
	private DatabaseHelper databaseHelper;
		
	static {
		
		uriMatcher.addURI(AUTHORITY, IMUserListTable.CONTENT_NAME, USER_TABLE);
    	uriMatcher.addURI(AUTHORITY, IMUserListTable.CONTENT_ID, USER_TABLE_ID);
    	// "#" accepts only digits, so "msgsTable/12" maps to CHAT_TABL_ID while a non-numeric
    	// suffix matches nothing.
    	uriMatcher.addURI(AUTHORITY, "msgsTable", CHAT_TABLE);
    	uriMatcher.addURI(AUTHORITY, "msgsTable/#", CHAT_TABL_ID);
    	
	}
		
	private static IMProvider sInstance;

	private IMProvider() {
		databaseHelper = new DatabaseHelper(GJApplication.getContext());
	}
	
	/**
	 * Synchronized so two threads cannot each build a separate DatabaseHelper on first use.
	 */
	public static synchronized IMProvider getInstance() {
		if (null == sInstance) {
			sInstance = new IMProvider();
		}
		return sInstance;
	}
	
	public  DatabaseHelper getDatabaseHelper() {
		return databaseHelper;
	}
    
    public void registerDataSetObserver(DataSetObserver observer) {
        mDataSetObservable.registerObserver(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        mDataSetObservable.unregisterObserver(observer);
    }

    public void notifyDataSetChanged() {
        mDataSetObservable.notifyChanged();
    }
    
    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)) 
        {
	        case USER_TABLE:
	            return IMUserListTable.TYPE_DIR;
	        case USER_TABLE_ID:
	        	return IMUserListTable.TYPE_ITEM;
	        	
	        case CHAT_TABLE:
	        	return "vnd.android.cursor.dir/msgsTable";
	        case CHAT_TABL_ID:
	        	return "vnd.android.cursor.item/msgsTable";
	        	
	        default:
	            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }
    
    /**
     * Upsert: an existing row with the same key is updated, otherwise a new row is inserted.
     * Returns the row URI, or null on failure, on an empty userId, or when a chat message already
     * existed.
     */
    public Uri insert(Uri uri, ContentValues initialValues) {
    	int match = uriMatcher.match(uri);
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        long rowId = -1;
        StringBuilder selection = new StringBuilder();
        try 
        {
	        switch (match) 
	        {
		        case USER_TABLE:
		        	String userId = initialValues.getAsString(IMUserListTable.COLUMN_USER_ID);
		        	String talkId = initialValues.getAsString(IMUserListTable.COLUMN_TALK_ID);
		        	if (TextUtils.isEmpty(userId)) {
		                rowId = -1;
		            } else {		            	
		            	// Quotes are doubled so a value such as O'Neil becomes 'O''Neil' and stays
		            	// one SQL literal. A null talkId turns into the literal text 'null', which
		            	// will not match a NULL column.
		            	selection.append(IMUserListTable.COLUMN_USER_ID).
		            		append(" = ").
		            		append("'").
		            		append(String.valueOf(userId).replace("'", "''")).
		            		append("'").
		            		append(" AND ").
		            		append(IMUserListTable.COLUMN_TALK_ID).
		            		append(" = ").
		            		append("'").
		            		append(String.valueOf(talkId).replace("'", "''")).
		            		append("'");
		            	Cursor cursor = query(uri, new String[]{IMUserListTable._ID, IMUserListTable.COLUMN_MSG_NEW_COUNT}, selection.toString(), null, null);
		            	if( cursor != null && cursor.getCount() > 0 && cursor.moveToFirst() ){
		            		int id 			= cursor.getInt(cursor.getColumnIndex(IMUserListTable._ID));	// 要更新的条目ID
							// Unboxed directly, so a missing msgNewCount throws
							// NullPointerException; the outer catch swallows it and the method
							// returns null.
							int newMsgNum 		= initialValues.getAsInteger(IMUserListTable.COLUMN_MSG_NEW_COUNT);		// 插入的新消息数量
							// A non-negative count is added to the stored one, for example 3
							// stored plus 2 incoming gives 5. Any negative value resets the count
							// to 0.
							if (newMsgNum >= 0) {
								int dbMsgNewNum = cursor.getInt(cursor.getColumnIndex(IMUserListTable.COLUMN_MSG_NEW_COUNT));	// 数据库中原本的消息数量
								initialValues.put(IMUserListTable.COLUMN_MSG_NEW_COUNT, dbMsgNewNum + newMsgNum);
							} else {
								initialValues.put(IMUserListTable.COLUMN_MSG_NEW_COUNT, 0);	
							}
								
							// Name and details are removed so the update does not overwrite the
							// stored nickname or serialized talk; an insert, by contrast, keeps
							// them.
							initialValues.remove(IMUserListTable.COLUMN_CONTRACT_NAME);
							initialValues.remove(IMUserListTable.COLUMN_TALK_DETAILS);
								
							if (update(ContentUris.withAppendedId(uri, id), initialValues, null, null ) > 0) {
		                         rowId = id;
		                    }
		        		}
		                else 
		                	rowId = db.insert(IMUserListTable.TABLE_NAME, null, initialValues);
		            	if (cursor != null) {
		            		cursor.close();
		            	}
		            }
		            break;
	        	case CHAT_TABLE:
	        		userId = initialValues.getAsString("userId");
	        		talkId = initialValues.getAsString("talkId");
	        		String msgId = initialValues.getAsString("msgId");
	        		selection.append("userId").
	            		append(" = ?").
	            		append(" AND ").
	            		append("talkId").
	            		append(" = ?").
	            		append(" AND ").
	            		append("msgId").
	            		append(" = ?");
	        		String[] chatArgs = new String[]{String.valueOf(userId), String.valueOf(talkId), String.valueOf(msgId)};
	        		Cursor cursor = query(uri, new String[]{"_id", "userId", "talkId"}, selection.toString(), chatArgs, null);
	        		boolean isExist = false;
	        		if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
	        			int id = cursor.getInt(cursor.getColumnIndex("_id"));
	        			// The found id is appended to the URI so that update narrows the change to
	        			// that single row through buildSelection.
	        			if (update(ContentUris.withAppendedId(uri, id), initialValues, null, null ) > 0) {
	        				isExist = true;
	        				rowId = id;
	        			}
	        		} else {
	        			isExist = false;
	        			rowId = db.insert("msgsTable", null, initialValues);
	        		}
	        		if (cursor != null) {
	        			cursor.close();
	        		}

	        		// A non-null result therefore means a new message was inserted.
	        		// IMSQLHelper.saveMsgAndUserList relies on this to count only messages it has
	        		// not seen before.
	        		if (!isExist && rowId > 0) {
	        			return ContentUris.withAppendedId(uri, rowId);
	        		} else {
	        			return null;
	        		}
	           	default:
	                throw new IllegalArgumentException("Unknown URI: " + uri);
	        }
        } catch (Exception e) {
        	e.printStackTrace();
        }
        if (rowId > 0) {
            Uri uru = ContentUris.withAppendedId(uri, rowId);
            return uru;
        }
        return null;
    }
    
    public int delete(Uri uri, String selection, String[] selectionArgs) {
    	int match = uriMatcher.match(uri);
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        int count = -1;
        try {
        	switch (match) 
	        {
		        // With no id, the caller's selection is used as given; a null selection deletes
		        // every row in the table.
		        case USER_TABLE:
		            break;
		        case USER_TABLE_ID:
		        	selection = buildSelection(selection, uri);
		        	break;
		        
		        case CHAT_TABLE:
		           return db.delete("msgsTable", selection, selectionArgs);
		        case CHAT_TABL_ID:
		        	selection = buildSelection(selection, uri);
		        	return db.delete("msgsTable", selection, selectionArgs);
		       
		        default:
		            throw new IllegalArgumentException("Unknown URI: " + uri);
	        }
	        // Returns -1 when an exception was swallowed, which callers cannot tell apart from
	        // zero through their "> 0" checks.
	        count = db.delete(IMUserListTable.TABLE_NAME, selection, selectionArgs);
        } catch (Exception e) {
        	e.printStackTrace();
        }
        return count;
    }
	
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) 
    {
    	int match = uriMatcher.match(uri);
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        int count = -1;
        try {
        	switch (match) 
	        {
		        case USER_TABLE:
		            break;
		        case USER_TABLE_ID:
		        	selection = buildSelection(selection, uri);
		        	break;
		        case CHAT_TABLE:
			          break;
			    case CHAT_TABL_ID:	
			          selection = buildSelection(selection, uri);
			          break;
			    default:
				     throw new IllegalArgumentException("Unknown URI: " + uri);
	        }
	        if (match == USER_TABLE || match == USER_TABLE_ID) {
	        	count = db.update(IMUserListTable.TABLE_NAME, values, selection, selectionArgs);
	        } else if (match == CHAT_TABLE || match == CHAT_TABL_ID) {
	        	return db.update("msgsTable", values, selection, selectionArgs);
	        }
        } catch (Exception e) {
        	e.printStackTrace();
        }
        return count;
    }
    
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
    	int match = uriMatcher.match(uri);
        // Reads also use the writable database, so a read can trigger table creation or the
        // drop-and-recreate upgrade.
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        final SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
       
        Cursor c = null;
        try {
        	switch (match) 
	        {
		        case USER_TABLE:
		            break;
		        case USER_TABLE_ID:
		        	selection = buildSelection(selection, uri);
		        	builder.setTables(IMUserListTable.TABLE_NAME);
		        	break;
		        case CHAT_TABLE:
			            break;
			    case CHAT_TABL_ID:	
			    	selection = buildSelection(selection, uri);
			    	break;
			    default:
				     throw new IllegalArgumentException("Unknown URI: " + uri);
	        }
	        if (match == USER_TABLE || match == USER_TABLE_ID) {
	        	builder.setTables(IMUserListTable.TABLE_NAME);	
	        	c = builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
	        } else if (match == CHAT_TABLE || match == CHAT_TABL_ID) {
	        	builder.setTables("msgsTable");
	        	return builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
	        }
        } catch (Exception e) {
        	e.printStackTrace();
        }
        // USER_TABLE results are returned through c, so an exception leaves this null; callers
        // check for null before reading the cursor.
        return c;
    }

    class DatabaseHelper extends SQLiteOpenHelper {
    	protected DatabaseHelper(Context context) {
	        super(context, DATABASE_NAME, null, DATABASE_VERSION);
	    }
    	
	    @Override
	    public void onCreate(SQLiteDatabase db) {
	        try {
				IMUserListTable.createTable(db, IMUserListTable.TABLE_NAME);
				IMChatTable.createTable(db, "msgsTable");
			} catch (SQLiteDatabaseCorruptException e) {
				e.printStackTrace();
			}
	    }
	    
	    @Override
	    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	    	// Every version change, upgrade from any earlier version, drops the data and rebuilds
	    	// the tables with the current schema.
	    	if (oldVersion != DATABASE_VERSION)
			{
				db.execSQL("DROP TABLE IF EXISTS " + IMUserListTable.TABLE_NAME);
				db.execSQL("DROP TABLE IF EXISTS msgsTable");
				onCreate(db);
			}
	    }

	}
    
    /**
     * Appends "_id = N" to the caller's selection when the URI ends in a positive id. An id of 0
     * or less, or an unparsable one, leaves the selection unchanged; this widens the operation to
     * the whole selection instead of narrowing it to a row.
     */
    private String buildSelection(String selection, Uri uri) {
    	StringBuilder myselection = new StringBuilder();
        boolean hasSelection = false;
		
        if (!TextUtils.isEmpty(selection)) {
            myselection.append(selection);
            hasSelection = true;
        }
		
        long talkId = -1;
        try {
        	talkId = ContentUris.parseId(uri);
        } catch (UnsupportedOperationException e) {
        } catch (NumberFormatException e) {
        }
		
        if (talkId > 0) {
            if (hasSelection) {
                myselection.append(" AND ");
            }
            myselection.append(BaseColumns._ID);
            myselection.append(" = ").append(talkId);
        }
        return myselection.toString();
    }

   	/**
   	 * finalize runs only if the singleton is ever collected, so the helper normally stays open for
   	 * the life of the process.
   	 */
   	@Override
   	protected void finalize() throws Throwable {
   		if (null != databaseHelper) {
   			databaseHelper.close();
   			databaseHelper = null;
   		}
   		super.finalize();
   	}
}
