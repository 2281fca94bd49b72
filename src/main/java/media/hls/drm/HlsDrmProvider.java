/*
 * Supplies one fixed DrmSessionManager for HLS media. Each get call passes the held manager and
 * the requested item to HlsMediaSource.Factory._lambda$setDrmSessionManager$0, then returns that
 * same manager whatever item was asked for.
 */
package media.hls.drm;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.DrmSessionManagerProvider;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;

public final class HlsDrmProvider implements DrmSessionManagerProvider {

  public final DrmSessionManager sessionManager;

  public HlsDrmProvider(DrmSessionManager sessionManager) {
    this.sessionManager = sessionManager;
  }

  @Override
  public DrmSessionManager get(MediaItem mediaItem) {
    HlsMediaSource.Factory._lambda$setDrmSessionManager$0(sessionManager, mediaItem);
    return sessionManager;
  }
}
