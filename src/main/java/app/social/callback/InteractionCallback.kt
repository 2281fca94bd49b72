package app.social.callback

import com.jalroLia.serveros.entity.CommentBean
import com.jalroLia.serveros.entity.LikeBean
import com.jalroLia.serveros.entity.NewsBean

/**
 * Interface for Interaction-related callback events (news, likes and comments)
 */
interface InteractionCallback {
    /**
     * Like and comment events each carry the single affected bean.
     */
    fun onLikeAdded(like: LikeBean?)
    fun onLikeRemoved(like: LikeBean?)
    fun onCommentAdded(comment: CommentBean?)
    fun onCommentDeleted(comment: CommentBean?)
    /**
     * Loaded lists may be null.
     */
    fun onCommentListLoaded(comments: List<CommentBean>?)
    fun onNewsListLoaded(news: List<NewsBean>?)
    fun onNewsLoaded(news: NewsBean?)
    /**
     * errorMessage may be null, so callers need their own fallback text.
     */
    fun onFailure(errorMessage: String?)
    fun onCommentsForPost(postId: String?, comments: List<CommentBean>?)
}
