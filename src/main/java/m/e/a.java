package m.e;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/** Obfuscated name of {@link Jsoup}: a = parse. */
public final class a {
    private a() {
    }

    public static Document a(String html) {
        return Jsoup.parse(html);
    }
}
