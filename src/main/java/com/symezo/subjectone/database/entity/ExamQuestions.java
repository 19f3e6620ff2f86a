/*
 * Carries one bank question together with the screen state a practice or exam page attaches to it.
 * The stored part is the bank key (carType, subject), the chapter and special-practice grouping,
 * the question type, text, options, answer, analysis and image. The rest is set while the question
 * is on screen. It implements Serializable, and ExerciseRecord and ExamRecord do too, so a
 * question can be serialized together with whichever record is attached. The getters and setters
 * hold no logic, so every rule about the values lives with the callers.
 */
package com.symezo.subjectone.database.entity;

import java.io.Serializable;

/**
 * One question of a bank (carType, subject). type 0 is true/false (A = 正确, B = 错误) and type 1
 * is single choice (A to D). label, answered, collected and the two records are screen state, not
 * stored columns.
 */
public class ExamQuestions implements Serializable {

    /**
     * Boxed, so an unfilled question reads null here, whereas carType, subject and chapter are
     * primitives and read 0.
     */
    private Integer questionId;
    private int carType;
    private int subject;
    private int chapter;
    private String specialType;
    /**
     * Per the class comment, 0 is true/false and 1 is single choice; being boxed, a missing type
     * is null, and unboxing it into an int would throw a NullPointerException.
     */
    private Integer type;
    private String question;
    private String optionA;
    private String optionB;
    /**
     * Options C and D matter for single choice (type 1), which runs A to D; true/false uses just A
     * and B.
     */
    private String optionC;
    private String optionD;
    /**
     * The correct option; ExerciseRecord and ExamRecord each keep their own answer field next to
     * userAnswer, so a record can be judged without this object.
     */
    private String answer;
    private String analysis;
    private String image;

    /**
     * The fields from here down are screen state per the class comment, not stored columns of the
     * bank.
     */
    private String label;
    /**
     * A primitive, so it starts false on every new instance.
     */
    private boolean answered;
    private Boolean collected;
    /**
     * Practice answer attached while on screen; null until set, like examRecord below.
     */
    private ExerciseRecord exerciseRecord;
    private ExamRecord examRecord;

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

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getOptionA() {
        return optionA;
    }

    public void setOptionA(String optionA) {
        this.optionA = optionA;
    }

    public String getOptionB() {
        return optionB;
    }

    public void setOptionB(String optionB) {
        this.optionB = optionB;
    }

    public String getOptionC() {
        return optionC;
    }

    public void setOptionC(String optionC) {
        this.optionC = optionC;
    }

    public String getOptionD() {
        return optionD;
    }

    public void setOptionD(String optionD) {
        this.optionD = optionD;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getAnalysis() {
        return analysis;
    }

    public void setAnalysis(String analysis) {
        this.analysis = analysis;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean isAnswered() {
        return answered;
    }

    public void setAnswered(boolean answered) {
        this.answered = answered;
    }

    /** Null until the collected state has been looked up. */
    public Boolean getCollected() {
        return collected;
    }

    public void setCollected(Boolean collected) {
        this.collected = collected;
    }

    public ExerciseRecord getExerciseRecord() {
        return exerciseRecord;
    }

    public void setExerciseRecord(ExerciseRecord exerciseRecord) {
        this.exerciseRecord = exerciseRecord;
    }

    public ExamRecord getExamRecord() {
        return examRecord;
    }

    public void setExamRecord(ExamRecord examRecord) {
        this.examRecord = examRecord;
    }
}
