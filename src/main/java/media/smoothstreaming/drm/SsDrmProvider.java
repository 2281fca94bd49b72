/*
 * Supplies one fixed DrmSessionManager for SmoothStreaming media. Each get call passes the held
 * manager and the requested item to SsMediaSource.Factory._lambda$setDrmSessionManager$0, then
 * returns that same manager whatever item was asked for.
 */
package media.smoothstreaming.drm;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.DrmSessionManagerProvider;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;

public final class SsDrmProvider implements DrmSessionManagerProvider {

  public final DrmSessionManager sessionManager;

  public SsDrmProvider(DrmSessionManager sessionManager) {
    this.sessionManager = sessionManager;
  }

  @Override
  public DrmSessionManager get(MediaItem mediaItem) {
    SsMediaSource.Factory._lambda$setDrmSessionManager$0(sessionManager, mediaItem);
    return sessionManager;
  }
}
