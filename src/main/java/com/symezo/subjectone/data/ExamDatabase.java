/*
 * Wraps one SQLite file of five tables behind a process-wide singleton; the first
 * getWritableDatabase call runs onCreate on a fresh file and then onOpen, where the bank import
 * happens. Selection rules live in one place: bankFilter turns carType, subject, chapter and
 * special class into a WHERE fragment plus its argument list, and markFilter adds a mark status,
 * so counts, lists and deletes of marks and answers pick questions the same way. Marks, practice
 * answers and exam answers reach questions only through questionId. count and queryRows open, read
 * and close each cursor themselves.
 */
package com.symezo.subjectone.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.reflect.TypeToken;
import com.symezo.subjectone.DriverExamOneApplication;
import com.symezo.subjectone.config.AppConfig;
import com.symezo.subjectone.database.entity.AnswerRecord;
import com.symezo.subjectone.database.entity.ExamQuestions;
import com.symezo.subjectone.database.entity.ExamRecord;
import com.symezo.subjectone.database.entity.ExamResult;
import com.symezo.subjectone.database.entity.ExerciseRecord;
import com.symezo.subjectone.util.AssetImageLoader;
import com.symezo.subjectone.util.JsonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * Local store for the question bank, practice records, marks (mistakes and collections) and exam
 * results. Every bank is addressed by (carType, subject). The bank is imported from the bundled
 * json/questions.json whenever the questions table is empty, so it is filled on first open.
 * Records are filtered through a join on the questions table, so the chapter and special stored
 * on a record are informational only.
 */
public class ExamDatabase extends SQLiteOpenHelper {

    private static final String DB_NAME = "exam.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on devices that hold a file with a lower
     * version.
     */
    private static final int DB_VERSION = 1;
    private static final String BANK_ASSET = "json/questions.json";
    private static final String QUESTIONS = "questions";
    /**
     * Holds marks (mistakes and collections), not answers; practice answers go to exercise_record.
     */
    private static final String MARK = "answer_record";
    private static final String EXERCISE = "exercise_record";
    private static final String RESULT = "exam_result";
    private static final String EXAM = "exam_record";

    private static ExamDatabase instance;

    /**
     * Used only to read the bundled bank asset in importBank.
     */
    private final Context context;

