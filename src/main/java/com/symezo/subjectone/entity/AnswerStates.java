package com.symezo.subjectone.entity;

/**
 * A practice answer's result before and after a pick (0 none, 1 right, -1 wrong).
 */
public class AnswerStates {

    private int oldState;
    private int newState;

    public int getOldState() {
        return oldState;
    }

    public void setOldState(int oldState) {
        this.oldState = oldState;
    }

    public int getNewState() {
        return newState;
    }

    public void setNewState(int newState) {
        this.newState = newState;
    }
}
