/*
 * Supplies one fixed DrmSessionManager for DASH media. Each get call passes the held manager and
 * the requested item to DashMediaSource.Factory._lambda$setDrmSessionManager$0, then returns that
 * same manager whatever item was asked for.
 */
package media.dash.drm;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.DrmSessionManagerProvider;
import com.google.android.exoplayer2.source.dash.DashMediaSource;

public final class DashDrmProvider implements DrmSessionManagerProvider {

  public final DrmSessionManager sessionManager;

  public DashDrmProvider(DrmSessionManager sessionManager) {
    this.sessionManager = sessionManager;
  }

  @Override
  public DrmSessionManager get(MediaItem mediaItem) {
    DashMediaSource.Factory._lambda$setDrmSessionManager$0(sessionManager, mediaItem);
    return sessionManager;
  }
}
