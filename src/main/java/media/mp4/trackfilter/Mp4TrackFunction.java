/*
 * A Guava Function that casts its argument to an mp4 Track, passes it to
 * Mp4Extractor._lambda$processMoovAtom$1 and returns that same track. A non-Track argument throws
 * ClassCastException.
 */
package media.mp4.trackfilter;

import com.google.android.exoplayer2.extractor.mp4.Mp4Extractor;
import com.google.android.exoplayer2.extractor.mp4.Track;
import com.google.common.base.Function;

public final class Mp4TrackFunction implements Function {

  public static final Mp4TrackFunction INSTANCE = new Mp4TrackFunction();

  @Override
  public Object apply(Object o) {
    Track track = (Track) o;
    Mp4Extractor._lambda$processMoovAtom$1(track);
    return track;
  }
}
