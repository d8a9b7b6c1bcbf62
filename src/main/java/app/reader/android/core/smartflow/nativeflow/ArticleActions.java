package app.reader.android.core.smartflow.nativeflow;

import com.evsanor.pressreader.android.ContextUtils;
import com.evsanor.pressreader.android.reader.model.article.Article;
import com.evsanor.pressreader.android.reading.nativeflow.NativeSmartFlow;
import com.evsanor.pressreader.android.reading.nativeflow.comments.AddCommentViewFlow;

import app.core.shared.common.util.device.DeviceUtils;
import app.reader.android.core.smartflow.FlowViewHolderHandler;
import app.reader.android.core.smartflow.nativeflow.model.ArticleShareDetails;

/** What can be done with an article from the flow: its comments, sharing it. */
public class ArticleActions {
    private final FlowHelper helper;
    public final Article article;
    public final FlowViewHolderHandler handler;

    public ArticleActions(FlowHelper helper, Article article, FlowViewHolderHandler handler) {
        this.helper = helper;
        this.article = article;
        this.handler = handler;
    }

    /** Pushes the article's comments, from the comment with blockId if one is named, on the flow. */
    public void openComments(Article article, String blockId) {
        NativeSmartFlow flow = FlowHelper.findFlow(helper.context);
        flow.addView(new AddCommentViewFlow(flow.getContext(), article, blockId, helper));
    }

    public void share(Article article, ArticleShareDetails details) {
        DeviceUtils.shareArticle(ContextUtils.getActivity(helper.context), helper.service, article);
    }
}
