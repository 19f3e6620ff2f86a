/*
 * Summarizes one finished exam for a bank (carType, subject): score, time taken, creation time,
 * and which questions were asked and which were missed. Its id is the value
 * ExamRecord.examResultId carries.
 */
package com.symezo.subjectone.database.entity;

import java.io.Serializable;

/**
 * One finished exam. questionIds and wrongIds are ";"-joined; duration is in seconds.
 */
public class ExamResult implements Serializable {

    private long id;
    private int carType;
    private int subject;
    private int score;
    /**
     * Seconds, so 125 means two minutes and five seconds.
     */
    private int duration;
    private long createTime;
    /**
     * Ids joined with ";": questions 12, 7 and 30 give "12;7;30", and splitting on ";" gets them
     * back.
     */
    private String questionIds;
    /**
     * Same ";"-joined format as questionIds, holding the ids that were answered wrong.
     */
    private String wrongIds;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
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

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getQuestionIds() {
        return questionIds;
    }

    public void setQuestionIds(String questionIds) {
        this.questionIds = questionIds;
    }

    public String getWrongIds() {
        return wrongIds;
    }

    public void setWrongIds(String wrongIds) {
        this.wrongIds = wrongIds;
    }
}
