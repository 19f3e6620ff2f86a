/*
 * Wraps one page of forum posts as the app server returns it: the page number, the total page
 * count and that page's posts. Each post is a nested ForumBean carrying its author, text, images,
 * likes and comment count. getZan_list never returns null, so callers can walk the likes without a
 * check.
 */
package com.symezo.subjectone.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** One page of forum posts. */
public class ForumResult {
    private int pageNum;
    private int pages;
    private List<ForumBean> list;

    public int getPageNum() {
        return pageNum;
    }

    public int getPages() {
        return pages;
    }

    /**
     * Unlike getZan_list, this has no null guard, so it returns null if the list was never filled.
     */
    public List<ForumBean> getList() {
        return list;
    }

    /** A forum post. */
    public static class ForumBean implements Serializable {
        private int id;
        private String name;
        private String head_img;
        private long create_time;
        private String content;
        /** comma-separated image keys */
        private String images;
        private String city;
        /** above 0 for a VIP author */
        private int experience;
        /**
         * Initialized empty, and getZan_list still re-creates it if it has become null.
         */
        private List<FormZan> zan_list = new ArrayList<>();
        /**
         * The post holds no comment list, only this count.
         */
        private int comment_num;
        /** -1000 when unset */
        private int priority;
        /** 0 shown, 1 deleted */
        private int state;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public String getHead_img() {
            return head_img;
        }

        public long getCreate_time() {
            return create_time;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getImages() {
            return images;
        }

        public void setImages(String images) {
            this.images = images;
        }

        public String getCity() {
            return city;
        }

        public int getExperience() {
            return experience;
        }

        public List<FormZan> getZan_list() {
            // Replaces a null list with an empty one and keeps it, so later calls and additions
            // share that same list.
            if (zan_list == null) zan_list = new ArrayList<>();
            return zan_list;
        }

        public int getComment_num() {
            return comment_num;
        }

        public int getPriority() {
            return priority;
        }

        public void setPriority(int priority) {
            this.priority = priority;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }
    }
}
