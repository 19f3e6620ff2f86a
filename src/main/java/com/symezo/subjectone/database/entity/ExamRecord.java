/*
 * Stores a single answer given during an exam, tied to its exam by examResultId and to a question
 * of the bank (carType, subject) by questionId. answer and userAnswer sit side by side, so result
 * can be read without loading the question.
 */
package com.symezo.subjectone.database.entity;

import java.io.Serializable;

/**
 * One answer given in an exam. result is 1 right, -1 wrong, 0 not answered.
 */
public class ExamRecord implements Serializable {

    /**
     * Matches ExamResult.id, so all records of one exam share this value; as a primitive long it
     * reads 0 until set.
     */
    private long examResultId;
    private Integer questionId;
    private int carType;
    private int subject;
    private String answer;
    private String userAnswer;
    /**
     * Boxed, so besides 1, -1 and 0 it can also be null when never set.
     */
    private Integer result;

    public long getExamResultId() {
        return examResultId;
    }

    public void setExamResultId(long examResultId) {
        this.examResultId = examResultId;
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
