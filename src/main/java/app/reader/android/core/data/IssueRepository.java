/*
 * Wraps two content-server JSON requests in RxJava Singles. getIssueDetails maps the issue object
 * to an IssueItem. openIssue calls layout, then turns the answer into a MyLibraryItem.
 * parseArticles builds the articles, and openIssue groups them into pages, stores the layout on
 * the item and adds the item to the app's library before returning it. layout and parseArticles
 * are static, so they can be called without opening an issue.
 */
package app.reader.android.core.data;

import com.evsanor.pressreader.android.app.App;
import com.evsanor.pressreader.android.core.JsonRequestHelper;
import com.evsanor.pressreader.android.core.Service;
import com.evsanor.pressreader.android.reader.model.article.Article;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.core.base.common.data.issue.IssueItem;
import app.reader.android.core.data.library.MyLibraryItem;
import app.reader.android.core.data.model.ArticleIssue;
import app.reader.android.core.data.model.IssueLayout;
import app.reader.android.core.data.model.Page;
import io.reactivex.Single;

/** Issues from the content server: their catalog details and their layouts. */
public class IssueRepository {

    /** issue/Details: the catalog item of the issue, with whether its title is a favourite. */
    public Single<IssueDetails> getIssueDetails(String issueId) {
        // The request goes to the current service, unlike openIssue, which takes its service as an
        // argument.
        return new JsonRequestHelper(com.evsanor.pressreader.android.core.Clock.getCurrentService(), "issue/Details")
                .param("issue", issueId).execute().map(json -> {
                    JSONObject issue = json.getJSONObject("issue");
                    IssueItem item = new IssueItem();
                    // optString and optBoolean return "" and false for missing keys, so missing
                    // fields leave empty values instead of throwing.
                    item.issueId = issue.optString("id");
                    item.cid = issue.optString("cid");
                    item.name = issue.optString("title");
                    item.date = ArticleIssue.parseDate(issue.optString("date"));
                    item.isFavourite = issue.optBoolean("favourite");
                    return new IssueDetails(item);
                });
    }

    /** issue/Layout: opens an issue (the title's latest without a date), its pages and their articles. */
    public Single<MyLibraryItem> openIssue(Service service, String cid, Date date) {
        return layout(service, cid, date).map(json -> {
            JSONObject issue = json.getJSONObject("issue");
            MyLibraryItem item = new MyLibraryItem(issue.optString("title"), cid,
                    ArticleIssue.parseDate(issue.optString("date")), service.name);
            // optInt gives 0 when the answer has no page count.
            item.pageCount = issue.optInt("pages");
            item.audio = issue.optBoolean("audio");
            List<Page> pages = new ArrayList<>();
            // Runs of articles with the same page number share the first such article's Page. For
            // example, pages 1, 1, 2 give two pages, and the first holds two articles. Pages 1, 2,
            // 1 give three pages, because only the last page is compared.
            for (Article article : parseArticles(json, item)) {
                Page page = pages.isEmpty() || pages.get(pages.size() - 1).number != article.page.number
                        ? null : pages.get(pages.size() - 1);
                if (page == null) {
                    pages.add(page = article.page);
                }
                // Points each article at the shared Page, so the articles of one page reference
                // the same object.
                article.page = page;
                page.articles.add(article);
            }
            item.layout = new IssueLayout(pages);
            // Library.add first removes any item with the same issue id, so reopening an issue
            // replaces its old entry.
            App.instance.getLibrary().add(item);
            return item;
        });
    }

    public static Single<JSONObject> layout(Service service, String cid, Date date) {
        JsonRequestHelper request = new JsonRequestHelper(service, "issue/Layout").param("cid", cid);
        if (date != null) {
            // Locale.US keeps the digits and separators in yyyy-MM-dd form on any device locale.
            request.param("date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date));
        }
        return request.execute();
    }

    /** The articles of an issue/Layout answer, in page order, sharing one issue. */
    public static List<Article> parseArticles(JSONObject json, MyLibraryItem libraryItem) {
        ArticleIssue issue = ArticleIssue.fromJson(json.optJSONObject("issue"));
        issue.myLibraryItem = libraryItem;
        // Without a library item the articles' issue has no service name.
        issue.serviceName = libraryItem != null ? libraryItem.serviceName : null;
        List<Article> articles = new ArrayList<>();
        JSONArray list = json.optJSONArray("articles");
        // A missing articles array gives an empty list instead of an error.
        for (int i = 0; list != null && i < list.length(); i++) {
            articles.add(Article.fromJson(list.optJSONObject(i), issue));
        }
        return articles;
    }
}
