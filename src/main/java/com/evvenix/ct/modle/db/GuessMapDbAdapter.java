/*
 * Builds and reads the SQLite question table. On the first open, the helper creates the table and
 * fills it from the asset questions.txt, one comma-separated row per line. The static queries then
 * read through the single static database handle that open() sets, and they return Question
 * objects sorted by id. The last adapter opened serves every query.
 */
package com.evvenix.ct.modle.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evvenix.ct.modle.Question;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * The question database. open() must run before the static queries, which read the database it
 * opened.
 */
public class GuessMapDbAdapter {

	private static final String DATABASE_NAME = "guessmap.db";
	/**
	 * If this number is raised, onUpgrade drops the table and reloads it from the asset, so any
	 * change made to the rows is lost.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE = "question";
	// One question a line: id,picture,answer,options,level
	private static final String DATA_FILE = "questions.txt";

	private static SQLiteDatabase mDb;
	private final Context mCtx;
	private DatabaseHelper mDbHelper;

	private static class DatabaseHelper extends SQLiteOpenHelper {
		private final Context context;

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			this.context = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY, pic TEXT NOT NULL,"
					+ " answer TEXT NOT NULL, options TEXT NOT NULL, level TEXT NOT NULL)");
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						context.getAssets().open(DATA_FILE), "UTF-8"));
				String line;
				while ((line = reader.readLine()) != null) {
					// Blank lines are skipped because splitting one would give a single value for
					// five placeholders, and the insert would fail.
					if (line.trim().length() == 0) {
						continue;
					}
					// The line's fields bind to the placeholders in order. For example,
					// "3,p3.jpg,AB,ABCDEFG,1" gives id 3, pic p3.jpg, answer AB, options ABCDEFG
					// and level "1". A field that holds a comma would shift the fields after it.
					db.execSQL("INSERT INTO " + TABLE + " (id, pic, answer, options, level) VALUES (?, ?, ?, ?, ?)",
							line.trim().split(","));
				}
				reader.close();
			} catch (IOException e) {
				// The exception leaves getWritableDatabase, so open() fails and no half-filled
				// table is handed to the queries.
				throw new IllegalStateException("cannot read " + DATA_FILE, e);
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + TABLE);
			onCreate(db);
		}
	}

	public GuessMapDbAdapter(Context ctx) {
		this.mCtx = ctx;
	}

	public GuessMapDbAdapter open() {
		mDbHelper = new DatabaseHelper(mCtx);
		// This assigns the static handle that query() reads. Calling any static query before the
		// first open() dereferences null.
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		mDbHelper.close();
	}

	public static ArrayList<Question> getAllQuestion() {
		return query(null, null);
	}

	public static ArrayList<Question> getAllLevelQuestion(String level) {
		// level is a TEXT column, so the argument has to match the stored string exactly, for
		// example "1".
		return query("level = ?", new String[] { level });
	}

	// 第一、二级的题目
	public static ArrayList<Question> getAllOneTwoQuestion() {
		return query("level IN (?, ?)", new String[] { "1", "2" });
	}

	private static ArrayList<Question> query(String selection, String[] args) {
		ArrayList<Question> questions = new ArrayList<Question>();
		Cursor cursor = mDb.query(TABLE, new String[] { "id", "pic", "answer", "options" },
				selection, args, null, null, "id");
		while (cursor.moveToNext()) {
			Question question = new Question();
			question.setId(cursor.getInt(0));
			question.setPic(cursor.getString(1));
			question.setAnswer(cursor.getString(2));
			question.setOptions(cursor.getString(3));
			questions.add(question);
		}
		cursor.close();
		return questions;
	}
}
