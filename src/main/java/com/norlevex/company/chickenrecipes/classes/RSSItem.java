/*
 * A plain holder filled through setters; only title and link have getters, and those are read by
 * the adapter rows and WebNews.
 */
package com.norlevex.company.chickenrecipes.classes;

/** One recipe post of the feed. */
public class RSSItem {

    private int _id;
    private String title;
    private String description;
    private String imgurl;
    private String pubdate;
    private String link;

    public void set_id(int _id) {
        this._id = _id;
    }

    /**
     * Null until set; the test expects the parser to store "" for a post without a title.
     */
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void set_imgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public void setPubdate(String pubdate) {
        this.pubdate = pubdate;
    }

    /**
     * WebNews loads this into its WebView; like the title, it is expected to be "" when the post
     * has no url.
     */
    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
