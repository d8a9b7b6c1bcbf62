package com.evsanor.pressreader.android.reader.model.article;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.reader.android.core.data.model.ArticleButton;
import app.reader.android.core.data.model.ArticleIssue;
import app.reader.android.core.data.model.Page;

/**
 * An article of an issue or a feed, as the content server describes it.
 */
public class Article {
    public String id;
    public String title;
    public String author;
    /** The profile of the author, when the author has one. */
    public String authorId;
    public String language;
    /** The text, one paragraph a line. */
    public String text;
    /** The server's id of the article's picture, or null. */
    public String image;
    public ArticleIssue issue;
    public Page page;
    public ArticleButton button;
    public int commentCount;
    /** The languages the article can be translated into. */
    public String[] translations = new String[0];
    /** Read-tracking figures: the text's length (counted once), where it comes from. */
    public float textLength;
    public String sourceId;
    public int pageIndex;
    public String contentType = "article";
    public boolean read;

    public String getId() {
        return id;
    }

    public Date getIssueDate() {
        return issue != null ? issue.date : null;
    }

    public List<String> getParagraphs() throws IOException {
        List<String> paragraphs = new ArrayList<>();
        BufferedReader reader = new BufferedReader(new StringReader(text == null ? "" : text));
        for (String line; (line = reader.readLine()) != null; ) {
            if (!line.trim().isEmpty()) {
                paragraphs.add(line.trim());
            }
        }
        return paragraphs;
    }

    /** Only an article with text can be read aloud. */
    public boolean isListenable() {
        return text != null && !text.isEmpty();
    }

    /** An article from the server's JSON; its issue is shared with the other articles of the answer. */
    public static Article fromJson(JSONObject json, ArticleIssue issue) {
        Article article = new Article();
        article.id = json.optString("id");
        article.title = json.optString("title");
        article.author = json.optString("author");
        article.authorId = json.optString("authorId", null);
        article.language = json.optString("language", "en");
        article.text = json.optString("text");
        article.image = json.optString("image", null);
        article.commentCount = json.optInt("comments");
        article.issue = issue != null ? issue : ArticleIssue.fromJson(json);
        article.page = new Page(json.optInt("page", 1));
        article.pageIndex = article.page.number;
        article.sourceId = article.issue.cid;
        article.button = new ArticleButton(json.optString("button", "Read"));
        JSONArray languages = json.optJSONArray("translations");
        if (languages != null) {
            article.translations = new String[languages.length()];
            for (int i = 0; i < languages.length(); i++) {
                article.translations[i] = languages.optString(i);
            }
        }
        return article;
    }
}
