/*
 * Receives feed results: one news item, one like, or a failure message.
 */
package app.social.callback

import com.jalroLia.serveros.entity.LikeBean
import com.jalroLia.serveros.entity.NewsBean

/**
 * Interface for Feed-related callback events
 */
interface FeedCallback {

    fun onNewsLoaded(news: NewsBean?)
    fun onLikeLoaded(like: LikeBean?)
    fun onFailure(errorMessage: String?)
}
