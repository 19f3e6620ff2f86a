/*
 * Records one like on a forum post: who gave it (union_id, name, head_img) and which post
 * (forum_id). It is Serializable, which lets a Serializable ForumBean hold these in its zan_list.
 */
package com.symezo.subjectone.dto;

import java.io.Serializable;

/** A like on a forum post. */
public class FormZan implements Serializable {
    private String union_id;
    private String name;
    private String head_img;
    private int forum_id;

    public String getUnion_id() {
        return union_id;
    }

    public void setUnion_id(String union_id) {
        this.union_id = union_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setHead_img(String head_img) {
        this.head_img = head_img;
    }

    public void setForum_id(int forum_id) {
        this.forum_id = forum_id;
    }
}
