package app.reader.client.core.articles.html;

import android.content.Intent;

/** Takes the results of screens the HTML view started. */
public interface ArticleResultHandler {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
