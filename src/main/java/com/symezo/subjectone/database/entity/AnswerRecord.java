/*
 * Holds one per-question mark scoped by vehicle type, subject, chapter and special-practice topic,
 * with plain getters and setters and no logic of its own.
 */
package com.symezo.subjectone.database.entity;

/**
 * A mark on a question: status 0 is a mistake, 1 is collected.
 */
public class AnswerRecord {

    /**
     * Boxed, so it stays null until set, while the primitive carType, subject and chapter read 0
     * instead.
     */
    private Integer questionId;
    private int carType;
    private int subject;
    private int chapter;
    private String specialType;
    /**
     * Boxed like questionId, so an unset status reads null rather than 0, which the class comment
     * treats as a mistake.
     */
    private Integer status;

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

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }
}
