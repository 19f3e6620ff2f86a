/*
 * Checks the rules of ExamDatabase on a new instance for each test. These are question counts per
 * bank, mode and chapter, and their return after the bank is emptied. They also cover one mark per
 * question and status, which answers count as done, and the generated id written back into an
 * ExamResult. freshDatabase closes and drops any earlier singleton and points api.server at a
 * local address before getInstance builds the store.
 */
package com.symezo.subjectone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.symezo.subjectone.data.ExamDatabase;
import com.symezo.subjectone.database.entity.AnswerRecord;
import com.symezo.subjectone.database.entity.ExamRecord;
import com.symezo.subjectone.database.entity.ExamResult;
import com.symezo.subjectone.database.entity.ExerciseRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Collections;

/** The rules of the local store that the practice and exam screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class ExamDatabaseTest {

    private ExamDatabase db;

    /** Drops the store opened by an earlier test, so each test starts on the bundled bank alone. */
    static ExamDatabase freshDatabase() throws Exception {
        // instance is a private static field, so it is reached by reflection.
        Field field = ExamDatabase.class.getDeclaredField("instance");
        field.setAccessible(true);
        ExamDatabase old = (ExamDatabase) field.get(null);
        // The old store is closed before the field is cleared, releasing its database connection.
        if (old != null) old.close();
        field.set(null, null);
        System.setProperty("api.server", "http://127.0.0.1:9");
        return ExamDatabase.getInstance();
    }

    @Before
    public void setUp() throws Exception {
        db = freshDatabase();
    }

    @Test
    public void countsAreNegativeOnlyWhileTheBankIsMissing() {
        // Counts change with the first two arguments, the bank; an empty bank gives 0, not a
        // negative value.
        assertEquals(110, db.countQuestions(0, 1, "sequential", 0));
        assertEquals(55, db.countQuestions(3, 1, "", -1));
        assertEquals(27, db.countQuestions(0, 1, "chapter", 2));
        assertEquals(0, db.countQuestions(0, 4, "", -1));

        db.getWritableDatabase().delete("questions", null, null);
        // An emptied questions table makes the count negative, marking the bank as missing;
        // updateQuestionBank loads it back to the same 110.
        assertTrue(db.countQuestions(0, 1, "sequential", 0) < 0);
        db.updateQuestionBank();
        assertEquals(110, db.countQuestions(0, 1, "sequential", 0));
    }

    @Test
    public void aMarkIsKeptOncePerQuestionAndStatus() {
        AnswerRecord mistake = mark(1010005, 0);
        db.saveAnswerRecord(mistake);
        // The second save of the same mark adds nothing, while status 1 for the same question is a
        // separate mark.
        db.saveAnswerRecord(mistake);
        db.saveAnswerRecord(mark(1010005, 1));
        assertEquals(1, db.countMarkedQuestions(0, 1, -1, 0, -1));
        assertEquals(1, db.countMarkedQuestions(0, 1, 1, 1, 1010005));
        assertEquals(0, db.countMarkedQuestions(0, 1, 2, 0, -1));

        // Removing needs the question's own bank; another bank leaves the mark alone.
        db.removeAnswer(1, 1, 1010005, 1);
        assertEquals(1, db.countMarkedQuestions(0, 1, -1, 1, 1010005));
        db.removeAnswer(0, 1, 1010005, 1);
        assertEquals(0, db.countMarkedQuestions(0, 1, -1, 1, 1010005));
        assertEquals(1, db.countMarkedQuestions(0, 1, -1, 0, 1010005));
    }

    @Test
    public void onlyAnsweredQuestionsCountAsDone() {
        // Results 1 and -1 count as answered and 0 does not; both records of 1010001 share the id
        // 1010001_0, so the -1 replaces the 1.
        db.saveExerciseRecord(answer(1010001, 1));
        db.saveExerciseRecord(answer(1010002, 0));
        db.saveExerciseRecord(answer(1010001, -1));
        // Nothing picked (result 0) is not done.
        assertEquals(1, db.countDoneQuestions(0, 1));
        // 110 questions less the one done leaves 109.
        assertEquals(109, db.queryUndoIds(0, 1).size());
        // A second answer replaces the first one of the same question.
        assertEquals(2, db.queryExerciseRecords(0, 1, "chapter", 1).size());
    }

    @Test
    public void theExamResultIdIsWrittenBackAndKeysItsAnswers() {
        ExamResult result = new ExamResult();
        result.setCarType(0);
        result.setSubject(1);
        result.setScore(92);
        long id = db.insertExamResult(result);
        // insertExamResult returns the new row id and also sets it on the object, which then keys
        // the records inserted next.
        assertTrue(id > 0);
        assertEquals(id, result.getId());

        ExamRecord record = new ExamRecord();
        record.setExamResultId(result.getId());
        record.setQuestionId(1010003);
        record.setResult(-1);
        db.insertExamRecords(Collections.singletonList(record));
        assertEquals(1010003, db.queryRecords(0, 1, result.getId()).get(0).getQuestionId().intValue());
        // A result id with no records gives an empty list.
        assertEquals(0, db.queryRecords(0, 1, id + 1).size());
    }

    private static AnswerRecord mark(int questionId, int status) {
        AnswerRecord record = new AnswerRecord();
        record.setQuestionId(questionId);
        record.setCarType(0);
        record.setSubject(1);
        record.setStatus(status);
        return record;
    }

    private static ExerciseRecord answer(int questionId, int result) {
        ExerciseRecord record = new ExerciseRecord();
        // The id is built from the question id, so two answers to one question share one row.
        record.setId(questionId + "_0");
        record.setQuestionId(questionId);
        record.setCarType(0);
        record.setResult(result);
        return record;
    }
}
