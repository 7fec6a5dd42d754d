/*
 * Posts an up or down vote for one article and ignores the response.
 */
package altenor.obfuscated.request;

import altenor.obfuscated.webapi.ApiClient;

public class VoteArticleTask extends BackgroundTask {
    private final String articleId;
    private final boolean voteUp;

    public VoteArticleTask(String articleId, boolean voteUp) {
        this.articleId = articleId;
        this.voteUp = voteUp;
    }

    @Override
    public Object compute() {
        return sendVote();
    }

    public Void sendVote() {
        // For example, id "42" with voteUp true gives "/api/articles/42/vote_up".
        String url = "/api/articles/:id".replaceAll(":id", articleId) + "/" + (voteUp ? "vote_up" : "vote_down");
        ApiClient.getInstance().post(url, null);
        return null;
    }
}
