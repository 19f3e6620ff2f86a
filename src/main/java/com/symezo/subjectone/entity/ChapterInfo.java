/*
 * Describes one row of a chapter list: its id, its name and how many questions it holds.
 */
package com.symezo.subjectone.entity;

/**
 * A chapter row: id (-1 for the "汇总" row), display name and question count.
 */
public class ChapterInfo {

    /**
     * -1 marks the "汇总" row, which stands apart from the real chapters.
     */
    private int chapterId;
    private String chapterName;
    private long questionCount;

    public int getChapterId() {
        return chapterId;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public long getQuestionCount() {
        return questionCount;
    }

    public void setQuestionCount(long questionCount) {
        this.questionCount = questionCount;
    }
}
