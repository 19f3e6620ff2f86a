/*
 * Pairs one ranked exam result (score, and duration in seconds) with that user's UserInfoResult,
 * keyed by union_id.
 */
package com.symezo.subjectone.dto;

/** A ranked exam result with its user. */
public class RankingResult {
    private String union_id;
    private int score;
    /** seconds */
    private int duration;
    private UserInfoResult user;

    public String getUnion_id() {
        return union_id;
    }

    public int getScore() {
        return score;
    }

    public int getDuration() {
        return duration;
    }

    public UserInfoResult getUser() {
        return user;
    }
}
