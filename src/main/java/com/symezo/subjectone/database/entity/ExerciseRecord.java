/*
 * Keeps the latest practice answer to one question, keyed by a String id and placed in its bank
 * (carType, subject), chapter and special-practice topic, so records can be grouped the same way
 * questions are. answer is kept beside userAnswer, and result records how they compared.
 */
package com.symezo.subjectone.database.entity;

import java.io.Serializable;

/**
 * The latest practice answer to a question. result is 1 right, -1 wrong, 0 nothing picked.
 */
public class ExerciseRecord implements Serializable {

    /**
     * A String, unlike the long examResultId of ExamRecord and the Integer questionId below.
     */
    private String id;
    private Integer questionId;
    private int carType;
    private int subject;
    private int chapter;
    private String specialType;
    /**
     * The correct option as stored on the question, not the user's pick.
     */
    private String answer;
    private String userAnswer;
    /**
     * Boxed, so a record that was never judged reads null; 0 is a real value meaning nothing was
     * picked, not the unset default.
     */
    private Integer result;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Integer getQuestionId() {
        return questionId;
    }

    public void setQuestionId(Integer questionId) {
        this.questionId = questionId;
    }

    public int getCarType() {
        return carType;
    }

    public void setCarType(int carType) {
        this.carType = carType;
    }

    public int getSubject() {
        return subject;
    }

    public void setSubject(int subject) {
        this.subject = subject;
    }

    public int getChapter() {
        return chapter;
    }

    public void setChapter(int chapter) {
        this.chapter = chapter;
    }

    public String getSpecialType() {
        return specialType;
    }

    public void setSpecialType(String specialType) {
        this.specialType = specialType;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getUserAnswer() {
        return userAnswer;
    }

    public void setUserAnswer(String userAnswer) {
        this.userAnswer = userAnswer;
    }

    public Integer getResult() {
        return result;
    }

    public void setResult(Integer result) {
        this.result = result;
    }
}
