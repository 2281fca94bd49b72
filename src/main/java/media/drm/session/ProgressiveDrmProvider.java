/*
 * Supplies one fixed DrmSessionManager for progressive media. Each get call passes the held
 * manager and the requested item to ProgressiveMediaSource.Factory._lambda$setDrmSessionManager$0,
 * then returns that same manager whatever item was asked for.
 */
package media.drm.session;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.DrmSessionManagerProvider;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;

public final class ProgressiveDrmProvider implements DrmSessionManagerProvider {

  public final DrmSessionManager sessionManager;

  public ProgressiveDrmProvider(DrmSessionManager sessionManager) {
    this.sessionManager = sessionManager;
  }

  @Override
  public DrmSessionManager get(MediaItem mediaItem) {
    ProgressiveMediaSource.Factory._lambda$setDrmSessionManager$0(sessionManager, mediaItem);
    return sessionManager;
  }
}