    private ExamDatabase(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    /**
     * Depends on the Application's onCreate having stored its instance, since that is the context
     * the helper is built with; synchronized so two threads cannot build two helpers.
     */
    public static synchronized ExamDatabase getInstance() {
        if (instance == null) {
            instance = new ExamDatabase(DriverExamOneApplication.getInstance());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The key is (id, carType) without subject, so during import a later row with the same id
        // and carType replaces the earlier one, whatever its subject.
        db.execSQL("CREATE TABLE " + QUESTIONS + " (id INTEGER, carType INTEGER, subject INTEGER, chapter INTEGER, special TEXT,"
                + " type INTEGER, question TEXT, optionA TEXT, optionB TEXT, optionC TEXT, optionD TEXT, answer TEXT,"
                + " analysis TEXT, image TEXT, PRIMARY KEY (id, carType))");
        // Matches the leading columns bankFilter always tests, plus the chapter filter.
        db.execSQL("CREATE INDEX idx_questions_bank ON " + QUESTIONS + " (carType, subject, chapter)");
        // The UNIQUE clause makes saveAnswerRecord's replace keep one row per question, bank and
        // status, so a question can be a mistake and collected at the same time.
        db.execSQL("CREATE TABLE " + MARK + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, questionId INTEGER, carType INTEGER,"
                + " subject INTEGER, chapter INTEGER, special TEXT, status INTEGER,"
                + " UNIQUE (questionId, carType, subject, status))");
        // The text id is chosen by the caller; saving again under the same id replaces the answer.
        db.execSQL("CREATE TABLE " + EXERCISE + " (id TEXT PRIMARY KEY, questionId INTEGER, carType INTEGER, subject INTEGER,"
                + " chapter INTEGER, special TEXT, answer TEXT, userAnswer TEXT, result INTEGER)");
        // questionIds and wrongIds are stored as text exactly as ExamResult gives them.
        db.execSQL("CREATE TABLE " + RESULT + " (id INTEGER PRIMARY KEY AUTOINCREMENT, carType INTEGER, subject INTEGER,"
                + " score INTEGER, duration INTEGER, createTime INTEGER, questionIds TEXT, wrongIds TEXT)");
        // Rows link to exam_result only through examResultId, with no foreign key, which is why
        // clearExamRecords also removes rows whose result is gone.
        db.execSQL("CREATE TABLE " + EXAM + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, examResultId INTEGER, questionId INTEGER,"
                + " carType INTEGER, subject INTEGER, answer TEXT, userAnswer TEXT, result INTEGER)");
    }

    /**
     * The tables are left untouched here; only the flag is raised, and the copy itself happens
     * when updateChapterForDbUpgrade is called.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Records made before an upgrade get their chapter data refreshed once (MainAllActivity).
        AppConfig.needDbUpgrade = true;
    }

    /**
     * Runs each time the helper opens its connection, after onCreate on a new file, so a fresh
     * install has its bank imported before the first query returns.
     */
    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        if (count(db, "SELECT COUNT(*) FROM " + QUESTIONS) == 0) {
            importBank(db);
        }
    }

    /** Question count of a bank; "chapter" narrows to chapterId. Negative when no bank is imported. */
    public long countQuestions(int carType, int subject, String exerciseType, int chapterId) {
        // By now onOpen has already tried the import, so -1 means the table stayed empty after
        // that attempt.
        if (count(getWritableDatabase(), "SELECT COUNT(*) FROM " + QUESTIONS) == 0) {
            return -1;
        }
        // specialType -1 leaves out the special class filter.
        return countSpecialQuestions(carType, subject, exerciseType, chapterId, -1, "");
    }

    /** Like countQuestions, also narrowed to a special class when specialType >= 0. extra is unused. */
    public long countSpecialQuestions(int carType, int subject, String exerciseType, int chapterId, int specialType, String extra) {
        List<String> args = new ArrayList<>();
        String where = bankFilter(args, carType, subject, exerciseType, chapterId, specialType);
        // bankFilter appends its arguments in the same order as its placeholders, so the list can
        // be passed straight to the query.
        return count(getWritableDatabase(), "SELECT COUNT(*) FROM " + QUESTIONS + " q WHERE " + where, args);
    }

    /** Questions of the bank that have a practice answer (right or wrong). */
    public long countDoneQuestions(int carType, int subject) {
        List<String> args = new ArrayList<>();
        String where = bankFilter(args, carType, subject, "", -1, -1);
        // A result of 0 does not count as done; the outer bank filter decides which of the listed
        // ids belong to this bank.
        return count(getWritableDatabase(), "SELECT COUNT(*) FROM " + QUESTIONS + " q WHERE " + where
                + " AND q.id IN (SELECT questionId FROM " + EXERCISE + " WHERE result != 0)", args);
    }

    /** Distinct chapter ids of the bank, ascending. */
    public List<Integer> getChapterIds(int carType, int subject) {
        return queryInts("SELECT DISTINCT chapter FROM " + QUESTIONS + " WHERE carType = ? AND subject = ? ORDER BY chapter",
                args(carType, subject));
    }

    /**
     * Questions of the bank, by chapter then id. ids != null keeps only those ids, in their order
     * (an empty list gives nothing); "chapter" and specialType >= 0 narrow; "random" shuffles.
     */
    public List<ExamQuestions> queryQuestions(int carType, int subject, String exerciseType, int chapterId,
                                              int specialType, List<Integer> ids) {
        // Skips the query: an empty id list would lead to an empty result after a full read
        // anyway.
        if (ids != null && ids.isEmpty()) {
            return new ArrayList<>();
        }
        List<String> args = new ArrayList<>();
        String where = bankFilter(args, carType, subject, exerciseType, chapterId, specialType);
        // Chapter then id is the base order; the ids filter and the random shuffle below can
        // replace it.
        List<ExamQuestions> list = queryRows("SELECT * FROM " + QUESTIONS + " q WHERE " + where
                + " ORDER BY q.chapter, q.id", args, ExamDatabase::toQuestion);
        // With ids [7, 3, 9] and no question 9 in the bank, the result is question 7 then question
        // 3.
        if (ids != null) {
            Map<Integer, ExamQuestions> byId = new HashMap<>();
            for (ExamQuestions q : list) {
                byId.put(q.getQuestionId(), q);
            }
            list = new ArrayList<>();
            for (Integer id : ids) {
                // remove, rather than get, makes an id listed twice give its question only once.
                ExamQuestions q = byId.remove(id);
                if (q != null) {
                    list.add(q);
                }
            }
        }
        // Shuffling comes last, so it also discards any order the ids gave.
        if ("random".equals(exerciseType)) {
            Collections.shuffle(list);
        }
        return list;
    }

    /** A random exam paper: 100 questions, or 50 for motorcycles (carType 3) and subject 4. */
    public List<ExamQuestions> getExamQuestions(int carType, int subject) {
        // The whole bank, shuffled, then cut to the paper size.
        return paper(carType, subject, queryQuestions(carType, subject, "random", -1, -1, null));
    }

    /** A random exam paper drawn from the questions not yet practised. */
    public List<ExamQuestions> getUndoQuestions(int carType, int subject) {
        // Once every question has been practised the id list is empty, and so is the paper.
        return paper(carType, subject, queryQuestions(carType, subject, "random", -1, -1, queryUndoIds(carType, subject)));
    }

    /** Ids of the bank's questions with no practice answer. */
    public List<Integer> queryUndoIds(int carType, int subject) {
        List<String> args = new ArrayList<>();
        String where = bankFilter(args, carType, subject, "", -1, -1);
        return queryInts("SELECT q.id FROM " + QUESTIONS + " q WHERE " + where + " AND q.id NOT IN (SELECT questionId FROM "
                + EXERCISE + " WHERE result != 0) ORDER BY q.chapter, q.id", args);
    }

    /** Marked questions (status 0 mistake, 1 collected); chapterId and questionId -1 mean any. */
    public long countMarkedQuestions(int carType, int subject, int chapterId, int status, int questionId) {
        List<String> args = new ArrayList<>();
        String where = markFilter(args, carType, subject, chapterId, status);
        // A question id narrows the count to 0 or 1, showing whether that one question holds the
        // mark.
        if (questionId >= 0) {
            where += " AND r.questionId = ?";
            args.add(String.valueOf(questionId));
        }
        // DISTINCT counts a question once even when several mark rows match it.
        return count(getWritableDatabase(), "SELECT COUNT(DISTINCT r.questionId) FROM " + MARK + " r JOIN " + QUESTIONS
                + " q ON q.id = r.questionId WHERE " + where, args);
    }

    /** Removes all marks of a status, in one chapter or all (-1). */
    public void clearMarkedQuestions(int carType, int subject, int chapterId, int status) {
        List<String> args = new ArrayList<>();
        // The status goes in first because its placeholder comes before those of the subquery
        // filter.
        args.add(String.valueOf(status));
        String where = bankFilter(args, carType, subject, "chapter", chapterId, -1);
        // Only marks on questions of this bank, and of the chapter when one is given, are removed.
        getWritableDatabase().execSQL("DELETE FROM " + MARK + " WHERE status = ? AND questionId IN (SELECT q.id FROM "
                + QUESTIONS + " q WHERE " + where + ")", args.toArray());
    }

    /** Ids of questions with a mark of this status, in one chapter or all (-1). */
    public List<Integer> queryIdsByChapter(int carType, int subject, int chapterId, int status) {
        List<String> args = new ArrayList<>();
        String where = markFilter(args, carType, subject, chapterId, status);
        return queryInts("SELECT DISTINCT r.questionId FROM " + MARK + " r JOIN " + QUESTIONS + " q ON q.id = r.questionId WHERE "
                + where + " ORDER BY q.chapter, q.id", args);
    }

    /** Removes the mark of one question. */
    public void removeAnswer(int carType, int subject, int questionId, int status) {
        // carType and subject narrow through the questions table, not through the columns stored
        // on the mark.
        getWritableDatabase().execSQL("DELETE FROM " + MARK + " WHERE questionId = ? AND status = ? AND questionId IN"
                + " (SELECT id FROM " + QUESTIONS + " WHERE carType = ? AND subject = ?)",
                new Object[]{questionId, status, carType, subject});
    }

    /** Saves a mark; a question has at most one mark per status. */
    public void saveAnswerRecord(AnswerRecord r) {
        ContentValues v = new ContentValues();
        v.put("questionId", r.getQuestionId());
        v.put("carType", r.getCarType());
        v.put("subject", r.getSubject());
        v.put("chapter", r.getChapter());
        v.put("special", r.getSpecialType());
        v.put("status", r.getStatus());
        // A repeated mark replaces the old row, which gets a new _id.
        getWritableDatabase().insertWithOnConflict(MARK, null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Saves a practice answer, replacing the earlier one with the same id. */
    public void saveExerciseRecord(ExerciseRecord r) {
        ContentValues v = new ContentValues();
        v.put("id", r.getId());
        v.put("questionId", r.getQuestionId());
        v.put("carType", r.getCarType());
        v.put("subject", r.getSubject());
        v.put("chapter", r.getChapter());
        v.put("special", r.getSpecialType());
        v.put("answer", r.getAnswer());
        v.put("userAnswer", r.getUserAnswer());
        v.put("result", r.getResult());
        getWritableDatabase().insertWithOnConflict(EXERCISE, null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Practice answers of the bank; "chapter" narrows to chapterId. */
    public List<ExerciseRecord> queryExerciseRecords(int carType, int subject, String exerciseType, int chapterId) {
        List<String> args = new ArrayList<>();
        String where = bankFilter(args, carType, subject, exerciseType, chapterId, -1);
        // The bank is judged from the question, not from the carType and subject stored on the
        // answer, and answers whose question is no longer in the bank are left out.
        return queryRows("SELECT r.* FROM " + EXERCISE + " r WHERE r.questionId IN (SELECT q.id FROM "
                + QUESTIONS + " q WHERE " + where + ")", args, c -> {
                ExerciseRecord r = new ExerciseRecord();
                r.setId(str(c, "id"));
                r.setQuestionId(integer(c, "questionId"));
                r.setCarType(integer(c, "carType"));
                r.setSubject(integer(c, "subject"));
                r.setChapter(integer(c, "chapter"));
                r.setSpecialType(str(c, "special"));
                r.setAnswer(str(c, "answer"));
                r.setUserAnswer(str(c, "userAnswer"));
                r.setResult(integer(c, "result"));
                return r;
            });
    }

    /** Deletes practice answers: of one chapter ("chapter"), one special class (specialType >= 0) or all. */
    public void clearExerciseRecords(int carType, int subject, String exerciseType, int chapterId, int specialType) {
        List<String> args = new ArrayList<>();
        String where = bankFilter(args, carType, subject, exerciseType, chapterId, specialType);
        // exerciseType other than "chapter" and specialType -1 clear every answer of the bank.
        getWritableDatabase().execSQL("DELETE FROM " + EXERCISE + " WHERE questionId IN (SELECT q.id FROM " + QUESTIONS + " q WHERE "
                + where + ")", args.toArray());
    }

    /** Stores an exam result and writes the new id back into it. */
    public long insertExamResult(ExamResult r) {
        ContentValues v = new ContentValues();
        v.put("carType", r.getCarType());
        v.put("subject", r.getSubject());
        v.put("score", r.getScore());
        v.put("duration", r.getDuration());
        v.put("createTime", r.getCreateTime());
        v.put("questionIds", r.getQuestionIds());
        v.put("wrongIds", r.getWrongIds());
        // SQLiteDatabase.insert returns -1 on failure, and that value is then written into r as
        // well.
        long id = getWritableDatabase().insert(RESULT, null, v);
        r.setId(id);
        return id;
    }

    /** Stores the answers of one exam; examResultId must already be set. */
    public void insertExamRecords(List<ExamRecord> records) {
        SQLiteDatabase db = getWritableDatabase();
        // All records of one exam are written together: an exception rolls back every row inserted
        // so far.
        db.beginTransaction();
        try {
            for (ExamRecord r : records) {
                // Null entries are skipped instead of failing the whole exam.
                if (r == null) continue;
                ContentValues v = new ContentValues();
                v.put("examResultId", r.getExamResultId());
                v.put("questionId", r.getQuestionId());
                v.put("carType", r.getCarType());
                v.put("subject", r.getSubject());
                v.put("answer", r.getAnswer());
                v.put("userAnswer", r.getUserAnswer());
                v.put("result", r.getResult());
                db.insert(EXAM, null, v);
            }
            // Reached only when every insert ran without throwing; otherwise endTransaction rolls
            // back.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Exam results of the bank, newest first. */
    public List<ExamResult> queryExamResults(int carType, int subject) {
        return queryRows("SELECT * FROM " + RESULT + " WHERE carType = ? AND subject = ?"
                + " ORDER BY createTime DESC, id DESC", args(carType, subject), c -> {
                ExamResult r = new ExamResult();
                r.setId(c.getLong(c.getColumnIndexOrThrow("id")));
                r.setCarType(integer(c, "carType"));
                r.setSubject(integer(c, "subject"));
                r.setScore(integer(c, "score"));
                r.setDuration(integer(c, "duration"));
                r.setCreateTime(c.getLong(c.getColumnIndexOrThrow("createTime")));
                r.setQuestionIds(str(c, "questionIds"));
                r.setWrongIds(str(c, "wrongIds"));
                return r;
            });
    }

    public void deleteExamResults(int carType, int subject) {
        getWritableDatabase().execSQL("DELETE FROM " + RESULT + " WHERE carType = ? AND subject = ?",
                new Object[]{carType, subject});
    }

    /** Deletes the bank's exam answers, and any left without their exam result. */
    public void clearExamRecords(int carType, int subject) {
        // The OR part also removes answers of any bank whose result no longer exists, so calling
        // this after deleteExamResults leaves no orphans.
        getWritableDatabase().execSQL("DELETE FROM " + EXAM + " WHERE (carType = ? AND subject = ?) OR examResultId NOT IN"
                + " (SELECT id FROM " + RESULT + ")", new Object[]{carType, subject});
    }

    /** The answers of one exam. The result id alone identifies them; carType and subject follow from it. */
    public List<ExamRecord> queryRecords(int carType, int subject, long examResultId) {
        List<String> args = new ArrayList<>();
        args.add(String.valueOf(examResultId));
        // _id order is insertion order, matching the order the records were stored.
        return queryRows("SELECT * FROM " + EXAM + " WHERE examResultId = ? ORDER BY _id", args, c -> {
                ExamRecord r = new ExamRecord();
                // Taken from the argument rather than read from the column.
                r.setExamResultId(examResultId);
                r.setQuestionId(integer(c, "questionId"));
                r.setCarType(integer(c, "carType"));
                r.setSubject(integer(c, "subject"));
                r.setAnswer(str(c, "answer"));
                r.setUserAnswer(str(c, "userAnswer"));
                r.setResult(integer(c, "result"));
                return r;
            });
    }

    /** Re-imports the bundled question bank. Records are kept. */
    public synchronized void updateQuestionBank() {
        // Synchronized so two refreshes cannot interleave their delete and import.
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // Delete and import share one transaction, with importBank's own transaction nested
            // inside it, so an exception during the import also undoes the delete; if the asset
            // yields no banks, the empty table is committed.
            db.delete(QUESTIONS, null, null);
            importBank(db);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Copies each question's current chapter and special onto the marks and practice answers. */
    public void updateChapterForDbUpgrade() {
        SQLiteDatabase db = getWritableDatabase();
        for (String table : new String[]{MARK, EXERCISE}) {
            // Marks and answers take the chapter and special of the question with the same id and
            // carType; COALESCE keeps the stored values when no such question exists.
            db.execSQL("UPDATE " + table + " SET chapter = COALESCE((SELECT q.chapter FROM " + QUESTIONS + " q WHERE q.id = "
                    + table + ".questionId AND q.carType = " + table + ".carType), chapter), special = COALESCE("
                    + "(SELECT q.special FROM " + QUESTIONS + " q WHERE q.id = " + table + ".questionId AND q.carType = "
                    + table + ".carType), special)");
        }
    }

    /** json/questions.json: a list of banks, each with its carType, subject and questions. */
    private static class Bank {
        /**
         * Filled by Gson from the JSON fields of the same names.
         */
        int carType;
        int subject;
        List<ExamQuestions> questions;
    }

    private void importBank(SQLiteDatabase db) {
        List<Bank> banks = JsonUtils.fromJson(AssetImageLoader.readAssetText(context, BANK_ASSET),
                new TypeToken<ArrayList<Bank>>() {
                });
        // A null parse result ends the import before anything is written.
        if (banks == null) return;
        db.beginTransaction();
        try {
            for (Bank bank : banks) {
                // A null bank or a bank without questions is skipped, and the others are still
                // imported.
                if (bank == null || bank.questions == null) continue;
                for (ExamQuestions q : bank.questions) {
                    ContentValues v = new ContentValues();
                    // carType and subject come from the enclosing bank, not from the question
                    // object.
                    v.put("id", q.getQuestionId());
                    v.put("carType", bank.carType);
                    v.put("subject", bank.subject);
                    v.put("chapter", q.getChapter());
                    // Empty strings instead of NULL keep every text column non-null, which the
                    // special LIKE filter relies on.
                    v.put("special", orEmpty(q.getSpecialType()));
                    v.put("type", q.getType());
                    v.put("question", orEmpty(q.getQuestion()));
                    v.put("optionA", orEmpty(q.getOptionA()));
                    v.put("optionB", orEmpty(q.getOptionB()));
                    v.put("optionC", orEmpty(q.getOptionC()));
                    v.put("optionD", orEmpty(q.getOptionD()));
                    v.put("answer", orEmpty(q.getAnswer()));
                    v.put("analysis", orEmpty(q.getAnalysis()));
                    v.put("image", orEmpty(q.getImage()));
                    // Replaces any row with the same id and carType.
                    db.insertWithOnConflict(QUESTIONS, null, v, SQLiteDatabase.CONFLICT_REPLACE);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private static List<ExamQuestions> paper(int carType, int subject, List<ExamQuestions> shuffled) {
        // carType 0 with subject 1 gives 100; carType 3 or subject 4 gives 50.
        int size = (carType == 3 || subject == 4) ? 50 : 100;
        // A shorter list is returned as is, e.g. 80 questions for a 100-question paper; a longer
        // one is copied so the paper does not share the full list.
        return shuffled.size() <= size ? shuffled : new ArrayList<>(shuffled.subList(0, size));
    }

    /** WHERE part on questions "q": the bank, plus chapter ("chapter" type) and special class filters. */
    private static String bankFilter(List<String> args, int carType, int subject, String exerciseType, int chapterId,
                                     int specialType) {
        StringBuilder where = new StringBuilder("q.carType = ? AND q.subject = ?");
        args.add(String.valueOf(carType));
        args.add(String.valueOf(subject));
        // chapterId -1, or any type other than "chapter", adds no chapter filter.
        if ("chapter".equals(exerciseType) && chapterId >= 0) {
            where.append(" AND q.chapter = ?");
            args.add(String.valueOf(chapterId));
        }
        if (specialType >= 0) {
            // special may list several class ids, comma-separated.
            where.append(" AND (',' || q.special || ',') LIKE ?");
            args.add("%," + specialType + ",%");
        }
        return where.toString();
    }

    /** WHERE part on marks "r" joined with questions "q". */
    private static String markFilter(List<String> args, int carType, int subject, int chapterId, int status) {
        // Always passes "chapter", so chapterId -1 means every chapter and any other value narrows
        // to it.
        String where = bankFilter(args, carType, subject, "chapter", chapterId, -1) + " AND r.status = ?";
        args.add(String.valueOf(status));
        return where;
    }

    private static List<String> args(int carType, int subject) {
        List<String> args = new ArrayList<>();
        args.add(String.valueOf(carType));
        args.add(String.valueOf(subject));
        return args;
    }

    private static long count(SQLiteDatabase db, String sql) {
        return count(db, sql, new ArrayList<String>());
    }

    /**
     * A query with no row gives 0.
     */
    private static long count(SQLiteDatabase db, String sql, List<String> args) {
        Cursor c = db.rawQuery(sql, args.toArray(new String[0]));
        try {
            return c.moveToFirst() ? c.getLong(0) : 0;
        } finally {
            c.close();
        }
    }

    private List<Integer> queryInts(String sql, List<String> args) {
        // Each row's first column as an int.
        return queryRows(sql, args, c -> c.getInt(0));
    }

    /** Runs a query and turns each row into an object; the list is the caller's to change. */
    private <T> List<T> queryRows(String sql, List<String> args, Function<Cursor, T> row) {
        List<T> list = new ArrayList<>();
        // Reads also go through the writable database, the same connection the writes use.
        Cursor c = getWritableDatabase().rawQuery(sql, args.toArray(new String[0]));
        try {
            while (c.moveToNext()) {
                list.add(row.apply(c));
            }
        } finally {
            c.close();
        }
        return list;
    }

    private static ExamQuestions toQuestion(Cursor c) {
        ExamQuestions q = new ExamQuestions();
        q.setQuestionId(integer(c, "id"));
        q.setCarType(integer(c, "carType"));
        q.setSubject(integer(c, "subject"));
        q.setChapter(integer(c, "chapter"));
        q.setSpecialType(str(c, "special"));
        q.setType(integer(c, "type"));
        q.setQuestion(str(c, "question"));
        q.setOptionA(str(c, "optionA"));
        q.setOptionB(str(c, "optionB"));
        q.setOptionC(str(c, "optionC"));
        q.setOptionD(str(c, "optionD"));
        q.setAnswer(str(c, "answer"));
        q.setAnalysis(str(c, "analysis"));
        q.setImage(str(c, "image"));
        return q;
    }

    private static Integer integer(Cursor c, String column) {
        int i = c.getColumnIndexOrThrow(column);
        // A NULL column reads as 0.
        return c.isNull(i) ? 0 : c.getInt(i);
    }

    private static String str(Cursor c, String column) {
        // A NULL column comes back as null.
        return c.getString(c.getColumnIndexOrThrow(column));
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }
}
